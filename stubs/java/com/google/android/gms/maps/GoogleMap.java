// Stand-in for the Google Maps renderer, which needs Play services: it draws nothing, it records
// the markers, lines and camera that the app's code asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new com.google.android.gms.maps.model.LatLng(0, 0), 2);

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;

    /**
     * Returns nothing here, unlike Google Maps, whose addMarker returns the Marker it drew.
     * addPolyline is the same.
     */
    public void addMarker(MarkerOptions options) { markers.add(options); }
    public void addPolyline(PolylineOptions options) { polylines.add(options); }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public void setBuildingsEnabled(boolean enabled) { }
    public void setIndoorEnabled(boolean enabled) { }
    public void setTrafficEnabled(boolean enabled) { }
    public void setMyLocationEnabled(boolean enabled) { }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { idleListener = listener; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListener = listener; }
    public CameraPosition getCameraPosition() { return cameraPosition; }

    public void moveCamera(CameraUpdate update) {
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(3);
        cameraPosition = update.apply(cameraPosition);
        if (idleListener != null) idleListener.onCameraIdle();
    }

    /**
     * Jumps at once here, unlike Google Maps, which animates the move.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    // What was drawn, for whoever looks at the map.
    public List<MarkerOptions> getMarkers() { return markers; }
    public List<PolylineOptions> getPolylines() { return polylines; }
}

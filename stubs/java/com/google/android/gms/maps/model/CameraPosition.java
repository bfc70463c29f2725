// Stand-in for the Google Maps camera (see GoogleMap); bounds are those it was last fitted to.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;

    public CameraPosition(LatLng target, float zoom) {
        this(target, zoom, null);
    }

    public CameraPosition(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}

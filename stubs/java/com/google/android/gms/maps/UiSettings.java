// Stand-in for the Google Maps UI settings (see GoogleMap): the gestures and buttons it keeps.
package com.google.android.gms.maps;

public class UiSettings {
    public void setCompassEnabled(boolean enabled) { }
    public void setMapToolbarEnabled(boolean enabled) { }
    public void setRotateGesturesEnabled(boolean enabled) { }
}

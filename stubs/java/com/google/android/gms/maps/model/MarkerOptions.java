// Stand-in for a Google Maps marker (see GoogleMap).
package com.google.android.gms.maps.model;

/**
 * Unlike Google Maps, this stub keeps the icon and z-index but has no getters for them.
 */
public final class MarkerOptions {
    private String title;
    private LatLng position;
    private BitmapDescriptor icon;
    private float zIndex;

    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }

    public String getTitle() { return title; }
    public LatLng getPosition() { return position; }
}

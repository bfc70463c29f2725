// Stand-in for a Google Maps line pattern piece (see GoogleMap): a dash or a gap of a length.
package com.google.android.gms.maps.model;

public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}

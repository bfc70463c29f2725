// Stand-in for a Google Maps dash (see PatternItem).
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) { super(length); }
}

// Stand-in for a Google Maps gap (see PatternItem).
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) { super(length); }
}

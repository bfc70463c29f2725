// Stand-in for the ad banner, an ad service that is not rebuilt here: a plain empty bar.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight(1);
        setVisibility(VISIBLE);
    }
}

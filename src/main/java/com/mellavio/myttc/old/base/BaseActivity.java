/*
 * Base of this app's screens: sets up the layout's toolbar, adds banner ads and hands out the
 * shared database.
 */
package com.mellavio.myttc.old.base;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.db.AppDatabase;
import repository.DatabaseContract;

import com.google.android.gms.ads.AdView;
import com.mellavio.myttc.old.App;
import com.mellavio.ottawatransit.R;

public class BaseActivity extends AppCompatActivity {
    private Toolbar toolbar;

    public void setupToolbar(String title, String subtitle, boolean showBack, boolean showLogo) {
        // Must follow setContentView, and the layout needs a view with id toolbar; until this
        // runs, getToolbar returns null.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(title);
        getSupportActionBar().setSubtitle(subtitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
        if (showLogo) {
            toolbar.setLogo(R.mipmap.ic_launcher);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Shows the banner of the given ad unit at the bottom of the screen.
     */
    public void initAds(int adUnitRes) {
        showAd((ViewGroup) findViewById(android.R.id.content), adUnitRes);
    }

    static void showAd(ViewGroup parent, int adUnitRes) {
        AdView adView = new AdView(parent.getContext());
        adView.setAdUnitId(parent.getContext().getString(adUnitRes));
        // Added last, the banner draws above the other content; Gravity.BOTTOM takes effect in a
        // FrameLayout parent such as the content view.
        parent.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        adView.loadAd();
    }

    public DatabaseContract getDatabase() {
        // Opens the database by the same name App uses at start, where its tables are created.
        return AppDatabase.getInstance(getApplicationContext(), App.DATABASE_NAME);
    }
}

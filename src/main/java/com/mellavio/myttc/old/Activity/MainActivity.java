package com.mellavio.myttc.old.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.mellavio.myttc.old.Fragments.TripFragment;
import com.mellavio.myttc.old.Service.BusArrivalService;
import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.myttc.old.base.BaseActivity;
import com.mellavio.ottawatransit.R;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;

/**
 * The stop screen: shows the stop it is given (AppUtils.putStop). Opened from the final arrival
 * notification, it also ends the arrival alarm. Given a trip's two places (AppUtils.openTripDetails),
 * it shows the trip details instead.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Stop stop = AppUtils.getStop(getIntent());
        if (stop != null) {
            setupToolbar(stop.getStop_name(), stop.getRoute() + " " + stop.getTowards(), true, false);
        }
        TripPlace to = AppUtils.getPlace(getIntent(), "to");
        if (to != null) {
            // TripFragment adds the itinerary's times under the destination.
            setupToolbar(to.getName(), "", true, false);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, TripFragment.newInstance(AppUtils.getPlace(getIntent(), "from"), to)).commit();
            }
        }
        if (getIntent().hasExtra("stopService")) {
            stopService(new Intent(this, BusArrivalService.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}

/*
 * findLocation picks a provider, and when the provider has no stored fix it listens for a new one
 * while a main-thread timer runs. A fix, the timer or a failure all end up in deliver. The done
 * flag lets deliver through at most once per instance, and deliver saves any fix through
 * PreferenceUtils before calling back.
 */
package com.mellavio.myttc.old.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mellavio.myttc.old.Util.PreferenceUtils;

/**
 * Finds the device's position once: the provider's last known fix, else the first new one within
 * TIMEOUT. A fix is kept as the last position; without one the callback gets null.
 */
public class LocationFinder {
    /**
     * Fifteen seconds, in milliseconds, for postDelayed.
     */
    private static final long TIMEOUT = 15000;
    private final Context context;
    private final boolean preferGps;
    private boolean done;

    public interface LocationFinderCallback {
        void onLocationFound(Location location);
    }

    public LocationFinder(Context context, boolean preferGps) {
        this.context = context;
        this.preferGps = preferGps;
    }

    public void findLocation(final LocationFinderCallback callback) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            // GPS only when asked for and switched on; otherwise the network provider.
            String provider = preferGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                deliver(callback, last);
                return;
            }
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The first fix stops further updates before it is delivered.
                    locationManager.removeUpdates(this);
                    deliver(callback, location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // No minimum time or distance, with callbacks on the main looper, so the first fix
            // arrives as soon as the provider has one.
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs even after a fix was delivered; done then drops this null.
                    locationManager.removeUpdates(listener);
                    deliver(callback, null);
                }
            }, TIMEOUT);
        } catch (Exception e) {
            // A missing location permission or an unknown provider ends here with null.
            deliver(callback, null);
        }
    }

    private void deliver(LocationFinderCallback callback, Location location) {
        if (done) {
            return;
        }
        done = true;
        if (location != null) {
            // Saved as decimal strings, so 45.4215 becomes "45.4215".
            PreferenceUtils.putString(context, PreferenceUtils.PrefKey.LAST_LATITUDE, String.valueOf(location.getLatitude()));
            PreferenceUtils.putString(context, PreferenceUtils.PrefKey.LAST_LONGITUDE, String.valueOf(location.getLongitude()));
        }
        callback.onLocationFound(location);
    }
}

/*
 * Static helpers shared by the screens. Stops, places and alarms cross between screens as Gson
 * JSON strings in intent extras, written and read under the same key, so putStop pairs with
 * getStop and openTripDetails with getPlace. The rest moves map cameras, checks the network and
 * screen size, formats times and fetches text from the web services.
 */
package com.mellavio.myttc.old.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.mellavio.myttc.old.Activity.MainActivity;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Alarm;
import com.mellavio.transitprediction.TripPlanner.Model.Leg;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    /**
     * One Gson instance serves every call, so the same field-name mapping writes and reads the
     * extras.
     */
    private static final Gson gson = new Gson();

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token, and nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when no network is active, and when the active one is not yet connected.
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the trip details in the stop screen, which shows them for the two places in its
     * intent; closing it returns here. The itinerary itself comes to TripFragment as a sticky
     * event.
     */
    public static void openTripDetails(AppCompatActivity activity, TripPlace from, TripPlace to) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("from", gson.toJson(from));
        intent.putExtra("to", gson.toJson(to));
        activity.startActivity(intent);
    }

    public static TripPlace getPlace(Intent intent, String name) {
        // A missing extra gives a null string, which Gson turns into null; MainActivity relies on
        // this to tell a stop from a trip.
        return gson.fromJson(intent.getStringExtra(name), TripPlace.class);
    }

    /**
     * Opens the stop screen; without keepCurrent the current screen closes.
     */
    public static void openStop(Activity activity, Stop stop, boolean keepCurrent) {
        Intent intent = new Intent(activity, MainActivity.class);
        putStop(intent, stop);
        activity.startActivity(intent);
        if (!keepCurrent) {
            activity.finish();
        }
    }

    /**
     * The stop where the leg starts, on the leg's route and direction.
     */
    public static Stop stopFromLeg(Leg leg) {
        // The stop's id and stop_id stay unset; only the fields below come from the leg.
        Stop stop = new Stop();
        stop.setStop_name(leg.getFrom().getName());
        stop.setStop_code(leg.getFrom().getStopCode());
        stop.setStop_lat(leg.getFrom().getLat());
        stop.setStop_lon(leg.getFrom().getLon());
        stop.setRoute(leg.getRoute());
        stop.setRouteBranch(leg.getRoute());
        stop.setTowards(leg.getHeadsign());
        stop.setRoute_color(leg.getRouteColor());
        return stop;
    }

    public static void moveCamera(GoogleMap map, double lat, double lon, boolean animate, int zoom) {
        applyCamera(map, CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom), animate);
    }

    /**
     * Moves the camera so that both points show, with a margin.
     */
    public static void zoomToFit(GoogleMap map, LatLng first, LatLng second, Context context, boolean animate) {
        LatLngBounds bounds = new LatLngBounds.Builder().include(first).include(second).build();
        // 48 dp in pixels as the margin: at a density of 3.0 both points stay 144 px inside the
        // edges.
        int padding = (int) (48 * context.getResources().getDisplayMetrics().density);
        applyCamera(map, CameraUpdateFactory.newLatLngBounds(bounds, padding), animate);
    }

    private static void applyCamera(GoogleMap map, CameraUpdate update, boolean animate) {
        if (animate) {
            map.animateCamera(update);
        } else {
            map.moveCamera(update);
        }
    }

    public static boolean isTablet() {
        // Reads the system configuration rather than an activity's; a screen whose shorter side is
        // 600 dp or more counts as a tablet.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static String formatTime(long time) {
        // A new formatter each call, in the device's time zone with US words: an afternoon
        // epoch-millisecond value reads like "3:05 PM".
        return new SimpleDateFormat("h:mm a", Locale.US).format(new Date(time));
    }

    public static void putStop(Intent intent, Stop stop) {
        // Stored under "stop" as JSON, so getStop reads it back and MainActivity sets its title
        // from it.
        intent.putExtra("stop", gson.toJson(stop));
    }

    public static Stop getStop(Intent intent) {
        return gson.fromJson(intent.getStringExtra("stop"), Stop.class);
    }

    public static Alarm getAlarm(Intent intent) {
        return gson.fromJson(intent.getStringExtra("alarm"), Alarm.class);
    }

    /**
     * GETs a path of the transit web services and returns the body; throws on an error status.
     */
    public static String readUrl(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds to connect and twenty to read; past either, the call throws.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            // Any status other than 200 throws before any body is read: a 404 gives "HTTP 404 for
            // " followed by the address.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the body, which stops the loop; each pass copies only
            // the n bytes just read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every throw, closing the connection either way.
            connection.disconnect();
        }
    }

    /**
     * Takes a Type so that generic targets, such as a list of a model, can be read, which a Class
     * cannot express.
     */
    public static <T> T fromJson(String json, java.lang.reflect.Type type) {
        return gson.fromJson(json, type);
    }
}

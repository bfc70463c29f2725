/*
 * Drives TripPlannerActivity under Robolectric and checks the suggestion list, the map and the
 * planning results after user actions. Tests seed addresses and preferences before launch, act
 * through taps, fields and menu clicks, and read the list back with rows in the "type:title" form:
 * 26 for choose on map, 25 for my location, 4 for headers, 21 to 24 for saved and recent
 * addresses, 20 for search matches. Steps that wait on a request, such as search, reverse
 * geocoding and planning, are awaited with waitFor; local effects are asserted at once.
 */
package com.mellavio.myttc.old.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.mellavio.myttc.old.Adapter.CommonAdapter;
import com.mellavio.myttc.old.Adapter.ItineraryAdapter;
import com.mellavio.myttc.old.AppTestBase;
import com.mellavio.myttc.old.Util.PreferenceUtils;
import com.mellavio.ottawatransit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripPlannerActivityTest extends AppTestBase {
    /**
     * Reads the activity's private timeOption field by reflection; it is null when no time is
     * chosen or after the dialog is cancelled.
     */
    protected Object timeOption() throws Exception {
        Field field = TripPlannerActivity.class.getDeclaredField("timeOption");
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void opensWithFixedRowsSavedPlacesAndRecentsAndTheLastPosition() throws Exception {
        // Types 23, 24 and 21 list under "Saved places" in that order and type 22 under "Recent
        // searches", all below the two fixed rows.
        database().saveAddress("Home, 240 McLeod St", 45.4129, -75.6885, 23);
        database().saveAddress("Work, 110 Laurier Ave W", 45.4206, -75.6902, 24);
        database().saveAddress("Gym, 865 Bank St", 45.4045, -75.6885, 21);
        database().saveAddress("1015 Bank St, Ottawa", 45.3980, -75.6838, 22);
        // The last position is stored as strings, and the map should open on it.
        PreferenceUtils.putString(context, PreferenceUtils.PrefKey.LAST_LATITUDE, "45.4");
        PreferenceUtils.putString(context, PreferenceUtils.PrefKey.LAST_LONGITUDE, "-75.7");
        launch(null);
        assertEquals(Arrays.asList("26:Choose on map", "25:My location", "4:Saved places", "23:Home, 240 McLeod St", "24:Work, 110 Laurier Ave W",
                "21:Gym, 865 Bank St", "4:Recent searches", "22:1015 Bank St, Ottawa"), rows());
        assertEquals(45.4, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-75.7, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void withoutSavedPlacesOnlyTheFixedRowsShowAndTheMapOpensAtTheFallback() throws Exception {
        // With isStart false the passed address fills the destination, and focus moves to the
        // origin field.
        Intent extras = new Intent().putExtra("address", "50 Rideau St, Ottawa").putExtra("lat", 45.4255).putExtra("lon", -75.6919).putExtra("isStart", false);
        launch(extras);
        assertEquals(Arrays.asList("26:Choose on map", "25:My location"), rows());
        // No last position is stored, so the camera opens at the fallback latitude 45.4215.
        assertEquals(45.4215, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("50 Rideau St, Ottawa", field(R.id.txtTo).getText().toString());
        assertTrue(field(R.id.txtFrom).hasFocus());
    }

    @Test
    public void typingFiveCharactersListsTheServersMatchesAndFewerBringsTheSuggestionsBack() throws Exception {
        launch(null);
        // Five characters start a search whose type 20 matches replace every row; at four
        // characters the fixed rows return at once, without waiting.
        field(R.id.txtFrom).setText("Welli");
        waitFor(() -> rows().size() == 3 && rows().get(0).contains("Wellington"));
        assertEquals(Arrays.asList("20:111 Wellington St, Ottawa", "20:395 Wellington St, Ottawa", "20:945 Wellington St W, Ottawa"), rows());
        field(R.id.txtFrom).setText("Well");
        assertEquals(Arrays.asList("26:Choose on map", "25:My location"), rows());
    }

    @Test
    public void pickingBothEndsSavesRecentsDrawsTheRouteAndShowsGo() throws Exception {
        pickBothEnds();
        assertEquals("1125 Colonel By Dr, Ottawa", field(R.id.txtFrom).getText().toString());
        assertEquals("50 Rideau St, Ottawa", field(R.id.txtTo).getText().toString());
        // Each pick is stored as a type 22 recent and gets one marker, and the line runs from the
        // origin latitude 45.3860 to the destination latitude 45.4255.
        assertEquals(2, database().getItems(22, 22).size());
        assertEquals(2, map.getMarkers().size());
        assertEquals(Arrays.asList(45.3860, 45.4255), Arrays.asList(map.getPolylines().get(0).getPoints().get(0).latitude, map.getPolylines().get(0).getPoints().get(1).latitude));
        waitFor(() -> activity.findViewById(R.id.btnGo).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPickAddsARecentAndKeepsTwentyAtMost() throws Exception {
        // Twenty recents already fill the limit before the pick.
        for (int i = 1; i <= 20; i++) {
            database().saveAddress(i + " Bank St, Ottawa", 45.40, -75.69, 22);
        }
        database().saveAddress("240 McLeod St, Ottawa", 45.4129, -75.6885, 23);
        launch(null);
        tap("240 McLeod St");
        List<String> rows = rows();
        // Rows 0 to 3 are the two fixed rows, the saved-places header and the saved place, so the
        // recents header is at 4; the picked place becomes the newest recent at 5, and the count
        // stays 20.
        assertEquals("4:Recent searches", rows.get(4));
        assertEquals(20, rows.size() - 5);
        assertEquals("22:240 McLeod St, Ottawa", rows.get(5));
    }

    @Test
    public void myLocationWithAFixFillsTheFocusedEnd() throws Exception {
        // Permission is granted and a GPS fix at 45.42, -75.69 is set before launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.42);
        fix.setLongitude(-75.69);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        launch(null);
        tap("My location");
        // The field shows the label rather than coordinates, and the fix is kept as the last
        // latitude, as a string.
        assertEquals("My location", field(R.id.txtFrom).getText().toString());
        assertEquals("45.42", PreferenceUtils.getString(context, PreferenceUtils.PrefKey.LAST_LATITUDE));
    }

    @Test
    public void myLocationWithoutAFixPermissionOrProvidersSaysSo() throws Exception {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        launch(null);
        tap("My location");
        // Without permission, coarse location is requested first; denying request 101 shows the
        // permission toast.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("App requires location permission to find your location", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        tap("My location");
        // With permission but no fix, 20 simulated seconds pass before the location_issue toast,
        // and the origin stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(context.getString(R.string.location_issue), ShadowToast.getTextOfLatestToast());
        assertEquals("", field(R.id.txtFrom).getText().toString());

        // With both the GPS and the network provider off, the location settings screen is started
        // instead.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tap("My location");
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(next.getAction());
        });
    }

    @Test
    public void chooseOnMapFillsTheEndFromTheMapCentre() throws Exception {
        launch(null);
        // Choosing on map puts the label in the focused origin field and shows the button bar,
        // whose button reads "Set origin" for the start.
        tap("Choose on map");
        assertEquals("Choose on map", field(R.id.txtFrom).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewButtonLocationContainer).getVisibility());
        TextView set = activity.findViewById(R.id.btnTakeMapLocation);
        assertEquals("Set origin", set.getText().toString());
        // The camera centre gives the point, and the reverse-geocoded address replaces the label
        // once the request returns.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.4257, -75.6915), 16));
        set.performClick();
        waitFor(() -> field(R.id.txtFrom).getText().toString().equals("50 Rideau St, Ottawa"));
    }

    @Test
    public void swapExchangesTheEndsOrMovesTheOnlyOne() throws Exception {
        pickBothEnds();
        // Swap exchanges the texts and redraws the markers, with the first marker now at the new
        // origin.
        shadowOf(activity).clickMenuItem(R.id.action_swap);
        assertEquals("50 Rideau St, Ottawa", field(R.id.txtFrom).getText().toString());
        assertEquals("1125 Colonel By Dr, Ottawa", field(R.id.txtTo).getText().toString());
        assertEquals(2, map.getMarkers().size());
        assertEquals("50 Rideau St, Ottawa", map.getMarkers().get(0).getTitle());

        // After both ends are cleared, one place is picked into the focused origin; swapping a
        // single end moves it to the destination and leaves the origin empty.
        activity.findViewById(R.id.btnToClear).performClick();
        field(R.id.txtFrom).requestFocus();
        activity.findViewById(R.id.btnFromClear).performClick();
        tap("1125 Colonel By");
        shadowOf(activity).clickMenuItem(R.id.action_swap);
        assertEquals("", field(R.id.txtFrom).getText().toString());
        assertEquals("1125 Colonel By Dr, Ottawa", field(R.id.txtTo).getText().toString());
    }

    @Test
    public void timeDialogSetKeepsTheOptionAndPlansAgainAndCancelKeepsNone() throws Exception {
        pickBothEnds();
        shadowOf(activity).clickMenuItem(R.id.action_time);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerTimeOptions)).setSelection(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Object option = timeOption();
        assertNotNull(option);
        assertFalse((Boolean) option.getClass().getMethod("isDepartureTime").invoke(option));
        // Setting a time plans again, so the itinerary list returns without pressing Go.
        waitFor(() -> list().getAdapter() instanceof ItineraryAdapter);

        shadowOf(activity).clickMenuItem(R.id.action_time);
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling resets timeOption to null even though a time was set above.
        cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !cancelled.isShowing());
        assertNull(timeOption());
    }

    @Test
    public void goListsTheServersItineraries() throws Exception {
        pickBothEnds();
        activity.findViewById(R.id.btnGo).performClick();
        waitFor(() -> list().getAdapter() instanceof ItineraryAdapter);
        List<String> rows = rows();
        // A row ending "WALK > 7 > WALK" shows a walk, route 7 and a walk joined by " > ".
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.endsWith("WALK > 7 > WALK")));
    }

    @Test
    public void goWithTheSamePlaceOrNoNetworkFindsNoTrips() throws Exception {
        // Both saved places share the same coordinates, so planning between them ends in the
        // no_trips_found toast.
        database().saveAddress("1125 Colonel By Dr, Ottawa", 45.3860, -75.6960, 23);
        database().saveAddress("Carleton University", 45.3860, -75.6960, 24);
        launch(null);
        tap("1125 Colonel By");
        tap("Carleton University");
        activity.findViewById(R.id.btnGo).performClick();
        waitFor(() -> context.getString(R.string.no_trips_found).equals(ShadowToast.getTextOfLatestToast()));

        // With no active network, the no_internet toast shows at once, without waiting.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnGo).performClick();
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearEmptiesTheFocusedEnd() throws Exception {
        pickBothEnds();
        field(R.id.txtTo).requestFocus();
        activity.findViewById(R.id.btnToClear).performClick();
        assertEquals("", field(R.id.txtTo).getText().toString());
        assertEquals("1125 Colonel By Dr, Ottawa", field(R.id.txtFrom).getText().toString());
        // Clearing the destination keeps the origin text but removes every marker.
        assertTrue(map.getMarkers().isEmpty());
    }
}

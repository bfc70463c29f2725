/*
 * Tests the trip details screen that the planner opens, using the recording map to see what was
 * drawn. Each test either goes through the planner with the local transit server or posts its own
 * sticky Itinerary on EventBus, and then calls details() to start the screen. details() sets
 * tripMap, tripScreen and tripController, and the tests read these fields afterwards, so it must
 * run before any of them are used.
 */
package com.mellavio.myttc.old.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.mellavio.myttc.old.Activity.MainActivity;
import com.mellavio.myttc.old.Adapter.ItineraryAdapter;
import com.mellavio.myttc.old.AppTestBase;
import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.ottawatransit.R;
import com.mellavio.transitprediction.TripPlanner.Model.Itinerary;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
public class TripFragmentTest extends AppTestBase {
    private GoogleMap tripMap;
    private MainActivity tripScreen;
    private ActivityController<MainActivity> tripController;

    /** Starts the screen that the planner asked for, as the host does, and waits for its map. */
    private TripFragment details() throws Exception {
        // Robolectric only records started activities. This takes the intent the planner asked
        // for, so it must run once and before anything else is started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so that a test can recreate this same screen later.
        tripController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        tripScreen = tripController.get();
        TripFragment fragment = (TripFragment) tripScreen.getSupportFragmentManager().findFragmentById(R.id.container);
        // The map fragment is a child of TripFragment. The looper is run until it is attached, so
        // the cast below never sees null.
        waitFor(() -> fragment.getChildFragmentManager().findFragmentById(R.id.mapView) != null);
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                tripMap = googleMap;
            }
        });
        // getMapAsync answers through the main looper. tripMap is read only once the callback has
        // set it.
        waitFor(() -> tripMap != null);
        return fragment;
    }

    /** Plans the trip on the server and taps the itinerary that rides route 7. */
    private TripFragment openPlannedTrip() throws Exception {
        // Saves two addresses and taps them as the trip's ends, then plans with the Go button.
        pickBothEnds();
        activity.findViewById(R.id.btnGo).performClick();
        // The list already holds suggestion rows, so the test waits for the adapter type to change
        // rather than for rows to appear.
        waitFor(() -> list().getAdapter() instanceof ItineraryAdapter);
        // Taps the first row whose text contains "> 7 >", the itinerary that rides route 7.
        tap("> 7 >");
        return details();
    }

    /**
     * Keeps the marker titles in the order the fragment added the markers.
     */
    private static List<String> titles(List<MarkerOptions> markers) {
        List<String> out = new ArrayList<>();
        for (MarkerOptions marker : markers) out.add(marker.getTitle());
        return out;
    }

    @Test
    public void tripDetailsDrawTheLegsAndListThemUnderTheOverview() throws Exception {
        TripFragment fragment = openPlannedTrip();
        List<PolylineOptions> lines = tripMap.getPolylines();
        // There are three lines. The first and last carry a pattern and the middle one has none,
        // drawn in the route colour through five points.
        assertEquals(3, lines.size());
        assertNotNull(lines.get(0).getPattern());
        assertNull(lines.get(1).getPattern());
        assertEquals(Color.parseColor("#E3002B"), lines.get(1).getColor());
        assertEquals(5, lines.get(1).getPoints().size());
        assertNotNull(lines.get(2).getPattern());
        // The two stops come first, then the two ends, in this exact order.
        assertEquals(Arrays.asList("Carleton University", "Rideau Centre", "1125 Colonel By Dr, Ottawa", "50 Rideau St, Ottawa"), titles(tripMap.getMarkers()));
        // The recording map keeps the bounds passed to newLatLngBounds, and both ends must lie
        // inside them.
        assertTrue(tripMap.getCameraPosition().bounds.contains(new LatLng(45.3860, -75.6960)));
        assertTrue(tripMap.getCameraPosition().bounds.contains(new LatLng(45.4255, -75.6919)));

        List<String> legs = rows(fragment.getView().findViewById(R.id.list));
        // Row 0 is the overview starting "1 rides". Rows 1 to 3 are the legs, each ending "from -
        // to".
        assertEquals(4, legs.size());
        assertTrue(legs.get(0), legs.get(0).startsWith("1 rides"));
        assertTrue(legs.get(1), legs.get(1).endsWith("1125 Colonel By Dr, Ottawa - Carleton University"));

        // A rotation makes the screen and its fragment again, and the trip is listed as before.
        tripScreen = tripController.recreate().get();
        fragment = (TripFragment) tripScreen.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(legs, rows(fragment.getView().findViewById(R.id.list)));
        Toolbar toolbar = tripScreen.findViewById(R.id.toolbar);
        assertEquals("50 Rideau St, Ottawa", toolbar.getTitle());
        // The subtitle gives start and end times in 12-hour form, such as "9:05 AM - 9:40 AM".
        assertTrue(toolbar.getSubtitle().toString().matches("\\d+:\\d\\d [AP]M - \\d+:\\d\\d [AP]M"));

        // The close button ends the details only; the planner stays as it was.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The close button is found as an ImageButton child of the toolbar, and each such
            // child is clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(tripScreen.isFinishing());
        // activity is the planner launched by AppTestBase. It must stay open and keep its title.
        assertFalse(activity.isFinishing());
        assertEquals("Plan trip", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void tappingALegOpensItsStop() throws Exception {
        TripFragment fragment = openPlannedTrip();
        // A walking leg has no stop, so tapping it starts nothing.
        tap(fragment.getView().findViewById(R.id.list), "WALK");
        assertNull(shadowOf(tripScreen).getNextStartedActivity());
        // Tapping the bus leg starts MainActivity for the boarding stop, titled with the stop name
        // and the route as subtitle.
        tap(fragment.getView().findViewById(R.id.list), " 7 St-Laurent");
        Intent intent = shadowOf(tripScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity stop = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Toolbar toolbar = stop.findViewById(R.id.toolbar);
        assertEquals("Carleton University", toolbar.getTitle());
        assertEquals("7 St-Laurent", toolbar.getSubtitle());
    }

    @Test
    public void aSecondItineraryIsIgnoredAndABadRouteColourStopsDrawing() throws Exception {
        // Only the planner is started, to serve as the activity the details are opened from. No
        // ends are picked.
        launch(null);
        // A walk leg and a bus leg share one geometry string, and the bus leg's routeColor is not
        // a hex colour.
        String json = "{\"startTime\":0,\"endTime\":600000,\"duration\":600,\"walkTime\":60,\"legs\":["
                + "{\"mode\":\"WALK\",\"from\":{\"name\":\"A\",\"lat\":45.40,\"lon\":-75.70},\"to\":{\"name\":\"S1\",\"lat\":45.41,\"lon\":-75.70},\"legGeometry\":{\"points\":\"_ulsGnnamM\"}},"
                + "{\"mode\":\"BUS\",\"transitLeg\":true,\"route\":\"6\",\"routeColor\":\"NOTHEX\",\"from\":{\"name\":\"S1\",\"lat\":45.41,\"lon\":-75.70},\"to\":{\"name\":\"S2\",\"lat\":45.42,\"lon\":-75.69},\"legGeometry\":{\"points\":\"_ulsGnnamM\"}}]}";
        // EventBus keeps a sticky event and hands it to subscribers that register later, so the
        // details screen gets it when it starts.
        EventBus.getDefault().postSticky(new Gson().fromJson(json, Itinerary.class));
        AppUtils.openTripDetails(activity, new TripPlace("A", 45.40, -75.70), new TripPlace("B", 45.42, -75.69));
        TripFragment fragment = details();
        // Only the walk line is drawn. The bad colour stops drawing before the bus line and before
        // any marker.
        assertEquals(1, tripMap.getPolylines().size());
        assertTrue(tripMap.getMarkers().isEmpty());
        RecyclerView legs = fragment.getView().findViewById(R.id.list);
        RecyclerView.Adapter adapter = legs.getAdapter();
        // Three rows: the overview and the two legs.
        assertEquals(3, adapter.getItemCount());

        // A second sticky itinerary arrives while the screen is open. The adapter and the title
        // "B" from the TripPlace must stay as they were.
        EventBus.getDefault().postSticky(new Gson().fromJson(json.replace("\"B\"", "\"C\""), Itinerary.class));
        // Runs the main looper once, so any delivery posted to it is handled before the checks.
        waitFor(() -> true);
        assertEquals(adapter, legs.getAdapter());
        assertEquals("B", ((Toolbar) tripScreen.findViewById(R.id.toolbar)).getTitle());
    }
}

package com.mellavio.myttc.old;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.mellavio.myttc.old.Activity.TripPlannerActivity;
import com.mellavio.myttc.old.Adapter.CommonAdapter;
import com.mellavio.ottawatransit.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.db.AppDatabase;
import repository.DatabaseContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the app started from its launcher with its map, the rows of its
 * list, the database as the app opened it, the stand-in transit server on this machine, and
 * waiting for the app's background work. Each test starts with a new database.
 */
public abstract class AppTestBase {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected TripPlannerActivity activity;
    protected GoogleMap map;

    /** Starts the app from the manifest's launcher, as the host does, and waits for its map. */
    protected TripPlannerActivity launch(Intent extras) throws Exception {
        startServer();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(TripPlannerActivity.class.getName(), intent.getComponent().getClassName());
        if (extras != null) intent.putExtras(extras);
        activity = Robolectric.buildActivity(TripPlannerActivity.class, intent).setup().get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        waitFor(() -> map != null);
        return activity;
    }

    protected RecyclerView list() {
        return activity.findViewById(R.id.list);
    }

    /** The list's rows as "type:text" (suggestions) or text. */
    protected List<String> rows() {
        return rows(list());
    }

    protected static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            out.add((adapter instanceof CommonAdapter ? adapter.getItemViewType(i) + ":" : "") + row(list, i).getText());
        }
        return out;
    }

    private static TextView row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (TextView) holder.itemView;
    }

    protected void tap(String text) throws Exception {
        tap(list(), text);
    }

    /** Taps the first row whose text contains the given text. */
    protected static void tap(RecyclerView list, String text) throws Exception {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                row(list, i).performClick();
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    protected EditText field(int id) {
        return activity.findViewById(id);
    }

    /** Picks the two ends from the saved places, as a user taps them. */
    protected void pickBothEnds() throws Exception {
        database().saveAddress("1125 Colonel By Dr, Ottawa", 45.3860, -75.6960, 23);
        database().saveAddress("50 Rideau St, Ottawa", 45.4255, -75.6919, 24);
        launch(null);
        tap("1125 Colonel By");
        tap("50 Rideau");
    }

    protected DatabaseContract database() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication(), App.DATABASE_NAME);
    }

    @After
    public void resetStatics() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Starts stubs/server/TransitServer.java once, unless it already answers on its port. */
    protected static synchronized void startServer() throws Exception {
        if (serverAnswers()) return;
        Process server = new ProcessBuilder("java", "stubs/server/TransitServer.java").redirectErrorStream(true)
                .redirectOutput(new File("target/transit-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !serverAnswers(); i++) Thread.sleep(200);
        assertTrue("stand-in server did not start", serverAnswers());
    }

    private static boolean serverAnswers() {
        try (Socket ignored = new Socket("localhost", 8089)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, as the app's tasks and timers post to it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }
}

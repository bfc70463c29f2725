/*
 * Tests the arrival reminder service with real predictions for stop 6005, which PredictionTask
 * fetches from the local server before each test. Each test starts the service with alarm JSON in
 * the "alarm" extra and the stop from AppUtils.putStop. It then reads the foreground notification,
 * the posted alarm and the last spoken text through Robolectric shadows. The remindBefore value,
 * set relative to the trip's predicted minutes, decides whether the service only shows the ongoing
 * notification, speaks, or rings the final alarm.
 */
package com.mellavio.myttc.old.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;

import com.mellavio.myttc.old.Activity.MainActivity;
import com.mellavio.myttc.old.AppTestBase;
import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Prediction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import transit.api.task.PredictionTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusArrivalServiceTest extends AppTestBase {
    private final Stop stop = new Stop();
    private Prediction prediction;
    private BusArrivalService service;

    /** Asks the stand-in server, through the app's own task, for the stop's next trips. */
    @Before
    public void findTrips() throws Exception {
        // PredictionTask calls the server, so the server must answer first.
        startServer();
        stop.setStop_code("6005");
        stop.setStop_name("Bank / Somerset");
        stop.setRoute("6");
        stop.setTowards("ByWard Market");
        new PredictionTask(new PredictionTask.PredictionListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onResult(List<Prediction> predictions) {
                for (Prediction p : predictions) {
                    // Keeps the last prediction heading towards ByWard Market. Setup times out if
                    // none arrives.
                    if (p.getTowards().equals("ByWard Market")) prediction = p;
                }
            }
        }, stop).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> prediction != null);
    }

    /** Starts the service as its host does, with the alarm and the stop in the intent. */
    private BusArrivalService start(String tripId, int remindBefore, int serviceEndTime) {
        Intent intent = new Intent(context, BusArrivalService.class);
        // For example, tripId "x", remindBefore 5 and serviceEndTime 30 give
        // {"trip_id":"x","remindBefore":5,"voice":true,"serviceEndTime":30}.
        intent.putExtra("alarm", "{\"trip_id\":\"" + tripId + "\",\"remindBefore\":" + remindBefore + ",\"voice\":true,\"serviceEndTime\":" + serviceEndTime + "}");
        AppUtils.putStop(intent, stop);
        // Passes start flags 0 and start id 1.
        service = Robolectric.buildService(BusArrivalService.class, intent).create().startCommand(0, 1).get();
        return service;
    }

    private Notification ongoing() {
        // Stays null until the service calls startForeground.
        return shadowOf(service).getLastForegroundNotification();
    }

    private String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Null when the service never created a TextToSpeech.
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" plus a number. This counts such threads
        // across the whole JVM, not only the service's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void farAwayTripShowsTheArrivingNotificationAndSpeaksOnlyAtItsSteps() throws Exception {
        // With a 25-minute wait on the third trip, remindBefore is first 7, which leaves it
        // silent, and later 22, which makes it speak.
        int minutes = prediction.getMinutes().get(2);
        long timers = timerThreads();
        start(prediction.getTrips().get(2), minutes - 18, 30);
        waitFor(() -> ongoing() != null);
        String text = ongoing().extras.getString(Notification.EXTRA_TEXT);
        // The text lists the minutes with the alarm's trip in brackets, such as "Arriving in 4, [
        // 25 ], 40 min, ...".
        assertTrue(text, text.matches("Arriving in [\\d, ]*\\[ \\d+ \\][\\d, ]* min, 6 Rockcliffe - Billings Bridge towards ByWard Market"));
        assertNull(spoken());
        service.onDestroy();
        // Its timers, the end timer too, end with the service.
        waitFor(() -> timerThreads() <= timers);

        start(prediction.getTrips().get(2), minutes - 3, 30);
        waitFor(() -> ongoing() != null);
        assertTrue(spoken(), spoken().matches("  \\d+ minutes left"));
        service.onDestroy();
    }

    @Test
    public void aTripWithinRemindBeforeRingsTheFinalAlarmAndTheServiceEndsOnTime() throws Exception {
        // A remindBefore five minutes past the first trip's wait, for example 8 for a 3-minute
        // wait, puts the trip inside the window at once.
        start(prediction.getTrips().get(0), prediction.getMinutes().get(0) + 5, 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The final alarm is posted under notification id 502, apart from the foreground one.
        waitFor(() -> shadowOf(manager).getNotification(502) != null);
        Notification alarm = shadowOf(manager).getNotification(502);
        assertEquals("Time to go!", alarm.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(alarm.extras.getString(Notification.EXTRA_TEXT).startsWith("6 arrives in "));
        assertTrue(spoken(), spoken().startsWith("Time to go! 6 should arrive in "));
        // The ongoing notification is taken down, and then the service stops itself.
        assertTrue(shadowOf(service).isForegroundStopped());
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        // The alarm's tap intent must open the stop screen, titled with the stop name.
        Intent open = shadowOf(alarm.contentIntent).getSavedIntent();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals("Bank / Somerset", screen.getSupportActionBar().getTitle());
        assertEquals(BusArrivalService.class.getName(), shadowOf((android.app.Application) context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theCancelActionStopsTheServiceAndTheTapOpensTheStop() throws Exception {
        // With remindBefore 0, only the ongoing notification is expected.
        start(prediction.getTrips().get(1), 0, 30);
        waitFor(() -> ongoing() != null);
        Intent open = shadowOf(ongoing().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("6005", AppUtils.getStop(open).getStop_code());
        // Tapping only opens the stop and carries no stopService extra.
        assertTrue(!open.hasExtra("stopService"));

        // The first action cancels. Sending its PendingIntent must make Robolectric record a stop
        // of this service.
        ongoing().actions[0].actionIntent.send();
        waitFor(() -> true);
        assertEquals(BusArrivalService.class.getName(), shadowOf((android.app.Application) context).getNextStoppedService().getComponent().getClassName());
        service.onDestroy();
    }

    @Test
    public void aPredictionWithoutTheAlarmsTripShowsNothing() throws Exception {
        // No prediction carries this trip id, so the service never finds its trip.
        start("6-0-no-such-trip", 0, 30);
        // Runs the looper 30 times and waits a second so fetches and timer ticks can post, then
        // checks that no foreground notification appeared.
        for (int i = 0; i < 30; i++) waitFor(() -> true);
        Thread.sleep(1000);
        waitFor(() -> true);
        assertNull(ongoing());
        service.onDestroy();
    }
}

/*
 * Runs an arrival alarm for one trip at one stop. onStart reads the Alarm and Stop from the
 * intent, may prepare text-to-speech, schedules a self-stop after the alarm's end time, installs
 * the prediction listener, which starts a 20-second polling timer, and takes a partial CPU wake
 * lock. Each poll runs at most one PredictionTask, and the predictionTask field marks a fetch in
 * progress. While the alarm's trip is further than remindBefore minutes away, a foreground
 * notification lists the coming times and speech announces some of the changes. Once the trip is
 * within that limit, the service speaks, posts a final notification, wakes the screen and stops
 * polling and speech.
 */
package com.mellavio.myttc.old.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.mellavio.myttc.old.Activity.MainActivity;
import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.myttc.old.Util.PreferenceUtils;
import com.mellavio.ottawatransit.R;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Alarm;
import com.mellavio.transitprediction.Model.Prediction;

import transit.api.task.PredictionTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BusArrivalService extends Service {
    /**
     * Polling timer: it runs the first fetch at once and then one every 20 seconds until cleanup
     * cancels it.
     */
    private Timer timer;
    private Timer endTimer;
    /**
     * Non-null while a fetch is running. It is cleared on a result, on a failure, or when
     * launching the task throws.
     */
    private PredictionTask predictionTask;
    private PredictionTask.PredictionListener predictionListener;
    private TextToSpeech tts;
    private Alarm alarm;
    private Stop stop;
    /**
     * The last minute count seen for the alarm's trip. It starts at 0, and speech is only
     * considered when the count changes.
     */
    int lastMinutes;
    private PowerManager.WakeLock cpuLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * If the screen is off, a full wake lock that causes wakeup turns it on with a 5000 ms
     * timeout; ON_AFTER_RELEASE keeps it lit briefly after that. The CPU lock is then dropped
     * because the alarm has fired.
     */
    private void wakeScreen() {
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            if (!pm.isScreenOn()) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                wl.acquire(5000);
            }

            releaseCpuLock();

        } catch (Exception e) {

        }
    }

    private void startTimer() {
        try {
            // The null check keeps a repeated call from starting a second polling timer. The task
            // runs on the Timer's own background thread.
            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runPredictionTask();
                    }
                }, 0, 20000);
            }
        } catch (Exception e) {

        }
    }

    /**
     * For minutes [3, 9, 15] and index 0, cal is now plus 3 minutes, and the later buses give the
     * extra text "<time+9>* and <time+15>*." If index is the last entry, extra stays empty.
     */
    private String buildTimesMessage(Prediction prediction, int index) {

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, prediction.getMinutes().get(index));

        String extra = "";

        if (prediction.getMinutes().size() > index + 1) {
            for (int i = index + 1; i < prediction.getMinutes().size(); i++) {
                Calendar nextCal = Calendar.getInstance();
                nextCal.add(Calendar.MINUTE, prediction.getMinutes().get(i));
                extra += sdf.format(nextCal.getTime()) + "*";

                if (i == prediction.getMinutes().size() - 1) {
                    extra += ".";
                } else {
                    extra += " and ";
                }
            }
        }

        return getString(R.string.notification_final, prediction.getBranch(), String.valueOf(prediction.getMinutes().get(index)), sdf.format(cal.getTime()), extra);
    }

    /**
     * For minutes [3, 9, 15] and index 1, this builds "3, [ 9 ], 15", with the alarm's trip in
     * brackets.
     */
    private String buildArrivingMessage(Prediction prediction, int index) {
        String times = "";
        for (int i = 0; i < prediction.getMinutes().size(); i++) {
            if (i != 0) {
                times += ", ";
            }
            if (i == index) {
                times += "[ " + prediction.getMinutes().get(i) + " ]";
            } else {
                times += prediction.getMinutes().get(i);
            }

        }
        return getString(R.string.notification_arriving, times, prediction.getFancyTowards());
    }

    private void createNotificationChannel() {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Called only on Oreo and above. The channel "Alarm" has lights and vibration off, and
            // creating it again with the same id is allowed on each notification.
            NotificationChannel mChannel = new NotificationChannel("Alarm", "Alarm", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            manager.createNotificationChannel(mChannel);
        } catch (Exception e) {

        }
    }

    /**
     * Stops the CPU lock, the polling timer and the speech engine, and drops the listener and the
     * alarm. It runs from onDestroy and also after the final notification.
     */
    private void cleanup() {
        Log.d("MyServiceTag", "onDestroy");
        try {
            releaseCpuLock();

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }

            // The end timer from onStart is not cancelled here, so it still fires stopSelf later.
            predictionTask = null;
            predictionListener = null;
            alarm = null;
            timer = null;
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The end timer is cancelled here, before cleanup, so it cannot call stopSelf on a service
        // that is already destroyed.
        if (endTimer != null) {
            endTimer.cancel();
        }
        cleanup();
    }

    private void acquireCpuLock() {
        try {
            // Taken only once. It has no timeout, so it stays held until releaseCpuLock runs.
            if (cpuLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                cpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                cpuLock.acquire();
            }
        } catch (Exception e) {

        }
    }

    private void runPredictionTask() {
        try {
            // With no network this tick is skipped, and the next 20-second tick tries again.
            if (!AppUtils.isNetworkAvailable(this)) {
                return;
            }
            // a fetch is still running
            if (predictionTask != null) {
                return;
            }

            // The task gets the listener and stop that are current at launch time, so
            // startPredictionListener must have set the listener first.
            predictionTask = new PredictionTask(predictionListener, stop);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                predictionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                predictionTask.execute();
        } catch (Exception e) {
            // Clearing the field after a launch error lets the next tick try again.
            predictionTask = null;
        }
    }

    private String buildSpeech(Prediction prediction, int index) {
        // Builds the sentence spoken once the trip is within remindBefore minutes, combining the
        // time_to_go string, the branch and the minute count.
        return getString(R.string.time_to_go) + " " + prediction.getBranch() + " should arrive in " + prediction.getMinutes().get(index) + " minutes. ";
    }

    private void releaseCpuLock() {
        try {
            // Release is only called when the lock is held, because releasing a lock that is not
            // held throws. Setting the field to null lets acquireCpuLock make a new lock later.
            if (cpuLock != null && cpuLock.isHeld()) {
                cpuLock.release();
            }
            cpuLock = null;
        } catch (Exception e) {

        }
    }

    private void initTts() {
        try {
            // Any earlier engine is shut down before a new one replaces it, so only one speech
            // engine is alive at a time.
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        // The engine starts up asynchronously, so the field may already be null
                        // from cleanup when this callback runs.
                        if (tts != null) {
                            if (status != TextToSpeech.ERROR) {
                                tts.setLanguage(Locale.US);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    // speak every change in the last 5 minutes, then every 5 minutes up to 20, then every 10
    private boolean shouldNotify(int minutes) {
        // diff is how many minutes remain above the remindBefore limit. With remindBefore 2,
        // minutes of 6, 17 and 32 give diffs of 4, 15 and 30, which return true; 18 and 35 give 16
        // and 33, which return false.
        int diff = minutes - alarm.getRemindBefore();
        if (diff <= 5) {
            return true;
        }
        if (diff <= 20) {
            if (diff % 5 == 0) {
                return true;
            }
        } else {
            if (diff % 10 == 0) {
                return true;
            }
        }
        return false;
    }

    private void showNotification(boolean isFinal, String content, String title) {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("busArrivalService", "dfasfas");
            intent.setAction("dumme1");
            // The stop is attached to the activity intent, and the final notification also adds
            // the stopService extra.
            AppUtils.putStop(intent, stop);

            if (isFinal) {
                intent.putExtra("stopService", "dfasfas");
            }

            // Broadcast to NotificationDismiss, carrying the foreground notification's id 501. It
            // serves as the delete action of the final notification and as the Cancel button of
            // the ongoing one.
            Intent killIntent = new Intent(this, NotificationDismiss.class);
            killIntent.addFlags(0);
            killIntent.putExtra("killService", 1);
            killIntent.putExtra("NOTIFICATION_ID", 501);
            killIntent.setAction("dumme2");

            // FLAG_UPDATE_CURRENT keeps request code 0 but replaces the extras, so the latest stop
            // and any stopService flag reach MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent killPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, killIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);


            builder.setSmallIcon(R.drawable.logo_notification);
            builder.setContentIntent(pendingIntent);

            if (AppUtils.isOreoOrAbove()) {
                createNotificationChannel();
                builder.setChannelId("Alarm");
                // The final branch below raises the priority to high again. On Oreo and above, the
                // channel's importance governs instead.
                builder.setPriority(NotificationCompat.PRIORITY_MIN);
            }

            if (AppUtils.isLollipopOrAbove()) {
                builder.setColor(getResources().getColor(R.color.ottawaPrimary));
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            }
            builder.setContentText(content);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(content);
            builder.setStyle(style);

            if (isFinal) {
                builder.setContentTitle(getString(R.string.time_to_go));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                }
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                // The sound is the alarm tone URI saved in preferences.
                builder.setSound(Uri.parse(PreferenceUtils.getString(this, PreferenceUtils.PrefKey.ALARM_TONE)));
                builder.setDeleteIntent(killPendingIntent);
                builder.setOngoing(false);
                NotificationManager  mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The final notification uses id 502, apart from the foreground id 501.
                // stopForeground(true) then removes the ongoing notification.
                mNotificationManager.notify(502, builder.build());
                wakeScreen();
                stopForeground(true);
            } else {
                builder.setContentTitle(title);
                builder.setOngoing(true);
                builder.setAutoCancel(true);
                if (AppUtils.isLollipopOrAbove()) {
                    builder.addAction(R.drawable.ic_close_black_24dp, getString(R.string.cancel), killPendingIntent);
                } else {
                    builder.addAction(R.drawable.ic_close_white_24dp, getString(R.string.cancel), killPendingIntent);
                }
                builder.setOnlyAlertOnce(true);
                // Each update calls startForeground with the same id 501, which replaces the
                // ongoing notification; setOnlyAlertOnce keeps these updates silent.
                startForeground(501, builder.build());
            }

            if (isFinal) {
                // After the final alert, polling and speech stop. The end timer still calls
                // stopSelf later.
                cleanup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void speak(String text) {
        try {
            if (tts != null) {
                // QUEUE_FLUSH drops any speech still queued, so only the newest announcement
                // plays.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        try {
            // If the intent has no alarm, alarm.isVoice throws, and the catch below releases the
            // lock and stops the service.
            alarm = AppUtils.getAlarm(intent);
            stop = AppUtils.getStop(intent);

            if (alarm.isVoice()) {
                initTts();
            }

            // For a service end time of 30, this fires after 30 * 60 * 1000 = 1,800,000 ms. A new
            // start replaces the end timer of the one before.
            if (endTimer != null) {
                endTimer.cancel();
            }
            endTimer = new Timer();
            endTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    releaseCpuLock();
                    stopSelf();
                }
            }, alarm.getServiceEndTime() * 60 * 1000);

            // The listener must exist before its polling timer starts, because runPredictionTask
            // passes it to each task.
            startPredictionListener();
            acquireCpuLock();
        } catch (Exception e) {

            releaseCpuLock();
            stopSelf();
        }
    }

    public void startPredictionListener() {
        try {
            predictionListener = new PredictionTask.PredictionListener() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onFailed() {
                    // Clearing the in-flight marker on failure lets the next tick fetch again.
                    predictionTask = null;
                }

                @Override
                public void onResult(List<Prediction> predictions) {
                    try {
                        predictionTask = null;
                        for (Prediction prediction : predictions) {
                            // Only a prediction whose route and direction match the stop is used.
                            // Its trips and minutes lists are read by the same index.
                            if (prediction.getRoute() != null && prediction.getRoute().equals(stop.getRoute()) && prediction.getTowards().equals(stop.getTowards())) {


                                // If either list is missing, the result is dropped without
                                // changing the notification.
                                if (prediction.getMinutes() == null || prediction.getTrips() == null) {
                                    return;
                                }

                                int index = 0;
                                for (String trip_id : prediction.getTrips()) {
                                    if (trip_id.equals(alarm.getTrip_id())) {

                                        int minutes = prediction.getMinutes().get(index);
                                        // A trip at or below the remindBefore limit triggers the
                                        // final alert, and the method returns.
                                        if (minutes <= alarm.getRemindBefore()) {
                                            speak(buildSpeech(prediction, index));
                                            // Waits 4000 ms after the speech is queued before the
                                            // final notification and its sound are posted.
                                            Thread.sleep(4000);
                                            showNotification(true, buildTimesMessage(prediction, index), prediction.getBranch());
                                            return;
                                        } else {
                                            // A repeated minute count neither speaks again nor
                                            // changes lastMinutes, but the notification below is
                                            // still refreshed.
                                            if (lastMinutes != minutes) {

                                                if (shouldNotify(minutes)) {
                                                    speak("  " + minutes + " minutes left");
                                                }

                                                lastMinutes = minutes;
                                            }
                                            showNotification(false, buildArrivingMessage(prediction, index), prediction.getBranch());
                                            return;
                                        }

                                    }
                                    index++;
                                }
                                // Only the first prediction that matches is examined. If the
                                // alarm's trip is not in it, nothing is shown for this poll.
                                break;
                            }
                        }
                    } catch (Exception e) {

                    } finally {
                        // Runs on every exit path, including the early returns, so the next tick
                        // can fetch again.
                        predictionTask = null;
                    }
                }
            };

            startTimer();
        } catch (Exception e) {

        }
    }
}

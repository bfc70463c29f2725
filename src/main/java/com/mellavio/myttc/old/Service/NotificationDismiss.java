package com.mellavio.myttc.old.Service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The cancel action of the arrival notification: stops the alarm and removes its notification.
 */
public class NotificationDismiss extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("killService", 0) == 1) {
            context.stopService(new Intent(context, BusArrivalService.class));
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(intent.getIntExtra("NOTIFICATION_ID", 501));
        }
    }
}

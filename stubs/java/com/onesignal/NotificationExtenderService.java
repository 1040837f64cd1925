// Stand-in for the OneSignal push SDK, which no registry here serves: there is no push server, so
// a push arrives as an intent that starts the extender service. Only the members that the app calls.
// See README.md.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Started with a push's intent (extras "title" and "body"); the subclass sees each push first, and
 * when it returns false the push is shown as a system notification (the default display).
 */
public abstract class NotificationExtenderService extends Service {
    private static final String CHANNEL_ID = "push";
    private static int shown;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            OSNotificationReceivedResult result = new OSNotificationReceivedResult(
                    intent.getStringExtra("title"), intent.getStringExtra("body"));
            if (!onNotificationProcessing(result)) {
                display(result);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void display(OSNotificationReceivedResult result) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(result.title)
                .setContentText(result.body)
                .setAutoCancel(true);
        manager.notify(++shown, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

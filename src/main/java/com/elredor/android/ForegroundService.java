/*
 * Posts a notification and then blocks for ten seconds on the IntentService worker thread, once
 * for each intent it handles. After the wait it calls stopForeground(true) from a finally block,
 * so that call is reached even if the work throws. The notification channel is created on every
 * call, just before the notification that uses it is built.
 */
package com.elredor.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class ForegroundService extends IntentService {
    private static final String TAG = "FrgrndSrv";
    public ForegroundService() {
        super(TAG);
    }
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // The notification goes up before the long work starts, so it is visible for the whole
        // wait.
        ShowNotification();

        try {
            doIntesiveWork();
        } finally {
            // Placed in finally so it also runs when doIntesiveWork throws an unchecked exception.
            stopForeground(true);
        }
    }

    public void ShowNotification(){
        // On Android 8.0 and later the notification is shown only if a channel with the id
        // "channel_id" exists, so it is created first.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                "channel_id", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("elreDor").build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id")
                .setContentTitle("Title")
                .setContentText("Body")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.sf__icon)
                .setAutoCancel(true );
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 means each handled intent replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0, builder.build());
    }

    protected void doIntesiveWork(){
        try {
            // Sleeps 10000 ms on the worker thread, not the main thread. An interrupt is caught
            // and printed, and the method returns early.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

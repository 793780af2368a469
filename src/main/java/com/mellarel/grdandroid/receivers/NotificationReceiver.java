/*
 * Registers a notification channel where the platform requires one, then posts a notification that
 * opens the login screen when tapped.
 */
package com.mellarel.grdandroid.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mellarel.grdandroid.LoginActivity;
import com.mellarel.grdandroid.R;

/**
 * Posts the weekly reminder that the main screen's repeating alarm sends here.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "reminder";
    /**
     * The id is fixed, so a new reminder replaces one that is still showing instead of adding a
     * second.
     */
    private static final int NOTIFICATION_ID = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 on; there a notification on an unregistered channel is not
        // shown, and registering the same id again does not duplicate it, so this runs on every
        // broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Android 12 and later require FLAG_IMMUTABLE on PendingIntents; FLAG_UPDATE_CURRENT
        // updates an existing PendingIntent with request code 0 instead of creating another.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, LoginActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_pdf_outbox)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}

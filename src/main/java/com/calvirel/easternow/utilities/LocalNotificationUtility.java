/*
 * Posts notifications for scheduled moments and registers the channel they use. On Android 8 and
 * later a notification is shown only if its channel exists, so registerLocalNotificationChannel
 * must run first. postLocalMomentNotification reads the moment extras that AlarmReceiver.setAlarms
 * put on the alarm intent and builds a notification whose tap opens MomentActivity for that
 * moment. The moment's request code serves as both the PendingIntent request code and the
 * notification id. A new notification for a moment therefore replaces its earlier one, while
 * different moments show side by side.
 */
package com.calvirel.easternow.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calvirel.easternow.MomentActivity;
import com.calvirel.easternow.R;

public class LocalNotificationUtility {

    // ------- LOCAL CHANNEL VARIABLES -------
    private static final String LOCAL_NOTIFICATION_CHANNEL_ID = "easternow.notifications.local";
    /**
     * The name and description are what users see for this channel in system notification
     * settings.
     */
    private static final String LOCAL_NOTIFICATION_CHANNEL_NAME = "Scheduled Notifications";
    private static final String LOCAL_NOTIFICATION_CHANNEL_DESCRIPTION = "Local notifications scheduled by the application.";

    // ------- PUBLIC INTERFACE -------

    public static void registerLocalNotificationChannel(Context context) {
        // Channels exist only from Android 8; creating a channel whose id already exists does not
        // make a second one, so repeated calls are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(LOCAL_NOTIFICATION_CHANNEL_ID, LOCAL_NOTIFICATION_CHANNEL_NAME, importance);
                channel.setDescription(LOCAL_NOTIFICATION_CHANNEL_DESCRIPTION);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static void postLocalMomentNotification(Context context, Intent notificationIntent) {
        String momentBody = notificationIntent.getStringExtra("momentBody");
        String momentSnippet = notificationIntent.getStringExtra("momentSnippet");
        String momentIdentifier = notificationIntent.getStringExtra("momentIdentifier");
        // Without the extra the code is 0, so all such notifications share id 0 and replace one
        // another.
        int requestCode = notificationIntent.getIntExtra("requestCode", 0);

        Intent pushNotificationIntent = new Intent(context, MomentActivity.class);
        pushNotificationIntent.putExtra("momentIdentifier", momentIdentifier);
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so the
            // tap opens the moment identifier passed in now, not a stale one.
            contentIntent = PendingIntent.getActivity(context, requestCode, pushNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            contentIntent = PendingIntent.getActivity(context, requestCode, pushNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // Collapsed, the notification shows the snippet; expanded, BigTextStyle shows the full
        // body with the snippet as summary. Auto-cancel removes it once tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, LOCAL_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("EasterNow")
                .setContentText(momentSnippet)
                .setColor(context.getResources().getColor(R.color.bodyLeft))
                .setContentIntent(contentIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(momentBody).setSummaryText(momentSnippet))
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The request code as id is what lets a moment's newer notification replace its older
            // one.
            notificationManager.notify(requestCode, mBuilder.build());
        }
    }
}

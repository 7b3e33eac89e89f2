/*
 * Posts notifications from the application context that open MainActivity on its home tab when
 * tapped. showNotification makes sure the named channel exists, builds the notification with the
 * app name as title and the launcher icon, and posts it under the given id, replacing any earlier
 * notification with that id. showNotificationNow does the same with the current time as the
 * timestamp.
 */
package com.elralio.smarthome.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.ui.main.MainActivity;
import com.xinqihome.smarthome.R;

public class NotificationHelper {

    /**
     * Channels exist only from Android 8 on. An existing channel is left as it is. A new one gets
     * its name and description from its id, so id alerts gives alerts_name and alerts_description,
     * and it has low importance.
     */
    private static void createChannel(NotificationManager notificationManager, String channelId) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if(channel != null) {
            return;
        }
        channel = new NotificationChannel(channelId, channelId + "_name", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(channelId + "_description");
        channel.enableLights(true);
        notificationManager.createNotificationChannel(channel);
    }

    public static void showNotification(int id, String message, long when, String channel) {
        Context context = MainApplication.getInstance();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(notificationManager, channel);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channel);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab", "home");
        // If a MainActivity is already running, the activities above it are cleared and that
        // instance receives the intent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Every call uses request code 0 and an equal intent, so FLAG_CANCEL_CURRENT cancels the
        // PendingIntent held by earlier notifications and creates a new one with this call's
        // extras.
        PendingIntent notifyIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String appName = context.getString(com.xinqihome.smarthome.R.string.app_name);

        mBuilder.setContentTitle(appName)
                .setContentText(message)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(when)
                .setTicker(message)
                .setDefaults(1)
                .setAutoCancel(true)
                .setContentIntent(notifyIntent);
        notificationManager.notify(id, mBuilder.build());
    }

    public static void showNotificationNow(int id, String message, String channel) {
        showNotification(id, message, System.currentTimeMillis(), channel);
    }
}

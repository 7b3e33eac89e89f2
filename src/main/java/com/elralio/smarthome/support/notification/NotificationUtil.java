/*
 * Posts notifications from any caller through the application context. The channel is created
 * first when needed. Each notification is titled with the app name, plays the default sound, and
 * clears itself when tapped. Tapping opens MainActivity with tab "home". The channel id is one of
 * the three constants, and the caller's notification id decides which notification is replaced.
 */
package com.elralio.smarthome.support.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.ui.main.MainActivity;

public class NotificationUtil {
    public static final String CHANNEL_ALARM = "wozaismarthome_channel_alarm";
    public static final String CHANNEL_NOTICE = "wozaismarthome_channel_notice";
    public static final String CHANNEL_PUSH = "wozaismarthome_channel_push";

    /**
     * From Android O on, a notification is only shown on an existing channel. The channel is
     * created once with low importance, and its name and description are built from the id. Later
     * calls find the channel and skip creation. An app cannot raise the importance of a channel
     * that already exists.
     */
    private static void checkChannel(final NotificationManager notificationManager, String channel_id){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(channel_id) == null){
            NotificationChannel channel = new NotificationChannel(channel_id, channel_id+"_name",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(channel_id+"_description");
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void show(int NOTIFICATION_ID, String content, String channel_id){
        // Uses the current time as the shown timestamp.
        show(NOTIFICATION_ID, content, System.currentTimeMillis(), channel_id);
    }

    public static void show(int NOTIFICATION_ID, String content, long timeStamp, String channel_id){
        Context context = MainApplication.getInstance();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        checkChannel(mNotificationManager, channel_id);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channel_id);
        //点击通知时打开的Activity
        Intent pushNotificationIntent = new Intent(context, MainActivity.class);
        pushNotificationIntent.putExtra("tab","home");
        // Together these flags bring an existing MainActivity to the front and hand it this
        // intent, instead of stacking a new copy.
        pushNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT means each call cancels the PendingIntent made
        // by the previous call and creates a new one.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, pushNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(timeStamp)
                .setTicker(content)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(mPendingIntent);//带跳转的
        Notification notification = mBuilder.build();
        // Notifying with an id already in use replaces that notification.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
        return;
    }


}

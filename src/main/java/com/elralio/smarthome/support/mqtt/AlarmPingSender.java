/*
 * Keeps an MQTT connection alive through AlarmManager, so checks still run while the device
 * sleeps. start registers a receiver for a private broadcast action, builds the matching
 * PendingIntent and arms the first alarm one keep-alive interval ahead. Each alarm reaches the
 * receiver, which asks comms to check for activity while holding a wake lock. A non-null
 * pendingIntent marks the sender as started, and schedule and stop do nothing without it.
 */
package com.elralio.smarthome.support.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;

import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

/**
 * MQTT 心跳，用 AlarmManager 唤醒设备发送，休眠时也保持连接
 */
public class AlarmPingSender implements MqttPingSender {
    private static final String ACTION_PING = "com.elralio.smarthome.MQTT_PING";

    private final Context context;
    private ClientComms comms;
    private PendingIntent pendingIntent;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "smarthome:MqttPing");
            // The timeout caps the hold at 10 s; the release in finally ends it as soon as the
            // check returns or throws.
            wakeLock.acquire(10000L);
            try {
                comms.checkForActivity();
            } finally {
                wakeLock.release();
            }
        }
    };

    public AlarmPingSender(Context context) {
        this.context = context;
    }

    @Override
    public void init(ClientComms comms) {
        this.comms = comms;
    }

    @Override
    public void start() {
        context.registerReceiver(receiver, new IntentFilter(ACTION_PING));
        // setPackage keeps the broadcast inside this app. Request code 0 with FLAG_UPDATE_CURRENT
        // makes every start reuse the same PendingIntent, and FLAG_IMMUTABLE gives it the explicit
        // mutability newer Android versions demand.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_PING).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        schedule(comms.getKeepAlive());
    }

    @Override
    public void stop() {
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // The receiver is unregistered only here, after start registered it. A second stop is
            // harmless because pendingIntent is cleared.
            context.unregisterReceiver(receiver);
            pendingIntent = null;
        }
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device; for example, a keep-alive of 60000 ms arms the alarm 60 s from now. Each
            // call replaces the pending alarm for this PendingIntent.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayInMilliseconds, pendingIntent);
        }
    }
}

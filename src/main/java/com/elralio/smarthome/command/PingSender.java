/*
 * Keeps an MQTT connection alive with a daemon java.util.Timer. The client passes its comms to
 * init; start creates the timer and arms the first check one keep-alive interval ahead. Each
 * firing logs a ping and asks comms to check for activity. schedule arms any further checks, and
 * stop cancels the timer, after which schedule does nothing.
 */
package com.elralio.smarthome.command;

import android.content.Context;

import com.elralio.smarthome.logging.Logger2;

import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MQTT 心跳，按 keepAlive 间隔用 Timer 检查连接活动
 */
public class PingSender implements MqttPingSender {
    private ClientComms comms;
    private Timer timer;

    public PingSender(Context context) {
    }

    @Override
    public void init(ClientComms comms) {
        this.comms = comms;
    }

    @Override
    public void start() {
        timer = new Timer("MqttPing", true);
        schedule(comms.getKeepAlive());
    }

    @Override
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        // With no timer, before start or after stop, the request is dropped.
        if (timer == null) {
            return;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger2.infoWithTag("MQTTManager", "ping");
                comms.checkForActivity();
            }
        }, delayInMilliseconds);
    }
}

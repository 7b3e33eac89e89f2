/*
 * Pairs a topic with its QoS and the listener that MqttManager.subscribeAll registers for it; the
 * two-argument constructor uses QoS 0.
 */
package com.elralio.smarthome.command;

import com.elralio.smarthome.mqtt.dispatch.MqttMessageListener;

public class MqttSubscription {

    public int qos = 0;
    public String topic;
    public MqttMessageListener handler;

    public MqttSubscription(String topic, int qos, MqttMessageListener handler) {
        this.topic = topic;
        this.qos = qos;
        this.handler = handler;
    }

    public MqttSubscription(String topic, MqttMessageListener handler) {
        this(topic, 0, handler);
    }
}

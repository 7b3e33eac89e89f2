/*
 * Callback each MQTT listener implements, receiving the topic and raw payload.
 */
package com.elralio.smarthome.mqtt.dispatch;

/**
 * MQTT消息接口
 */
public interface MqttMessageListener {
    void onMessage(String topic, String message);
}

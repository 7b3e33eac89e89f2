package com.elralio.smarthome.support.mqtt.bean;

/**
 * MQTT push 消息
 */
public class MqttPushBean {
    public String alert;
}

/*
 * Holds only the alarm code string carried by an alarm message.
 */
package com.elralio.smarthome.support.mqtt.bean;

/**
 * MQTT 告警消息
 */
public class MqttAlarmBean {
    public String alarmCode;
}

/*
 * Public fields of one device message, from the thing id through the timestamp to the parent
 * thing.
 */
package com.elralio.smarthome.support.mqtt.bean;

/**
 * MQTT 解密后的设备消息
 */
public class MqttDataBean {
    public String thingId;
    public String identifier;
    public String args;
    public String msg;
    public long timeStamp;
    public String productCode;
    public String parentThing;
}

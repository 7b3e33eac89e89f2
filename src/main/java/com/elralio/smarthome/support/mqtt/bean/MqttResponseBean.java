package com.elralio.smarthome.support.mqtt.bean;

/**
 * MQTT data/status 消息外层，msgContent 为加密后的内容
 */
public class MqttResponseBean {
    public String msgContent;
}

/*
 * Takes a topic and a raw body; none of the implementations shown read the topic.
 */
package com.elralio.smarthome.support.mqtt.parser;

/**
 * mqtt消息解析器
 */
public interface IMQTTMessageParser {
    void parseMessage(String topic, String messageBody);
}

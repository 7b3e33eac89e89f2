/*
 * Pairs an MQTT topic string with its subscription QoS, 0 unless given, and the parser MQTTManager
 * registers for its messages.
 */
package com.elralio.smarthome.support.mqtt;

import com.elralio.smarthome.support.mqtt.parser.IMQTTMessageParser;

public class Topic {
    public String topic;
    public int qos = 0;
    public IMQTTMessageParser parser;

    public Topic(String topic, int qos, IMQTTMessageParser parser) {
        this.topic = topic;
        this.qos = qos;
        this.parser = parser;
    }

    public Topic(String topic, IMQTTMessageParser parser) {
        this(topic, 0, parser);
    }
}

/*
 * Step in DataMessageParser's handler chain; returning true stops later handlers from getting the
 * message.
 */
package com.elralio.smarthome.support.mqtt.parser;

import com.elralio.smarthome.support.mqtt.bean.MqttDataBean;

public interface IDataMessageHandler {
    boolean parseMessage(MqttDataBean mqttDataBean);
}

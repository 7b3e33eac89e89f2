/*
 * Holds an integer state and the MQTT connection settings.
 */
package com.elralio.smarthome.support.api.bean.sso;

public class TokenToMqttBean {

    public int state;
    public MqttInfoBean mqttInfo;
}

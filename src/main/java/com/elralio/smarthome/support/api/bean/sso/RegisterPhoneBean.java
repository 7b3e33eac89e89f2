/*
 * Result of phone registration: phone, uId, token, MQTT settings, secret key and server.
 */
package com.elralio.smarthome.support.api.bean.sso;

public class RegisterPhoneBean {

    public String phone;
    public String uId;
    public String token;
    public MqttInfoBean mqttInfo;
    public String secretKey;
    public String server;
}

/*
 * Holds MQTT connection settings: host, port, user, password, ssl and protocal, all as strings.
 */
package com.elralio.smarthome.support.api.bean.sso;

public class MqttInfoBean {

    public String host;
    public String port;
    public String user;
    public String passwd;
    public String ssl;
    public String protocal;
}

/*
 * Holds one reported property value as text, along with its timestamp.
 */
package com.elralio.smarthome.support.device.bean;

public class StringValueBean {
    //{"value":50,"timestamp":1600938546}

    public long timestamp;
    public String value;
}

/*
 * Holds one reported integer property value paired with its timestamp.
 */
package com.elralio.smarthome.support.device.bean;

public class IntegerValueBean {
    // {"value":1,"timestamp":16009386191}

    public long timestamp;
    public int value;
}

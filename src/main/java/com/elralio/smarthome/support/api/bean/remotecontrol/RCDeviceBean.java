/*
 * Holds a device's uid, deviceId and status, all as strings.
 */
package com.elralio.smarthome.support.api.bean.remotecontrol;

public class RCDeviceBean {
    public String uid;
    public String deviceId;
    public String status;
}

// Stand-in for the camera cloud SDK's online-state bean (com.lorreno.api.entity); onLine "1" is online.
package com.lorreno.api.entity;

public class DeviceOnlineBean {
    public String onLine;
}

// Stand-in for the camera cloud SDK's switch-state bean (com.lorreno.api.entity).
package com.lorreno.api.entity;

public class DeviceEnableStatusBean {
    public String status;

    public boolean isOn() {
        return "on".equals(status);
    }

    public enum EnableType {
        breathingLight, motionDetect
    }
}

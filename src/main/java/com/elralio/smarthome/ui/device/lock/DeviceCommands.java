package com.elralio.smarthome.ui.device.lock;

import b.a.a.e_2;

/**
 * Builders for general device requests, in the same thingId/identifier/args form as LockCommands.
 */
public class DeviceCommands {
    /**
     * 通断电设置
     */
    public static String buildPowerSwitchCommand(String thingId, int switchSet) {
        e_2 action = new e_2();
        action.put("thingId", thingId);
        action.put("identifier", "powerSwitch");

        e_2 args = new e_2();
        args.put("PowerSwitch", switchSet);
        action.put("args", args);
        return action.a();
    }

    /**
     * 发送WiFi码
     */
    public static String buildWifiRegistCommand(String thingId, String wifiCode) {
        e_2 action = new e_2();
        action.put("thingId", thingId);
        action.put("identifier", "setWifiAndRegist");

        e_2 args = new e_2();
        args.put("wifiCode", wifiCode);
        action.put("args", args);
        return action.a();
    }

    /**
     * 获取CameraId
     */
    public static String buildCameraIdCommand(String thingId) {
        // getCameraId sends no args object at all.
        e_2 action = new e_2();
        action.put("thingId", thingId);
        action.put("identifier", "getCameraId");
        return action.a();
    }
}

/*
 * Builds JSON command strings for a device. Each string holds the thing id, an action identifier
 * and, when the action takes input, an args object. The builders only return the string and do not
 * send it.
 */
package com.elralio.smarthome.ui.device.lock;

import com.alibaba.fastjson.JSONObject;

public class DeviceCommands {
    /**
     * 通断电设置
     */
    public static String buildPowerSwitchCommand(String thingId, int switchSet) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "powerSwitch");

        JSONObject args = new JSONObject();
        // The switch value is put into args exactly as given, with no range check.
        args.put("PowerSwitch", switchSet);
        action.put("args", args);
        return action.toJSONString();
    }

    /**
     * 发送WiFi码
     */
    public static String buildWifiRegistCommand(String thingId, String wifiCode) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "setWifiAndRegist");

        JSONObject args = new JSONObject();
        args.put("wifiCode", wifiCode);
        action.put("args", args);
        return action.toJSONString();
    }

    /**
     * 获取CameraId
     */
    public static String buildCameraIdCommand(String thingId) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "getCameraId");
        return action.toJSONString();
    }
}

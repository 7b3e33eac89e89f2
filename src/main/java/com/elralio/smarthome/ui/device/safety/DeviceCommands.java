/*
 * Builds the JSON text of a "set" request for one device property. Every method makes an object
 * holding thingId, the fixed identifier "set" and an args object with a single key set to the
 * given int, then serialises it with fastjson. The six methods differ only in that args key, so a
 * new property command takes the same shape with another key. No method checks the thingId or the
 * range of the value, so the caller's int is written as it is.
 */
package com.elralio.smarthome.ui.device.safety;

import com.alibaba.fastjson.JSONObject;

public class DeviceCommands {
    // 操作模式
    public static String buildOperationModeCommand(String thingId, int mode) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("OperationMode", mode);
        action.put("args", args);
        return action.toJSONString();
    }

    public static String buildSensorStateCommand(String thingId, int mode) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("SensorState", mode);
        action.put("args", args);
        return action.toJSONString();
    }

    public static String buildBrightnessOffCommand(String thingId, int value) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("Brightness_off", value);
        action.put("args", args);
        return action.toJSONString();
    }

    public static String buildDelayTimeCommand(String thingId, int value) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("delayTime", value);
        action.put("args", args);
        return action.toJSONString();
    }

    /**
     * The key spellings are case-sensitive and mixed in style. Brightness_off, delayTime,
     * lightSwitch and sensitivity also appear as field names in HumanBodySensorData, which parses
     * reported properties.
     */
    public static String buildLightSwitchCommand(String thingId, int value) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("lightSwitch", value);
        action.put("args", args);
        return action.toJSONString();
    }

    public static String buildSensitivityCommand(String thingId, int value) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("sensitivity", value);
        action.put("args", args);
        return action.toJSONString();
    }
}

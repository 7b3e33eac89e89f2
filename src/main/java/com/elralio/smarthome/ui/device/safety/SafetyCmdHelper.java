/*
 * Builds JSON command strings that set one property on a device. Each static method makes an
 * object with "thingId" set to the device id, "identifier" set to "set" and an "args" object
 * holding one key. The methods differ only in that key name. The caller's int value goes in
 * unchanged, with no range check.
 */
package com.elralio.smarthome.ui.device.safety;

import com.alibaba.fastjson.JSONObject;

public class SafetyCmdHelper {

    /**
     * createSafetyOperationMode("d1", 1) returns a JSON string holding thingId "d1", identifier
     * "set" and args {"OperationMode":1}.
     */
    public static String createSafetyOperationMode(String deviceId, int flag) {
        JSONObject cmdData = new JSONObject();
        cmdData.put("thingId", deviceId);
        cmdData.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("OperationMode", flag);
        cmdData.put("args", args);
        return cmdData.toJSONString();
    }

    /**
     * Same shape as the other methods, with the flag under the "SensorState" key.
     */
    public static String createSafetySensorState(String deviceId, int flag) {
        JSONObject cmdData = new JSONObject();
        cmdData.put("thingId", deviceId);
        cmdData.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("SensorState", flag);
        cmdData.put("args", args);
        return cmdData.toJSONString();
    }

    /**
     * The key is lower-case "sensitivity", unlike the capitalised OperationMode and SensorState
     * keys, so the case must match exactly.
     */
    public static String createSetSensitivity(String deviceId, int value) {
        JSONObject cmdData = new JSONObject();
        cmdData.put("thingId", deviceId);
        cmdData.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("sensitivity", value);
        cmdData.put("args", args);
        return cmdData.toJSONString();
    }

    /**
     * The value goes under "Brightness_off", whatever the method's name says.
     */
    public static String createSetBrightnessDiff(String deviceId, int value) {
        JSONObject cmdData = new JSONObject();
        cmdData.put("thingId", deviceId);
        cmdData.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("Brightness_off", value);
        cmdData.put("args", args);
        return cmdData.toJSONString();
    }

    /**
     * createSetDelayTime("d1", 30) puts {"delayTime":30} into args.
     */
    public static String createSetDelayTime(String deviceId, int value) {
        JSONObject cmdData = new JSONObject();
        cmdData.put("thingId", deviceId);
        cmdData.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("delayTime", value);
        cmdData.put("args", args);
        return cmdData.toJSONString();
    }

    /**
     * The value goes under "lightSwitch", using the same wrapper as every other method here.
     */
    public static String createSetLightSwitch(String deviceId, int value) {
        JSONObject cmdData = new JSONObject();
        cmdData.put("thingId", deviceId);
        cmdData.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("lightSwitch", value);
        cmdData.put("args", args);
        return cmdData.toJSONString();
    }

}

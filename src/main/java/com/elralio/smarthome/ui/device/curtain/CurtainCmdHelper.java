/*
 * Builds JSON command strings for curtains. Each uses the "set" identifier, the device id as
 * thingId, and one args entry holding the curtain property to change.
 */
package com.elralio.smarthome.ui.device.curtain;

import com.alibaba.fastjson.JSONObject;

public class CurtainCmdHelper {

    public static String createCurtainOperationMode(String deviceId, int mode) {
        JSONObject mqttRequest = new JSONObject();
        mqttRequest.put("thingId", deviceId);
        mqttRequest.put("identifier", "set");
        // args
        JSONObject argsJo = new JSONObject();
        argsJo.put("OperationMode", mode);
        mqttRequest.put("args", argsJo);
        return mqttRequest.toJSONString();
    }

    /**
     * Index 0 maps to "OperationMode". Other indexes append index + 1, so index 1 gives
     * "OperationMode_2" and index 2 gives "OperationMode_3".
     */
    public static String createCurtainOperationMode(String deviceId, int index, int mode) {
        JSONObject mqttRequest = new JSONObject();
        mqttRequest.put("thingId", deviceId);
        mqttRequest.put("identifier", "set");
        // args
        JSONObject argsJo = new JSONObject();
        String key = (index == 0) ? "OperationMode" : "OperationMode_" + (index + 1);
        argsJo.put(key, mode);
        mqttRequest.put("args", argsJo);
        return mqttRequest.toJSONString();
    }

    public static String createCurtainProgress(String deviceId, int progress) {
        JSONObject mqttRequest = new JSONObject();
        mqttRequest.put("thingId", deviceId);
        mqttRequest.put("identifier", "set");
        // args
        JSONObject argsJo = new JSONObject();
        // The progress value is sent unchanged as the Position property; no range check is made
        // here.
        argsJo.put("Position", progress);
        mqttRequest.put("args", argsJo);
        return mqttRequest.toJSONString();
    }

    public static String createCurtainWorkState(String deviceId) {
        JSONObject mqttRequest = new JSONObject();
        mqttRequest.put("thingId", deviceId);
        mqttRequest.put("identifier", "set");
        // args
        JSONObject argsJo = new JSONObject();
        // Always sends WorkState 1 and takes no value from the caller.
        argsJo.put("WorkState", 1);
        mqttRequest.put("args", argsJo);
        return mqttRequest.toJSONString();
    }
}

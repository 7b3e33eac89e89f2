/*
 * Builds JSON command strings for an air purifier. Each has the form {"thingId": id, "identifier":
 * ..., "args": {...}}.
 */
package com.elralio.smarthome.ui.device.airpurifier;

import com.alibaba.fastjson.JSONObject;

public class AirPurifierCmdHelper {

    /**
     * Uses the "powerSwitch" identifier with args {"PowerSwitch": power}.
     */
    public static String createPowerSwitch(String deviceId, int power) {
        JSONObject mqttRequest = new JSONObject();
        mqttRequest.put("thingId", deviceId);
        mqttRequest.put("identifier", "powerSwitch");
        // args
        JSONObject argsJo = new JSONObject();
        argsJo.put("PowerSwitch", power);
        mqttRequest.put("args", argsJo);
        return mqttRequest.toJSONString();
    }

    /**
     * Uses the "set" identifier with a single args entry, for example key "Mode" with value 2
     * gives args {"Mode": 2}.
     */
    public static String createSetValue(String deviceId, String key, Object value) {
        JSONObject mqttRequest = new JSONObject();
        mqttRequest.put("thingId", deviceId);
        mqttRequest.put("identifier", "set");
        // args
        JSONObject argsJo = new JSONObject();
        argsJo.put(key, value);
        mqttRequest.put("args", argsJo);
        return mqttRequest.toJSONString();
    }
}

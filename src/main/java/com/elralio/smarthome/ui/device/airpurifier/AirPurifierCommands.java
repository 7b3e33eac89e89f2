/*
 * Builds JSON request strings for an air purifier. Each request has the device id as thingId, an
 * identifier naming the action, and an args object with one key. powerSwitchCommand uses
 * identifier powerSwitch with key PowerSwitch; setPropertyCommand uses set with the caller's
 * property key and value.
 */
package com.elralio.smarthome.ui.device.airpurifier;

import com.alibaba.fastjson.JSONObject;

public class AirPurifierCommands {
    public static String powerSwitchCommand(String deviceId, int value) {
        JSONObject params = new JSONObject();
        params.put("thingId", deviceId);
        params.put("identifier", "powerSwitch");

        JSONObject paramsInner = new JSONObject();
        paramsInner.put("PowerSwitch", value);
        params.put("args", paramsInner);
        return params.toJSONString();
    }

    public static String setPropertyCommand(String deviceId, String identifier, Object value) {
        JSONObject params = new JSONObject();
        params.put("thingId", deviceId);
        params.put("identifier", "set");

        JSONObject paramsInner = new JSONObject();
        paramsInner.put(identifier, value);
        params.put("args", paramsInner);
        return params.toJSONString();
    }
}

/*
 * Static builders for JSON command strings that read or control a lock's camera and Wi-Fi. Each
 * one sets "thingId" and an "identifier", and adds an "args" object only when the command takes a
 * parameter.
 */
package com.elralio.smarthome.ui.device.lock;

import com.alibaba.fastjson.JSONObject;

public class WLLockCmdHelper {

    /**
     * Has no args object at all.
     */
    public static String createGetCameraIdCmd(String thingId) {
        JSONObject json = new JSONObject();
        json.put("thingId", thingId);
        json.put("identifier", "getCameraId");
        return json.toJSONString();
    }

    public static String createConfigWifiCmd(String thingId, String wifiCode){
        JSONObject json = new JSONObject();
        json.put("thingId", thingId);
        json.put("identifier", "setWifiAndRegist");
        JSONObject args = new JSONObject();
        args.put("wifiCode",wifiCode);
        json.put("args",args);
        return json.toJSONString();
    }

    public static String createCameraPowerSwitchCmd(String thingId, int powerSwitch){
        JSONObject json = new JSONObject();
        json.put("thingId", thingId);
        json.put("identifier", "powerSwitch");
        JSONObject args = new JSONObject();
        // The int is passed through unchanged under the key "PowerSwitch".
        args.put("PowerSwitch",powerSwitch);
        json.put("args",args);
        return json.toJSONString();
    }
}

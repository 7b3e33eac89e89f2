/*
 * Builds JSON request strings for a device. Each one carries the device id as thingId, the
 * identifier "set", and an args object holding exactly one property value.
 */
package com.elralio.smarthome.ui.device.curtain;

import com.alibaba.fastjson.JSONObject;

public class CurtainCommands {

    /**
     * The curtain screens pass mode 1 for the open button, 0 for close and 2 for pause.
     */
    public static String setOperationMode(String deviceId, int mode) {
        JSONObject args = new JSONObject();
        args.put("thingId", deviceId);
        args.put("identifier", "set");

        JSONObject data = new JSONObject();
        data.put("OperationMode", mode);
        args.put("args", data);

        return args.toJSONString();
    }

    /**
     * Tab 0 writes OperationMode and any other tab n writes OperationMode_(n+1), so tab 1 gives
     * OperationMode_2; the mode value is passed through as given.
     */
    public static String setTabOperationMode(String deviceId, int tab, int mode) {
        JSONObject args = new JSONObject();
        args.put("thingId", deviceId);
        args.put("identifier", "set");

        JSONObject data = new JSONObject();
        if (tab == 0) {
            data.put("OperationMode", mode);
        } else {
            data.put("OperationMode_" + (tab + 1), mode);
        }
        args.put("args", data);

        return args.toJSONString();
    }

    public static String setPosition(String deviceId, int position) {
        JSONObject args = new JSONObject();
        args.put("thingId", deviceId);
        args.put("identifier", "set");

        JSONObject data = new JSONObject();
        data.put("Position", position);
        args.put("args", data);

        return args.toJSONString();
    }

    /**
     * Tab 0 maps to Position, and tab n to Position_(n+1), as in setTabOperationMode.
     */
    public static String setTabPosition(String deviceId, int tab, int position) {
        JSONObject args = new JSONObject();
        args.put("thingId", deviceId);
        args.put("identifier", "set");

        JSONObject data = new JSONObject();
        data.put(tab == 0 ? "Position" : "Position_" + (tab + 1), position);
        args.put("args", data);

        return args.toJSONString();
    }


    /**
     * Always sets WorkState to 1 and takes no value parameter.
     */
    public static String setWorkOn(String deviceId) {
        JSONObject args = new JSONObject();
        args.put("thingId", deviceId);
        args.put("identifier", "set");

        JSONObject data = new JSONObject();
        data.put("WorkState", 1);
        args.put("args", data);

        return args.toJSONString();
    }
}

/*
 * Builds the JSON command strings sent to devices with fastjson: every builder returns an object
 * holding thingId, an identifier naming the command, and an args object with its parameters.
 * RCTVMatchFragment publishes the output of createCodeMatch while testing rids.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import com.alibaba.fastjson.JSONObject;

public class RemoteControlCmdHelper {

    // 开关设置
    public static String createPowerSwitch(String thingId, int powerSwitch) {
        // 构造指令
        JSONObject jsonObject = new JSONObject();
        // 设备id
        jsonObject.put("thingId", thingId);
        // 指令动作
        jsonObject.put("identifier", "powerSwitch");
        // 指令参数
        JSONObject args = new JSONObject();
        // The argument key differs from the identifier in case: identifier "powerSwitch", argument
        // "PowerSwitch".
        args.put("PowerSwitch", powerSwitch);
        jsonObject.put("args", args);

        return jsonObject.toJSONString();
    }

    // 全开关设置
    public static String createPowerSwitchAll(String thingId, int powerSwitchAll) {
        // 构造指令
        JSONObject jsonObject = new JSONObject();
        // 设备id
        jsonObject.put("thingId", thingId);
        // 指令动作
        jsonObject.put("identifier", "powerSwitch");
        // 指令参数
        JSONObject args = new JSONObject();
        // Uses the same identifier as createPowerSwitch; only the argument key "PowerSwitch_all"
        // sets it apart.
        args.put("PowerSwitch_all", powerSwitchAll);
        jsonObject.put("args", args);
        return jsonObject.toJSONString();
    }

    // 设置音量、频道、静音
    public static String createSetValue(String thingId, Integer volume, Integer channel,
                                        Integer muteState) {
        // 构造指令
        JSONObject jsonObject = new JSONObject();
        // 设备id
        jsonObject.put("thingId", thingId);
        // 指令动作
        jsonObject.put("identifier", "set");
        // 指令参数
        JSONObject args = new JSONObject();
        // Boxed Integers let a caller pass null for values it is not changing; fastjson's default
        // serialization leaves null entries out of the string.
        args.put("Volume", volume);
        args.put("Channel", channel);
        args.put("MuteState", muteState);
        jsonObject.put("args", args);
        return jsonObject.toJSONString();
    }

    /**
     * 电视通用动作
     */

    public static String createTvCommonAction(String thingId, String tvCommonAction) {

        // 构造指令
        JSONObject jsonObject = new JSONObject();
        // 设备id
        jsonObject.put("thingId", thingId);
        // 指令动作
        jsonObject.put("identifier", "tvCommonAction");
        // 指令参数
        JSONObject args = new JSONObject();
        args.put("action", tvCommonAction);
        jsonObject.put("args", args);
        return jsonObject.toJSONString();
    }

    /**
     * In the fragment's calls, IRCode carries the rid as text and productCode the device type; a
     * null value, as sent for ordinary keys, is dropped from the output by fastjson's default.
     */
    public static String createCodeMatch(String thingId, String IRCode, String productCode,
                                         String action, String value) {

        // 构造指令
        JSONObject jsonObject = new JSONObject();
        // 设备id
        jsonObject.put("thingId", thingId);
        // 指令动作
        jsonObject.put("identifier", "irCodeMatch");
        // 指令参数
        JSONObject args = new JSONObject();
        args.put("IRCode", IRCode);
        args.put("productCode", productCode);
        args.put("action", action);
        args.put("value", value);
        jsonObject.put("args", args);
        return jsonObject.toJSONString();
    }

    public static String createSetValue(String thingId, String key, Object value) {
        // 构造指令
        JSONObject jsonObject = new JSONObject();
        // 设备id
        jsonObject.put("thingId", thingId);
        // 指令动作
        jsonObject.put("identifier", "set");
        // 指令参数
        JSONObject args = new JSONObject();
        // Generic single-property set, e.g. key "Volume" with value 20 gives args {"Volume":20}
        // under identifier "set".
        args.put(key, value);
        jsonObject.put("args", args);
        return jsonObject.toJSONString();
    }
}

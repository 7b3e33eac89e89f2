/*
 * Builds JSON command strings for a remote-controlled device. Each command is an object with the
 * device id under "thingId", an operation name under "identifier" and the operation's parameters
 * nested in an "args" object. Every method is static and keeps no state: it creates a fresh
 * fastjson JSONObject, fills it and returns the serialized text. Some methods share one identifier
 * and differ only in their argument key, so the receiver must tell them apart by the keys inside
 * "args".
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import com.alibaba.fastjson.JSONObject;

public class DeviceCommands {

    // 设备红外码匹配
    public static String buildIrCodeMatchRequest(String deviceId, String kid, String productCode, String action, String value) {

        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        request.put("identifier", "irCodeMatch");
        JSONObject args = new JSONObject();
        // The kid parameter is sent under the key "IRCode", not under its own name, while the
        // other three arguments keep their names as keys.
        args.put("IRCode", kid);
        args.put("productCode", productCode);
        args.put("action", action);
        args.put("value", value);
        request.put("args", args);

        return request.toJSONString();
    }

    // 遥控指令 电源开关
    public static String buildPowerSwitchRequest(String deviceId, int powerSwitch) {
        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        request.put("identifier", "powerSwitch");
        JSONObject args = new JSONObject();
        args.put("PowerSwitch", powerSwitch);
        request.put("args", args);
        return request.toJSONString();
    }

    // 遥控指令 完全开关
    public static String buildPowerSwitchAllRequest(String deviceId, int powerSwitchAll) {
        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        // This uses the same "powerSwitch" identifier as buildPowerSwitchRequest, so the args key
        // "PowerSwitch_all" is the only difference between the two requests.
        request.put("identifier", "powerSwitch");
        JSONObject args = new JSONObject();
        args.put("PowerSwitch_all", powerSwitchAll);
        request.put("args", args);
        return request.toJSONString();
    }

    // 电视机遥控
    public static String buildTvSetVolumeChannelMuteRequest(String deviceId, Integer Volume, Integer Channel, Integer MuteState) {
        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        request.put("identifier", "set");
        JSONObject args = new JSONObject();
        // The parameters are boxed Integers, so a caller can pass null for values it leaves unset.
        // With fastjson's default settings a null value is omitted from the output: passing only
        // Volume=20 yields args {"Volume":20}.
        args.put("Volume", Volume);
        args.put("Channel", Channel);
        args.put("MuteState", MuteState);
        request.put("args", args);
        return request.toJSONString();
    }

    // 遥控指令 设置单个属性
    public static String buildSetPropertyRequest(String deviceId, String key, Object value) {
        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        request.put("identifier", "set");
        JSONObject args = new JSONObject();
        // This is the generic form of the "set" identifier, carrying one key-value pair. For
        // example, key "Volume" with value 20 gives args {"Volume":20}, and the value is
        // serialized according to its own type.
        args.put(key, value);
        request.put("args", args);
        return request.toJSONString();
    }

    // 电视遥控指令
    public static String buildTvCommonActionRequest(String deviceId, String action) {
        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        request.put("identifier", "tvCommonAction");
        JSONObject args = new JSONObject();
        args.put("action", action);
        request.put("args", args);
        return request.toJSONString();
    }
}

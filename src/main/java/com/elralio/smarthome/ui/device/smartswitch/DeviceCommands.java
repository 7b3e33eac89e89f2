/*
 * Builds device command payloads as JSON strings with fastjson. Each static method fills a fresh
 * JSONObject with the target thingId and an identifier naming the operation. The property-setting
 * methods add a nested args object whose keys carry an endpoint number suffix. The methods share
 * no state and can be called in any order.
 */
package com.elralio.smarthome.ui.device.smartswitch;

import com.alibaba.fastjson.JSONObject;

public class DeviceCommands {

    /**
     * The endpoint id is sent as a string under EndpointId, so epId 3 becomes "3", while the
     * parent id goes under parentThing.
     */
    public static String buildBindDeviceCommand(String thingId, String parentId, int epId) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("parentThing", parentId);
        action.put("identifier", "bind_device");
        action.put("EndpointId", String.valueOf(epId));
        return action.toJSONString();
    }

    public static String buildSetEpModeCommand(String devId, String childId, int epId, int mode) {
        JSONObject action = new JSONObject();
        action.put("thingId", devId);
        action.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("EpMode_" + epId, mode);
        action.put("args", args);
        return action.toJSONString();
    }

    public static String buildSetBrightnessCommand(String devId, int value) {
        JSONObject action = new JSONObject();
        action.put("thingId", devId);
        action.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("Brightness", value);
        action.put("args", args);
        return action.toJSONString();
    }

    public static String buildPowerSwitchCommand(String devId, String childId, int action) {
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("thingId", devId);
        actionArgs.put("identifier", "powerSwitch");
        JSONObject args = new JSONObject();
        // The key is fixed to endpoint 1, so this produces the same payload as
        // buildPowerSwitchEpCommand with epId 1; action 0 yields args {"PowerSwitch_1":0}.
        args.put("PowerSwitch_1", action);
        actionArgs.put("args", args);
        return actionArgs.toJSONString();
    }

    public static String buildPowerSwitchEpCommand(String devId, String childId, int epId, int action) {
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("thingId", devId);
        actionArgs.put("identifier", "powerSwitch");
        JSONObject args = new JSONObject();
        args.put("PowerSwitch_" + epId, action);
        actionArgs.put("args", args);
        return actionArgs.toJSONString();
    }
}

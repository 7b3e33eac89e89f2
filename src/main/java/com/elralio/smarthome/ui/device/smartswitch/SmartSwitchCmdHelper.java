/*
 * Builds device command payloads as JSON strings, each carrying the target thingId and an
 * operation identifier. All but the binding command also carry an args object with a single
 * property. Switch commands use the identifier powerSwitch, and bind-mode and brightness commands
 * use set.
 */
package com.elralio.smarthome.ui.device.smartswitch;

import com.alibaba.fastjson.JSONObject;

public class SmartSwitchCmdHelper {

    /**
     * Always targets endpoint 1, writing PowerSwitch_1 with the given onOff value.
     */
    public static String createSwitchCmd(String thingId, String identifier, int onOff) {
        JSONObject cmd = new JSONObject();
        cmd.put("thingId", thingId);
        cmd.put("identifier", "powerSwitch");
        JSONObject args = new JSONObject();
        args.put("PowerSwitch_1", onOff);
        cmd.put("args", args);
        return cmd.toJSONString();
    }

    public static String createSwitchCmd(String thingId, String identifier, int endpoint, int onOff) {
        JSONObject cmd = new JSONObject();
        cmd.put("thingId", thingId);
        cmd.put("identifier", "powerSwitch");
        JSONObject args = new JSONObject();
        // The endpoint number is appended to the property name. With thingId t1, endpoint 2 and
        // onOff 1 the result holds thingId t1, identifier powerSwitch and args
        // {"PowerSwitch_2":1}.
        args.put("PowerSwitch_" + endpoint, onOff);
        cmd.put("args", args);
        return cmd.toJSONString();
    }


    public static String createSwitchBindModeCmd(String thingId, String identifier, int endpoint, int bindMode) {
        JSONObject cmd = new JSONObject();
        cmd.put("thingId", thingId);
        cmd.put("identifier", "set");
        JSONObject args = new JSONObject();
        // Same key pattern as switching, so endpoint 3 gives EpMode_3, and the mode value is
        // passed through unchecked.
        args.put("EpMode_" + endpoint, bindMode);
        cmd.put("args", args);
        return cmd.toJSONString();
    }

    public static String createSwitchBrightnessCmd(String thingId, int brightness) {
        JSONObject cmd = new JSONObject();
        cmd.put("thingId", thingId);
        cmd.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("Brightness", brightness);
        cmd.put("args", args);
        return cmd.toJSONString();
    }

    public static String createBindSwitchCmd(String subdeviceId, String alreadyBindId, int endpointId) {
        JSONObject cmd = new JSONObject();
        cmd.put("thingId", subdeviceId);
        cmd.put("parentThing", alreadyBindId);
        cmd.put("identifier", "bind_device");
        // Fields sit at the top level with no args object, and the endpoint is sent as a string,
        // so 2 becomes "2".
        cmd.put("EndpointId", String.valueOf(endpointId));
        return cmd.toJSONString();
    }
}

package com.elralio.smarthome.ui.device.smartswitch;

import b.a.a.e_2;

/**
 * Builders for JSON-like device command strings. The args keys carry the endpoint number as a
 * suffix.
 */
public class DeviceCommands {

    /**
     * The endpoint id is sent as a string, so epId 2 becomes "2".
     */
    public static String buildBindDeviceCommand(String thingId, String parentId, int epId) {
        e_2 action = new e_2();
        action.put("thingId", thingId);
        action.put("parentThing", parentId);
        action.put("identifier", "bind_device");
        action.put("EndpointId", String.valueOf(epId));
        return action.a();
    }

    /**
     * For example, epId 3 and mode 1 give args {"EpMode_3": 1}. childId is not used.
     */
    public static String buildSetEpModeCommand(String devId, String childId, int epId, int mode) {
        e_2 action = new e_2();
        action.put("thingId", devId);
        action.put("identifier", "set");
        e_2 args = new e_2();
        args.put("EpMode_" + epId, mode);
        action.put("args", args);
        return action.a();
    }

    public static String buildSetBrightnessCommand(String devId, int value) {
        e_2 action = new e_2();
        action.put("thingId", devId);
        action.put("identifier", "set");
        e_2 args = new e_2();
        args.put("Brightness", value);
        action.put("args", args);
        return action.a();
    }

    /**
     * This always targets PowerSwitch_1. childId is not used.
     */
    public static String buildPowerSwitchCommand(String devId, String childId, int action) {
        e_2 actionArgs = new e_2();
        actionArgs.put("thingId", devId);
        actionArgs.put("identifier", "powerSwitch");
        e_2 args = new e_2();
        args.put("PowerSwitch_1", action);
        actionArgs.put("args", args);
        return actionArgs.a();
    }

    /**
     * For example, epId 2 and action 0 give args {"PowerSwitch_2": 0}. childId is not used.
     */
    public static String buildPowerSwitchEpCommand(String devId, String childId, int epId, int action) {
        e_2 actionArgs = new e_2();
        actionArgs.put("thingId", devId);
        actionArgs.put("identifier", "powerSwitch");
        e_2 args = new e_2();
        args.put("PowerSwitch_" + epId, action);
        actionArgs.put("args", args);
        return actionArgs.a();
    }
}

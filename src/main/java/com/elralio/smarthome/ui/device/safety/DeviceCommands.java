package com.elralio.smarthome.ui.device.safety;

import b.a.a.e_2;

/**
 * Builds "set" commands for one property: thingId, identifier "set" and an args object holding a
 * single key.
 */
public class DeviceCommands {
    // 操作模式
    public static String buildOperationModeCommand(String thingId, int mode) {
        e_2 action = new e_2();
        action.put("thingId", thingId);
        action.put("identifier", "set");
        e_2 args = new e_2();
        args.put("OperationMode", mode);
        action.put("args", args);
        // Serialises the nested object into the string sent over MQTT.
        return action.a();
    }

    public static String buildSensorStateCommand(String thingId, int mode) {
        e_2 action = new e_2();
        action.put("thingId", thingId);
        action.put("identifier", "set");
        e_2 args = new e_2();
        args.put("SensorState", mode);
        action.put("args", args);
        return action.a();
    }

    public static String buildBrightnessOffCommand(String thingId, int value) {
        e_2 action = new e_2();
        action.put("thingId", thingId);
        action.put("identifier", "set");
        e_2 args = new e_2();
        args.put("Brightness_off", value);
        action.put("args", args);
        return action.a();
    }

    public static String buildDelayTimeCommand(String thingId, int value) {
        e_2 action = new e_2();
        action.put("thingId", thingId);
        action.put("identifier", "set");
        e_2 args = new e_2();
        args.put("delayTime", value);
        action.put("args", args);
        return action.a();
    }

    public static String buildLightSwitchCommand(String thingId, int value) {
        e_2 action = new e_2();
        action.put("thingId", thingId);
        action.put("identifier", "set");
        e_2 args = new e_2();
        args.put("lightSwitch", value);
        action.put("args", args);
        return action.a();
    }

    public static String buildSensitivityCommand(String thingId, int value) {
        e_2 action = new e_2();
        action.put("thingId", thingId);
        action.put("identifier", "set");
        e_2 args = new e_2();
        args.put("sensitivity", value);
        action.put("args", args);
        return action.a();
    }
}

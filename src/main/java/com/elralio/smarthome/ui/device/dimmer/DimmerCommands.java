package com.elralio.smarthome.ui.device.dimmer;

import b.a.a.e_2;

/**
 * Builds "set" request payloads with this shape: thingId, identifier "set", and an args object
 * holding the property values.
 */
public class DimmerCommands
{
    public static String brightnessCommand(String deviceId, int value)
    {
        e_2 actionArgs = new e_2();
        actionArgs.put("thingId", deviceId);
        actionArgs.put("identifier", "set");
        e_2 args = new e_2();
        args.put("Brightness", value);
        actionArgs.put("args", args);
        return actionArgs.a();
    }

    public static String rgbColorCommand(String deviceId, String color)
    {
        e_2 actionArgs = new e_2();
        actionArgs.put("thingId", deviceId);
        actionArgs.put("identifier", "set");
        e_2 args = new e_2();
        args.put("rgbColor", color);
        actionArgs.put("args", args);
        return actionArgs.a();
    }

    public static String colorTempCommand(String deviceId, int value)
    {
        e_2 actionArgs = new e_2();
        actionArgs.put("thingId", deviceId);
        actionArgs.put("identifier", "set");
        e_2 args = new e_2();
        args.put("ColorTemp", value);
        actionArgs.put("args", args);
        return actionArgs.a();
    }

    /**
     * Both properties go in one args object, so the device gets them in a single request.
     */
    public static String colorTempAndBrightnessCommand(String deviceId, int temperature, int brightness) {
        e_2 actionArgs = new e_2();
        actionArgs.put("thingId", deviceId);
        actionArgs.put("identifier", "set");
        e_2 args = new e_2();
        args.put("ColorTemp", temperature);
        args.put("Brightness", brightness);
        actionArgs.put("args", args);
        return actionArgs.a();
    }

    /**
     * The values 0 to 2 match the order of the mode views on the LED screen.
     */
    public static String modeCommand(String deviceId, int value) {
        e_2 actionArgs = new e_2();
        actionArgs.put("thingId", deviceId);
        actionArgs.put("identifier", "set");
        e_2 args = new e_2();
        args.put("ModeType", value);
        actionArgs.put("args", args);
        return actionArgs.a();
    }
}

/*
 * Builds the JSON text of "set" commands that the dimmer screens send with MqttRequests. Each
 * method makes an object with thingId, identifier "set" and an args object holding one or two
 * properties, then returns it as a string.
 */
package com.elralio.smarthome.ui.device.dimmer;

import com.alibaba.fastjson.JSONObject;

public class DimmerCommands
{
    /**
     * E.g. ("d1", 40) yields thingId "d1", identifier "set" and args {"Brightness":40}; the value
     * is passed on without any range check.
     */
    public static String brightnessCommand(String deviceId, int value)
    {
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("thingId", deviceId);
        actionArgs.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("Brightness", value);
        actionArgs.put("args", args);
        return actionArgs.toJSONString();
    }

    /**
     * color is expected as the hex text without '#', as ColorfulLEDDetailActivity passes it, e.g.
     * "FF0000".
     */
    public static String rgbColorCommand(String deviceId, String color)
    {
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("thingId", deviceId);
        actionArgs.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("rgbColor", color);
        actionArgs.put("args", args);
        return actionArgs.toJSONString();
    }

    public static String colorTempCommand(String deviceId, int value)
    {
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("thingId", deviceId);
        actionArgs.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("ColorTemp", value);
        actionArgs.put("args", args);
        return actionArgs.toJSONString();
    }

    /**
     * Both properties share one args object, so a single command sets temperature and brightness
     * together.
     */
    public static String colorTempAndBrightnessCommand(String deviceId, int temperature, int brightness) {
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("thingId", deviceId);
        actionArgs.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("ColorTemp", temperature);
        args.put("Brightness", brightness);
        actionArgs.put("args", args);
        return actionArgs.toJSONString();
    }

    /**
     * value is the mode index chosen in the mode views, 0 to 2.
     */
    public static String modeCommand(String deviceId, int value) {
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("thingId", deviceId);
        actionArgs.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("ModeType", value);
        actionArgs.put("args", args);
        return actionArgs.toJSONString();
    }
}

/*
 * Builds JSON command strings that set dimmer light properties. Each method returns an object
 * holding the given thingId, the fixed identifier "set" and an args object with one or two
 * property values. For example, createSetDimmer("t1", 4000, 80) yields thingId "t1", identifier
 * "set" and args with ColorTemp 4000 and Brightness 80. Values are written as given, with no range
 * check.
 */
package com.elralio.smarthome.ui.device.dimmer;

import com.alibaba.fastjson.JSONObject;

public class DimmerCmdHelper {
    public static String createSetColorTemperature(String thingId,int value){
        JSONObject object = new JSONObject();
        object.put("thingId",thingId);
        object.put("identifier","set");

        JSONObject dataObject = new JSONObject();
        dataObject.put("ColorTemp",value);

        object.put("args",dataObject);

        return object.toJSONString();
    }

    public static String createSetBrightness(String thingId,int value){
        JSONObject object = new JSONObject();
        object.put("thingId",thingId);
        object.put("identifier","set");

        JSONObject dataObject = new JSONObject();
        dataObject.put("Brightness",value);
        object.put("args",dataObject);

        return object.toJSONString();
    }

    /**
     * Puts both values in one args object, so a single command carries colour temperature and
     * brightness together.
     */
    public static String createSetDimmer(String thingId,int color_temp,int brightness){
        JSONObject object = new JSONObject();
        object.put("thingId",thingId);
        object.put("identifier","set");

        JSONObject dataObject = new JSONObject();
        dataObject.put("ColorTemp",color_temp);
        dataObject.put("Brightness",brightness);
        object.put("args",dataObject);

        return object.toJSONString();
    }

    /**
     * The colour string is stored exactly as the caller passes it; no format is checked here.
     */
    public static String createSetColor(String thingId,String rgbColor){
        JSONObject object = new JSONObject();
        object.put("thingId",thingId);
        object.put("identifier","set");

        JSONObject dataObject = new JSONObject();
        dataObject.put("rgbColor",rgbColor);
        object.put("args",dataObject);

        return object.toJSONString();
    }

    public static String createSetModeType(String thingId,int value){
        JSONObject object = new JSONObject();
        object.put("thingId",thingId);
        object.put("identifier","set");

        JSONObject dataObject = new JSONObject();
        dataObject.put("ModeType",value);
        object.put("args",dataObject);

        return object.toJSONString();
    }
}

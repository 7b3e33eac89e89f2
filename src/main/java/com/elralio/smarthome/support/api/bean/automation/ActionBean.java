/*
 * Models one automation action; uri selects the kind by matching one of the constants, and the
 * other fields carry the data that kind needs.
 */
package com.elralio.smarthome.support.api.bean.automation;

import com.alibaba.fastjson.JSONObject;

public class ActionBean {
    public static final String SceneTrigger = "action/scene/trigger";
    public static final String InvokeService = "action/thing/invokeService";
    public static final String SetProperty = "action/thing/setProperty";
    public static final String SceneService = "/action/scene/invokeService";

    public String uri;
    public String identifier;
    /**
     * Arguments sent with the action, kept as a raw fastjson object.
     */
    public JSONObject args;

    public String propertyName;
    // 延迟时间
    public int delayTime;
    public String des;
    public String thingId;
    public String propertyValue;
    public int status;
    public String sceneId;
}

/*
 * Builds JSON command payloads as strings for MQTT messages, using fastjson. Except for the cloud
 * will, which holds only a token, each command has the shape {thingId, identifier, args}, where
 * identifier names the operation and args carries its parameters. All methods are static and
 * stateless.
 */
package com.elralio.smarthome.support.mqtt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskBean;

import java.util.List;

public class MQTTCmdHelper {
    public MQTTCmdHelper() {
    }

    // 构造平台离线遗嘱命令
    public static String createCloudWill(String token) {
        // The will payload carries only the token, with no thingId or identifier.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        return jsonObject.toString();
    }

    /**
     * Produces, for example,
     * {"thingId":"t1","identifier":"accessNetwork","args":{"thingId":"t1","validTime":60}}. The
     * thing id appears both at the top level and inside args.
     */
    public static String createAccessNetwork(String thingId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("thingId", thingId);
        jsonObject.put("identifier", "accessNetwork");
        JSONObject args = new JSONObject();
        args.put("thingId", thingId);
        args.put("validTime", 60);
        jsonObject.put("args", args);
        return jsonObject.toString();
    }

    /**
     * args names the child to remove. The top-level thingId is the parent it belongs to.
     */
    public static String createDeleteChildThing(String thingId, String childThingId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("thingId", thingId);
        jsonObject.put("identifier", "deleteChildThing");
        JSONObject args = new JSONObject();
        args.put("childThingId", childThingId);
        jsonObject.put("args", args);
        return jsonObject.toString();
    }

    /**
     * The request carries no args key at all.
     */
    public static String createSearchChildThing(String thingId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("thingId", thingId);
        jsonObject.put("identifier", "requestChildThings");
        return jsonObject.toString();
    }

    /**
     * Shares its args shape {"id":groupId} with the delete command. Only the identifier differs.
     */
    public static String createDetailMultiControl(String thingId, String controlGroupId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("thingId", thingId);
        jsonObject.put("identifier", "getControlGroup");
        JSONObject args = new JSONObject();
        args.put("id", controlGroupId);
        jsonObject.put("args", args);
        return jsonObject.toString();
    }

    public static String createDeleteMultiControl(String thingId, String controlGroupId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("thingId", thingId);
        jsonObject.put("identifier", "deleteControlGroup");
        JSONObject args = new JSONObject();
        args.put("id", controlGroupId);
        jsonObject.put("args", args);
        return jsonObject.toString();
    }

    /**
     * Each bean is turned into its JSON form by JSON.toJSON and collected under args.things. An
     * empty list yields an empty array, and a null list throws when the loop starts.
     */
    public static String createAddMultiControl(String thingId, String controlGroupId, List<MultiControlTaskBean> controlList) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("thingId", thingId);
        jsonObject.put("identifier", "addControlGroup");
        JSONObject args = new JSONObject();
        args.put("id", controlGroupId);
        JSONArray jsonArray = new JSONArray();
        for (MultiControlTaskBean controlTask : controlList) {
            jsonArray.add(JSON.toJSON(controlTask));
        }
        args.put("things", jsonArray);
        jsonObject.put("args", args);

        return jsonObject.toString();
    }

    /**
     * Identical to createAddMultiControl except for the identifier setControlGroup, so the two
     * must be changed together.
     */
    public static String createUpdateMultiControl(String thingId, String controlGroupId, List<MultiControlTaskBean> controlList) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("thingId", thingId);
        jsonObject.put("identifier", "setControlGroup");
        JSONObject args = new JSONObject();
        args.put("id", controlGroupId);
        JSONArray jsonArray = new JSONArray();
        for (MultiControlTaskBean controlTask : controlList) {
            jsonArray.add(JSON.toJSON(controlTask));
        }
        args.put("things", jsonArray);
        jsonObject.put("args", args);

        return jsonObject.toString();
    }
}

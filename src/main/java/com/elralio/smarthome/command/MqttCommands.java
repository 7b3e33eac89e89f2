/*
 * Builds the JSON request strings for device commands with fastjson. Each method except
 * tokenCommand sets the target thingId and an identifier naming the operation at the top level,
 * and most add an args object with that operation's parameters. The methods keep no state, only
 * return text and send nothing themselves.
 */
package com.elralio.smarthome.command;

import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskBean;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MqttCommands {

    /**
     * Unlike the other builders, this yields only a token field, with no thingId or identifier;
     * for example, a token of abc gives {"token":"abc"}.
     */
    public static String tokenCommand(String token) {
        JSONObject args = new JSONObject();
        args.put("token", token);
        return args.toString();
    }

    //请求子设备列表
    public static String requestChildThingsCommand(String thingId) {
        JSONObject args = new JSONObject();
        args.put("thingId", thingId);
        args.put("identifier", "requestChildThings");
        return args.toString();
    }

    //配网
    public static String accessNetworkCommand(String thingId) {
        // The validTime value is fixed at 60, and its unit is not set here. The thingId appears
        // twice: once at the top level and again inside args.
        int time = 60;
        JSONObject args = new JSONObject();
        args.put("thingId", thingId);
        args.put("identifier", "accessNetwork");
        JSONObject child = new JSONObject();
        child.put("thingId", thingId);
        child.put("validTime", time);
        args.put("args", child);

        return args.toString();
    }

    //删除子设备
    public static String deleteChildThingCommand(String thingId, String childId) {
        JSONObject args = new JSONObject();
        args.put("thingId", thingId);
        args.put("identifier", "deleteChildThing");
        JSONObject child = new JSONObject();
        // The child to remove is keyed as childThingId inside args, while thingId stays at the top
        // level.
        child.put("childThingId", childId);
        args.put("args", child);
        return args.toString();
    }

    //获取控制组信息
    public static String getControlGroupCommand(String thingId, String id) {
        JSONObject args = new JSONObject();
        args.put("thingId", thingId);
        args.put("identifier", "getControlGroup");
        JSONObject child = new JSONObject();
        child.put("id", id);
        args.put("args", child);
        return args.toString();
    }

    //删除控制组
    public static String deleteControlGroupCommand(String thingId, String id) {
        // Same shape as getControlGroupCommand; only the identifier differs.
        JSONObject args = new JSONObject();
        args.put("thingId", thingId);
        args.put("identifier", "deleteControlGroup");
        JSONObject child = new JSONObject();
        child.put("id", id);
        args.put("args", child);
        return args.toString();
    }

    //添加控制组
    public static String addControlGroupCommand(String thingId, String id, List<MultiControlTaskBean> things) {
        JSONObject args = new JSONObject();
        args.put("thingId", thingId);
        args.put("identifier", "addControlGroup");
        JSONObject child = new JSONObject();
        child.put("id", id);
        JSONArray list = new JSONArray();
        // Each bean is turned into a JSON tree by fastjson's getter-based conversion and collected
        // under args.things. An empty list yields an empty array, and a null list throws
        // NullPointerException here.
        for (MultiControlTaskBean bean : things) {
            list.add(JSON.toJSON(bean));
        }
        child.put("things", list);
        args.put("args", child);

        return args.toString();
    }

    //设置控制组
    public static String setControlGroupCommand(String thingId, String id, List<MultiControlTaskBean> things) {
        JSONObject args = new JSONObject();
        args.put("thingId", thingId);
        args.put("identifier", "setControlGroup");
        JSONObject child = new JSONObject();
        child.put("id", id);
        JSONArray list = new JSONArray();
        for (MultiControlTaskBean bean : things) {
            list.add(JSON.toJSON(bean));
        }
        child.put("things", list);
        args.put("args", child);

        return args.toString();
    }
}

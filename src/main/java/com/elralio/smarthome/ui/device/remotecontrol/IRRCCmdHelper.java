/*
 * Builds the JSON strings that the app publishes for infrared remote actions, using fastjson.
 * Every method returns the same envelope: a root with thingId set to the device id, identifier
 * "set", and an args object whose cmd names the action, along with controlId and, for actions on a
 * single button, controlCode.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import com.alibaba.fastjson.JSONObject;

/**
 *  平台通信辅助类
 */
public class IRRCCmdHelper {
    // 添加红外遥控终端
    public static String createIRRC(String deviceId, String controlId) {
        JSONObject root = new JSONObject();
        root.put("thingId", deviceId);
        root.put("identifier", "set");
        JSONObject args = new JSONObject();
        // Same cmd as createIRRCWithName; the two requests differ only in whether args carries
        // controlName.
        args.put("cmd", "createControlId");
        args.put("controlId", controlId);
        root.put("args", args);
        return root.toJSONString();
    }

    // 添加带名称的红外遥控终端
    public static String createIRRCWithName(String deviceId, String controlId, String controlName) {
        JSONObject root = new JSONObject();
        root.put("thingId", deviceId);
        root.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("cmd", "createControlId");
        args.put("controlId", controlId);
        // controlName is the only field that sets this request apart from createIRRC.
        args.put("controlName", controlName);
        root.put("args", args);
        return root.toJSONString();
    }

    // 删除红外遥控终端
    public static String deleteIRRC(String deviceId, String controlId) {
        JSONObject root = new JSONObject();
        root.put("thingId", deviceId);
        root.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("cmd", "deleteControlId");
        args.put("controlId", controlId);
        root.put("args", args);
        return root.toJSONString();
    }

    // 学习码
    public static String learnButton(String deviceId, String controlId, String controlCode) {
        JSONObject root = new JSONObject();
        root.put("thingId", deviceId);
        root.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("cmd", "learnControlCode");
        args.put("controlId", controlId);
        // controlCode is taken as a String and passed on unchanged, so an int such as the one from
        // getNewcontrolCode has to be converted by the caller.
        args.put("controlCode", controlCode);
        root.put("args", args);
        return root.toJSONString();
    }

    // 删除已学习码
    public static String deleteButton(String deviceId, String controlId, String controlCode) {
        JSONObject root = new JSONObject();
        root.put("thingId", deviceId);
        root.put("identifier", "set");
        JSONObject args = new JSONObject();
        // Unlike deleteControlId, this removes one learned code within a remote, so it needs both
        // controlId and controlCode.
        args.put("cmd", "deleteControlCode");
        args.put("controlId", controlId);
        args.put("controlCode", controlCode);
        root.put("args", args);
        return root.toJSONString();
    }

    // 发码
    public static String sendControl(String deviceId, String controlId, String controlCode) {
        JSONObject root = new JSONObject();
        root.put("thingId", deviceId);
        root.put("identifier", "set");
        JSONObject args = new JSONObject();
        // The button adapter publishes this when a button with learnFlag 1 is tapped.
        args.put("cmd", "sendControl");
        args.put("controlId", controlId);
        args.put("controlCode", controlCode);
        root.put("args", args);
        return root.toJSONString();
    }
}

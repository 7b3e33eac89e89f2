/*
 * Builds the JSON request strings that manage infrared remote controls on a device: creating and
 * deleting a control id, deleting or learning a code under it, and sending a learnt code. Every
 * builder produces the same envelope, with thingId set to the device id, identifier "set" and a
 * nested args object whose cmd field names the operation. Only the fields inside args differ. The
 * strings are returned, not sent; IRRCButtonAdapter, for one, passes them to
 * MqttRequests.sendRequest.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import com.alibaba.fastjson.JSONObject;

public class IRRCCommands {

    /**
     * 创建遥控器id指令
     */
    public static String createControlIdCommand(String deviceId, String controlId) {
        // For deviceId "d1" and controlId "3" the result is an object with thingId "d1",
        // identifier "set" and args {cmd "createControlId", controlId "3"}.
        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        request.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("cmd", "createControlId");
        args.put("controlId", controlId);
        request.put("args", args);
        return request.toJSONString();
    }

    /**
     * 创建带名称的遥控器id指令
     */
    public static String createNamedControlIdCommand(String deviceId, String controlId, String controlName) {
        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        request.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("cmd", "createControlId");
        args.put("controlId", controlId);
        // Uses the same cmd as createControlIdCommand; the extra controlName field in args is the
        // only difference.
        args.put("controlName", controlName);
        request.put("args", args);
        return request.toJSONString();
    }

    /**
     * 删除遥控器id指令
     */
    public static String deleteControlIdCommand(String deviceId, String controlId) {
        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        request.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("cmd", "deleteControlId");
        args.put("controlId", controlId);
        request.put("args", args);
        return request.toJSONString();
    }

    /**
     * 删除控制码指令
     */
    public static String deleteControlCodeCommand(String deviceId, String controlId, String controlCode) {
        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        request.put("identifier", "set");
        JSONObject args = new JSONObject();
        args.put("cmd", "deleteControlCode");
        args.put("controlId", controlId);
        // The code is addressed by the pair controlId and controlCode, so both go into args.
        args.put("controlCode", controlCode);
        request.put("args", args);
        return request.toJSONString();
    }

    /**
     * 学习控制码指令
     */
    public static String learnControlCodeCommand(String deviceId, String controlId, String controlCode) {
        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        request.put("identifier", "set");
        JSONObject args = new JSONObject();
        // The args have the same shape as in deleteControlCodeCommand and sendControlCommand, and
        // only cmd differs.
        args.put("cmd", "learnControlCode");
        args.put("controlId", controlId);
        args.put("controlCode", controlCode);
        request.put("args", args);
        return request.toJSONString();
    }

    /**
     * 发送控制码指令
     */
    public static String sendControlCommand(String deviceId, String controlId, String controlCode) {
        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        request.put("identifier", "set");
        JSONObject args = new JSONObject();
        // For deviceId "d1", controlId "2" and controlCode "5", args become {cmd "sendControl",
        // controlId "2", controlCode "5"}.
        args.put("cmd", "sendControl");
        args.put("controlId", controlId);
        args.put("controlCode", controlCode);
        request.put("args", args);
        return request.toJSONString();
    }
}

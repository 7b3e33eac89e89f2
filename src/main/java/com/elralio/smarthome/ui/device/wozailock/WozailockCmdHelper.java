/*
 * Builds the JSON command string that tells the lock with the given thing id to run its openLock
 * action with the entered password.
 */
package com.elralio.smarthome.ui.device.wozailock;

import com.alibaba.fastjson.JSONObject;

public class WozailockCmdHelper {
    public static String createUnlockCmd(String deviceId, String type, String password) {
        JSONObject cmd = new JSONObject();
        cmd.put("thingId", deviceId);
        cmd.put("identifier", "openLock");
        JSONObject args = new JSONObject();
        args.put("password", password);
        cmd.put("args", args);
        return cmd.toJSONString();
    }
}

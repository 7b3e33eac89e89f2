/*
 * Builds the JSON text of an "openLock" command for one device, keyed by its thing id, with the
 * entered password under args.password.
 */
package com.elralio.smarthome.ui.device.wozailock;

import com.alibaba.fastjson.JSONObject;

public class LockRequests {
    public static String buildOpenLockRequest(String deviceId, String type, String pwd) {
        JSONObject request = new JSONObject();
        request.put("thingId", deviceId);
        request.put("identifier", "openLock");
        JSONObject args = new JSONObject();
        args.put("password", pwd);
        request.put("args", args);
        return request.toJSONString();
    }
}

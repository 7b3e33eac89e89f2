package com.elralio.smarthome.ui.device.wozailock;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds the request payload sent to open a lock.
 */
public class LockRequests {
    /**
     * type is accepted but not written into the payload.
     */
    public static String buildOpenLockRequest(String deviceId, String type, String pwd) {
        JSONObject args = new JSONObject();
        args.put("thingId", deviceId);
        args.put("identifier", "openLock");
        JSONObject args2 = new JSONObject();
        args2.put("password", pwd);
        args.put("args", args2);
        return args.toJSONString();
    }
}

package com.elralio.smarthome.ui.device.wozailock;

import b.a.a.e_2;

/**
 * Builds the request payload sent to open a lock.
 */
public class LockRequests {
    /**
     * type is accepted but not written into the payload.
     */
    public static String buildOpenLockRequest(String deviceId, String type, String pwd) {
        e_2 args = new e_2();
        args.put("thingId", deviceId);
        args.put("identifier", "openLock");
        e_2 args2 = new e_2();
        args2.put("password", pwd);
        args.put("args", args2);
        return args.a();
    }
}

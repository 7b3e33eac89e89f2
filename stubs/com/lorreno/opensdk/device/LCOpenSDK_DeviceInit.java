// Stand-in for the camera SDK's device-init module (com.lorreno.opensdk.device); a camera is a device, so this only holds the instance.
package com.lorreno.opensdk.device;

public class LCOpenSDK_DeviceInit {
    private static LCOpenSDK_DeviceInit instance;

    public static synchronized LCOpenSDK_DeviceInit getInstance() {
        if (instance == null) {
            instance = new LCOpenSDK_DeviceInit();
        }
        return instance;
    }
}

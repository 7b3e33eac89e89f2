/*
 * Works out a device's type code from the form of its id. Only LC_AH (id starts with "2") and
 * LC_AY (id starts with "1") have rules. findTypeByDeviceId returns the first key of
 * DeviceInfoMap.deviceDataMap that passes, or null if none does; the two rules never overlap.
 */
package com.elralio.smarthome.support.device;

import android.text.TextUtils;

import java.util.Set;

public class DeviceTypeIdUtil {

    public static String findTypeByDeviceId(String deviceId) {
        Set<String> deviceTypes = DeviceInfoMap.deviceDataMap.keySet();
        for(String type: deviceTypes) {
            if (isValidDeviceIdForType(type, deviceId))
                return type;
        }
        return null;
    }

    /**
     * Any other type, and any null or empty argument, gives false. For example, ("LC_AY", "1x")
     * gives true.
     */
    public static boolean isValidDeviceIdForType(String type, String deviceId) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(deviceId))
            return false;
        switch (type) {
            case "LC_AH":
                return validWozailockLC_AH(deviceId);

            case "LC_AY":
                return validWozailockLC_AY(deviceId);

            default:
                return false;
        }
    }

    private static boolean validWozailockLC_AH(String deviceId) {
        if (deviceId.startsWith("2")) {
            return true;
        }
        return false;
    }

    private static boolean validWozailockLC_AY(String deviceId) {
        if (deviceId.startsWith("1")) {
            return true;
        }
        return false;
    }
}

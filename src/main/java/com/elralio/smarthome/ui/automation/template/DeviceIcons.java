/*
 * Maps a product type string to a device icon resource id, with a generic unknown-device icon for
 * every other string.
 */
package com.elralio.smarthome.ui.automation.template;

import com.xinqihome.smarthome.R;

public class DeviceIcons {
    public static int getDeviceIcon(String productType) {
        // Matching is exact and case-sensitive; a null productType throws NullPointerException,
        // since a String switch calls hashCode on it.
        switch (productType) {
            case "security":
                return R.mipmap.device_icon_hm_or;
            case "powerSwitch":
                return R.mipmap.device_icon_sw_lg2;
            case "lock":
                return R.mipmap.device_icon_lc_ay;
            case "socket":
                return R.mipmap.device_icon_sc_lg;
            case "curtain":
                return R.mipmap.device_icon_ic_bt;
            case "airCleaner":
                return R.mipmap.device_icon_en_ps;
            case "ENVMonitor":
                return R.mipmap.device_icon_en_hd;
        }
        return R.mipmap.icon_device_unknown;
    }
}

/*
 * Maps a device type string to its large icon resource, falling back to the unknown-device icon.
 */
package com.elralio.smarthome.ui.automation.template;

import com.xinqihome.smarthome.R;

public class AutomationTemplateUtil {

    /**
     * Matching is exact and case-sensitive, so "Socket" gets the fallback icon; a null type throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    public static int getIconByType(String type) {
        switch (type) {
            case "socket":
                return R.mipmap.device_icon_sc_lg;
            case "powerSwitch":
                return R.mipmap.device_icon_sw_lg2;
            case "security":
                return R.mipmap.device_icon_hm_or;
            case "lock":
                return R.mipmap.device_icon_lc_ay;
            case "ENVMonitor":
                return R.mipmap.device_icon_en_hd;
            case "airCleaner":
                return R.mipmap.device_icon_en_ps;
            case "curtain":
                return R.mipmap.device_icon_ic_bt;
            default:
                return R.mipmap.icon_device_unknown;
        }
    }
}

/*
 * Maps TV remote-control action names to a normal icon and a match icon, built the same way as
 * RCDataMapAc. The static rows are loaded into dataMap when the class is first used. getIcon and
 * getMatchIcon return the unknown-device icon for a null or unmapped action, so callers always
 * receive a usable resource id.
 */
package com.elralio.smarthome.ui.device.remotecontrol.data;

import com.xinqihome.smarthome.R;

import java.util.HashMap;

public class RCDataMapTv {

    public static class RCTVBean {
        public String action;
        int iconRes;
        int iconMatchRes;

        /**
         * Rows are read by position: index 0 must be the action string, and indexes 1 and 2 the
         * icon ids. Any other layout makes class initialisation fail with a ClassCastException.
         */
        RCTVBean(Object[] rowData) {
            this.action = (String) rowData[0];
            this.iconRes = (int) rowData[1];
            this.iconMatchRes = (int) rowData[2];
        }
    }

    public static final HashMap<String, RCTVBean> dataMap = new HashMap<>();

    /**
     * The volume and channel buttons share the same plus and minus icons, so only the action key
     * tells them apart. The digit keys "one" to "zero" have rows whose icons are both the
     * unknown-device placeholder. A lookup for a digit therefore returns the same image as an
     * unmapped action, even though dataMap does contain that key.
     */
    private static final Object[][] infoData = new Object[][]{
            {"increaseVolume", R.mipmap.icon_rc_plus, R.mipmap.icon_rc_plus_s},
            {"decreaseVolume", R.mipmap.icon_rc_minus, R.mipmap.icon_rc_minus_s},
            {"increaseChannel", R.mipmap.icon_rc_plus, R.mipmap.icon_rc_plus_s},
            {"decreaseChannel", R.mipmap.icon_rc_minus, R.mipmap.icon_rc_minus_s},

            {"up", R.mipmap.icon_rc_arrow_up, R.mipmap.icon_rc_arrow_up_s},
            {"down", R.mipmap.icon_rc_arrow_down, R.mipmap.icon_rc_arrow_down_s},
            {"left", R.mipmap.icon_rc_arrow_left, R.mipmap.icon_rc_arrow_left_s},
            {"right", R.mipmap.icon_rc_arrow_right, R.mipmap.icon_rc_arrow_right_s},

            {"signSource", R.mipmap.icon_rc_source, R.mipmap.icon_rc_source_s},
            {"menu", R.mipmap.icon_rc_menu, R.mipmap.icon_rc_menu_s},
            {"home", R.mipmap.icon_rc_home, R.mipmap.icon_rc_home_s},
            {"confirm", R.mipmap.icon_rc_ok, R.mipmap.icon_rc_ok_s},
            {"return", R.mipmap.icon_rc_return, R.mipmap.icon_rc_return_s},
            {"mute", R.mipmap.icon_rc_mute, R.mipmap.icon_rc_mute_s},
            {"power", R.mipmap.icon_rc_power, R.mipmap.icon_rc_power_s},

            {"one", R.mipmap.icon_device_unknown, R.mipmap.icon_device_unknown},
            {"two", R.mipmap.icon_device_unknown, R.mipmap.icon_device_unknown},
            {"three", R.mipmap.icon_device_unknown, R.mipmap.icon_device_unknown},
            {"four", R.mipmap.icon_device_unknown, R.mipmap.icon_device_unknown},
            {"five", R.mipmap.icon_device_unknown, R.mipmap.icon_device_unknown},
            {"six", R.mipmap.icon_device_unknown, R.mipmap.icon_device_unknown},
            {"seven", R.mipmap.icon_device_unknown, R.mipmap.icon_device_unknown},
            {"eight", R.mipmap.icon_device_unknown, R.mipmap.icon_device_unknown},
            {"nine", R.mipmap.icon_device_unknown, R.mipmap.icon_device_unknown},
            {"zero", R.mipmap.icon_device_unknown, R.mipmap.icon_device_unknown}
    };

    static {
        // Entries are keyed by row[0], and a duplicate action name would keep only the last row.
        // dataMap is public and mutable, so this table is only its initial content.
        for (Object[] rowData : infoData) {
            dataMap.put((String) rowData[0], new RCTVBean(rowData));
        }
    }

    public static int getIcon(String action) {
        if (action == null)
            return R.mipmap.icon_device_unknown;
        RCTVBean bean = dataMap.get(action);
        // For example, getIcon("up") returns icon_rc_arrow_up, and getIcon(null) returns
        // icon_device_unknown without touching the map.
        return bean == null ? R.mipmap.icon_device_unknown : bean.iconRes;
    }

    public static int getMatchIcon(String action) {
        if (action == null) {
            return R.mipmap.icon_device_unknown;
        }
        RCTVBean bean = dataMap.get(action);
        // Works like getIcon but picks the third column, so "confirm" gives icon_rc_ok_s.
        return bean == null ? R.mipmap.icon_device_unknown : bean.iconMatchRes;
    }
}

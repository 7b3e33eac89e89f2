/*
 * Maps air conditioner remote-control action names to two icon resources, a normal icon and a
 * match icon. When the class loads, a static table of rows is turned into a HashMap. Both lookup
 * methods fall back to the unknown-device icon for a null or unmapped action.
 */
package com.elralio.smarthome.ui.device.remotecontrol.data;

import com.xinqihome.smarthome.R;

import java.util.HashMap;

public class RCDataMapAc {

    public static class RCACBean {
        public String action;
        int iconRes;
        int iconMatchRes;

        /**
         * Each row must be exactly {String action, int normal icon, int match icon}. Any other
         * order or type throws ClassCastException while the class initialises.
         */
        RCACBean(Object[] rowData) {
            this.action = (String) rowData[0];
            this.iconRes = (int) rowData[1];
            this.iconMatchRes = (int) rowData[2];
        }
    }

    public static final HashMap<String, RCACBean> dataMap = new HashMap<>();
    private static final Object[][] infoData = new Object[][]{
            {"increase", R.mipmap.icon_rc_plus, R.mipmap.icon_rc_plus_s},
            {"decrease", R.mipmap.icon_rc_minus, R.mipmap.icon_rc_minus_s},
            {"mode", R.mipmap.icon_rc_ac_mode, R.mipmap.icon_rc_ac_mode_s},
            {"wind_speed", R.mipmap.icon_rc_ac_speed, R.mipmap.icon_rc_ac_speed_s},
            {"windsweeper", R.mipmap.icon_rc_ac_windsweeper, R.mipmap.icon_rc_ac_windsweeper_s},
            {"power", R.mipmap.icon_rc_power, R.mipmap.icon_rc_power_s},
    };

    static {
        // This runs once, at class load. If the table repeated an action name, the later row would
        // overwrite the earlier one.
        for (Object[] rowData : infoData) {
            dataMap.put((String) rowData[0], new RCACBean(rowData));
        }
    }

    public static int getIcon(String action) {
        if (action == null)
            return R.mipmap.icon_device_unknown;
        RCACBean bean = dataMap.get(action);
        // For example, getIcon("mode") returns icon_rc_ac_mode, while getIcon("fan") returns
        // icon_device_unknown because "fan" has no row.
        return bean == null ? R.mipmap.icon_device_unknown : bean.iconRes;
    }

    public static int getMatchIcon(String action) {
        if (action == null) {
            return R.mipmap.icon_device_unknown;
        }
        // Works like getIcon but returns the match icon from the third column, so "power" gives
        // icon_rc_power_s.
        RCACBean bean = dataMap.get(action);
        return bean == null ? R.mipmap.icon_device_unknown : bean.iconMatchRes;
    }
}

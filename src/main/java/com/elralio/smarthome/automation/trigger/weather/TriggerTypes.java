/*
 * Registry of weather trigger kinds, each row holding a display name, an icon resource, an
 * identifier and an editor fragment class, all looked up by identifier.
 */
package com.elralio.smarthome.automation.trigger.weather;

import android.text.TextUtils;

import com.xinqihome.smarthome.R;

public class TriggerTypes {
    /**
     * 每项: 名称, 图标, identifier, 对应的 Fragment 类
     */
    public static final Object[][] triggerTypes = {
            {"室外温度", R.mipmap.icon_trigger_other_temperature, "Temperature", TemperatureTriggerFragment.class},
            {"室外湿度", R.mipmap.icon_trigger_other_humility, "Humidity", HumidityTriggerFragment.class},
    };

    /**
     * Returns the fragment class of the first row whose identifier matches, or null when none
     * does.
     */
    public static Class getTriggerClass(String identifier) {
        for (Object[] item : triggerTypes) {
            if (TextUtils.equals((String) item[2], identifier)) {
                return (Class) item[3];
            }
        }
        return null;
    }

    /**
     * Falls back to the unknown-device icon when no row's identifier matches.
     */
    public static int getIconRes(String identifier) {
        for (Object[] item : triggerTypes) {
            if (TextUtils.equals((String) item[2], identifier)) {
                return (int) item[1];
            }
        }
        return R.mipmap.icon_device_unknown;
    }
}

/*
 * Looks up the ITEM_DATA row whose identifier matches and returns that row's icon or editor
 * fragment class.
 */
package com.elralio.smarthome.ui.automation.other;

import android.text.TextUtils;

import com.xinqihome.smarthome.R;

public class OtherTriggerInfoMap {

    /**
     * Rows are read by index: 1 is the icon resource id, 2 the identifier compared with
     * TextUtils.equals, and 3 the Fragment class to open.
     */
    public static final Object[][] ITEM_DATA = {
            // [ 名称，icon，identifier，类对象]
            { "室外温度", R.mipmap.icon_trigger_other_temperature, "Temperature", TriggerOutdoorTemperatureFragment.class },
            { "室外湿度", R.mipmap.icon_trigger_other_humility, "Humidity", TriggerOutdoorHumidityFragment.class },
    };

    public static int getIconByIdentify(String identify) {
        for (Object[] data : ITEM_DATA) {
            if (TextUtils.equals((String) data[2], identify)) {
                return (int) data[1];
            }
        }

        // If not found, return Unknown
        return R.mipmap.icon_device_unknown;
    }

    /**
     * An unmatched or null identifier returns null here, unlike the icon lookup's fallback, so
     * callers must check before instantiating.
     */
    public static Class getClassByIdentify(String identify) {
        for (Object[] data : ITEM_DATA) {
            if (TextUtils.equals((String) data[2], identify)) {
                return (Class) data[3];
            }
        }

        // If not found, return null
        return null;
    }
}

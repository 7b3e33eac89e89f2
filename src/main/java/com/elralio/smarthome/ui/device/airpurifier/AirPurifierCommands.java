package com.elralio.smarthome.ui.device.airpurifier;

import b.a.a.e_2;

public class AirPurifierCommands {
    /**
     * Power uses its own "powerSwitch" identifier, not the generic "set".
     */
    public static String powerSwitchCommand(String deviceId, int value) {
        e_2 params = new e_2();
        params.put("thingId", deviceId);
        params.put("identifier", "powerSwitch");

        e_2 paramsInner = new e_2();
        paramsInner.put("PowerSwitch", value);
        params.put("args", paramsInner);
        return params.a();
    }

    /**
     * identifier becomes the single key under args, for example {"WindSpeed": 2}, with the outer
     * identifier fixed to "set".
     */
    public static String setPropertyCommand(String deviceId, String identifier, Object value) {
        e_2 params = new e_2();
        params.put("thingId", deviceId);
        params.put("identifier", "set");

        e_2 paramsInner = new e_2();
        paramsInner.put(identifier, value);
        params.put("args", paramsInner);
        return params.a();
    }
}

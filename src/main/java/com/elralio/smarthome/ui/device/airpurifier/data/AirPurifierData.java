/*
 * Groups seven air purifier properties, such as PowerSwitch, WindSpeed and Timer, as public
 * IntegerValueBean fields; each stays null until assigned.
 */
package com.elralio.smarthome.ui.device.airpurifier.data;

import com.elralio.smarthome.support.device.bean.IntegerValueBean;

public class AirPurifierData {
    public IntegerValueBean PowerSwitch;
    public IntegerValueBean LightControl;
    public IntegerValueBean AirQuality;
    public IntegerValueBean FilterRate;
    public IntegerValueBean WindSpeed;
    public IntegerValueBean StaticIon;
    public IntegerValueBean Timer;
}

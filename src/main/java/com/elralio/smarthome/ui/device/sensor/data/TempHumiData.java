package com.elralio.smarthome.ui.device.sensor.data;

import com.elralio.smarthome.support.device.bean.StringValueBean;

/**
 * Reported temperature and humidity; the values are shown as reported.
 */
public class TempHumiData {
    /**
     * These are strings, unlike AirRadioData's floats, so each value appears exactly as reported.
     */
    public StringValueBean CurrentTemperature;
    public StringValueBean CurrentHumidity;
}

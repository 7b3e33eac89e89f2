package com.elralio.smarthome.ui.device.sensor.data;

import com.elralio.smarthome.support.device.bean.FloatValueBean;

/**
 * Reported air quality values; field names are the property keys as reported.
 */
public class AirRadioData {
    /**
     * Renaming a field would stop it matching its reported key and leave it null.
     */
    public FloatValueBean CurrentTemperature;
    public FloatValueBean CurrentHumidity;
    public FloatValueBean PM2_5;
    public FloatValueBean PM10;
    public FloatValueBean PM1_0;
    public FloatValueBean CO2;
    public FloatValueBean HCHO;
}

/*
 * Parse target for reported Brightness_off, statusType, delayTime, lightSwitch and sensitivity
 * integers; any absent key leaves its field null.
 */
package com.elralio.smarthome.ui.device.safety.data;

import com.elralio.smarthome.support.device.bean.IntegerValueBean;

public class HumanBodySensorData {
    public IntegerValueBean Brightness_off;
    public IntegerValueBean statusType;
    public IntegerValueBean delayTime;
    public IntegerValueBean lightSwitch;
    public IntegerValueBean sensitivity;
}

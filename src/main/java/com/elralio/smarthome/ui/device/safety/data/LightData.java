/*
 * Parse target for reported lightType and Brightness integers; absent keys stay null.
 */
package com.elralio.smarthome.ui.device.safety.data;

import com.elralio.smarthome.support.device.bean.IntegerValueBean;

public class LightData {
    public IntegerValueBean lightType;
    public IntegerValueBean Brightness;
}

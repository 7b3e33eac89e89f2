package com.elralio.smarthome.ui.device.dimmer.data;

import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.StringValueBean;

/**
 * Reported light state; rgbColor holds six hex digits without '#'.
 */
public class DimmerData {
    public IntegerValueBean PowerSwitch_1;
    public IntegerValueBean Brightness;
    public IntegerValueBean ColorTemp;
    public StringValueBean rgbColor;
    public IntegerValueBean ModeType;
}

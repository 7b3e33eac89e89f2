/*
 * Plain holder of a switch's values: two string-valued beans and nine integer-valued beans, all
 * public fields with no accessors, so each stays null until something assigns it.
 */
package com.elralio.smarthome.ui.device.smartswitch.data;

import com.elralio.smarthome.support.device.bean.IntegerValueBean;
import com.elralio.smarthome.support.device.bean.StringValueBean;

public class SwitchData {
    public StringValueBean activePower;
    public StringValueBean consumption;
    public IntegerValueBean Brightness;
    public IntegerValueBean EpMode_1;
    public IntegerValueBean EpMode_2;
    public IntegerValueBean EpMode_3;
    public IntegerValueBean EpMode_4;
    public IntegerValueBean PowerSwitch_1;
    public IntegerValueBean PowerSwitch_2;
    public IntegerValueBean PowerSwitch_3;
    public IntegerValueBean PowerSwitch_4;
}

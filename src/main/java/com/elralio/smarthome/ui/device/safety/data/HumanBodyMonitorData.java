/*
 * Parse target for reported OperationMode, SensorState and BatteryPercentage integers; any absent
 * key leaves its field null.
 */
package com.elralio.smarthome.ui.device.safety.data;

import com.elralio.smarthome.support.device.bean.IntegerValueBean;

public class HumanBodyMonitorData {
    public IntegerValueBean OperationMode;
    public IntegerValueBean SensorState;
    public IntegerValueBean BatteryPercentage;
}

/*
 * Parse target for reported OperationMode, SensorState and BatteryPercentage integers. A field
 * stays null when its key is absent.
 */
package com.elralio.smarthome.ui.device.safety.data;

import com.elralio.smarthome.support.device.bean.IntegerValueBean;

public class CombustibleGasDetectorData {
    public IntegerValueBean OperationMode;
    public IntegerValueBean SensorState;
    public IntegerValueBean BatteryPercentage;
}

/*
 * Parse target for reported OperationMode and Position integers; absent keys stay null.
 */
package com.elralio.smarthome.ui.device.safety.data;

import com.elralio.smarthome.support.device.bean.IntegerValueBean;

public class MechanicalArmData {
    public IntegerValueBean OperationMode;
    public IntegerValueBean Position;
}

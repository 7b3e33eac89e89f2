/*
 * Plain holder for reported curtain values: an operation mode and a position, plus a second pair
 * with the _2 suffix.
 */
package com.elralio.smarthome.ui.device.curtain.data;

import com.elralio.smarthome.support.device.bean.IntegerValueBean;

public class CurtainData
{
    public IntegerValueBean OperationMode;
    public IntegerValueBean Position;
    public IntegerValueBean OperationMode_2;
    public IntegerValueBean Position_2;
}

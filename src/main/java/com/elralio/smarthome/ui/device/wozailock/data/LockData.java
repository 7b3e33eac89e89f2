/*
 * Holds the lock's reported Wi-Fi signal, battery level, lock state and status, each as an
 * IntegerValueBean.
 */
package com.elralio.smarthome.ui.device.wozailock.data;

import com.elralio.smarthome.support.device.bean.IntegerValueBean;

public class LockData {
    public IntegerValueBean WiFI_RSSI;
    /**
     * 电量
     */
    public IntegerValueBean Electricit;
    /**
     * 门锁状态
     */
    public IntegerValueBean LockState;
    public IntegerValueBean Status;
}

/*
 * Holds a lock's reported lock state, battery level and hijack state, each as an IntegerValueBean.
 */
package com.elralio.smarthome.ui.device.lock.data;

import com.elralio.smarthome.support.device.bean.IntegerValueBean;

public class WLLockData {
    /**
     * 门锁状态
     */
    public IntegerValueBean LockState;
    /**
     * 电量
     */
    public IntegerValueBean ElectricitLevel;
    /**
     * 劫持状态
     */
    public IntegerValueBean BackLockState;
}

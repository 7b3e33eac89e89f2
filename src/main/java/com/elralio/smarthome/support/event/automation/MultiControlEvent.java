/*
 * Pairs an action code with the affected MultiControlBean. It uses the same values as
 * AutomationEvent, where ACTION_UPDATE_ALL is 2 and not the 0 used by DeviceEvent.
 */
package com.elralio.smarthome.support.event.automation;

import com.elralio.smarthome.support.api.bean.automation.MultiControlBean;

public class MultiControlEvent {

    public static final int ACTION_UPDATE_ALL = 2;
    public static final int ACTION_UPDATE_ONE = 1;
    public static final int ACTION_DELETE_ONE = 3;

    /**
     * 操作类型
     * <p>
     * {@link #ACTION_UPDATE_ALL}
     * {@link #ACTION_UPDATE_ONE}
     * {@link #ACTION_DELETE_ONE}
     */
    public int action;
    public MultiControlBean bean;

    public MultiControlEvent(int action, MultiControlBean bean) {
        this.action = action;
        this.bean = bean;
    }
}

/*
 * Passes on a list of TriggerBean entries to add, and stores the list reference as given.
 */
package com.elralio.smarthome.support.event.automation;

import com.elralio.smarthome.support.api.bean.automation.TriggerBean;

import java.util.List;

public class TriggerAddEvent {
    public List<TriggerBean> list;

    public TriggerAddEvent(List<TriggerBean> list) {
        this.list = list;
    }
}

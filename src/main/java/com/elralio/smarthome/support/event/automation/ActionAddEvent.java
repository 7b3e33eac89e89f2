/*
 * Passes on a list of ActionBean entries to add, and stores the list reference as given without
 * copying it.
 */
package com.elralio.smarthome.support.event.automation;

import com.elralio.smarthome.support.api.bean.automation.ActionBean;

import java.util.List;

public class ActionAddEvent {
    public List<ActionBean> list;

    public ActionAddEvent(List<ActionBean> list) {
        this.list = list;
    }
}

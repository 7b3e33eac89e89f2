/*
 * Wraps a list of triggers; getItems creates and keeps an empty list when none was set.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.util.ArrayList;
import java.util.List;

public class TriggerListBean {
    public List<TriggerBean> items;

    public List<TriggerBean> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}

/*
 * Wraps a list of conditions; getItems creates and keeps an empty list when none was set.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.util.ArrayList;
import java.util.List;

public class ConditionListBean {
    public List<ConditionBean> items;

    public List<ConditionBean> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}

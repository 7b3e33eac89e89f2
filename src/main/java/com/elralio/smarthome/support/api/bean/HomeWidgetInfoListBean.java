/*
 * Wraps the widget list; getWidgets never returns null, because it stores an empty list when none
 * was set.
 */
package com.elralio.smarthome.support.api.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeWidgetInfoListBean implements Serializable {
    public List<HomeWidgetInfoBean> widgets;

    public List<HomeWidgetInfoBean> getWidgets() {
        if (widgets == null) {
            widgets = new ArrayList<>();
        }
        return widgets;
    }
}

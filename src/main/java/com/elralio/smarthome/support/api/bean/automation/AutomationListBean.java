/*
 * Holds one page of automation summaries together with its paging numbers.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.util.ArrayList;
import java.util.List;

public class AutomationListBean {
    public int pageNo;
    public int pageSize;
    public List<AutomationBean> scenes;
    public int total;

    /**
     * Creates and stores an empty list when none was set, so callers can iterate without a null
     * check.
     */
    public List<AutomationBean> getScenes() {
        if (scenes == null) {
            scenes = new ArrayList<>();
        }
        return scenes;
    }
}

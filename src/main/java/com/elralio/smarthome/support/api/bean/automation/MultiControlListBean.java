/*
 * Wraps multi-control entries read from JSON.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.util.ArrayList;
import java.util.List;

public class MultiControlListBean {
    public List<MultiControlBean> controlllers;

    /**
     * Returns the field controlllers, creating and storing an empty list when it is null.
     */
    public List<MultiControlBean> getControllers() {
        if (controlllers == null) {
            controlllers = new ArrayList<>();
        }
        return controlllers;
    }
}

/*
 * Wraps the list of action abilities returned as JSON.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.util.ArrayList;
import java.util.List;

public class ActionAbilityListBean {
    public List<ActionAbilityBean> abilities;

    /**
     * Creates and stores an empty list when none was set, so callers can iterate without a null
     * check.
     */
    public List<ActionAbilityBean> getAbilities() {
        if (abilities == null) {
            abilities = new ArrayList<>();
        }
        return abilities;

    }
}

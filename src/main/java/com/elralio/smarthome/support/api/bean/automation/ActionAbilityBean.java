/*
 * Describes one action ability: its uri, identifier, name and parameter list.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.util.ArrayList;
import java.util.List;

public class ActionAbilityBean {
    public String uri;
    public String identifier;
    public String name;
    public List<ActionAbilityParamsBean> params;

    /**
     * Never returns null: a missing list is replaced by an empty one stored in the field, so items
     * added through it are kept.
     */
    public List<ActionAbilityParamsBean> getParams() {
        if (params == null) {
            params = new ArrayList<>();
        }
        return params;
    }
}

/*
 * Holds the full definition of one automation with its actions, conditions and triggers. Its
 * getters never return null; they create and store an empty list or holder on first access, so
 * callers can add items directly.
 */
package com.elralio.smarthome.support.api.bean.automation;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class AutomationDetailBean {
    public String sceneId;
    public int sceneType;
    public String name;
    public String icon;
    public String areaCode;
    public String description;
    /**
     * New objects start enabled (1) unless the JSON sets another value.
     */
    public int enable = 1;

    public List<ActionBean> actions;

    public ConditionListBean conditions;

    public TriggerListBean triggers;

    @JSONField(serialize = false)
    public List<ActionBean> getActions() {
        if (actions == null) {
            actions = new ArrayList<>();
        }
        return actions;
    }

    /**
     * The holder created here has its own null-safe getItems, so
     * getConditions().getItems().add(...) works on a fresh object.
     */
    @JSONField(serialize = false)
    public ConditionListBean getConditions() {
        if (conditions == null) {
            conditions = new ConditionListBean();
        }
        return conditions;
    }

    @JSONField(serialize = false)
    public TriggerListBean getTriggers() {
        if (triggers == null) {
            triggers = new TriggerListBean();
        }
        return triggers;
    }


}

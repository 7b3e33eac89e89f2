/*
 * Holds a template for building an automation, grouping trigger, action and condition entries.
 * Each getter swaps a null list for a stored empty one, so callers can iterate or add without
 * checks.
 */
package com.elralio.smarthome.support.api.bean.automation;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class AutomationTemplateDetailBean {
    public int sceneType;
    public int sceneTemplateCode;

    public List<AutomationTemplateDetailTriggerItemBean> triggerTemplates;
    public List<AutomationTemplateDetailActionItemBean> actionTemplates;
    /**
     * Conditions have no typed bean here, so each entry stays a raw JSON object.
     */
    public List<JSONObject> conditionTemplates;

    @JSONField(serialize = false)
    public List<AutomationTemplateDetailActionItemBean> getActionTemplates() {
        if (actionTemplates == null) {
            actionTemplates = new ArrayList<>();
        }
        return actionTemplates;
    }

    @JSONField(serialize = false)
    public List<JSONObject> getConditionTemplates() {
        if (conditionTemplates == null) {
            conditionTemplates = new ArrayList<>();
        }
        return conditionTemplates;
    }

    /**
     * The empty list is stored in the field, so triggers added to it remain on the object.
     */
    @JSONField(serialize = false)
    public List<AutomationTemplateDetailTriggerItemBean> getTriggerTemplates() {
        if (triggerTemplates == null) {
            triggerTemplates = new ArrayList<>();
        }
        return triggerTemplates;
    }
}

package com.elralio.smarthome.support.api.bean.automation;

import b.a.a.e_2;
import b.a.a.o.b_2;

import java.util.ArrayList;
import java.util.List;

public class AutomationTemplateDetailBean {
    public int sceneType;
    public int sceneTemplateCode;

    public List<AutomationTemplateDetailTriggerItemBean> triggerTemplates;
    public List<AutomationTemplateDetailActionItemBean> actionTemplates;
    public List<e_2> conditionTemplates;

    /**
     * These getters never return null. Each stores an empty list in its field on first call, so
     * callers can add to the result directly.
     */
    @b_2(serialize = false)
    public List<AutomationTemplateDetailActionItemBean> getActionTemplates() {
        if (actionTemplates == null) {
            actionTemplates = new ArrayList<>();
        }
        return actionTemplates;
    }

    @b_2(serialize = false)
    public List<e_2> getConditionTemplates() {
        if (conditionTemplates == null) {
            conditionTemplates = new ArrayList<>();
        }
        return conditionTemplates;
    }

    @b_2(serialize = false)
    public List<AutomationTemplateDetailTriggerItemBean> getTriggerTemplates() {
        if (triggerTemplates == null) {
            triggerTemplates = new ArrayList<>();
        }
        return triggerTemplates;
    }
}

/*
 * Holds the details of a template: its preset actions and a list of task types. Both getters
 * replace a null list with a stored empty one.
 */
package com.elralio.smarthome.support.api.bean.automation;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class TemplateDetailBean {
    public List<ActionBean> actions;
    public List<TemplateDetailTaskBean> sceneTemplateTypes;

    @JSONField(serialize = false)
    public List<ActionBean> getActions() {
        if (actions == null) {
            actions = new ArrayList<>();
        }
        return actions;
    }

    /**
     * Reads and fills the field sceneTemplateTypes, even though the getter's name differs from the
     * field's.
     */
    @JSONField(serialize = false)
    public List<TemplateDetailTaskBean> getTemplateTypes() {
        if (sceneTemplateTypes == null) {
            sceneTemplateTypes = new ArrayList<>();
        }
        return sceneTemplateTypes;
    }
}

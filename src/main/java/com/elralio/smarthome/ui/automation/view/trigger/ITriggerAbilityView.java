/*
 * Contract for a view that edits one comparison condition and reads it back with its display text.
 */
package com.elralio.smarthome.ui.automation.view.trigger;

import com.elralio.smarthome.support.api.bean.automation.CompareBean;

public interface ITriggerAbilityView {
    void setData(String key, String dataType, CompareBean compareBean);
    CompareBean getData();
    String getDescription();
}

/*
 * Vertical container for one parameter's label and value view that holds the parameter bean, so
 * TriggerViewBuilder can read the parameter's name when collecting triggers.
 */
package com.elralio.smarthome.ui.automation.view.spec;

import android.content.Context;
import android.widget.LinearLayout;

import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityParamsBean;

public class TriggerParamView extends LinearLayout {
    private TriggerAbilityParamsBean data;

    public TriggerParamView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
    }

    public TriggerAbilityParamsBean getData() {
        return data;
    }

    public void setData(TriggerAbilityParamsBean data) {
        this.data = data;
    }
}

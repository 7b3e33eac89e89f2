/*
 * Vertical container for one trigger ability's views that keeps the ability's bean, so
 * TriggerViewBuilder can read back which ability its child views belong to.
 */
package com.elralio.smarthome.ui.automation.view.spec;

import android.content.Context;
import android.widget.LinearLayout;

import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityBean;

public class TriggerAbilityView extends LinearLayout {
    private TriggerAbilityBean data;

    public TriggerAbilityView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
    }

    public TriggerAbilityBean getData() {
        return data;
    }

    public void setData(TriggerAbilityBean data) {
        this.data = data;
    }
}

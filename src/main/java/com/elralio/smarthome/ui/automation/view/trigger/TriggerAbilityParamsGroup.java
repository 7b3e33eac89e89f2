/*
 * Vertical container for one ability parameter: it holds that parameter's label and editor views
 * and keeps the parameter bean, so reading code can find the editor under it and use the
 * parameter's name in the description.
 */
package com.elralio.smarthome.ui.automation.view.trigger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityParamsBean;

public class TriggerAbilityParamsGroup extends LinearLayout {
    /**
     * Left null for user-defined rows, which never call setData; only the event-row reader
     * dereferences it.
     */
    private TriggerAbilityParamsBean triggerAbilityParamsBean;

    public TriggerAbilityParamsGroup(Context context) {
        super(context);
        init(context);
    }

    public TriggerAbilityParamsGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TriggerAbilityParamsGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
    }

    public void setData(TriggerAbilityParamsBean triggerAbilityParamsBean) {
        this.triggerAbilityParamsBean = triggerAbilityParamsBean;
    }

    public TriggerAbilityParamsBean getData() {
        return triggerAbilityParamsBean;
    }
}

/*
 * Vertical row container that pairs one trigger ability with its child views, so a reader walking
 * the layout can recover which ability each row was built from.
 */
package com.elralio.smarthome.ui.automation.view.trigger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityBean;

public class TriggerAbilityGroup extends LinearLayout {
    /**
     * Holds the ability whose uri decides both how children are added and how they are read back;
     * it is null until setData is called.
     */
    private TriggerAbilityBean triggerAbilityBean;

    public TriggerAbilityGroup(Context context) {
        super(context);
        init(context);
    }

    public TriggerAbilityGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TriggerAbilityGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
    }

    public void setData(TriggerAbilityBean triggerAbilityBean) {
        this.triggerAbilityBean = triggerAbilityBean;
    }

    public TriggerAbilityBean getData() {
        return triggerAbilityBean;
    }
}

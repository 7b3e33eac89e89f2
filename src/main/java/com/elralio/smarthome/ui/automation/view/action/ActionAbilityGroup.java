/*
 * Vertical container for one ability's parameter rows that also carries the ability bean it was
 * built from, so ActionLayoutHelper can read back the ability's uri and identifier when it
 * collects the edited values.
 */
package com.elralio.smarthome.ui.automation.view.action;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elralio.smarthome.support.api.bean.automation.ActionAbilityBean;

public class ActionAbilityGroup extends LinearLayout {
    public ActionAbilityGroup(Context context) {
        super(context);
        init(context);
    }

    public ActionAbilityGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionAbilityGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
    }

    /**
     * Set by the helper right after construction; getData returns null until setData has been
     * called.
     */
    private ActionAbilityBean actionAbilityBean;
    public void setData(ActionAbilityBean actionAbilityBean) {
        this.actionAbilityBean = actionAbilityBean;
    }
    public ActionAbilityBean getData() {
        return this.actionAbilityBean;
    }
}

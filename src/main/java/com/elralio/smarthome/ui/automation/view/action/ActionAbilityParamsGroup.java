/*
 * Vertical container for one parameter row that holds the parameter's name label and value view
 * together with the parameter bean, so ActionLayoutHelper can read the parameter name back to
 * prefix that row's description.
 */
package com.elralio.smarthome.ui.automation.view.action;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elralio.smarthome.support.api.bean.automation.ActionAbilityParamsBean;

public class ActionAbilityParamsGroup extends LinearLayout {
    public ActionAbilityParamsGroup(Context context) {
        super(context);
        init(context);
    }

    public ActionAbilityParamsGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionAbilityParamsGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
    }

    /**
     * Null until setData is called; getActionDataFromLayout reads its name whenever the row's
     * value view reports a description, so every group it walks needs this set first.
     */
    private ActionAbilityParamsBean actionAbilityParamsBean;
    public void setData(ActionAbilityParamsBean paramsBean) {
        this.actionAbilityParamsBean = paramsBean;
    }
    public ActionAbilityParamsBean getData() {
        return this.actionAbilityParamsBean;
    }
}

/*
 * Vertical container for one parameter row: a name label followed by an optional widget. It keeps
 * its ActionAbilityParamsBean so collectActions can prefix descriptions with the parameter name.
 */
package com.elralio.smarthome.ui.automation.view.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;

import com.elralio.smarthome.support.api.bean.automation.ActionAbilityParamsBean;

@SuppressLint("ViewConstructor")
public class ActionParamsView extends LinearLayout {
  private ActionAbilityParamsBean data;

  public ActionParamsView(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    setOrientation(VERTICAL);
  }

  public ActionAbilityParamsBean getData() {
    return data;
  }

  public void setData(ActionAbilityParamsBean data) {
    this.data = data;
  }

}

/*
 * Vertical container for one ability's parameter rows. It keeps the ActionAbilityBean it was built
 * from, so that collectActions can read the uri and identifier back from the view tree.
 */
package com.elralio.smarthome.ui.automation.view.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;

import com.elralio.smarthome.support.api.bean.automation.ActionAbilityBean;

@SuppressLint("ViewConstructor")
public class ActionAbilityView extends LinearLayout {
  private ActionAbilityBean data;

  public ActionAbilityView(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    setOrientation(VERTICAL);
  }

  public ActionAbilityBean getData() {
    return data;
  }

  public void setData(ActionAbilityBean data) {
    this.data = data;
  }

}

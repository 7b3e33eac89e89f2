/*
 * Builds, and later reads back, a three-level view tree for editing device actions. The levels are
 * the layout, one ActionAbilityView per ability, and one ActionParamsView per parameter; each
 * parameter view holds a name label and an ActionWidget chosen by category type. populate builds
 * every ability with empty widgets. populateForAction builds only the ability matching an existing
 * action and prefills it from that action's args. collectActions walks the same levels and turns
 * each ability that yields any argument into an ActionBean. It casts every direct child of the
 * layout to ActionAbilityView, so the layout must hold only views added by these builders.
 */
package com.elralio.smarthome.ui.automation.view.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.support.api.bean.automation.ActionAbilityBean;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityParamsBean;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.device.Device;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

public class ActionViewBuilder {

  public static void populate(LinearLayout layout, ActionAbilityListBean ability) {
    Context context = layout.getContext();
    for (ActionAbilityBean abilityBean : ability.getAbilities()) {
      ActionAbilityView abilityView = new ActionAbilityView(context);
      abilityView.setData(abilityBean);
      for (ActionAbilityParamsBean paramsBean : abilityBean.getParams()) {
        ActionParamsView paramsView = new ActionParamsView(context);
        paramsView.setData(paramsBean);
        abilityView.addView(paramsView);
        TextView paramsNameView = new TextView(context);
        paramsNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        paramsNameView.setTextColor(ContextCompat.getColor(context, R.color.text_normal_light));
        paramsNameView.setText(paramsBean.name);
        paramsView.addView(paramsNameView);
        // Parameters whose category is neither enum nor range get only a name label and contribute
        // nothing when collecting.
        ActionWidget widget = createWidget(context, paramsBean.getCategoryType());
        if (widget != null) {
          // A null current value means enum tags start unselected and the range slider starts at
          // its minimum with no value recorded.
          widget.bind(paramsBean.identifier, paramsBean.dataType, null);
          paramsView.addView((View) widget);
        }
      }
      layout.addView(abilityView);
    }
  }

  public static void populateForAction(LinearLayout layout, ActionAbilityListBean ability, ActionBean action) {
    JSONObject actionArgs = action.args;
    Context context = layout.getContext();
    for (ActionAbilityBean abilityBean : ability.getAbilities()) {

      // Abilities are matched by identifier, so a missing identifier on either side means no
      // match.
      if (abilityBean.identifier == null || action.identifier == null) {
        continue;
      }
      // The comparison ignores case, so "SetPower" matches "setpower".
      if (!TextUtils.equals(abilityBean.identifier.toLowerCase(), action.identifier.toLowerCase())) {
        continue;
      }
      ActionAbilityView abilityView = new ActionAbilityView(context);
      abilityView.setData(abilityBean);
      for (ActionAbilityParamsBean paramsBean : abilityBean.getParams()) {
        // When the action has args, only parameters already present in them are shown. For
        // example, args {"power":"1"} with parameters power and mode yields only the power row.
        // With null args, every parameter is shown.
        if (actionArgs != null) {
          if (!actionArgs.containsKey(paramsBean.identifier)) {
            continue;
          }
        }
        ActionParamsView paramsView = new ActionParamsView(context);
        paramsView.setData(paramsBean);
        abilityView.addView(paramsView);
        TextView paramsNameView = new TextView(context);
        paramsNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        paramsNameView.setTextColor(ContextCompat.getColor(context, R.color.text_normal_light));
        paramsNameView.setText(paramsBean.name);
        paramsView.addView(paramsNameView);
        ActionWidget widget = createWidget(context, paramsBean.getCategoryType());
        if (widget != null) {
          widget.bind(paramsBean.identifier, paramsBean.dataType,
              actionArgs != null ? actionArgs.getString(paramsBean.identifier) : null);
          paramsView.addView((View) widget);
        }
      }
      layout.addView(abilityView);
    }
  }


  /**
   * Maps a category type to its editor: "enum" becomes a tag selector, "range" becomes a slider,
   * and anything else yields null.
   */
  private static ActionWidget createWidget(Context context, String categoryType) {
    switch (categoryType) {
      case "enum":
        return new EnumWidget(context);
      case "range":
        return new RangeWidget(context);
      default:
        return null;
    }
  }


  public static List<ActionBean> collectActions(LinearLayout layout, Device device) {
    List<ActionBean> actionBeans = new ArrayList<>();
    int abilityCount = layout.getChildCount();
    for (int i = 0; i < abilityCount; i++) {
      ActionAbilityView abilityView = (ActionAbilityView) layout.getChildAt(i);
      ActionAbilityBean abilityBean = abilityView.getData();
      JSONObject args = new JSONObject();
      StringBuilder descriptionBuilder = new StringBuilder();
      int abilityChildCount = abilityView.getChildCount();
      for (int j = 0; j < abilityChildCount; j++) {
        View view = abilityView.getChildAt(j);
        if (view instanceof ActionParamsView) {
          ActionParamsView paramsView = (ActionParamsView) view;
          int paramsChildCount = paramsView.getChildCount();
          for (int k = 0; k < paramsChildCount; k++) {
            View child = paramsView.getChildAt(k);
            if (child instanceof ActionWidget) {
              ActionWidget widget = (ActionWidget) child;
              // Arguments from all widgets of the ability are merged into one object; a repeated
              // key keeps the value from the later widget.
              args.putAll(widget.getData());
              String description = widget.getDescription();
              // Widgets with nothing chosen add no text. Each chosen value adds "name:value," or
              // just "value," when the name is empty. For example, "Mode:Cool,Temp:26℃," comes
              // from two parameters.
              if (!TextUtils.isEmpty(description)) {
                String name = paramsView.getData().name;
                if (!TextUtils.isEmpty(name)) {
                  descriptionBuilder.append(name)
                      .append(":");
                }
                descriptionBuilder.append(description)
                    .append(",");
              }
            }
          }
        }
      }
      if (descriptionBuilder.length() > 0) {
        // Drops the trailing comma, so "Mode:Cool,Temp:26℃," becomes "Mode:Cool,Temp:26℃".
        descriptionBuilder.setLength(descriptionBuilder.length() - 1);
      }
      // Abilities with no chosen values are left out, so the returned list may be empty but is
      // never null.
      if (args.size() > 0) {
        ActionBean actionBean = new ActionBean();
        actionBean.uri = abilityBean.uri;
        actionBean.identifier = abilityBean.identifier;
        // The target device comes from the caller, not from the ability data.
        actionBean.thingId = device.deviceId;
        actionBean.args = args;
        actionBean.des = descriptionBuilder.toString();
        actionBeans.add(actionBean);
      }
    }
    return actionBeans;
  }

}

/*
 * Builds, and later reads back, the edit form for device action parameters. A fill method turns an
 * ability list into a tree of views: one ActionAbilityGroup per ability, each holding one
 * ActionAbilityParamsGroup per parameter, and each of those holding a name label plus, for "range"
 * or "enum" parameters, an IActionAbilityView value editor. getActionDataFromLayout walks that
 * same three-level tree and turns each ability's edited values into an ActionBean, so it only
 * works on a layout the fill methods built.
 */
package com.elralio.smarthome.ui.automation.view.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityBean;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.ActionAbilityParamsBean;
import com.elralio.smarthome.support.api.bean.automation.ActionBean;
import com.elralio.smarthome.support.device.Device;

import java.util.ArrayList;
import java.util.List;

public class ActionLayoutHelper {
    /**
     * 根据动作类型填入新的View作为子View
     * @param context
     * @param categoryType
     * @return
     */
    private static IActionAbilityView getAbilityViewByCategoryType(Context context, String categoryType) {
        // Returns null for any category other than "range" or "enum", and callers then add only
        // the name label for that parameter.
        IActionAbilityView abilityView = null;
        switch (categoryType) {
            case "range":
                abilityView = new ActionValueRangeView(context);
                break;
            case "enum":
                abilityView = new ActionValueEnumView(context);
                break;
        }
        return abilityView;
    }


    /**
     * 填入工程能力数据(自定义动作)
     * @param layout    自定义动作中使用
     * @param actionAbilityList 可用动作列表
     */
    public static void fillLayoutWithActionAbilityData(LinearLayout layout, ActionAbilityListBean actionAbilityList) {
        Context context = layout.getContext();
        List<ActionAbilityBean> listBeans = actionAbilityList.getAbilities();
        // Every ability is rendered with all of its parameters, and the value views start with
        // nothing preselected because null is passed as the value.
        for (ActionAbilityBean actionBean : listBeans) {
            ActionAbilityGroup actionGroup = new ActionAbilityGroup(context);   // 动作div包裹层
            actionGroup.setData(actionBean);                                    // 添加数据
            for (ActionAbilityParamsBean param : actionBean.getParams()) {      // 根据每一个Params创建一个参数div
                ActionAbilityParamsGroup paramsGroup = new ActionAbilityParamsGroup(context);
                paramsGroup.setData(param);
                actionGroup.addView(paramsGroup);

                TextView tv_name = new TextView(context);                       // 增加参数名称
                tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv_name.setTextColor(ContextCompat.getColor(context, R.color.text_normal_light));
                tv_name.setText(param.name);
                paramsGroup.addView(tv_name);

                String categoryType = param.getCategoryType();                  // 可用动作参数的分类
                IActionAbilityView abilityView = getAbilityViewByCategoryType(context, categoryType);
                // Parameters of other categories get only a name label, so they contribute nothing
                // to the args collected later.
                if (abilityView != null) {
                    abilityView.setData(param.identifier, param.dataType, null);    // 增加参数值
                    paramsGroup.addView((View) abilityView);
                }
            }
            layout.addView(actionGroup);
        }
    }

    /**
     * 填入工程能力数据(自定义动作)
     * @param layout    自定义动作中使用
     * @param actionAbilityList 可用动作列表
     * @param actionBean        已选择的动作
     */
    public static void fillLayoutWithActionAbilityData(LinearLayout layout, ActionAbilityListBean actionAbilityList, ActionBean actionBean) {
        // Rebuilds the form for an already saved action; args holds its stored parameter values
        // keyed by parameter identifier.
        JSONObject args = actionBean.args;
        Context context = layout.getContext();
        List<ActionAbilityBean> listBeans = actionAbilityList.getAbilities();
        for (ActionAbilityBean actionAbilityBean : listBeans) {
            // Only abilities whose identifier equals the saved action's identifier, ignoring case,
            // are rendered, so "SetMode" matches "setmode". A null identifier on either side skips
            // the ability, and a saved action without an identifier therefore yields an empty
            // form.
            if (actionAbilityBean.identifier == null || actionBean.identifier == null) {
                continue;
            }
            if (!(TextUtils.equals(actionAbilityBean.identifier.toLowerCase(), actionBean.identifier.toLowerCase()))) {
                continue;
            }
            ActionAbilityGroup actionGroup = new ActionAbilityGroup(context);   // 动作div包裹层
            actionGroup.setData(actionAbilityBean);                                    // 添加数据
            for (ActionAbilityParamsBean param : actionAbilityBean.getParams()) {      // 根据每一个Params创建一个参数div
                // When the saved action has args, only parameters present in them are shown; when
                // args is null, every parameter of the matching ability is shown without
                // preselection.
                if (args != null && !args.containsKey(param.identifier)) {
                    continue;
                }
                ActionAbilityParamsGroup paramsGroup = new ActionAbilityParamsGroup(context);
                paramsGroup.setData(param);
                actionGroup.addView(paramsGroup);

                TextView tv_name = new TextView(context);                       // 增加参数名称
                tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv_name.setTextColor(ContextCompat.getColor(context, R.color.text_normal_light));
                tv_name.setText(param.name);
                paramsGroup.addView(tv_name);

                String categoryType = param.getCategoryType();                  // 可用动作参数的分类
                IActionAbilityView abilityView = getAbilityViewByCategoryType(context, categoryType);
                if (abilityView != null) {
                    // The stored value is passed as a string, which the enum view matches against
                    // its spec keys and the range view parses as a float.
                    abilityView.setData(param.identifier, param.dataType, args != null ? args.getString(param.identifier) : null);    // 增加参数值
                    paramsGroup.addView((View) abilityView);
                }
            }
            layout.addView(actionGroup);
        }
    }

    /**
     * 获取布局中填入的动作参数
     * @param layout
     * @param device
     * @return  动作列表
     */
    public static List<ActionBean> getActionDataFromLayout(LinearLayout layout, Device device) {
        // Precondition: every direct child of layout is an ActionAbilityGroup, as the fill methods
        // build it; any other child fails the cast below.
        List<ActionBean> list = new ArrayList<>();
        int actionCount = layout.getChildCount();
        for (int i = 0; i < actionCount; i++) {     // 遍历每一个动作组件
            ActionAbilityGroup actionGroup = (ActionAbilityGroup) layout.getChildAt(i);
            ActionAbilityBean actionBean = actionGroup.getData();
            JSONObject args = new JSONObject();
            StringBuilder des = new StringBuilder();
            int paramsCount = actionGroup.getChildCount();
            for (int j = 0; j < paramsCount; j++) {
                View v = actionGroup.getChildAt(j);
                // Only parameter rows are read inside a group, and only the value view inside each
                // row; these type checks skip the name labels.
                if (!(v instanceof ActionAbilityParamsGroup)) {
                    continue;
                }
                ActionAbilityParamsGroup paramsGroup = (ActionAbilityParamsGroup) v;
                int valueCount = paramsGroup.getChildCount();
                for (int k = 0; k < valueCount; k++) {
                    View val = paramsGroup.getChildAt(k);
                    if (!(val instanceof IActionAbilityView)) {
                        continue;
                    }
                    IActionAbilityView value = (IActionAbilityView) val;
                    // The enum and range views each return at most one entry keyed by their
                    // parameter identifier, so this gathers one entry per edited parameter, and
                    // views with nothing chosen add none.
                    args.putAll(value.getData());
                    String valueDes = value.getDescription();
                    // A parameter adds "name:value," to the description only when its view
                    // describes a value, and the name prefix is dropped when the name is empty;
                    // two rows give, for example, "Mode:Cool,Level:3,".
                    if (!TextUtils.isEmpty(valueDes)) {
                        String paramName = paramsGroup.getData().name;
                        if (!TextUtils.isEmpty(paramName)) {
                            des.append(paramName).append(":");
                        }
                        des.append(valueDes).append(",");
                    }
                }
            }
            // Removes the trailing comma, turning "Mode:Cool,Level:3," into "Mode:Cool,Level:3".
            if (des.length() > 0) {
                des.setLength(des.length() - 1);
            }
            // Abilities in which no parameter produced a value are left out, so an untouched form
            // returns an empty list.
            if (args.size() > 0) {   // 表示该动作编辑了参数
                ActionBean newAction = new ActionBean();
                newAction.uri = actionBean.uri;
                newAction.identifier = actionBean.identifier;
                newAction.thingId = device.deviceId;
                newAction.args = args;
                newAction.des = des.toString();
                list.add(newAction);
            }
        }
        return list;
    }
}

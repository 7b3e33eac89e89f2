/*
 * Builds an editable trigger form from a device's trigger abilities and later reads the edited
 * conditions back into trigger beans. fillLayoutWithTriggerAbilityData adds one
 * TriggerAbilityGroup per ability and nests labels and editor views in a shape chosen by the
 * ability's uri. getTriggerDataFromLayout walks the same children and relies on that exact shape
 * for each uri. The two methods must therefore change together: moving an editor out of its
 * TriggerAbilityParamsGroup, or changing a uri string in one method only, makes its conditions
 * silently vanish on read. Editors come from getAbilityViewByCategoryType or
 * TriggerUserDefinedView.
 */
package com.elralio.smarthome.ui.automation.view.trigger;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.automation.CompareBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityParamsBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.device.Device;

import java.util.ArrayList;
import java.util.List;

public class TriggerLayoutHelper {
    /**
     * Passing a non-null triggerBean puts the form in edit mode: event rows preselect matching
     * comparisons, property rows keep only the ability named by the trigger, and user-defined rows
     * restore their selected tag. With null, every ability is shown empty.
     */
    public static void fillLayoutWithTriggerAbilityData(LinearLayout linearLayout, TriggerAbilityListBean triggerAbilityListBean, TriggerBean triggerBean) {
        Context context = linearLayout.getContext();
        List<TriggerAbilityBean> abilityList = triggerAbilityListBean.getAbilities();
        for (TriggerAbilityBean bean : abilityList) {
            TriggerAbilityGroup group = new TriggerAbilityGroup(context);
            group.setData(bean);
            // Event rows nest one TriggerAbilityParamsGroup per parameter, holding its label and
            // editor, which is the shape the reader expects for this uri.
            if (TextUtils.equals("trigger/thing/event", bean.uri)) {
                List<TriggerAbilityParamsBean> abilityParamsBeanList = bean.getParams();
                for (TriggerAbilityParamsBean abilityParamsBean : abilityParamsBeanList) {
                    // Picks the first existing comparison whose propertyName equals the parameter
                    // identifier, e.g. identifier "mode" matches a compare with propertyName
                    // "mode". It stays null when none match or when creating a new trigger.
                    CompareBean compareBean = null;
                    if (triggerBean != null) {
                        for (CompareBean compareBean1 : triggerBean.getCompares()) {
                            if (TextUtils.equals(abilityParamsBean.identifier, compareBean1.propertyName)) {
                                compareBean = compareBean1;
                                break;
                            }
                        }
                    }
                    TriggerAbilityParamsGroup paramsGroup = new TriggerAbilityParamsGroup(context);
                    paramsGroup.setData(abilityParamsBean);
                    group.addView(paramsGroup);
                    TextView textView = new TextView(context);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.text_normal_light));
                    textView.setText(abilityParamsBean.name);
                    paramsGroup.addView(textView);
                    String categoryType = abilityParamsBean.getCategoryType();
                    ITriggerAbilityView abilityView = getAbilityViewByCategoryType(context, categoryType);
                    // Category types without an editor still get the params group and label, but
                    // they contribute no condition when read.
                    if (abilityView != null) {
                        abilityView.setData(abilityParamsBean.identifier, abilityParamsBean.dataType, compareBean);
                        paramsGroup.addView((View) abilityView);
                    }
                }
            } else if (TextUtils.equals("trigger/thing/property", bean.uri)) {
                // When editing a property trigger, every other property ability is skipped before
                // its group is attached, so nothing is added to the layout for it.
                if (triggerBean != null && !TextUtils.equals(bean.identifier, triggerBean.propertyName)) {
                    continue;
                }
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(ContextCompat.getColor(context, R.color.text_normal_light));
                textView.setText(bean.name);
                group.addView(textView);
                String categoryType = bean.getCategoryType();
                ITriggerAbilityView abilityView = getAbilityViewByCategoryType(context, categoryType);
                if (abilityView != null) {
                    // Rebuilds a single CompareBean from the trigger's flat property fields, since
                    // property triggers store one comparison directly on TriggerBean instead of a
                    // compares list.
                    CompareBean compareBean = null;
                    if (triggerBean != null) {
                        compareBean = new CompareBean();
                        compareBean.propertyName = triggerBean.propertyName;
                        compareBean.compareType = triggerBean.compareType;
                        compareBean.compareValue = triggerBean.compareValue;
                    }
                    abilityView.setData(bean.identifier, bean.dataType, compareBean);
                    group.addView((View) abilityView);
                }
            } else if (TextUtils.equals("trigger/thing/userDefined", bean.uri)) {
                // Abilities without a params string are skipped entirely, since
                // TriggerUserDefinedView parses that string into its tags.
                if (bean.params == null) {
                    continue;
                }
                // The whole compares list goes to the view, which selects the first tag matching
                // all of them.
                List<CompareBean> compareBeans = null;
                if (triggerBean != null) {
                    compareBeans = triggerBean.getCompares();
                }
                TriggerAbilityParamsGroup paramsGroup = new TriggerAbilityParamsGroup(context);
                group.addView(paramsGroup);
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(ContextCompat.getColor(context, R.color.text_normal_light));
                textView.setText(bean.name);
                paramsGroup.addView(textView);
                TriggerUserDefinedView triggerUserDefinedView = new TriggerUserDefinedView(context);
                triggerUserDefinedView.setData(bean.identifier, bean.params, compareBeans);
                paramsGroup.addView(triggerUserDefinedView);
            }
            // Reached for every ability not skipped by continue. This includes abilities with an
            // unrecognised uri, which yield an empty group that the reader ignores.
            linearLayout.addView(group);
        }
    }

    /**
     * Only "enum" and "enumRange" have editors; any other value returns null, and a null
     * categoryType throws because switching on a null String throws.
     */
    private static ITriggerAbilityView getAbilityViewByCategoryType(Context context, String categoryType) {
        switch (categoryType) {
            case "enum":
                return new TriggerValueEnumView(context);
            case "enumRange":
                return new TriggerValueEnumRangeView(context);
            default:
                break;
        }
        return null;
    }

    /**
     * Returns one TriggerBean per row that produced at least one condition, in layout order, with
     * des holding human-readable text. Rows with nothing selected are dropped, so the list can be
     * empty.
     */
    public static List<TriggerBean> getTriggerDataFromLayout(LinearLayout linearLayout, Device device) {
        List<TriggerBean> triggerBeanList = new ArrayList<>();
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Assumes every direct child was added by fillLayoutWithTriggerAbilityData; any other
            // view type here throws ClassCastException.
            TriggerAbilityGroup itemLayout = (TriggerAbilityGroup) linearLayout.getChildAt(i);
            TriggerAbilityBean triggerAbilityBean = itemLayout.getData();
            StringBuilder des = new StringBuilder();
            // For event rows, each editor inside a params group adds its comparison and a
            // "name:description," piece. For example, parameters Mode and Fan whose editors
            // describe Auto and High give "Mode:Auto,Fan:High" once the trailing comma is cut.
            if (TextUtils.equals("trigger/thing/event", triggerAbilityBean.uri)) {
                List<CompareBean> compares = new ArrayList<>();
                int itemChildCount = itemLayout.getChildCount();
                for (int childIndex = 0; childIndex < itemChildCount; childIndex++) {
                    View view = itemLayout.getChildAt(childIndex);
                    if ((view instanceof TriggerAbilityParamsGroup)) {
                        TriggerAbilityParamsGroup paramsGroup = (TriggerAbilityParamsGroup) view;
                        int paramsChildCount = paramsGroup.getChildCount();
                        for (int j = 0; j < paramsChildCount; j++) {
                            View paramView = paramsGroup.getChildAt(j);
                            if (paramView instanceof ITriggerAbilityView) {
                                ITriggerAbilityView abilityView = (ITriggerAbilityView) paramView;
                                CompareBean bean = abilityView.getData();
                                if (bean != null) {
                                    compares.add(bean);
                                    // The label prefix is dropped when the parameter name is
                                    // empty, leaving only the editor's description.
                                    String name = paramsGroup.getData().name;
                                    if (!TextUtils.isEmpty(name)) {
                                        des.append(name);
                                        des.append(":");
                                    }
                                    des.append(abilityView.getDescription());
                                    des.append(",");
                                }
                            }
                        }
                    }
                }
                // 去掉最后一个分割符逗号
                if (des.length() > 0) {
                    des.setLength(des.length() - 1);
                }
                // An event ability with no chosen value produces no trigger rather than an empty
                // one.
                if (compares.size() > 0) {
                    TriggerBean triggerBean = new TriggerBean();
                    triggerBean.uri = triggerAbilityBean.uri;
                    triggerBean.identifier = triggerAbilityBean.identifier;
                    triggerBean.thingId = device.deviceId;
                    triggerBean.compares = compares;
                    triggerBean.des = des.toString();
                    triggerBeanList.add(triggerBean);
                }
            } else if (TextUtils.equals("trigger/thing/property", triggerAbilityBean.uri)) {
                List<CompareBean> compares = new ArrayList<>();
                int itemChildCount = itemLayout.getChildCount();
                for (int childIndex = 0; childIndex < itemChildCount; childIndex++) {
                    View view = itemLayout.getChildAt(childIndex);
                    if (view instanceof ITriggerAbilityView) {
                        ITriggerAbilityView abilityView = (ITriggerAbilityView) view;
                        CompareBean bean = abilityView.getData();
                        if (bean != null) {
                            compares.add(bean);
                            // Equality is implied, so "==" shows only the value. Other operators
                            // prefix the ability name and a wording from generateCompareText, e.g.
                            // name 温度 with ">" and description "30" give "温度大于30".
                            if (!TextUtils.equals("==", bean.compareType)) {
                                des.append(triggerAbilityBean.name).append(generateCompareText(bean.compareType));
                            }
                            des.append(abilityView.getDescription());
                            des.append(",");
                        }
                    }
                }
                if (des.length() > 0) {
                    des.setLength(des.length() - 1);
                }
                if (compares.size() > 0) {
                    // Only the first comparison is stored, flattened into propertyName,
                    // compareType and compareValue, while des still joins text from every editor
                    // in the row.
                    CompareBean bean = compares.get(0);
                    TriggerBean triggerBean = new TriggerBean();
                    triggerBean.uri = triggerAbilityBean.uri;
                    triggerBean.identifier = triggerAbilityBean.identifier;
                    triggerBean.thingId = device.deviceId;
                    triggerBean.propertyName = bean.propertyName;
                    triggerBean.compareType = bean.compareType;
                    triggerBean.compareValue = bean.compareValue;
                    triggerBean.des = des.toString();
                    triggerBeanList.add(triggerBean);
                }


            } else if (TextUtils.equals("trigger/thing/userDefined", triggerAbilityBean.uri)) {
                List<CompareBean> compares = new ArrayList<>();
                int itemChildCount = itemLayout.getChildCount();
                for (int childIndex = 0; childIndex < itemChildCount; childIndex++) {
                    View view = itemLayout.getChildAt(childIndex);
                    if (view instanceof TriggerAbilityParamsGroup) {
                        TriggerAbilityParamsGroup paramsGroup = (TriggerAbilityParamsGroup) view;
                        int paramsChildCount = paramsGroup.getChildCount();
                        for (int j = 0; j < paramsChildCount; j++) {
                            View paramView = paramsGroup.getChildAt(j);
                            if (paramView instanceof TriggerUserDefinedView) {
                                TriggerUserDefinedView userDefinedView = (TriggerUserDefinedView) paramView;
                                List<CompareBean> beans = userDefinedView.getData();
                                if (beans != null) {
                                    compares.addAll(beans);
                                    des.append(userDefinedView.getDescription());
                                    des.append(",");
                                }
                            }
                        }
                    }
                }
                if (des.length() > 0) {
                    des.setLength(des.length() - 1);
                }
                if (compares.size() > 0) {
                    TriggerBean triggerBean = new TriggerBean();
                    // Saved under the event uri with a compares list, not under the user-defined
                    // uri it was read from.
                    triggerBean.uri = "trigger/thing/event";
                    triggerBean.identifier = triggerAbilityBean.identifier;
                    triggerBean.thingId = device.deviceId;
                    triggerBean.compares = compares;
                    triggerBean.des = des.toString();
                    triggerBeanList.add(triggerBean);
                }
            }
        }
        return triggerBeanList;
    }

    /**
     * Maps operator symbols to the Chinese wording used in property descriptions. Null, "==" and
     * unknown operators give an empty string, so no wording is added for them.
     */
    private static String generateCompareText(String compareType) {
        if (compareType == null) {
            return "";
        }
        switch (compareType) {
            case ">":
                return "大于";
            case ">=":
                return "大于等于";
            case "<":
                return "小于";
            case "<=":
                return "小于等于";
            case "!=":
                return "不等于";
            default:
                return "";
        }
    }
}

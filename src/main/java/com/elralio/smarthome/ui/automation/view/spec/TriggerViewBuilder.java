/*
 * Builds and reads back the editing views for a device's automation triggers. populate adds one
 * TriggerAbilityView per ability to a layout, nests labels, value views and tag views according to
 * the ability's uri, and restores values from an existing TriggerBean. collectTriggers later walks
 * that same view tree and turns what the user set into TriggerBeans. The two methods share no
 * state; the hierarchy built by populate is what collectTriggers relies on, so a layout change in
 * one must be mirrored in the other.
 */
package com.elralio.smarthome.ui.automation.view.spec;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.support.api.bean.automation.CompareBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityListBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerAbilityParamsBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.device.Device;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class TriggerViewBuilder {

    /**
     * bean is null for a new trigger; when given, it supplies the values to preselect. Abilities
     * are added in list order.
     */
    public static void populate(LinearLayout layout, TriggerAbilityListBean abilities, TriggerBean bean) {
        Context context = layout.getContext();
        for (TriggerAbilityBean ability : abilities.getAbilities()) {
            TriggerAbilityView abilityView = new TriggerAbilityView(context);
            abilityView.setData(ability);
            // Event abilities get one TriggerParamView per parameter, holding a name label and,
            // for enum or enumRange parameters, a value view.
            if (TextUtils.equals("trigger/thing/event", ability.uri)) {
                for (TriggerAbilityParamsBean params : ability.getParams()) {
                    CompareBean compare = null;
                    if (bean != null) {
                        // 找到对应的值
                        for (CompareBean tmp : bean.getCompares()) {
                            if (TextUtils.equals(params.identifier, tmp.propertyName)) {
                                compare = tmp;
                                break;
                            }
                        }
                    }

                    // The parameter bean is kept on the view so collectTriggers can read its name
                    // into the description.
                    TriggerParamView paramView = new TriggerParamView(context);
                    paramView.setData(params);
                    abilityView.addView(paramView);

                    // name
                    TextView paramName = new TextView(context);
                    paramName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    paramName.setTextColor(ContextCompat.getColor(context, R.color.text_normal_light));
                    paramName.setText(params.name);
                    paramView.addView(paramName);

                    // 算子View，如果有的话
                    CompareValueView compareValue = createValueView(context, params.getCategoryType());
                    // The value view must be both a View and a CompareValueView, because it is
                    // added to the layout through a cast.
                    if (compareValue != null) {
                        compareValue.bindValue(params.identifier, params.dataType, compare);
                        paramView.addView((View) compareValue);
                    }
                }
            } else if (TextUtils.equals("trigger/thing/property", ability.uri)) {
                // property仅绑定指定的property
                if (bean != null && !TextUtils.equals(ability.identifier, bean.propertyName)) {
                    // When editing, every property ability other than the trigger's own is skipped
                    // entirely, including the addView at the end, so only that one ability
                    // appears.
                    continue;
                }

                // name
                TextView paramName = new TextView(context);
                paramName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                paramName.setTextColor(ContextCompat.getColor(context, R.color.text_normal_light));
                paramName.setText(ability.name);
                abilityView.addView(paramName);

                // 算子View，如果有的话
                CompareValueView compareValue = createValueView(context, ability.getCategoryType());
                if (compareValue != null) {
                    // The trigger stores a single comparison in flat fields, so it is copied into
                    // a CompareBean that bindValue can take.
                    CompareBean compare = null;
                    if (bean != null) {
                        compare = new CompareBean();
                        compare.propertyName = bean.propertyName;
                        compare.compareType = bean.compareType;
                        compare.compareValue = bean.compareValue;
                    }
                    compareValue.bindValue(ability.identifier, ability.dataType, compare);
                    abilityView.addView((View) compareValue);
                }
            } else if (TextUtils.equals("trigger/thing/userDefined", ability.uri)) {
                // 直接绑定到tagview
                if (ability.params == null) {
                    // User-defined abilities without params are skipped and never added to the
                    // layout.
                    continue;
                }
                // All stored comparisons are passed, since one option can set several properties
                // at once.
                List<CompareBean> compares = null;
                if (bean != null) {
                    compares = bean.getCompares();
                }
                // No bean is set on this container; collectTriggers reads only its EnumTagView
                // child here.
                TriggerParamView paramView = new TriggerParamView(context);
                abilityView.addView(paramView);

                // name
                TextView paramName = new TextView(context);
                paramName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                paramName.setTextColor(ContextCompat.getColor(context, R.color.text_normal_light));
                paramName.setText(ability.name);
                paramView.addView(paramName);
                // 选项View
                EnumTagView userDefined = new EnumTagView(context);
                userDefined.bind(ability.identifier, ability.params, compares);
                paramView.addView(userDefined);

            }
            // Reached only for abilities that no continue above has skipped.
            layout.addView(abilityView);
        }
    }

    /**
     * showType selects the value editor: enum and enumRange each have one, and any other type gets
     * none, so that parameter shows only its name. showType must be non-null, since a switch on a
     * null String throws NullPointerException.
     */
    private static CompareValueView createValueView(Context context, String showType) {
        switch (showType) {
            case "enum":
                return new SpecFlowLayout(context);
            case "enumRange":
                return new EnumRangeView(context);
            default:
                return null;
        }
    }

    /**
     * Gives the Chinese wording for an operator in trigger descriptions. ==, unknown and null
     * operators give an empty string, so an equality description shows the value alone.
     */
    private static String operatorLabel(String operator) {
        if (operator != null) {
            switch (operator) {
                case "<":
                    return "小于";
                case ">":
                    return "大于";
                case "<=":
                    return "小于等于";
                case ">=":
                    return "大于等于";
                case "!=":
                    return "不等于";
            }
        }

        return "";
    }

    /**
     * Every child of layout is cast to TriggerAbilityView, so layout must hold only views added by
     * populate. Abilities where the user set nothing produce no trigger, and device is read only
     * when a trigger is produced.
     */
    public static List<TriggerBean> collectTriggers(LinearLayout layout, Device device) {
        List<TriggerBean> triggers = new ArrayList<>();

        int count = layout.getChildCount();
        for (int ix = 0; ix < count; ++ix) {
            TriggerAbilityView parent = (TriggerAbilityView) layout.getChildAt(ix);
            TriggerAbilityBean parentBean = parent.getData();

            StringBuilder sb = new StringBuilder();
            if (TextUtils.equals("trigger/thing/event", parentBean.uri)) {
                List<CompareBean> compares = new ArrayList<>();

                int childCount = parent.getChildCount();
                for (int iy = 0; iy < childCount; ++iy) {
                    View view = parent.getChildAt(iy);
                    // Walks each parameter container and keeps only value views that return a
                    // comparison, each adding "name:description" to the text. For example,
                    // parameters A and B with descriptions x and y give "A:x,B:y".
                    if (view instanceof TriggerParamView) {
                        TriggerParamView paramView = (TriggerParamView) view;
                        int paramChildCount = paramView.getChildCount();
                        for (int iz = 0; iz < paramChildCount; ++iz) {
                            View compareView = paramView.getChildAt(iz);
                            if (compareView instanceof CompareValueView) {
                                CompareValueView valueView = (CompareValueView) compareView;
                                CompareBean bean = valueView.getData();
                                if (bean == null) {
                                    continue;
                                }
                                compares.add(bean);

                                String name = paramView.getData().name;
                                if (!TextUtils.isEmpty(name)) {
                                    sb.append(name).append(":");
                                }
                                sb.append(valueView.getDescription());
                                sb.append(",");
                            }
                        }
                    }
                }
                // Drops the trailing comma left by the last entry.
                if (sb.length() > 0) {
                    sb.setLength(sb.length() - 1);
                }

                if (compares.size() > 0) {
                    TriggerBean bean = new TriggerBean();
                    bean.uri = parentBean.uri;
                    bean.identifier = parentBean.identifier;
                    bean.thingId = device.deviceId;
                    bean.compares = compares;
                    bean.des = sb.toString();
                    triggers.add(bean);
                }
            } else if (TextUtils.equals("trigger/thing/property", parentBean.uri)) {
                List<CompareBean> compares = new ArrayList<>();
                int childCount = parent.getChildCount();
                for (int iy = 0; iy < childCount; ++iy) {
                    View view = parent.getChildAt(iy);
                    // Property abilities hold the value view directly under the ability view, not
                    // inside a TriggerParamView as events do.
                    if (view instanceof CompareValueView) {
                        CompareValueView valueView = (CompareValueView) view;
                        CompareBean bean = valueView.getData();
                        if (bean == null) {
                            continue;
                        }

                        compares.add(bean);
                        // 处理一下文本
                        if (!TextUtils.equals("==", bean.compareType)) {
                            // For operators other than ==, the text reads property name, operator
                            // wording, then value: name T, ">" and description "25" give "T大于25".
                            // An == comparison adds only the description.
                            sb.append(parentBean.name).append(operatorLabel(bean.compareType));
                        }
                        sb.append(valueView.getDescription());
                        sb.append(",");
                    }
                }
                if (sb.length() > 0) {
                    sb.setLength(sb.length() - 1);
                }

                if (compares.size() > 0) {
                    // populate adds at most one value view per property ability, so the first
                    // comparison is the whole result. It is flattened into the trigger's own
                    // fields rather than a compares list.
                    CompareBean first = compares.get(0);
                    TriggerBean bean = new TriggerBean();
                    bean.uri = parentBean.uri;
                    bean.identifier = parentBean.identifier;
                    bean.thingId = device.deviceId;
                    bean.propertyName = first.propertyName;
                    bean.compareType = first.compareType;
                    bean.compareValue = first.compareValue;
                    bean.des = sb.toString();
                    triggers.add(bean);
                }
            } else if (TextUtils.equals("trigger/thing/userDefined", parentBean.uri)) {
                List<CompareBean> compares = new ArrayList<>();

                int childCount = parent.getChildCount();
                for (int iy = 0; iy < childCount; ++iy) {
                    View view = parent.getChildAt(iy);
                    if (view instanceof TriggerParamView) {
                        TriggerParamView paramView = (TriggerParamView) view;
                        int paramChildCount = paramView.getChildCount();
                        for (int iz = 0; iz < paramChildCount; ++iz) {
                            View compareView = paramView.getChildAt(iz);
                            // User-defined options come from the EnumTagView, which can yield
                            // several == comparisons for one option.
                            if (compareView instanceof EnumTagView) {
                                EnumTagView valueView = (EnumTagView) compareView;
                                List<CompareBean> beans = valueView.getData();
                                if (beans != null) {
                                    compares.addAll(beans);
                                    sb.append(valueView.getDescription());
                                    sb.append(",");
                                }
                            }
                        }
                    }
                }
                if (sb.length() > 0) {
                    sb.setLength(sb.length() - 1);
                }

                if (compares.size() > 0) {
                    TriggerBean bean = new TriggerBean();
                    // User-defined selections are emitted as event triggers under the ability's
                    // identifier, with all of the option's comparisons in compares.
                    bean.uri = "trigger/thing/event";
                    bean.identifier = parentBean.identifier;
                    bean.thingId = device.deviceId;
                    bean.compares = compares;
                    bean.des = sb.toString();
                    triggers.add(bean);
                }
            }
        }

        return triggers;
    }
}

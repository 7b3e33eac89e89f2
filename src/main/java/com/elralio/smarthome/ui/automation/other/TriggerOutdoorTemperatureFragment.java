/*
 * Edits an outdoor-temperature weather trigger with the same flow as the humidity editor. initView
 * builds a range view and a city picker, and initData preloads them from the bean given to
 * setTriggerBean. OK turns the picks into a TriggerBean with uri trigger/weather and reports it as
 * an edit or an add. setTriggerBean has to come before initData, or the views start empty.
 */
package com.elralio.smarthome.ui.automation.other;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.automation.CompareBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.view.CityPickerView;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.automation.view.trigger.TriggerValueEnumRangeView;

public class TriggerOutdoorTemperatureFragment extends AbstractTriggerOtherFragment {

    private static final String name = "室外温度";
    private static final String identifier = "Temperature";
    /**
     * Range spec for the range view: -50 to 50 in steps of 1, unit ℃, offering gte and lt choices.
     */
    private static final String dataType = "{\"specs\":{\"min\":-50,\"max\":50,\"step\":1,\"unit\":\"℃\",\"enum\":{\"gte\":\"高于指定温度\",\"lt\":\"低于指定温度\"}}}";

    private TitleView titleView;

    private LinearLayout layout_trigger_content;

    private TriggerValueEnumRangeView enumRangeView;
    private CityPickerView cityPickerView;

    private TriggerBean triggerBean;
    /**
     * True only after setTriggerBean received a non-null bean; it decides which listener callback
     * OK uses.
     */
    private boolean isEditMode = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trigger_other_task;
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.title(name)
                .enableBack(this)
                .right(getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CompareBean compareBean = enumRangeView.getData();
                                // When the range view returns null, no bean is built or reported,
                                // yet popFragment still closes the screen.
                                if (compareBean != null) {
                                    // Trigger edit completed, return TriggerBean.
                                    if (triggerBean == null) {
                                        triggerBean = new TriggerBean();
                                    }
                                    triggerBean.uri = "trigger/weather";
                                    triggerBean.identifier = identifier;
                                    triggerBean.propertyName = compareBean.propertyName;
                                    triggerBean.compareType = compareBean.compareType;
                                    triggerBean.compareValue = compareBean.compareValue;
                                    Object[] cityInfo = cityPickerView.getSelectedCity();
                                    // The city code is element 0 of the picker's array, turned to
                                    // text with String.valueOf.
                                    triggerBean.cityCode = String.valueOf(cityInfo[0]);
                                    // For example, city text from element 1, then 室外温度, then 小于
                                    // for "<", then whatever the range view describes.
                                    triggerBean.des = cityInfo[1] + name + generateCompareText(compareBean.compareType) + enumRangeView.getDescription();

                                    if (listener != null) {
                                        if (isEditMode) {
                                            listener.onTriggerEdit(triggerBean);
                                        } else {
                                            listener.onTriggerAdd(triggerBean);
                                        }
                                    }
                                }

                                popFragment();
                            }
                        });

        layout_trigger_content = (LinearLayout) rootView.findViewById(R.id.layout_trigger_content);

        // initData and the OK handler both use these views, so they would hit null if initView had
        // not run first.
        enumRangeView = new TriggerValueEnumRangeView(fragmentManager);
        layout_trigger_content.addView(enumRangeView);

        // Init city picker
        cityPickerView = new CityPickerView(fragmentManager);
        layout_trigger_content.addView(cityPickerView);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle bundle) {
        CompareBean compareBean = null;
        // The -1 default is kept when no trigger is being edited, when cityCode is null, or when
        // parsing fails and the exception is only printed.
        int cityCode = -1;
        if (triggerBean != null) {
            compareBean = new CompareBean();
            compareBean.propertyName = triggerBean.propertyName;
            compareBean.compareType = triggerBean.compareType;
            compareBean.compareValue = triggerBean.compareValue;
            if (triggerBean.cityCode != null) {
                try {
                    cityCode = Integer.parseInt(triggerBean.cityCode);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // The static identifier and dataType are always used, together with the copied comparison
        // or null for a new trigger.
        enumRangeView.setData(identifier, dataType, compareBean);
        cityPickerView.setSelectedCity(cityCode);
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * 设置TriggerBean来编辑一个已经存在的Trigger。
     */
    @Override
    public void setTriggerBean(TriggerBean triggerBean) {
        this.triggerBean = triggerBean;
        // A null argument clears edit mode, so OK later creates a new bean and calls onTriggerAdd.
        this.isEditMode = (triggerBean != null);
    }


    /**
     * Only ">", "<", ">=", "<=" and "!=" produce words, e.g. "!=" gives 不等于; any other value, or
     * null, yields the empty string.
     */
    private static String generateCompareText(String compareType) {
        String compareText = "";
        if (compareType != null) {
            switch (compareType) {
                case ">":
                    compareText = "大于";
                    break;
                case "<":
                    compareText = "小于";
                    break;
                case ">=":
                    compareText = "大于等于";
                    break;
                case "<=":
                    compareText = "小于等于";
                    break;
                case "!=":
                    compareText = "不等于";
                    break;
            }
        }
        return compareText;
    }

}

/*
 * Lets the user set an outdoor temperature condition and a city for a weather trigger. initView
 * builds the title bar and adds a condition view and a city picker. initData then loads them from
 * any trigger given to setTrigger. Confirm copies the chosen comparison and city into that trigger
 * object, or a new one, tells the listener whether it was updated or created, and closes the
 * fragment.
 */
package com.elralio.smarthome.automation.trigger.weather;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elralio.smarthome.support.api.bean.automation.CompareBean;
import com.elralio.smarthome.support.api.bean.automation.TriggerBean;
import com.elralio.smarthome.support.view.CitySelectView;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.automation.view.spec.EnumRangeView;
import com.xinqihome.smarthome.R;

public class TemperatureTriggerFragment extends BaseTriggerFragment {
    private TitleView titleView;
    private LinearLayout contentLayout;
    private EnumRangeView conditionView;
    private CitySelectView citySelectView;


    private TriggerBean trigger;
    /**
     * True only when setTrigger received a non-null trigger; it decides which listener callback
     * confirm uses.
     */
    private boolean editing = false;

    @Override
    public void setTrigger(TriggerBean trigger) {
        this.trigger = trigger;
        editing = (trigger != null);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trigger_other_task;
    }

    /**
     * Relies on initView having created conditionView and citySelectView. Without a trigger, the
     * condition view gets null and the city is -1.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        CompareBean compareBean = null;
        int city = -1;
        if (trigger != null) {
            compareBean = new CompareBean();
            compareBean.propertyName = trigger.propertyName;
            compareBean.compareType = trigger.compareType;
            compareBean.compareValue = trigger.compareValue;
            if (trigger.cityCode != null) {
                try {
                    // A code that is not an integer, such as "x1", is logged and leaves city at
                    // -1.
                    city = Integer.parseInt(trigger.cityCode);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Temperature runs from -50 to 50 in steps of 1, in degrees Celsius, with two comparison
        // choices keyed gte and lt.
        String specs = "{\"specs\":{\"min\":-50,\"max\":50,\"step\":1,\"unit\":\"℃\",\"enum\":{\"gte\":\"高于指定温度\",\"lt\":\"低于指定温度\"}}}";
        conditionView.bindValue("Temperature", specs, compareBean);
        citySelectView.setSelectedCity(city);

    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.setTitle("室外温度").enableBack(this).setRightButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompareBean data = conditionView.getData();
                // When the condition view yields no data, nothing is written or reported, but the
                // fragment is still popped below.
                if (data != null) {
                    if (trigger == null) {
                        trigger = new TriggerBean();
                    }
                    // In edit mode these writes go straight into the object the caller passed to
                    // setTrigger.
                    trigger.uri = "trigger/weather";
                    trigger.identifier = "Temperature";
                    trigger.propertyName = data.propertyName;
                    trigger.compareType = data.compareType;
                    trigger.compareValue = data.compareValue;
                    // Index 0 is stored as the city code through String.valueOf; index 1 starts
                    // the description.
                    Object[] city = citySelectView.getSelectedCity();
                    trigger.cityCode = String.valueOf(city[0]);
                    // Builds the description from the city name, the title text, the operator
                    // label and the condition view's description.
                    trigger.des = city[1] + "室外温度" + compareTypeLabel(data.compareType) + conditionView.getDescription();
                    if (listener != null) {
                        if (editing) {
                            listener.onTriggerUpdated(trigger);
                        } else {
                            listener.onTriggerCreated(trigger);
                        }
                    }
                }
                popFragment();
            }
        });
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_trigger_content);

        conditionView = new EnumRangeView(fragmentManager);
        contentLayout.addView(conditionView);

        citySelectView = new CitySelectView(fragmentManager);
        contentLayout.addView(citySelectView);
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * Only <, <=, >=, > and != get a label; null and every other value, such as gte or lt, return
     * an empty string.
     */
    private static String compareTypeLabel(String type) {
        if (type == null) return "";
        switch (type) {
            case "<":
                return "小于";
            case "<=":
                return "小于等于";
            case ">=":
                return "大于等于";
            case ">":
                return "大于";
            case "!=":
                return "不等于";
        }
        return "";
    }
}

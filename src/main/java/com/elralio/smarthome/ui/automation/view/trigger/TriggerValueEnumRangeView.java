/*
 * Lets the user pick a comparison from a single-choice tag row and a numeric threshold on a seek
 * bar, and turns both into a CompareBean for a trigger. setData reads min, max, step and unit from
 * the "specs" object of the specs JSON, plus an "enum" map of compare keys to labels. It scales
 * the range into integer seek bar steps and restores an earlier choice from the given bean. The
 * seek bar listener keeps mValue and the value label in step with the slider, and getData and
 * getDescription read mValue and the tag selection. setData must run before either getter, because
 * it builds the tag adapter and the scale.
 */
package com.elralio.smarthome.ui.automation.view.trigger;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.automation.CompareBean;
import com.elralio.smarthome.util.DensityUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TriggerValueEnumRangeView extends FrameLayout implements ITriggerAbilityView {
    /**
     * Base padding in pixels for each tag; tags get three times this on the left and right.
     */
    private int textPadding;

    private TagFlowLayout layout_tag_flow;

    private TextView tv_min, tv_max;
    private TextView tv_value;
    private AppCompatSeekBar seekBar;

    private Float mValue; // seekBar的值
    private float max, min, step; // 最大值，最小值，步长
    private float ratio = 1; // 真实值到seekBar的Max之间的比例
    private int v_max, v_min; // seekBar的Max和Min
    private int digits = 0; // 真实值小数位数
    private String unit = "";

    private String identifier;
    /**
     * Enum entries in JSON key order; positions reported by the flow layout index into this list.
     */
    private ArrayList<EnumValueBean> dataList = new ArrayList<>();

    public TriggerValueEnumRangeView(Context context) {
        super(context);
        init(context);
    }

    public TriggerValueEnumRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TriggerValueEnumRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_trigger_value_enum_range, this, true);
        layout_tag_flow = findViewById(R.id.layout_tag_flow);
        tv_min = findViewById(R.id.tv_min);
        tv_max = findViewById(R.id.tv_max);
        tv_value = findViewById(R.id.tv_value);
        seekBar = findViewById(R.id.seekBar);

        // Only one compare type can be chosen, so the loops in getData and getDescription see at
        // most one position.
        layout_tag_flow.setMaxSelectCount(1);
        int padding = DensityUtil.dp2px(context, 8);
        this.setPadding(0, padding, 0, padding);
        textPadding = DensityUtil.dp2px(context, 6);
    }

    @Override
    public CompareBean getData() {
        // 校验选项是否选中
        Set<Integer> selectedList = layout_tag_flow.getSelectedList();
        // Returns null until a tag is chosen and a value exists. mValue is set only from restored
        // data or by moving the slider, because the listener is attached after the initial
        // setProgress calls.
        if(selectedList.size() == 0 || mValue == null){
            return null;
        }

        CompareBean compareBean = new CompareBean();
        for(int position : selectedList){
            EnumValueBean bean = dataList.get(position);
            compareBean.propertyName = identifier;
            // The enum key is passed through the translator to get the stored compare type;
            // setData uses translateOperator on the stored type to find the key again when
            // restoring.
            compareBean.compareType = TriggerCompareTypeTranslator.translateString(bean.key);
            compareBean.compareValue = String.valueOf(mValue);
        }
        return compareBean;
    }

    @Override
    public void setData(String identifier, String specs, CompareBean data) {
        this.identifier = identifier;
        // The specs string must be JSON holding a "specs" object; if that object is missing, step,
        // unit, min and max keep their earlier values.
        JSONObject specsJson = JSON.parseObject(specs).getJSONObject("specs");
        if(null != specsJson){
            step = specsJson.getFloat("step");
            unit = specsJson.getString("unit");
            min = specsJson.getFloat("min");
            max = specsJson.getFloat("max");
        }
        // A zero step leaves ratio and digits as they were, 1 and 0 on first use. Any fractional
        // step switches labels to full float text, e.g. step 0.5 gives ratio 2 and digits 1.
        if(step != 0){
            ratio = 1 / step;
            digits = step == (int)step ? 0 : 1;
        }

        // Example: min 16, max 30 and step 0.5 give v_min 32 and v_max 60, so the seek bar runs
        // from 0 to 28. The casts truncate, so bounds that are not multiples of step round toward
        // zero.
        v_min = (int)(min * ratio);
        v_max = (int)(max * ratio);

        if(digits == 0){
            tv_min.setText(String.valueOf((int)min));
            tv_max.setText(String.valueOf((int)max));
        } else {
            tv_min.setText(String.valueOf(min));
            tv_max.setText(String.valueOf(max));
        }

        seekBar.setMax(v_max - v_min);
        // Reset before the listener is attached, so this does not change mValue.
        seekBar.setProgress(0);

        if(null != data && data.compareValue != null){
            try{
                mValue = Float.parseFloat(data.compareValue);
                if(digits == 0){
                    tv_value.setText(String.format(Locale.getDefault(), "%d%s", mValue.intValue(), unit));
                } else {
                    tv_value.setText(String.format(Locale.getDefault(), "%s%s", String.valueOf(mValue), unit));
                }
                // Reverses the listener's mapping: 18.5 with ratio 2 and v_min 32 gives 37 - 32 =
                // progress 5.
                int progress = (int)((mValue * ratio) - v_min);
                seekBar.setProgress(progress);
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 5 with v_min 32 and ratio 2 gives (5 + 32) / 2 = 18.5.
                mValue = (progress+v_min)/ratio;
                if(digits == 0){
                    // With integral steps the value is truncated to an int before the unit is
                    // appended.
                    tv_value.setText(String.format(Locale.getDefault(), "%d%s", mValue.intValue(), unit));
                } else {
                    tv_value.setText(String.format(Locale.getDefault(), "%s%s", String.valueOf(mValue), unit));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });


        // 设置enum描述
        dataList.clear();
        if(specsJson != null){
            // Maps compare-type keys to the labels shown on the tags.
            JSONObject object = specsJson.getJSONObject("enum");
            for(String key : object.keySet()){
                EnumValueBean bean = new EnumValueBean();
                bean.key = key;
                bean.value = object.getString(key);
                dataList.add(bean);
            }
        }

        TagAdapter<EnumValueBean> adapter = new TagAdapter<EnumValueBean>(dataList){
            @Override
            public View getView(FlowLayout parent, int position, EnumValueBean bean) {
                TextView textView = new TextView(parent.getContext());
                textView.setPadding(textPadding*3, textPadding, textPadding*3, textPadding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_normal));
                textView.setText(bean.value);
                return textView;
            }

            @Override
            public void onSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
                ((TextView)view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
            }

            @Override
            public void unSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                ((TextView)view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_normal));
            }
        };
        layout_tag_flow.setAdapter(adapter);

        if(data != null){
            Set<Integer> selectedSet = new HashSet<>();
            for(int i=0; i<dataList.size(); i++){
                // Preselects the tag whose key matches the stored compare type translated back to
                // a key; with no match nothing is preselected.
                if(TextUtils.equals(TriggerCompareTypeTranslator.translateOperator(data.compareType), dataList.get(i).key)){
                    selectedSet.add(i);
                    break;
                }
            }
            adapter.setSelectedList(selectedSet);
        }
    }

    @Override
    public String getDescription() {
        Set<Integer> selectedList = layout_tag_flow.getSelectedList();
        StringBuilder builder = new StringBuilder();
        // Each selected tag adds the current value with its unit, not the tag's label. Entries are
        // comma-joined and the trailing comma is cut.
        for(int position : selectedList){
            EnumValueBean bean = dataList.get(position);
            String result;
            if(digits == 0){
               result = String.format(Locale.getDefault(), "%d%s", mValue.intValue(), unit);
            } else {
               result = String.format(Locale.getDefault(), "%s%s", String.valueOf(mValue), unit);
            }
            builder.append(result);
            builder.append(",");
        }
        if(builder.length() > 0){
            builder.setLength(builder.length()-1);
        }
        return builder.toString();
    }

    class EnumValueBean {
        public String key;
        public String value;
    }
}

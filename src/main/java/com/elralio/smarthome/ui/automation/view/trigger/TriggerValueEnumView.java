/*
 * Shows the entries of an enum property as single-choice tags and turns the chosen entry into an
 * equality CompareBean. setData fills dataList from the "specs" object of the specs JSON, where
 * each key is an enum value and each string is its label. It installs an adapter that swaps hollow
 * and solid backgrounds on selection, and reselects the stored value if a bean is given. getData
 * and getDescription read the flow layout's selection back through dataList, so setData must run
 * first.
 */
package com.elralio.smarthome.ui.automation.view.trigger;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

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
import java.util.Set;

public class TriggerValueEnumView extends TagFlowLayout implements ITriggerAbilityView {
    /**
     * Base padding in pixels for each tag; tags get three times this on the left and right.
     */
    private int textPadding;
    private String identifier;

    private ArrayList<EnumValueBean> dataList = new ArrayList<>();

    public TriggerValueEnumView(Context context) {
        super(context);
        init(context);
    }

    public TriggerValueEnumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TriggerValueEnumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // At most one choice, so the loops in getData and getDescription handle at most one
        // position.
        this.setMaxSelectCount(1);
        int padding = DensityUtil.dp2px(context, 8);
        this.setPadding(0, padding, 0, padding);
        textPadding = DensityUtil.dp2px(context, 6);
    }

    @Override
    public CompareBean getData() {
        // 校验选项是否选中
        Set<Integer> selectedList = getSelectedList();
        // No selection yields null.
        if(selectedList.size() == 0){
            return null;
        }

        CompareBean compareBean = new CompareBean();
        for(int position : selectedList){
            EnumValueBean bean = dataList.get(position);
            compareBean.propertyName = identifier;
            // Enum triggers always compare for equality, storing the raw key rather than the
            // label.
            compareBean.compareType = "==";
            compareBean.compareValue = bean.key;
        }
        return compareBean;
    }

    @Override
    public void setData(String identifier, String specs, CompareBean data) {
        this.identifier = identifier;
        // 设置enum描述
        dataList.clear();
        // Unlike the range view, the entries sit directly under "specs", and key order decides tag
        // order.
        JSONObject specsJson = JSON.parseObject(specs).getJSONObject("specs");
        if(specsJson != null){
            for(String key : specsJson.keySet()){
                EnumValueBean bean = new EnumValueBean();
                bean.key = key;
                bean.value = specsJson.getString(key);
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
        setAdapter(adapter);

        if(data != null){
            Set<Integer> selectedSet = new HashSet<>();
            for(int i=0; i<dataList.size(); i++){
                // Matches the stored value against keys; if none matches, the set stays empty and
                // nothing is preselected.
                if(TextUtils.equals(data.compareValue, dataList.get(i).key)){
                    selectedSet.add(i);
                    break;
                }
            }
            adapter.setSelectedList(selectedSet);
        }
    }

    @Override
    public String getDescription() {
        Set<Integer> selectedList = getSelectedList();
        StringBuilder builder = new StringBuilder();
        for(int position : selectedList){
            EnumValueBean bean = dataList.get(position);
            // Uses the label, not the key. Entries are comma-joined and the last comma is removed,
            // so an empty selection yields an empty string.
            builder.append(bean.value);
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

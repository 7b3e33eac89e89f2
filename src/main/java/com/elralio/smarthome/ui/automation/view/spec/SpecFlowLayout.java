/*
 * Lets the user pick one option from a set of labelled specs to build an equals comparison for an
 * automation condition. bindValue parses the extra-info JSON into SpecItem entries and installs a
 * TagAdapter that draws each entry as a bordered text chip. It then preselects the entry that
 * matches any saved comparison. getData and getDescription read the layout's selected positions
 * back against the same items list, so they only give meaningful results after bindValue has
 * filled it.
 */
package com.elralio.smarthome.ui.automation.view.spec;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.support.api.bean.automation.CompareBean;
import com.xinqihome.smarthome.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

public class SpecFlowLayout extends TagFlowLayout implements CompareValueView {

    /**
     * Kept parallel to the adapter's positions, because selected indexes from the layout are
     * looked up here; it is refilled each time a new adapter is built.
     */
    private ArrayList<SpecItem> items = new ArrayList<>();
    private String propertyName;
    private int padding;

    public SpecFlowLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Single choice, because a comparison holds exactly one value; getData relies on at most
        // one position being selected.
        setMaxSelectCount(1);

        int paddingV = DensityUtil.dpToPx(context, 8.0f);
        setPadding(0, paddingV, 0, paddingV);
        // Base chip padding. getView uses it as 6dp vertically and three times that, 18dp,
        // horizontally.
        this.padding = DensityUtil.dpToPx(context, 6.0f);
    }

    @Override
    public void bindValue(String pPropertyName, String pExtraInfo, CompareBean pCompareData) {
        propertyName = pPropertyName;
        items.clear();
        // Expects an object with a "specs" child whose keys are the stored values and whose string
        // values are the shown labels. For example, {"specs":{"1":"Low","2":"High"}} gives chips
        // Low and High with keys "1" and "2". Without a "specs" child the list stays empty.
        JSONObject extraAction = JSON.parseObject(pExtraInfo);
        JSONObject specs = extraAction.getJSONObject("specs");
        if (specs != null) {
            for (String key : specs.keySet()) {
                SpecItem specItem = new SpecItem();
                specItem.key = key;
                specItem.label = specs.getString(key);
                items.add(specItem);
            }
        }
        TagAdapter<SpecItem> adapter = new TagAdapter<SpecItem>(items) {

            @Override
            public View getView(FlowLayout parent, int position, SpecItem item) {
                TextView textView = new TextView(parent.getContext());
                textView.setPadding(3 * padding, padding, 3 * padding, padding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_normal));
                textView.setText(item.label);
                return textView;
            }

            @Override
            public void onSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
                ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
            }

            @Override
            public void unSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_normal));
            }
        };
        setAdapter(adapter);

        // Only the first item whose key equals the saved compareValue is selected. If none
        // matches, the set stays empty and no chip is highlighted.
        if (pCompareData != null) {
            Set<Integer> selectedSet = new HashSet<>();
            for (int i = 0; i < items.size(); i++) {
                SpecItem specItem = items.get(i);
                if (TextUtils.equals(pCompareData.compareValue, specItem.key)) {
                    selectedSet.add(i);
                    break;
                }
            }
            adapter.setSelectedList(selectedSet);
        }
    }

    @Override
    public CompareBean getData() {
        // Returns null when nothing is selected. Otherwise it returns a "==" comparison of the
        // property against the chosen key, so selecting High in the example above yields
        // compareValue "2".
        CompareBean bean = null;
        Set<Integer> selectSet = getSelectedList();
        if (selectSet.size() == 0) {
            return null;
        }
        // Each pass overwrites the same bean; with single selection the loop sets it once.
        for (Integer position : selectSet) {
            SpecItem item = items.get(position);
            if (bean == null) {
                bean = new CompareBean();
            }
            bean.propertyName = propertyName;
            bean.compareType = "==";
            bean.compareValue = item.key;
        }
        return bean;
    }

    @Override
    public String getDescription() {
        // Joins the selected labels with commas and trims the final comma, so "High," becomes
        // "High". With no selection it returns an empty string.
        StringBuilder builder = new StringBuilder();
        Set<Integer> selectSet = getSelectedList();
        for (Integer position : selectSet) {
            SpecItem item = items.get(position);
            builder.append(item.label).append(",");
        }
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Pairs a stored value (key) with its display text (label).
     */
    class SpecItem {
        public String key;
        public String label;
    }
}

/*
 * A flow layout of selectable text tags built from a JSON spec of the form
 * {"specs":{key:label,...}}. bind rebuilds the tags and can preselect the one whose key equals
 * data. getData and getDescription turn the current selection back into key/label pairs or a
 * comma-joined label list. Selection positions index into specItems, so that list must keep the
 * order the adapter was given.
 */
package com.elralio.smarthome.ui.automation.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.ui.automation.view.action.ActionWidget;
import com.xinqihome.smarthome.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PowerSpecTagLayout extends TagFlowLayout implements ActionWidget {
    /**
     * One tag: key is the spec key, returned by getData, and value is the label shown on the tag.
     */
    class SpecItem {
        public String key;
        public String value;
    }

    private String specKey;
    /**
     * Holds the same entries, in the same order, as the adapter built in bind, so selected
     * positions map straight back to items.
     */
    private final ArrayList<SpecItem> specItems = new ArrayList<>();
    private int itemPadding;

    public PowerSpecTagLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Adds 8dp of padding above and below. The 6dp item padding is used vertically inside each
     * tag, and tripled to 18dp horizontally.
     */
    private void init(Context context) {
        int padding = DensityUtil.dp2px(context, 8.0F);
        setPadding(0, padding, 0, padding);
        itemPadding = DensityUtil.dp2px(context, 6.0F);
    }

    /**
     * Each call clears the old items and installs a new adapter. Previous selections are lost
     * unless data selects a key again.
     */
    @Override
    public void bind(String specKey, String specJson, String data) {
        this.specKey = specKey;

        specItems.clear();
        JSONObject jsonObj = JSON.parseObject(specJson);
        JSONObject specs = jsonObj.getJSONObject("specs");
        if (specs != null) {
            // The maximum selection count equals the number of specs, so every tag can be selected
            // at once. If "specs" is missing, the list stays empty and this limit is left
            // unchanged.
            setMaxSelectCount(specs.keySet().size());

            for (String key:specs.keySet()) {
                SpecItem item = new SpecItem();
                item.key = key;
                item.value = specs.getString(key);

                specItems.add(item);
            }
        }

        // The selected and unselected callbacks switch between a hollow background with normal
        // text and a solid background with white text.
        TagAdapter<SpecItem> adapter = new TagAdapter<SpecItem>(specItems) {
            @Override
            public View getView(FlowLayout parent, int position, SpecItem item) {
                TextView view = new TextView(parent.getContext());
                view.setPadding(itemPadding * 3, itemPadding, itemPadding * 3, itemPadding);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                view.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_normal));
                view.setText(item.value);

                return view;
            }

            @Override
            public void unSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                TextView textView = (TextView) view;
                textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_normal));
            }

            @Override
            public void onSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
                TextView textView = (TextView) view;
                textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
            }
        };
        setAdapter(adapter);

        // 初始化选中项
        if (data != null) {
            // Only tags whose key equals the data string exactly are preselected. In practice this
            // is at most one tag, since JSON object keys are unique.
            HashSet<Integer> selectedList = new HashSet<>();
            for (int i = 0; i < specItems.size(); i++) {
                SpecItem item = specItems.get(i);
                if (TextUtils.equals(data, item.key)) {
                    selectedList.add(i);
                }
            }

            adapter.setSelectedList(selectedList);
        }
    }

    @Override
    public HashMap<String, Object> getData() {
        HashMap<String,Object> result = new HashMap<>();
        Set<Integer> selectedList = getSelectedList();

        for (Integer i : selectedList) {
            SpecItem item = specItems.get(i);

            result.put(item.key, item.value);
        }

        return result;
    }

    @Override
    public String getDescription() {
        StringBuilder builder = new StringBuilder();
        String description = "";

        Set<Integer> selectedList = getSelectedList();
        if (selectedList.size() == 0) {
            return description;
        }

        for (Integer i : selectedList) {
            SpecItem item = specItems.get(i);

            builder.append(item.value).append(",");
        }

        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
            description = builder.toString();
        }

        return description;
    }
}

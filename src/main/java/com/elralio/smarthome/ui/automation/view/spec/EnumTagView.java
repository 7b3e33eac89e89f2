/*
 * Shows a user-defined trigger's preset options as single-select tags and turns the chosen option
 * into equality comparisons. bind parses a JSON array in which each object has a display name plus
 * property-to-value pairs, builds the tags, and preselects the first option that matches the
 * stored comparisons. getData and getDescription then read the current selection back.
 */
package com.elralio.smarthome.ui.automation.view.spec;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.support.api.bean.automation.CompareBean;
import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class EnumTagView extends TagFlowLayout {
    /**
     * Options in array order; tag positions from getSelectedList index into this list.
     */
    private ArrayList<OptionItem> items = new ArrayList<>();
    private String identifier;
    private int itemPadding;

    public EnumTagView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Only one option can be selected at a time.
        setMaxSelectCount(1);
        int padding = DensityUtil.dp2px(context, 8.0f);
        setPadding(0, padding, 0, padding);

        itemPadding = DensityUtil.dp2px(context, 6.0f);
    }


    public void bind(String name, String values, List<CompareBean> compares) {
        identifier = name;
        items.clear();
        // values must be a JSON array of objects. Each object's name field becomes the label, and
        // the whole object is kept so getData can read its other keys.
        JSONArray array = JSON.parseArray(values);
        for (int ix = 0; ix < array.size(); ++ix) {
            JSONObject args = array.getJSONObject(ix);
            OptionItem item = new OptionItem();
            item.json = args;
            item.label = args.getString("name");
            items.add(item);
        }

        TagAdapter<OptionItem> adapter = new TagAdapter<OptionItem>(items) {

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

            @Override
            public View getView(FlowLayout parent, int position, OptionItem o) {
                TextView view = new TextView(parent.getContext());
                view.setPadding(3 * itemPadding, itemPadding, 3 * itemPadding, itemPadding);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                view.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_normal));
                view.setText(o.label);

                return view;
            }
        };
        setAdapter(adapter);

        // Preselection happens only when stored comparisons are given, and the first option
        // matching all of them wins. An empty list matches the first option that has a JSON
        // object.
        if (compares != null) {
            HashSet<Integer> preset = new HashSet<>();
            for (int ix = 0; ix < items.size(); ++ix) {
                if (matchesItem(compares, items.get(ix))) {
                    preset.add(ix);
                    break;
                }
            }
            adapter.setSelectedList(preset);
        }
    }

    /**
     * One option: its raw JSON object and its label.
     */
    class OptionItem {
        public JSONObject json;
        public String label;
    }

    /**
     * Every key except name becomes an == comparison on that property. For example,
     * {"name":"A","mode":"1","speed":"2"} yields mode == "1" and speed == "2". Returns null when
     * nothing is selected.
     */
    public List<CompareBean> getData() {
        Set<Integer> selects = getSelectedList();
        if (selects.size() == 0) {
            return null;
        }

        List<CompareBean> beans = new ArrayList<>();
        for (int ix : selects) {
            OptionItem item = items.get(ix);
            for (String name : item.json.keySet()) {
                if ("name".equals(name)) {
                    continue;
                }
                CompareBean bean = new CompareBean();
                bean.propertyName = name;
                bean.compareType = "==";
                beans.add(bean);

                // The bean is already in the list, so setting its value after adding still reaches
                // the returned list.
                bean.compareValue = item.json.getString(name);
            }
        }
        return beans;
    }

    /**
     * Joins the selected labels with commas and trims the trailing one; nothing selected gives an
     * empty string.
     */
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        Set<Integer> selects = getSelectedList();
        for (int ix : selects) {
            OptionItem item = items.get(ix);
            sb.append(item.label);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Requires every stored comparison to name a key of the option with an equal string value.
     * Extra keys in the option do not matter, and the comparisons' operators are not checked.
     */
    private boolean matchesItem(List<CompareBean> beans, OptionItem item) {
        if (item.json == null) {
            return false;
        }

        for (CompareBean bean : beans) {
            if (!item.json.containsKey(bean.propertyName) || !TextUtils.equals(bean.compareValue, item.json.getString(bean.propertyName))) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Renders enum options as a flow of tappable tags that can be multi-selected. It implements the
 * action-ability view interface. setData parses a JSON definition whose "specs" object maps keys
 * to labels, stores the pairs in order, and installs an adapter that draws each pair as a text tag
 * and restyles it when selected. getData and getDescription map the selected positions back
 * through the same list into key/label pairs or a comma-joined label string.
 */
package com.elralio.smarthome.ui.automation.control;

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
import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.ui.automation.view.action.IActionAbilityView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MultiValueEnumView extends TagFlowLayout implements IActionAbilityView {

    private String identifier;
    /**
     * Selected positions index into this list, so it must stay unchanged between setData and the
     * later getData or getDescription calls.
     */
    private final ArrayList<EnumValueBean> dataList = new ArrayList<>();
    private int textPadding;

    class EnumValueBean {
        public String key;
        public String value;
    }

    public MultiValueEnumView(Context context) {
        super(context);
        init(context);
    }

    public MultiValueEnumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiValueEnumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The 8dp vertical padding frames the tag flow; the 6dp text padding is used for every
        // tag, tripled horizontally.
        int padding = DensityUtil.dp2px(context, 8);
        setPadding(0, padding, 0, padding);
        textPadding = DensityUtil.dp2px(context, 6);
    }

    @Override
    public HashMap<String, Object> getData() {
        HashMap<String, Object> data = new HashMap<>();
        Set<Integer> selectSet = getSelectedList();
        for (int index : selectSet) {
            EnumValueBean bean = dataList.get(index);
            data.put(bean.key, bean.value);
        }
        return data;
    }

    /**
     * The type argument carries the JSON definition string, and specs is one key to preselect, or
     * null for none.
     */
    @Override
    public void setData(String identifier, String type, String specs) {
        this.identifier = identifier;
        this.dataList.clear();
        // A missing "specs" object leaves the list empty, so the adapter shows no tags.
        JSONObject obj = JSON.parseObject(type);
        JSONObject specsObj = obj.getJSONObject("specs");
        if (specsObj != null) {
            // The limit equals the number of options, so every tag may be selected at once.
            setMaxSelectCount(specsObj.keySet().size());
            for (String key : specsObj.keySet()) {
                EnumValueBean bean = new EnumValueBean();
                bean.key = key;
                bean.value = specsObj.getString(key);
                dataList.add(bean);
            }
        }
        TagAdapter adapter = new TagAdapter<EnumValueBean>(dataList) {

            @Override
            public View getView(FlowLayout parent, int position, EnumValueBean item) {
                TextView view = new TextView(parent.getContext());
                view.setPadding(textPadding * 3, textPadding, textPadding * 3, textPadding);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                view.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_normal));
                view.setText(item.value);
                return view;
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
        // The adapter must be set before selecting, because the preselection below goes through
        // it.
        setAdapter(adapter);
        if (specs != null) {
            HashSet<Integer> set = new HashSet<>();
            for (int i=0; i<dataList.size(); i++) {
                // Only entries whose key exactly equals specs are preselected; a key that matches
                // nothing leaves the selection empty.
                if (TextUtils.equals(specs, dataList.get(i).key)) {
                    set.add(i);
                }
            }
            adapter.setSelectedList(set);
        }
    }

    @Override
    public String getDescription() {
        StringBuilder description = new StringBuilder();
        Set<Integer> selectSet = getSelectedList();
        // Returns an empty string rather than null when nothing is selected.
        if (selectSet.size() == 0) {
            return "";
        }
        for (int index : selectSet) {
            // Each label gets a trailing comma, and the last one is cut below, so labels A and B
            // give "A,B".
            description.append(dataList.get(index).value).append(",");
        }
        if (description.length() > 0) {
            description.setLength(description.length() - 1);
        }
        return description.toString();
    }
}

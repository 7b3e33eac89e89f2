/*
 * Shows an enum parameter as a row of tappable tags and reports the chosen option. setData parses
 * the parameter's dataType JSON and turns each entry of its "specs" object into a key and a
 * display label. It then installs an adapter that draws and restyles the tags, and preselects any
 * tag whose key equals the given value. Selection is capped at one tag, so getData yields a single
 * identifier-to-key entry and getDescription the matching label once a tag is chosen.
 */
package com.elralio.smarthome.ui.automation.view.action;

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
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 自定义动作->枚举参数
 */
public class ActionValueEnumView extends TagFlowLayout implements IActionAbilityView {
    /**
     * Options in adapter order; the positions returned by getSelectedList index into this list.
     */
    private ArrayList<EnumValueBean> dataList;
    /**
     * Tag padding in pixels from 6dp; the tags use three times this value horizontally.
     */
    private int textPadding;
    private String identifier;

    public ActionValueEnumView(Context context) {
        super(context);
        dataList = new ArrayList<>();
        init(context);
    }
    public ActionValueEnumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dataList = new ArrayList<>();
        init(context);
    }
    public ActionValueEnumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dataList = new ArrayList<>();
        init(context);
    }
    private void init(Context context) {
        // With at most one tag selected, getData and getDescription each see either one position
        // or none.
        setMaxSelectCount(1);
        int dp8 = DensityUtil.dp2px(context, 8.0F);
        setPadding(0, dp8, 0, dp8);
        textPadding = DensityUtil.dp2px(context, 6.0F);
    }
    @Override
    public HashMap<String, Object> getData() {
        HashMap<String, Object> map = new HashMap<>();
        // Maps the parameter identifier to the option's spec key, not its label: for specs
        // {"0":"Off","1":"On"} with "On" selected, this gives identifier -> "1". With no selection
        // the map is empty.
        for (int key : getSelectedList()) {
            EnumValueBean en = dataList.get(key);
            map.put(identifier, en.key);
        }
        return map;
    }

    @Override
    public void setData(String identifier, String dataType, String value) {
        this.identifier = identifier;
        // Clearing first lets setData be called again without keeping options from an earlier
        // dataType.
        dataList.clear();

        // 填充本View的数据，先选出dataType中的specs字段，里面的key取名为key，value取名为value
        JSONObject jData = JSON.parseObject(dataType);
        JSONObject jSpecs = jData.getJSONObject("specs");

        // Without a "specs" object the list stays empty and the adapter shows no tags.
        if (jSpecs != null) {
            for (String key : jSpecs.keySet()) {
                EnumValueBean en = new EnumValueBean();
                en.key = key;
                en.value = jSpecs.getString(key);
                dataList.add(en);
            }
        }

        // View数据适配
        TagAdapter<EnumValueBean> mAdapter = new TagAdapter<EnumValueBean>(dataList) {
            @Override
            public View getView(FlowLayout parent, int position, EnumValueBean bean) {
                TextView tv = new TextView(parent.getContext());
                tv.setPadding(textPadding * 3, textPadding, textPadding * 3, textPadding);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                tv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_normal));
                tv.setText(bean.value);
                return tv;
            }
            @Override
            public void onSelected(int position, View view) {
                // The selected tag switches to the solid background with white text, and
                // unSelected restores the hollow style.
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
                ((TextView)view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
            }
            @Override
            public void unSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                ((TextView)view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_normal));
            }
        };

        setAdapter(mAdapter);

        // Preselection compares value with spec keys, so a stored "1" selects the "On" tag from
        // the example above; a value that matches no key leaves nothing selected.
        if (value != null) {
            HashSet<Integer> hashSet = new HashSet<>();
            for (int i = 0; i < dataList.size(); i++) {
                if (TextUtils.equals(value, dataList.get(i).key)) {
                    hashSet.add(i);
                }
            }
            mAdapter.setSelectedList(hashSet);
        }
    }

    @Override
    public String getDescription() {
        Set<Integer> keys = getSelectedList();
        // An empty string makes the helper leave this parameter out of the action description.
        if (keys.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i : keys) {
            // Uses display labels, so the description shows "On" rather than the key "1".
            builder.append(dataList.get(i).value).append(",");
        }
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    class EnumValueBean {
        public String key;
        public String value;
    }
}

/*
 * Shows the entries of a JSON "specs" object as selectable tags in a flow layout and reports the
 * chosen ones back as a key-to-value map. setData parses the entries into dataList, builds an
 * adapter that styles each tag, and turns the given keys into preselected positions. getData maps
 * the layout's selected positions back through the same dataList. Because of this, positions stay
 * valid only until the next setData call rebuilds the list.
 */
package com.elralio.smarthome.ui.device.wozailock.service;

import android.content.Context;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class MultiValueEnumView extends TagFlowLayout {

    /**
     * Parsed entries; index i here is tag position i in the adapter, and both getData and the
     * preselection rely on that.
     */
    private ArrayList<EnumValueBean> dataList = new ArrayList<>();
    private String identifier;
    private int textPadding;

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

    /**
     * Applies 8dp vertical padding to the layout, and sets the 6dp unit that tags use for their
     * vertical padding and, tripled to 18dp, their horizontal padding.
     */
    private void init(Context context) {
        int vPadding = DensityUtil.dp2px(context, 8);
        setPadding(0, vPadding, 0, vPadding);
        textPadding = DensityUtil.dp2px(context, 6);
    }

    /**
     * 获取监听项的数据
     */
    public HashMap<String, Object> getData() {
        HashMap<String, Object> map = new HashMap<>();
        // Each selected position indexes dataList, and the map goes from spec key to display
        // value; it is empty when nothing is selected.
        for (int pos : getSelectedList()) {
            EnumValueBean bean = dataList.get(pos);
            map.put(bean.key, bean.value);
        }
        return map;
    }

    /**
     * 设置监听项数据
     * @param identifier 此Layout对应的识别标识
     * @param dataType 配置数据，JSON格式，必须包含具体的配置项
     */
    public void setData(String identifier, String dataType, String... selectedKey) {
        this.identifier = identifier;
        // Cleared first, so a repeated call replaces the tags instead of adding to them.
        dataList.clear();
        // Expects an object with a "specs" member whose keys become entries and whose values are
        // the tag text; if "specs" is absent, no tags are made. Tag order follows the object's key
        // iteration order.
        JSONObject specObj = JSON.parseObject(dataType).getJSONObject("specs");
        if (specObj != null) {
            for (String key : specObj.keySet()) {
                EnumValueBean bean = new EnumValueBean();
                bean.key = key;
                bean.value = specObj.getString(key);
                dataList.add(bean);
            }
        }
        TagAdapter<EnumValueBean> adaoter = new TagAdapter<EnumValueBean>(dataList) {
            @Override
            public View getView(FlowLayout parent, int position, EnumValueBean enumValueBean) {
                TextView textView = new TextView(parent.getContext());
                textView.setPadding(textPadding * 3, textPadding, textPadding * 3, textPadding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_normal));
                textView.setText(enumValueBean.value);
                return textView;
            }

            @Override
            public void onSelected(int position, View view) {
                // Selected tags get the solid background with white text; unSelected restores the
                // hollow style used in getView.
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
                ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
            }

            @Override
            public void unSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_normal));
            }
        };
        this.setAdapter(adaoter);
        // With no keys passed, the varargs array is empty and nothing is preselected; keys that
        // are not in specs are skipped.
        if (selectedKey != null) {
            HashSet<Integer> selectedList = new HashSet<>();
            //将选中的key转换为对应的位置
            HashSet<String> selectedKeys = new HashSet<>(Arrays.asList(selectedKey));
            for (int i = 0; i < dataList.size(); i ++) {
                EnumValueBean bean = dataList.get(i);
                if (selectedKeys.contains(bean.key)) {
                    selectedList.add(i);
                }
            }
            adaoter.setSelectedList(selectedList);
        }
    }

    /**
     * 单个配置项，与Adapter配合使用
     */
    class EnumValueBean {
        /**
         * key is the specs entry name returned by getData; value is both the tag text and the
         * value in that map.
         */
        public String key;
        public String value;
    }

}

/*
 * Shows the entries of a JSON array as single-choice tags and turns the chosen tag into equality
 * comparisons. setData parses the array and builds the tag adapter; when editing, it also
 * preselects the first entry that matches earlier comparisons. getData and getDescription then
 * read the current selection. Each tag's position is its index in dataList, so the list must only
 * change inside setData, where the adapter is rebuilt from it.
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.support.api.bean.automation.CompareBean;
import com.elralio.smarthome.util.DensityUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TriggerUserDefinedView extends TagFlowLayout {

    private List<ParamBean> dataList = new ArrayList<>();
    private String identifier;
    private int textPadding;

    public TriggerUserDefinedView(Context context) {
        super(context);
        init(context);
    }

    public TriggerUserDefinedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TriggerUserDefinedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Limits the selection to one tag.
        setMaxSelectCount(1);
        int padding = DensityUtil.dp2px(context, 8);
        setPadding(0, padding, 0, padding);
        // Vertical padding of each tag; its horizontal padding is three times this value.
        textPadding = DensityUtil.dp2px(context, 6);
    }

    /**
     * Returns null rather than an empty list when nothing is selected, which the layout reader
     * treats as no condition.
     */
    public List<CompareBean> getData() {
        // 获取用户选中的内容
        Set<Integer> selectList = getSelectedList();
        if (selectList.size() == 0) {
            return null;
        }
        // 每个选中项中除name外的字段各生成一个相等比较条件
        List<CompareBean> compareBeans = new ArrayList<>();
        // For example, the entry {"name":"Home","mode":"1"} yields one comparison mode == "1",
        // while an entry holding only name adds nothing, so the result can be an empty list rather
        // than null.
        for (int integer : selectList) {
            ParamBean paramBean = dataList.get(integer);
            Set<String> keys = paramBean.paramJsonObject.keySet();
            for (String key : keys) {
                if ("name".equals(key)) {
                    continue;
                }
                CompareBean compareBean = new CompareBean();
                compareBean.propertyName = key;
                compareBean.compareType = "==";
                compareBean.compareValue = paramBean.paramJsonObject.getString(key);
                compareBeans.add(compareBean);
            }
        }
        return compareBeans;
    }

    /**
     * 编辑时传入之前配置的比较条件以恢复选中状态，新建时传null
     */
    public void setData(String identifier, String params, List<CompareBean> compareBeans) {
        this.identifier = identifier;
        dataList.clear();
        // params must be a JSON array of objects; each object's name field becomes the tag label.
        JSONArray jsonArray = JSON.parseArray(params);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject paramJsonObject = jsonArray.getJSONObject(i);
            ParamBean paramBean = new ParamBean();
            paramBean.paramJsonObject = paramJsonObject;
            paramBean.name = paramJsonObject.getString("name");
            dataList.add(paramBean);
        }
        // 设置条目布局
        TagAdapter<ParamBean> tagAdapter = new TagAdapter<ParamBean>(dataList) {
            @Override
            public View getView(FlowLayout parent, int position, ParamBean paramBean) {
                TextView textView = new TextView(parent.getContext());
                textView.setPadding(3 * textPadding, textPadding, 3 * textPadding, textPadding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
                textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_normal));
                textView.setText(paramBean.name);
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
        setAdapter(tagAdapter);
        if (compareBeans != null) {
            // 设置选中状态
            HashSet<Integer> integerHashSet = new HashSet<>();
            for (int i = 0; i < dataList.size(); i++) {
                ParamBean bean = dataList.get(i);
                if (paramEquals(compareBeans, bean)) {
                    integerHashSet.add(i);
                    // Stops at the first matching entry, so at most one tag is preselected, in
                    // line with the one-tag limit.
                    break;
                }
            }
            tagAdapter.setSelectedList(integerHashSet);
        }
    }

    /**
     * True only if every comparison's propertyName exists in the entry with the same string value.
     * An empty compares list therefore matches, which selects the first entry.
     */
    private boolean paramEquals(List<CompareBean> compareBeans, ParamBean paramBean) {
        JSONObject paramJsonObject = paramBean.paramJsonObject;
        if (paramJsonObject == null) {
            return false;
        }
        for (CompareBean compareBean : compareBeans) {
            if (!paramJsonObject.containsKey(compareBean.propertyName)) {
                return false;
            }
            // TextUtils.equals treats two nulls as equal, so a null compareValue matches a key
            // whose value is JSON null.
            if (!TextUtils.equals(compareBean.compareValue, paramJsonObject.getString(compareBean.propertyName))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the names of the selected tags with commas, e.g. "Home"; with nothing selected it
     * returns an empty string.
     */
    public String getDescription() {
        // 获取用户选中的内容
        Set<Integer> selectList = getSelectedList();
        StringBuilder des = new StringBuilder();
        for (int integer : selectList) {
            des.append(dataList.get(integer).name).append(",");
        }
        // 去掉最后一个分割符逗号
        if (des.length() > 0) {
            des.setLength(des.length() - 1);
        }
        return des.toString();
    }

    /**
     * Keeps the parsed name for the tag label and the whole entry object for building comparisons
     * in getData.
     */
    class ParamBean {
        public String name;
        public JSONObject paramJsonObject;
    }
}

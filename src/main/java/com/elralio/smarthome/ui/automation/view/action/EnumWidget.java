/*
 * Single-choice tag selector for enum parameters, built on TagFlowLayout. bind parses the "specs"
 * object of the dataType JSON into options, one per key and label pair. It renders one tag per
 * option through an adapter and preselects the option whose value equals the current value.
 * getData maps the parameter identifier to the selected option's value, and getDescription returns
 * the selected labels. Selection is capped at one in init, so both methods report at most one
 * option.
 */
package com.elralio.smarthome.ui.automation.view.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.xinqihome.smarthome.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.elralio.smarthome.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

@SuppressLint("ViewConstructor")
public class EnumWidget extends TagFlowLayout implements ActionWidget {
  /**
   * Key under which getData reports the selected value; set by bind.
   */
  private String identifier;
  class EnumOption {
    public String value;
    public String label;
  }
  /**
   * Option positions match tag positions, so indices from getSelectedList index straight into this
   * list. It is cleared on every bind so rebinding replaces the options.
   */
  private ArrayList<EnumOption> options = new ArrayList<>();
  /**
   * Base padding of 6dp: tags get three times this horizontally (18dp) and once vertically.
   */
  private int padding;

  public EnumWidget(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    setMaxSelectCount(1);
    int verticalPadding = DensityUtil.dp2px(context, 8);
    setPadding(0, verticalPadding, 0, verticalPadding);
    padding = DensityUtil.dp2px(context, 6);
  }

  @Override
  public void bind(String identifier, String dataType, String currentVal) {
    this.identifier = identifier;
    options.clear();
    // For example, specs {"0":"Off","1":"On"} produces options with value "0", label "Off" and
    // value "1", label "On".
    JSONObject dataArgs = JSON.parseObject(dataType);
    JSONObject specsArgs = dataArgs.getJSONObject("specs");
    if (specsArgs != null) {
      for (String key : specsArgs.keySet()) {
        EnumOption enumOption = new EnumOption();
        enumOption.value = key;
        enumOption.label = specsArgs.getString(key);
        options.add(enumOption);
      }
    }
    // Tags start in the hollow style. onSelected switches a tag to a solid background with white
    // text, and unSelected restores the hollow style.
    TagAdapter<EnumOption> adapter = new TagAdapter<EnumOption>(options) {
      @Override
      public View getView(FlowLayout flowLayout, int position, EnumOption option) {
        TextView tv = new TextView(flowLayout.getContext());
        tv.setPadding(padding * 3, padding, padding * 3, padding);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
        tv.setTextColor(ContextCompat.getColor(flowLayout.getContext(), R.color.text_normal));
        tv.setText(option.label);
        return tv;
      }

      @Override
      public void onSelected(int position, View view) {
        TextView textView = (TextView) view;
        Context context = textView.getContext();
        textView.setBackgroundResource(R.drawable.shape_small_btn_bg_solid);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
      }

      @Override
      public void unSelected(int position, View view) {
        TextView textView = (TextView) view;
        Context context = textView.getContext();
        textView.setBackgroundResource(R.drawable.shape_small_btn_bg_hollow);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
      }
    };

    setAdapter(adapter);

    // With no current value, or one matching no option, nothing is selected and getData returns an
    // empty map.
    if (currentVal != null) {
      Set<Integer> selectedList = new HashSet<>();
      for (int i = 0; i < options.size(); i++) {
        if (TextUtils.equals(currentVal, options.get(i).value)) {
          selectedList.add(i);
        }
      }
      adapter.setSelectedList(selectedList);
    }
  }

  @Override
  public HashMap<String, Object> getData() {
    HashMap<String, Object> result = new HashMap<>();
    Set<Integer> selectedSet = getSelectedList();
    for (int i : selectedSet) {
      EnumOption option = options.get(i);
      result.put(identifier, option.value);
    }
    return result;
  }

  @Override
  public String getDescription() {
    Set<Integer> selectedSet = getSelectedList();
    // An empty description makes collectActions skip this parameter's name prefix.
    if (selectedSet.size() == 0) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    for (int i : selectedSet) {
      EnumOption option = options.get(i);
      builder.append(option.label)
          .append(",");
    }
    // Removes the trailing comma, so "On," becomes "On".
    if (builder.length() > 0) {
      builder.setLength(builder.length() - 1);
    }
    return builder.toString();
  }


}

/*
 * Multi-select row of weekday chips built on TagFlowLayout from the week_array string resource.
 * Each label becomes a square 52dp TextView with 12dp right and bottom margins. The adapter swaps
 * the circle background and text color as chips are selected or cleared. getData and setData
 * exchange the selection as a set of positions into week_array, so callers map positions to days
 * themselves.
 */
package com.elralio.smarthome.ui.automation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class WeekPickerView extends TagFlowLayout {
    private int itemSize;
    private TagAdapter<String> weekAdapter;

    public WeekPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Up to seven chips can be selected at once.
        setMaxSelectCount(7);

        // The pixel sizes are computed once here and captured by the adapter, so every chip shares
        // them.
        int spacing = DensityUtil.dp2px(context, 12f);
        itemSize = DensityUtil.dp2px(context, 52f);
        // 获取数据。
        List<String> mData = Arrays.asList(getResources().getStringArray(R.array.week_array));
        // 创建适配器。
        weekAdapter = new TagAdapter<String>(mData) {
            @Override
            public void onSelected(int position, View view) {
                // A solid background with white text marks a selected day; unSelected restores the
                // hollow style that getView starts from.
                view.setBackgroundResource(R.drawable.shape_circle_btn_bg_solid);
                ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
            }

            @Override
            public void unSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.shape_circle_btn_bg_hollow);
                ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.text_normal));
            }

            @Override
            public View getView(FlowLayout parent, int i, String s) {
                TextView textView = new TextView(parent.getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // New chips start in the unselected look, and selection styling is applied later
                // through onSelected.
                textView.setBackgroundResource(R.drawable.shape_circle_btn_bg_hollow);
                textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_normal));
                textView.setHeight(itemSize);
                textView.setWidth(itemSize);
                textView.setGravity(Gravity.CENTER);
                textView.setText(s);

                ViewGroup.MarginLayoutParams layoutParams = new MarginLayoutParams(
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                // Margins go only on the right and bottom, so chips are separated without an extra
                // gap before the first one in a row.
                layoutParams.setMargins(0, 0, spacing, spacing);
                textView.setLayoutParams(layoutParams);
                return textView;
            }
        };
        setAdapter(weekAdapter);
    }

    public Set<Integer> getData() {
        // Returns the positions selected in the flow layout; an empty set means no chip is chosen.
        return getSelectedList();
    }

    public void setData(Set<Integer> data) {
        // A null set is ignored and keeps the current selection; a non-null set replaces it
        // through the adapter.
        if (data != null) {
            weekAdapter.setSelectedList(data);
        }
    }
}

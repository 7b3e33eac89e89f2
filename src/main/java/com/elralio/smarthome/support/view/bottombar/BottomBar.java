/*
 * Lays out tab views in a horizontal row with equal weights and tracks which one is selected.
 * addTab numbers each tab by its index and hands it to addTabView, which binds a click on the tab
 * to selectTab with that index. selectTab moves the selected flag from the old tab to the new one
 * and notifies the listener, or reports a reselect when the index is already current. Because
 * currentPosition starts at 0, choosing tab 0 before any other tab reports a reselect and calls no
 * setSelected.
 */
package com.elralio.smarthome.support.view.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏：等宽排列的标签，点击切换并回调 OnTabSelectedListener
 */
public class BottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    /**
     * Protected, so subclasses can use its size when numbering new tabs; a tab's index in this
     * list is its position.
     */
    protected final List<View> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int currentPosition = 0;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        setMinimumHeight(DensityUtil.dp2px(context, 56));
    }

    public BottomBar addTab(TabItem tab) {
        tab.setTabPosition(tabs.size());
        addTabView(tab);
        return this;
    }

    protected void addTabView(final View tab) {
        // Read before the tab is added, so it equals the tab's index in tabs; the third tab added,
        // for example, gets 2.
        final int position = tabs.size();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the bar's width.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        tabs.add(tab);
        addView(tab, params);
    }

    private void selectTab(int position) {
        if (position == currentPosition) {
            if (listener != null) {
                listener.onTabReselected(position);
            }
            return;
        }
        int prePosition = currentPosition;
        // The new tab is marked before the old one is cleared, and the new index is then recorded
        // so later clicks compare against it.
        tabs.get(position).setSelected(true);
        tabs.get(prePosition).setSelected(false);
        currentPosition = position;
        if (listener != null) {
            // The listener gets onTabSelected with both indexes first, then onTabUnselected for
            // the old index.
            listener.onTabSelected(position, prePosition);
            listener.onTabUnselected(prePosition);
        }
    }

    public void setCurrentItem(int position) {
        // Out-of-range positions are ignored; clicked tabs skip this check because their captured
        // index always points into tabs.
        if (position >= 0 && position < tabs.size()) {
            selectTab(position);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}

/*
 * A BottomBar of TabItem3 tabs with two width modes. Tabs start with equal weights from
 * addTabView. In MODE_WRAP, each tab is switched to its content width with 12 dp side padding;
 * this applies to tabs already added when the mode is set and to tabs added later.
 */
package com.elralio.smarthome.support.view.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elralio.smarthome.util.DensityUtil;

/**
 * 文字标签栏，选中的标签文字放大变色
 */
public class TextTabBar extends BottomBar {

    public interface TabSelectedListener extends OnTabSelectedListener {
    }

    public static final int MODE_FIXED = 0;
    public static final int MODE_WRAP = 1;

    private int tabMode = MODE_FIXED;

    public TextTabBar(Context context) {
        this(context, null);
    }

    public TextTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(DensityUtil.dp2px(context, 44));
    }

    public TextTabBar addItem(TabItem3 tab) {
        tab.setTabPosition(tabs.size());
        addTabView(tab);
        if (tabMode == MODE_WRAP) {
            wrapTab(tab);
        }
        return this;
    }

    /**
     * 标签模式：MODE_FIXED 等宽排列，MODE_WRAP 按文字宽度靠左排列
     */
    public void setTabMode(int mode) {
        tabMode = mode;
        // Switching back to MODE_FIXED only records the mode; tabs that were already wrapped keep
        // the wrapped layout.
        if (mode == MODE_WRAP) {
            for (View tab : tabs) {
                wrapTab(tab);
            }
        }
    }

    private void wrapTab(View tab) {
        LayoutParams params = (LayoutParams) tab.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.weight = 0;
        int padding = DensityUtil.dp2px(getContext(), 12);
        tab.setPadding(padding, 0, padding, 0);
        // Setting the params again is what makes the layout apply the new width and weight.
        tab.setLayoutParams(params);
    }
}

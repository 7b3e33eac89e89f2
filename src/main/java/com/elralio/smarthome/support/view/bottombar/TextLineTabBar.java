/*
 * A BottomBar with a 44 dp minimum height whose tabs are TabItem2 views. Each tab is numbered by
 * the current tab count before it is added, the same way addTab works in the base class; addItem
 * is an alias.
 */
package com.elralio.smarthome.support.view.bottombar;

import android.content.Context;
import android.util.AttributeSet;

import com.elralio.smarthome.util.DensityUtil;

/**
 * 文字标签栏，选中的标签下方显示一条线
 */
public class TextLineTabBar extends BottomBar {

    public TextLineTabBar(Context context) {
        this(context, null);
    }

    public TextLineTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(DensityUtil.dp2px(context, 44));
    }

    public TextLineTabBar addTab(TabItem2 tab) {
        tab.setTabPosition(tabs.size());
        addTabView(tab);
        return this;
    }

    public TextLineTabBar addItem(TabItem2 tab) {
        return addTab(tab);
    }
}

package com.elralio.smarthome.support.view.bottombar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

/**
 * 文字标签栏，选中的标签下方画一条线
 */
public class TextLineTabBar extends BottomBar {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;
    private final int lineWidth;

    public TextLineTabBar(Context context) {
        this(context, null);
    }

    public TextLineTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(DensityUtil.dp2px(context, 44));
        setWillNotDraw(false);
        lineHeight = DensityUtil.dp2px(context, 2);
        lineWidth = DensityUtil.dp2px(context, 20);
        linePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public TextLineTabBar addTab(TabItem2 tab) {
        tab.setTabPosition(tabs.size());
        addTabView(tab);
        return this;
    }

    public TextLineTabBar addItem(TabItem2 tab) {
        return addTab(tab);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (tabs.isEmpty()) {
            return;
        }
        View tab = tabs.get(getCurrentItemPosition());
        float center = (tab.getLeft() + tab.getRight()) / 2f;
        canvas.drawRect(center - lineWidth / 2f, getHeight() - lineHeight, center + lineWidth / 2f, getHeight(), linePaint);
    }
}

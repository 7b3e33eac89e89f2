/*
 * Draws maxCount circles in a row, filling the first count of them and outlining the rest.
 * setCount clamps its input into 0..maxCount and redraws. setMaxCount re-clamps the current count
 * against the new limit and requests a new layout, because the preferred width depends on the
 * limit.
 */
package com.elralio.smarthome.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

/**
 * 密码输入位数显示：maxCount 个圆圈，已输入的 count 个为实心
 */
public class LockPasswordView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotSize;
    private int maxCount = 6;
    private int count;

    public LockPasswordView(Context context) {
        this(context, null);
    }

    public LockPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each circle is 14 dp across, and outlined circles use a 1 dp stroke.
        dotSize = DensityUtil.dp2px(context, 14);
        paint.setColor(ContextCompat.getColor(context, R.color.text_normal));
        paint.setStrokeWidth(DensityUtil.dp2px(context, 1));
    }

    public void setCount(int count) {
        // With maxCount 6, for example, -1 becomes 0 and 9 becomes 6.
        this.count = Math.max(0, Math.min(count, maxCount));
        invalidate();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        setCount(count);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred width gives each circle a slot twice its diameter, so 6 circles of 14 dp
        // ask for 168 dp by 28 dp.
        setMeasuredDimension(resolveSize(dotSize * maxCount * 2, widthMeasureSpec), resolveSize(dotSize * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Circles are centred in equal slots of the actual width, so a wider view spreads them out
        // while their radius stays the same.
        float step = (float) getWidth() / maxCount;
        float cy = getHeight() / 2f;
        float radius = dotSize / 2f;
        for (int i = 0; i < maxCount; i++) {
            paint.setStyle(i < count ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(step * i + step / 2, cy, radius, paint);
        }
    }
}

/*
 * Draws a curtain as two mirrored halves of vertical bars on small hooks, which slide apart as
 * progress grows from 0 to 100; at 100 each half has left its side of the view. animateTo or
 * startAnimation posts a Choreographer frame callback, and doFrame moves currentProgress from the
 * start value to the target by elapsed wall-clock time. setProgress jumps straight to a value
 * without animating.
 */
package com.elralio.smarthome.ui.device.curtain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;

import com.elralio.smarthome.util.DensityUtil;

public class CurtainAnimationView extends View implements Choreographer.FrameCallback {

    private int viewWidth;
    private int viewHeight;

    private int color = 0xFF6CB3EF;
    private int barCount = 5;
    /**
     * Time in milliseconds for a full 0-to-100 move; shorter moves take a proportional share.
     */
    private int duration = 2000;

    private Choreographer choreographer;
    private boolean animating = false;
    private long animStartTime;
    private float startProgress;
    private float targetProgress;
    private float currentProgress;
    private int animDuration = 0;

    private Paint paint;
    private float barTop;
    private float barInset;

    public CurtainAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        animStartTime = System.currentTimeMillis();
        choreographer = Choreographer.getInstance();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // 窗帘顶部挂钩距离
        barTop = DensityUtil.dp2px(getContext(), 20.0F);
        // 每条窗帘左右两侧的缩进量
        barInset = DensityUtil.dp2px(getContext(), 1.0F);
    }

    public void animateTo(int progress) {
        targetProgress = progress;
        startAnimation();
    }

    public void startAnimation() {
        startProgress = currentProgress;
        // Run time scales with distance: 20 to 70 gives 2000 * 50 / 100 = 1000 ms. Equal values
        // give 0 ms, and the first frame lands on the target.
        animDuration = (int)(duration * Math.abs(targetProgress - startProgress) / 100);
        animStartTime = System.currentTimeMillis();
        // A running animation keeps its already posted callback, which picks up the new start
        // values on its next frame.
        if (!animating) {
            choreographer.removeFrameCallback(this);
            choreographer.postFrameCallback(this);
            animating = true;
        }
    }

    public void stopAnimation() {
        if (animating) {
            choreographer.removeFrameCallback(this);
            animating = false;
        }
        animStartTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (animating == true) {
            long currTime = System.currentTimeMillis();
            long deltaTime = currTime - animStartTime;
            // Linear in elapsed time: from 0 toward 100 over 2000 ms, 500 ms in gives 25.
            currentProgress = startProgress + (float)deltaTime / animDuration * (targetProgress - startProgress);
            invalidate();

            // The formula overshoots past the duration, so progress is pinned to the target before
            // stopping.
            if (deltaTime >= animDuration) {
                currentProgress = targetProgress;
                stopAnimation();
            } else {
                choreographer.postFrameCallback(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();

        float p = currentProgress/100;
        // Splits the width into 2 * barCount slots, with one bar per slot in each half: 5 bars on
        // a 1000 px view give 100 px slots and 31 px hooks.
        float dw = viewWidth / (float)(barCount * 2);
        float barWidth = dw * 0.31f;
        for (int i = 0; i < barCount; i++) {
            // 左半边向左、右半边向右平移
            float deltaX = p * viewWidth / 2;
            float baseX = i * dw - deltaX;
            float left = baseX + barInset;
            float right = baseX + dw - barInset;
            canvas.drawRect(left, barTop, right, viewHeight, paint);
            // Mirror bar: the same slot moved half the view to the right, then shifted right by
            // deltaX where the left one shifts left.
            canvas.drawRect(viewWidth / 2f + left + deltaX * 2, barTop, viewWidth / 2f + right + deltaX * 2, viewHeight, paint);

            baseX = baseX + (dw - barWidth) / 2;
            left = baseX;
            right = baseX + barWidth;
            canvas.drawRect(left, 0, right, barTop, paint);
            canvas.drawRect(viewWidth / 2f + left + deltaX * 2, 0, viewWidth / 2f + right + deltaX * 2, barTop, paint);
        }
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        postInvalidate();
    }

    /**
     * Stops any run first so a pending frame cannot overwrite this value.
     */
    public void setProgress(int progress) {
        stopAnimation();
        currentProgress = progress;
        postInvalidate();
    }
}

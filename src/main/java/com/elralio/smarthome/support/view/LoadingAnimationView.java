/*
 * Draws a ring of eight dots whose brightness trails a moving head, driven by a ValueAnimator.
 * startLoading runs the animator forever; each update stores the head index in current and
 * redraws. onDraw then fades every other dot by its distance behind the head. stopLoading cancels
 * the animator, and detaching from the window stops it too, so a removed view leaves no animator
 * running.
 */
package com.elralio.smarthome.support.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

/**
 * 加载动画：一圈圆点，高亮的圆点循环转动
 */
public class LoadingAnimationView extends View {

    private static final int DOT_COUNT = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private int current;
    private ValueAnimator animator;

    public LoadingAnimationView(Context context) {
        this(context, null);
    }

    public LoadingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The preferred size is 40 dp. onMeasure offers it, and the drawing geometry scales from
        // it rather than from the measured size.
        size = DensityUtil.dp2px(context, 40);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring radius is 35% of size and each dot's radius is size/12; at 120 px, for example,
        // the ring is 42 px and the dots are 10 px.
        float radius = size / 2f * 0.7f;
        float dot = size / 12f;
        // Alpha drops 28 per step behind the head. With current 3, dot 3 gets 255, dot 2 gets 227,
        // and dot 4, seven steps behind, gets 59.
        for (int i = 0; i < DOT_COUNT; i++) {
            // Angle 0 lies at the right, and because the y axis points down, rising i moves the
            // dot clockwise in 45 degree steps.
            double angle = 2 * Math.PI * i / DOT_COUNT;
            // the dots fade out behind the current one
            paint.setAlpha(255 - ((current - i + DOT_COUNT) % DOT_COUNT) * 28);
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), dot, paint);
        }
    }

    public void startLoading() {
        // A running animator is left alone; a cancelled or finished one is replaced.
        if (animator != null && animator.isRunning()) {
            return;
        }
        // Values run from 0 to 8 over 800 ms, so the head moves about every 100 ms; the modulo in
        // the listener maps the end value 8 back to 0.
        animator = ValueAnimator.ofInt(0, DOT_COUNT);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                current = (int) animation.getAnimatedValue() % DOT_COUNT;
                invalidate();
            }
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the endlessly repeating animator from redrawing a view that is no
        // longer shown.
        stopLoading();
        super.onDetachedFromWindow();
    }
}

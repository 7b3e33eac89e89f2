/*
 * Draws a dashed ring with two filled dots on opposite sides, which orbit the ring once per
 * period, and drives redraws through Choreographer frame callbacks. startAnimation registers the
 * view for frames, doFrame invalidates and re-registers while running, and onDraw works out the
 * dot angle from the time elapsed since startTime. stopAnimation unregisters the view and redraws
 * once at the starting angle. setColor recolours both the ring and the dots.
 */
package com.elralio.smarthome.ui.device.safety;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;

import com.elralio.smarthome.util.DensityUtil;

public class SafetyMonitorView extends View implements Choreographer.FrameCallback {
    private Choreographer choreographer;
    private Paint paint;

    private int color = 0xff52d279;
    private long startTime; // 扫描开始时间
    private int viewWidth; // 控件宽度
    private int viewHeight; // 控件高度
    private int radius; // 圆半径
    private int strokeWidth;
    private int dotRadius;
    /**
     * Milliseconds the dots take for one full revolution.
     */
    private int period = 2000;
    private boolean running = false;
    /**
     * Built once in initialize; the dash and the gap are each dotRadius pixels long.
     */
    private DashPathEffect dashEffect;


    public SafetyMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    private void initialize(Context context) {
        startTime = System.currentTimeMillis();
        choreographer = Choreographer.getInstance();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        dotRadius = DensityUtil.dp2px(getContext(), 5);
        strokeWidth = DensityUtil.dp2px(getContext(), 1);
        dashEffect = new DashPathEffect(new float[]{dotRadius, dotRadius}, 0);
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        startTime = System.currentTimeMillis();
        if (!running) {
            // Removing before posting keeps at most one pending callback, even if one was still
            // queued.
            choreographer.removeFrameCallback(this);
            choreographer.postFrameCallback(this);
            running = true;
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (running) {
            choreographer.removeFrameCallback(this);
            running = false;
        }
        // Resetting the start time makes the redraw below show the dots at angle 0.
        startTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (running) {
            invalidate();
            // A frame callback fires once per post, so posting again keeps the loop going until
            // running is cleared.
            choreographer.postFrameCallback(this);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();
        long passTime = System.currentTimeMillis() - startTime;
        //运行百分比
        float percent = (passTime % period) / (float) period;
        // Subtracting dotRadius keeps the dots inside the view; a 200x300 px view gives a radius
        // of 100 - dotRadius.
        radius = Math.min(viewWidth, viewHeight) / 2 - dotRadius;

        // 边框
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(dashEffect);
        canvas.drawCircle(viewWidth >> 1, viewHeight >> 1, radius, paint);

        // 旋转的圆点
        paint.setAlpha(255);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        float rotateAngle = percent * 360;
        // The factor turns the degree angle into radians. At percent 0.25 the angle is 90, cos is
        // 0 and sin is 1, so the dot sits radius pixels below the centre, because canvas y grows
        // downward.
        float x = (viewWidth >> 1) + (float)(radius * Math.cos((0 + rotateAngle) * 0.017453F));
        float y = (viewHeight >> 1) + (float)(radius * Math.sin((0 + rotateAngle) * 0.017453F));
        canvas.drawCircle(x, y, dotRadius, paint);
        // Adding 180 degrees puts the second dot opposite the first.
        x = (viewWidth >> 1) + (float)(radius * Math.cos((180 + rotateAngle) * 0.017453F));
        y = (viewHeight >> 1) + (float)(radius * Math.sin((180 + rotateAngle) * 0.017453F));
        canvas.drawCircle(x, y, dotRadius, paint);
    }

    public void setColor(int color) {
        this.color = color;
        // postInvalidate queues the redraw, so this can be called from any thread.
        postInvalidate();
    }
}

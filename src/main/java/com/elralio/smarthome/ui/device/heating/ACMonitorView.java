/*
 * Draws a ring painted with a sweep gradient that turns one full clockwise revolution every
 * duration milliseconds, around a solid disc of one color. start registers the view as a
 * Choreographer frame callback, and doFrame invalidates and re-posts itself while running, so
 * onDraw runs about once per frame. onDraw works out the rotation angle from wall-clock time since
 * startTime. stop removes the callback, resets startTime and redraws once, so the ring rests at
 * angle zero.
 */
package com.elralio.smarthome.ui.device.heating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;

import com.elralio.smarthome.util.DensityUtil;

public class ACMonitorView extends View implements Choreographer.FrameCallback
{
    private long startTime;
    private int color = 0xFFFFBD7A;
    /**
     * Milliseconds per full revolution of the ring.
     */
    private int duration = 2000;
    /**
     * Keeps start from queuing a second frame callback and lets doFrame end the loop once stop
     * clears it.
     */
    private boolean running = false;
    private Choreographer choreographer;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private int[] gradientColors = {0x20FAD961, 0xFFF76B1C};
    private SweepGradient gradient;
    private int strokeWidth;
    private final RectF arcRect = new RectF();

    public ACMonitorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        startTime = System.currentTimeMillis();
        choreographer = Choreographer.getInstance();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        strokeWidth = DensityUtil.dp2px(getContext(), 10.0f);
    }

    public void start()
    {
        // Resetting the clock on every start makes each run begin at 0 degrees, even if the loop
        // was already running.
        startTime = System.currentTimeMillis();
        if (!running)
        {
            // Removing any pending callback before posting means at most one callback is queued.
            choreographer.removeFrameCallback(this);
            choreographer.postFrameCallback(this);
            running = true;
        }
    }

    public void stop()
    {
        if (running)
        {
            choreographer.removeFrameCallback(this);
            running = false;
        }
        // After the reset, the final invalidate draws the gradient unrotated.
        startTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    public void doFrame(long frameTimeNanos)
    {
        if (running)
        {
            invalidate();
            // A Choreographer callback fires only once, so it must be posted again to get the next
            // frame.
            choreographer.postFrameCallback(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        viewWidth = getWidth();
        viewHeight = getHeight();
        int hw = Math.min(viewWidth, viewHeight);

        //画一个闭合的圆弧，需要绘制360度
        long clock = (System.currentTimeMillis() - startTime) % duration;
        // The modulo wraps the time into one period. For example, 4500 ms elapsed with duration
        // 2000 gives clock 500 and progress 0.25, which rotates the ring 90 degrees.
        int elapsed = (int) clock;
        float progress = (float) elapsed / duration;

        int xc = viewWidth >> 1;
        int yc = viewHeight >> 1;
        int r = hw >> 1;

        // The stroke is centered on the arc path, so each side is inset by half the stroke width
        // to keep the ring inside the square. With hw 200 and stroke 30 px, r is 100 and l is xc -
        // 85.
        int l = xc - r + (strokeWidth >> 1);
        int t = yc - r + (strokeWidth >> 1);
        int b = yc + r - (strokeWidth >> 1);
        int rt = xc + r - (strokeWidth >> 1);
        arcRect.set(l, t, rt, b);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        if (gradient == null)
        {
            // Built here only when onSizeChanged has not yet supplied one.
            gradient = new SweepGradient(xc, yc, gradientColors, null);
        }
        paint.setShader(gradient);

        //canvas.rotate的角度是顺时针旋转
        canvas.save();
        // Rotating the canvas, not the shader, spins the gradient around the view's center.
        canvas.rotate(progress * 360.0f, xc, yc);
        canvas.drawArc(arcRect, 0.0f, 360.0f, false, paint);
        canvas.restore();

        //画内部的圆
        paint.setColor(color);
        // The same Paint is reused from the stroked arc, so its style and shader must be reset
        // before the disc is filled.
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        // The ring's inner edge is at r - strokeWidth, so the extra pixel overlaps the stroke and
        // leaves no gap between disc and ring.
        canvas.drawCircle(xc, yc, r - strokeWidth + 1, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuilt on every size change so the gradient stays centered, using whatever
        // gradientColors holds at that moment.
        gradient = new SweepGradient(w >> 1, h >> 1, gradientColors, null);
    }

    public void setColor(int c)
    {
        color = c;
        postInvalidate();
    }

    public void setGradientColors(int[] colors)
    {
        gradientColors = colors;
        postInvalidate();
    }
}

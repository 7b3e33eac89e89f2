/*
 * Draws an animated status badge: a pulsing filled circle, a gradient-filled inner circle with
 * centered text and, in the guarding state, a progress arc with a dot that moves along it.
 * Choreographer drives the animation. startAnimation records startTime and posts doFrame, which
 * redraws and reposts itself while mIsRunning is true. onDraw works out every position from the
 * time elapsed since startTime, so no state carries over from one frame to the next. setStatus
 * only switches colours, pulse speed and text, and uses postInvalidate, so it may be called off
 * the UI thread.
 */
package com.elralio.smarthome.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.util.DensityUtil;

public class HomeMonitorView extends View implements Choreographer.FrameCallback {
    private int circleColor = 0xFF298DFF;
    private int waveGuardingColor = 0x2764ACFE;
    private int waveAtentionColor = 0x80FFF3B7;
    private int viewWidth;
    private int viewHeight;
    private int inner_r;//内圈半径
    private int outter_r;//外圈半径
    private int line_width;//内圈线宽
    /**
     * One arc cycle in milliseconds; the pulse runs at a third of it (1200 ms) when guarding and a
     * fifth (720 ms) when alerting.
     */
    private int duration = 3600;//动画周期
    private RectF ovalRectF = new RectF();//绘制外环的扇形区域
    private Paint paint;
    private Choreographer choreographer;
    private long startTime;
    private boolean mIsRunning = false;

    /**
     * Only 0 takes the guarding branches in onDraw; every other value draws the alert look.
     */
    private int status = 0;//0 布防 1 告警

    private LinearGradient bgGuardingGradient;//绘制渐变用的渐变器
    private LinearGradient bgAtentionGradient;//绘制渐变用的渐变器

    private int textSize;//文字大小
    private String text_guarding;//文字
    private String text_attention;//文字

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        postInvalidate();
    }

    public HomeMonitorView(Context context) {
        super(context);
        initView(context);
    }

    public HomeMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeMonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        waveGuardingColor = 0xFFE7F2FF;
        waveAtentionColor = 0xFFFFF9DB;

        textSize = DensityUtil.dp2px(getContext(), 18);
        text_guarding = getContext().getString(R.string.guarding);
        text_attention = getContext().getString(R.string.attention);

        choreographer = Choreographer.getInstance();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);

        inner_r = DensityUtil.dp2px(getContext(), 80);
        // Integer arithmetic gives 1.5 times the inner radius, e.g. 240 px inner gives 360 px
        // outer; multiplying first avoids losing the fraction.
        outter_r = 6 * inner_r / 4;
        line_width = DensityUtil.dp2px(getContext(), 2);

        // The gradient runs in canvas coordinates from x=0 to x=2*inner_r; CLAMP extends the end
        // colours beyond that span.
        bgGuardingGradient = new LinearGradient(0, 0, inner_r * 2, 0, new int[]{0xFFA2E2FF, 0xFF64ACFE}, null, Shader.TileMode.CLAMP);
        bgAtentionGradient = new LinearGradient(0, 0, inner_r * 2, 0, new int[]{0xFFFAD961, 0xFFF76B1C}, null, Shader.TileMode.CLAMP);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Elapsed time wrapped to one cycle, e.g. 5000 ms since start gives 1400, so percent is
        // about 0.389.
        int progress = (int) ((System.currentTimeMillis() - startTime) % duration);
        float percent = (float) progress / duration;

        paint.setStyle(Paint.Style.FILL);

        // 扩散的大圆
        if (status == 0) {
            paint.setColor(waveGuardingColor);
        } else {
            paint.setColor(waveAtentionColor);
        }

        int wave_duration;

        if (status == 0) {
            wave_duration = duration / 3;
        } else {
            wave_duration = duration / 5;
        }
        // The pulse grows from inner_r to outter_r, stays opaque for the first 70% of its cycle,
        // then fades linearly, e.g. wavePercent 0.85 gives alpha (0.15*255/0.3)=127.
        int waveProgress = (int) ((System.currentTimeMillis() - startTime) % (wave_duration));
        float wavePercent = (float) waveProgress / (wave_duration);
        if (wavePercent < 0.7f) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha((int) ((1 - wavePercent) * 255 / 0.3f));
        }
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, inner_r + (outter_r - inner_r) * wavePercent, paint);
        paint.setAlpha(255);


        // 内圈圆
        paint.setColor(circleColor);
        if (status == 0) {
            // The shader overrides the solid colour for this fill; the radius adds half the stroke
            // width so the fill reaches the outer edge of the arc drawn at inner_r.
            paint.setShader(bgGuardingGradient);
        } else {
            paint.setShader(bgAtentionGradient);
        }
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, inner_r + line_width / 2, paint);

        // 中间文字
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFFFFFFFF);
        // The shader must be cleared, or the text and the arc would be painted with the gradient.
        paint.setShader(null);
        if (status == 0) {
            // Moving the baseline down by half the text size roughly centres the glyphs
            // vertically.
            canvas.drawText(text_guarding, viewWidth / 2, viewHeight / 2 + textSize / 2, paint);
        } else {
            canvas.drawText(text_attention, viewWidth / 2, viewHeight / 2 + textSize / 2, paint);
        }

        if (status == 0) {
            //画进度外环
            paint.setColor(circleColor);
            paint.setStrokeWidth(line_width);
            paint.setStyle(Paint.Style.STROKE);
            ovalRectF.set(viewWidth / 2 - inner_r, viewHeight / 2 - inner_r, viewWidth / 2 + inner_r, viewHeight / 2 + inner_r);
            // The sweep starts at 270 degrees, which is 12 o'clock, and runs clockwise, e.g.
            // percent 0.25 ends at 3 o'clock.
            float angle = 360 * percent;
            canvas.drawArc(ovalRectF, 270, angle, false, paint);

            // 画外环上移动的圆点
            paint.setStyle(Paint.Style.FILL);
            // 0.017453 converts degrees to radians, placing a dot of radius 2*line_width at the
            // end of the arc; angle 90 gives 360 degrees, i.e. (centre x + inner_r, centre y).
            canvas.drawCircle(viewWidth / 2 + (float) (inner_r * Math.cos((270 + angle) * 0.017453f)),
                    viewHeight / 2 + (float) (inner_r * Math.sin((270 + angle) * 0.017453f)),
                    line_width * 2, paint);
        }

    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // 保证按屏幕刷新频率刷新
        if (mIsRunning) {
            // Frame callbacks fire once only, so the view reposts itself each frame; clearing
            // mIsRunning breaks the chain.
            invalidate();
            choreographer.postFrameCallback(this);
        }
    }

    public void startAnimation() {
        // startTime is reset on every call, so the animation restarts from zero even if it is
        // already running.
        startTime = System.currentTimeMillis();
        if (!mIsRunning) {
            // Removing any pending callback first keeps two callbacks from being queued at once.
            choreographer.removeFrameCallback(this);
            choreographer.postFrameCallback(this);
            mIsRunning = true;
        }
    }

    public void stopAnimation() {
        if (mIsRunning) {
            choreographer.removeFrameCallback(this);
            mIsRunning = false;
        }
        // Resetting startTime and redrawing leaves the still view at zero progress: an empty arc
        // and a pulse at inner_r.
        startTime = System.currentTimeMillis();
        invalidate();
    }
}

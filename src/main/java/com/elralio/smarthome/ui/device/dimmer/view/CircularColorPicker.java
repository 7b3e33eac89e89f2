/*
 * Draws a hue wheel from a sweep gradient of seven colours, overlaid by a radial fade from white
 * at the centre to transparent at the rim, so saturation grows outward. The hsv array holds the
 * selection. onTouchEvent writes it from the touch point, setSelectedColor writes it from an int
 * colour, and onDraw reads it to place the marker ring. Every writer keeps value at 1.
 */
package com.elralio.smarthome.ui.device.dimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle picks the hue, the distance from the centre the saturation. A touch
 * moves the marker and reports the colour as HSV.
 */
public class CircularColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(float[] hsvColor);
    }

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue in degrees 0 to 360, saturation 0 to 1, then value; every writer keeps value at 1.
     */
    private final float[] hsv = new float[]{0f, 0f, 1f};
    private OnColorChangedListener listener;

    public CircularColorPicker(Context context) {
        this(context, null);
    }

    public CircularColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4);
        markerPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        // Alpha is forced opaque before conversion and value is reset to 1, so a dark grey lands
        // at the centre with saturation 0.
        Color.colorToHSV(color | 0xFF000000, hsv);
        hsv[2] = 1f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // square, as wide as the parent allows
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = w / 2f, cy = h / 2f;
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // i runs from 0 to 6, giving hues 0, 60 through 300 and then 360 % 360 = 0, so the
            // sweep starts and ends at red with no seam. It runs clockwise from the positive x
            // axis, the same way atan2(dy, dx) measures with y pointing down, so a touch's angle
            // matches the hue drawn there.
            hues[i] = Color.HSVToColor(new float[]{(i * 60) % 360, 1f, 1f});
        }
        wheelPaint.setShader(new SweepGradient(cx, cy, hues, null));
        // The radius is clamped to at least 1 because RadialGradient rejects a radius of zero or
        // less, which radius() returns for any view 16 px or smaller.
        fadePaint.setShader(new RadialGradient(cx, cy, Math.max(1f, radius()), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    private float radius() {
        // Half the shorter side minus an 8 px margin; a 200 px wide view gives 92.
        return Math.min(getWidth(), getHeight()) / 2f - 8;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        if (r <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, r, wheelPaint);
        canvas.drawCircle(cx, cy, r, fadePaint);
        double angle = Math.toRadians(hsv[0]);
        canvas.drawCircle(cx + (float) (Math.cos(angle) * hsv[1] * r), cy + (float) (Math.sin(angle) * hsv[1] * r), 12, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        if (!isEnabled() || r <= 0) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        hsv[0] = hue < 0 ? hue + 360 : hue;
        // Distance divided by radius, capped at 1, so a touch beyond the rim picks the rim colour
        // at that angle. For example, with r = 92 a touch 46 px straight above the centre gives
        // atan2 = -90, so hue 270 and saturation 0.5.
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / r);
        hsv[2] = 1f;
        invalidate();
        if (listener != null) {
            // Hands out a copy, so a listener cannot change the view's own hsv array.
            listener.onColorChanged(hsv.clone());
        }
        return true;
    }
}

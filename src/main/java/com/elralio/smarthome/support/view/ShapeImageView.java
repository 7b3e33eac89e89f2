package com.elralio.smarthome.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.xinqihome.smarthome.R;

/**
 * Draws the image through a mask path in its own layer, then strokes a border on top that is inset
 * by half the border width.
 */
public class ShapeImageView extends AppCompatImageView {

    private static final ImageView.ScaleType SCALE_TYPE=ImageView.ScaleType.CENTER_CROP;
    /**
     * DST_IN keeps the image's pixels only where the mask path is painted.
     */
    private static final PorterDuffXfermode XFERMODE=new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    
    private int borderColor = 0x44000000;
    private Paint borderPaint;
    private Paint maskPaint;
    private Path maskPath = new Path();
    private Path borderPath = new Path();
    private RectF bounds = new RectF();
    private float borderWidth = 1.0f;

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShapeImageView);
            borderColor = a.getColor(0, borderColor);
            borderWidth = a.getDimension(2, borderWidth);
            a.recycle();
        }

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke is 1px wider than borderWidth. The border path is inset by only half of
        // borderWidth.
        borderPaint.setStrokeWidth(borderWidth + 1);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);

    }

    public void buildInsetRect(Path out) {
        out.reset();
        // Insetting by half the width keeps a centred stroke of borderWidth inside the view. For
        // example, width 2 on a 100x100 view gives the rect 1,1 to 99,99.
        final float halfBw = borderWidth * 0.5f;
        out.addRect(halfBw, halfBw,
                getWidth() - halfBw, getHeight() - halfBw,
                Path.Direction.CW);
    }

    public void buildFullRect(Path out) {
        out.reset();
        out.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
    }

    protected void drawBorder(Canvas canvas) {
        if (borderPath != null && borderPaint != null) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setXfermode(null);
        // An offscreen layer limits DST_IN to what super.onDraw drew here, not to content already
        // on the canvas.
        final int count = canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);

        // Keep only the part of the image covered by the mask path
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setXfermode(XFERMODE);
        canvas.drawPath(maskPath, maskPaint);

        // Composite the masked layer back onto the canvas.
        maskPaint.setXfermode(null);
        canvas.restoreToCount(count);
        // The border is drawn after the layer is restored, so the mask never clips it.
        drawBorder(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Both paths depend on width and height, so they are rebuilt only when the bounds change.
        if (changed) {
            buildFullRect(maskPath);
            buildInsetRect(borderPath);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

}

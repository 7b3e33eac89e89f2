/*
 * Image view that paints its image into an offscreen layer, keeps only the pixels inside a
 * full-size rectangle path, then strokes a rectangular border on top. Both paths are rebuilt in
 * onLayout when the bounds change, so drawing uses the sizes from the last layout. Border color
 * and width come from the RoundImageView attributes at indices 0 and 2.
 */
package com.elralio.smarthome.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.xinqihome.smarthome.R;

public class HoverImageView extends AppCompatImageView {
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final PorterDuffXfermode duffMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * Defaults kept when the attributes are absent or the view is built in code.
     */
    private int borderColor = 0x44000000;
    private float borderWidth = 1;
    private Path boundPath = new Path();
    private Path borderPath = new Path();
    private RectF rect = new RectF();
    private Paint paint;
    private Paint borderPaint;

    public HoverImageView(Context context) {
        super(context);
        setup(null);
    }

    public HoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public HoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            borderColor = typedArray.getColor(0, borderColor);
            borderWidth = typedArray.getDimension(2, borderWidth);
            typedArray.recycle();
        }

        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke is one pixel wider than borderWidth and centred on a path inset by half of
        // it, so with width 2 the path sits at 1 and the stroke covers -0.5 to 2.5, half a pixel
        // past the edge.
        this.borderPaint.setStrokeWidth(borderWidth + 1);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
    }

    protected void drawBorder(Canvas canvas) {
        if (borderPath != null && borderPaint != null) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    public void buildBorderPath(Path borderPath) {
        borderPath.reset();
        float bound = borderWidth * 0.5f;
        borderPath.addRect(bound, bound, getWidth() - bound, getHeight() - bound, Path.Direction.CW);
    }

    public void buildBoundPath(Path boundPath) {
        boundPath.reset();
        boundPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            buildBoundPath(boundPath);
            buildBorderPath(borderPath);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.WHITE);
        paint.setXfermode(null);
        // Drawing into a separate layer lets the DST_IN pass below cut only the image, not
        // whatever the parent already painted under this view.
        final int count = canvas.saveLayer(rect, paint, Canvas.ALL_SAVE_FLAG);

        super.onDraw(canvas);

        // mask the drawn image with the bound path
        paint.setColor(Color.WHITE);
        // DST_IN keeps existing image pixels only where the opaque path is drawn, so anything
        // outside boundPath is cleared before the layer is merged back.
        paint.setXfermode(duffMode);
        canvas.drawPath(boundPath, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(count);

        // The border is drawn after the layer is restored, so the mask never clips it.
        drawBorder(canvas);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    public float getBorderWidth() {
        return borderWidth;
    }
}

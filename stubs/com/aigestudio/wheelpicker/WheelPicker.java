// Stand-in for AigeStudio's WheelPicker: a vertical wheel of text items; the middle row is the
// current item, a vertical drag turns the wheel and the release settles on the nearest item.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int currentPosition;
    private float dragOffset;
    private float downY;
    private boolean dragged;
    private OnWheelChangeListener listener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList<>() : data;
        currentPosition = Math.max(0, Math.min(currentPosition, this.data.size() - 1));
        dragOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        currentPosition = Math.max(0, Math.min(position, data.size() - 1));
        dragOffset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ITEMS : paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : data) textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        int height = (int) (paint.getTextSize() * 2 * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float textY = (paint.descent() + paint.ascent()) / 2;
        int nearest = positionFor(dragOffset);
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + (i - currentPosition) * h + dragOffset;
            if (y < -h || y > getHeight() + h) continue;
            paint.setColor(i == nearest ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - textY, paint);
        }
    }

    private int positionFor(float offset) {
        return Math.max(0, Math.min(data.size() - 1, currentPosition - Math.round(offset / itemHeight())));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                downY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float h = itemHeight();
                float offset = event.getY() - downY;
                offset = Math.max(-(data.size() - 1 - currentPosition) * h, Math.min(currentPosition * h, offset));
                if (!dragged && offset != 0) {
                    dragged = true;
                    if (listener != null) listener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
                }
                dragOffset = offset;
                if (listener != null) listener.onWheelScrolled((int) (currentPosition * h - offset));
                invalidate();
                break;
            // Release snaps to the item nearest the drag offset with no fling or settle animation.
            // The library instead uses the release velocity to fling the wheel before it settles.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    currentPosition = positionFor(dragOffset);
                    dragOffset = 0;
                    invalidate();
                    if (listener != null) {
                        listener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
                        listener.onWheelSelected(currentPosition);
                    }
                }
                break;
        }
        return true;
    }
}

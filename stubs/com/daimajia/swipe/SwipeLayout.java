// Stand-in for AndroidSwipeLayout's SwipeLayout (daimajia): the last child is the surface, the
// children before it are the bottom views at the right edge; a horizontal drag to the left slides
// the surface away and reveals them (LayDown: they lie in place; PullOut: they follow the surface).
// Released past half the bottom width it opens, else it closes.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown, PullOut
    }

    /**
     * This listener has only onOpen and onClose. The library's SwipeListener also has onStartOpen,
     * onStartClose, onUpdate and onHandRelease.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private boolean open;
    private boolean dragging;
    private int dragOffset;
    private float downX, downY;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /**
     * Open and close jump straight to the end layout, while the library's open() and close() slide
     * the surface smoothly by default.
     */
    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    private void setOpen(boolean open) {
        boolean changed = this.open != open;
        this.open = open;
        dragging = false;
        layoutChildren();
        if (!changed) return;
        for (SwipeListener l : new ArrayList<>(listeners)) {
            if (open) l.onOpen(this); else l.onClose(this);
        }
    }

    private int bottomWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount() - 1; i++) width += getChildAt(i).getMeasuredWidth();
        return width;
    }

    private boolean canSwipe() {
        return swipeEnabled && rightSwipeEnabled && getChildCount() > 1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren();
    }

    private void layoutChildren() {
        View surface = getSurfaceView();
        if (surface == null) return;
        int offset = dragging ? dragOffset : open ? -bottomWidth() : 0;
        surface.layout(getPaddingLeft() + offset, getPaddingTop(),
                getPaddingLeft() + offset + surface.getMeasuredWidth(), getPaddingTop() + surface.getMeasuredHeight());
        // Bottom views only ever sit at the right edge; the library also supports left, top and
        // bottom drag edges.
        int x = showMode == ShowMode.LayDown ? getWidth() - bottomWidth() : getWidth() + offset;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), getHeight());
            x += child.getMeasuredWidth();
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && startDrag();
            default:
                return false;
        }
    }

    private boolean startDrag() {
        if (!dragging) {
            dragOffset = open ? -bottomWidth() : 0;
            dragging = true;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) <= touchSlop) return true;
                int start = dragging ? dragOffset : open ? -bottomWidth() : 0;
                startDrag();
                dragOffset = Math.max(-bottomWidth(), Math.min(0, start + (int) dx));
                downX = ev.getX();
                layoutChildren();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) setOpen(dragOffset < -bottomWidth() / 2);
                return true;
            default:
                return true;
        }
    }
}

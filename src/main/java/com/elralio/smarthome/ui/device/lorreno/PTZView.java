/*
 * Draws a round direction pad and reports finger presses on it as press and release events for
 * four directions. Down and move events go through updateDirection, which maps the touch point to
 * a direction relative to the centre. When the direction changes, it redraws the pad and sends
 * press(true) to the listener. Up and cancel send press(false) for the last direction, clear it
 * and redraw. onDraw paints an outer circle, an inner circle and four triangles rotated about the
 * centre, highlighting the pressed one.
 */
package com.elralio.smarthome.ui.device.lorreno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;

public class PTZView extends View implements Choreographer.FrameCallback {

    //画笔
    private Paint paint;
    private Choreographer frameChoreographer;

    //尺寸相关
    private int viewWidth;
    private int viewHeight;

    //颜色相关
    private int backgroundColor = 0xff6d6d6d;//背景色
    private int inactiveArrowColor = 0xffd8d8d8;//内圆及未选中的方向键颜色
    private int activeArrowColor = 0xff64acfe; //被选中时的方向键颜色

    private int baseSize = 600;//未使用

    //动画
    private boolean animating = false;

    //绘图相关
    private Path arrowPath = new Path();
    /**
     * -1 means nothing is pressed; 0 to 3 use the codes listed above updateDirection.
     */
    private int pressedDirection = -1;
    private int pressing = 0;

    private PTZListener listener;

    public PTZView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    // 0 右, 1 下, 2 左, 3 上
    private void updateDirection(MotionEvent event) {
        // Offsets from the centre decide the quadrant, and the vertical direction wins only when
        // |ty| is strictly larger. With centre (100,100), a touch at (130,60) gives tx=30, ty=-40,
        // so up (3); a touch at (140,110) gives right (0). Ties go to left or right.
        int tv;
        // Integer division happens before the float conversion, so an odd size truncates; e.g.
        // width 201 gives 100.
        float ox = viewWidth / 2;
        float oy = viewHeight / 2;
        float tx = event.getX() - ox;
        float ty = event.getY() - oy;
        if(tx < 0) {
            if(Math.abs(tx) < Math.abs(ty)) {
                if(ty< 0) {
                    tv = 3;
                } else {
                    tv = 1;
                }
            } else {
                tv = 2;
            }
        } else {
            if(Math.abs(tx) < Math.abs(ty)) {
                if(ty< 0) {
                    tv = 3;
                } else {
                    tv = 1;
                }
            } else {
                tv = 0;
            }
        }
        // Events fire only on a change, so moves within the same sector send nothing new.
        if(pressedDirection != tv) {
            pressedDirection = tv;
            invalidate();
            if (pressedDirection == 0) {
                listener.onRight(true);
            } else if (pressedDirection == 1) {
                listener.onDown(true);
            } else if (pressedDirection == 2) {
                listener.onLeft(true);
            } else if (pressedDirection == 3) {
                listener.onUp(true);
            }
        }
    }


    private void initPaint(Context context) {
        // Choreographer.getInstance returns the calling thread's instance, so this must run on a
        // thread with a Looper, normally the UI thread.
        frameChoreographer = Choreographer.getInstance();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }


    @Override
    public void doFrame(long l) {
        // Reposts itself each frame only while animating is true; once it is false the redraw loop
        // stops.
        if (animating) {
            invalidate();
            frameChoreographer.postFrameCallback(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cached here for updateDirection; a touch that arrives before the first draw sees 0,
        // which puts the centre at the origin.
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();

        //圆背景
        paint.setColor(backgroundColor);
        float ox = viewWidth / 2;
        float oy = viewHeight / 2;
        // The radius comes from the height alone, so a view wider than it is tall leaves side
        // margins.
        float r = viewHeight / 2;
        canvas.drawCircle(ox, oy, r, paint);
        //圆
        paint.setColor(inactiveArrowColor);
        // With height 600: r=300, cr=150, ring width dr=150, b≈65.2, top≈42.4, m≈107.6. The
        // triangle's tip is at y≈42.4 and its 130-wide base at y≈107.6, inside the ring.
        float cr = r * 0.5f;
        canvas.drawCircle(ox, oy, cr, paint);
        //方向键
        float dr = r - cr;
        float b = dr/2.3f;
        arrowPath.reset();
        float top = (dr - b) / 2;
        // The triangle is built pointing up at the top of the ring, and the rotations below place
        // every copy.
        arrowPath.moveTo(ox, top);
        float m = top + b;
        arrowPath.lineTo(ox - b, m);
        arrowPath.lineTo(ox + b, m);
        arrowPath.close();
        canvas.save();
        for(int i=0; i<4; i++) {
            // Rotating before drawing puts i=0 at 90° clockwise (right), then down, left and up,
            // which matches the direction codes.
            canvas.rotate(90, ox, oy);
            if(pressedDirection == i) {
                paint.setColor(activeArrowColor);
            } else {
                paint.setColor(inactiveArrowColor);
            }
            canvas.drawPath(arrowPath, paint);
        }
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is not masked, so secondary-pointer actions carry index bits and fall to
        // default, where they are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressing = 1;
                updateDirection(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    if (pressedDirection == 0) {
                        listener.onRight(false);
                    } else if (pressedDirection == 1) {
                        listener.onDown(false);
                    } else if (pressedDirection == 2) {
                        listener.onLeft(false);
                    } else if (pressedDirection == 3) {
                        listener.onUp(false);
                    }
                }
                pressing = 0;
                pressedDirection = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                updateDirection(event);
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the move and up events of the gesture.
        return true;
    }


    public void setListener(PTZListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives true when its direction becomes pressed and false on release.
     */
    public interface PTZListener {
        void onLeft(boolean press);

        void onUp(boolean press);

        void onRight(boolean press);

        void onDown(boolean press);
    }

}

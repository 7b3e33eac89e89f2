/*
 * Draws a vertical timeline over the visible record rows: a dot at each row's left inset and line
 * segments joining the dots. All sizes are computed once in the constructor from dp values through
 * DensityUtil. One Paint is reused, and its color is switched between line and dot for each child.
 */
package com.elralio.smarthome.ui.record.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.util.DensityUtil;

public class HomeRecordItemDecoration extends RecyclerView.ItemDecoration {

    private int margin_left;
    private int margin_top;
    private int dot_radius;
    private int line_width;

    private Paint paint;
    private int dot_color = 0xffd8d8d8;
    private int line_color = 0xffe8e8e8;

    /**
     * Insets of 35 and 15 dp place each dot's center. The 1 dp stroke width affects only drawLine,
     * while FILL makes the circles solid.
     */
    public HomeRecordItemDecoration(Context context) {
        margin_left = DensityUtil.dp2px(context, 35);
        margin_top = DensityUtil.dp2px(context, 15);
        dot_radius = DensityUtil.dp2px(context, 4);
        line_width = DensityUtil.dp2px(context, 1);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(line_width);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Adds no spacing of its own, so the timeline is drawn inside the rows' existing bounds.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    /**
     * onDrawOver runs after the children are drawn, so the timeline sits on top of the row
     * content.
     */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        for( int index = 0; index < count; index++ ){
            View child = parent.getChildAt(index);
            // draw line
            paint.setColor(line_color);
            // Index 0 is the first laid-out child, not adapter position 0. Its line starts at its
            // dot and runs to its bottom, and with a single child only the dot is drawn. The last
            // child's line runs from its top down to its dot, and middle children get a
            // full-height line.
            if(index == 0){
                if(count > 1) {
                    c.drawLine(child.getLeft() + margin_left, child.getTop() + margin_top, child.getLeft() + margin_left, child.getBottom(), paint);
                }
            }
            else if(index == count - 1){
                c.drawLine(child.getLeft() + margin_left, child.getTop(), child.getLeft() + margin_left, child.getTop() + margin_top, paint);
            }
            else {
                c.drawLine(child.getLeft() + margin_left, child.getTop(), child.getLeft() + margin_left, child.getBottom(), paint);
            }
            // draw dots
            paint.setColor(dot_color);
            // Drawn after the line so that the dot covers the end of the segment.
            c.drawCircle(child.getLeft() + margin_left, child.getTop() + margin_top, dot_radius, paint);
        }
    }

}

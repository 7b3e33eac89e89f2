/*
 * Draws a vertical timeline over the record list. For each visible child it draws a line segment
 * at a fixed left offset and a dot at the row's marker height, reading the adapter's records to
 * pick the segment's shape. Rows that start a date have their dot pushed below the date header.
 * All sizes are converted from dp once in the constructor, and getItemOffsets adds no spacing.
 */
package com.elralio.smarthome.ui.record.all;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.util.DensityUtil;

public class AllRecordItemDecoration extends RecyclerView.ItemDecoration {

    private AllDeviceRecordAdapter adapter;
    /**
     * A single paint is reused, and its colour is switched before the line and before the dot.
     */
    private Paint paint;
    private int dot_color = 0xffd8d8d8;
    private int line_color = 0xffe8e8e8;

    private int margin_left;
    private int margin_top;
    private int date_height;
    private int dot_radius;
    private int line_width;

    private Path mPath;

    public AllRecordItemDecoration(Context context, AllDeviceRecordAdapter adapter) {
        this.adapter = adapter;
        margin_left = DensityUtil.dp2px(context, 23);
        margin_top = DensityUtil.dp2px(context, 25);
        date_height = DensityUtil.dp2px(context, 50);
        dot_radius = DensityUtil.dp2px(context, 4);
        line_width = DensityUtil.dp2px(context, 1);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(line_width);
        paint.setStyle(Paint.Style.FILL);
        mPath = new Path();
    }

    // Draws the timeline line segments and a dot for each visible record
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        for ( int i=0; i<childCount; i++ ) {
            // Assumes the children are laid out in adapter order starting at the first visible
            // position, rather than asking each child for its own position.
            int position = linearLayoutManager.findFirstVisibleItemPosition() + i;
            // Skips children whose computed position falls past the end of the list.
            if ( position < adapter.getData().size() ) {
                DeviceRecordBean dateModel = adapter.getData().get(position);
                View view = parent.getChildAt(i);
                paint.setColor(line_color);
                // A row that starts a date draws only below its dot, and only when isShowBottom is
                // set. Any other row draws from its top to the dot when isShowBottom is false, or
                // its full height when it is true.
                if( dateModel.isShowDate ) {
                    if( dateModel.isShowBottom ) {
                        c.drawLine(view.getLeft() + margin_left, view.getTop() + margin_top + date_height, view.getLeft() + margin_left, view.getBottom(), paint);
                    }
                } else {
                    if( !dateModel.isShowBottom ) {
                        c.drawLine(view.getLeft() + margin_left, view.getTop(), view.getLeft() + margin_left, view.getTop() + margin_top, paint);
                    } else {
                        c.drawLine(view.getLeft() + margin_left, view.getTop(), view.getLeft() + margin_left, view.getBottom(), paint);
                    }
                }
                paint.setColor(dot_color);
                // With margin_top at 25dp and date_height at 50dp, a date-start row's dot sits
                // 75dp below the row top; other rows' dots sit 25dp below it.
                c.drawCircle(view.getLeft() + margin_left, view.getTop() + margin_top + ( dateModel.isShowDate ? date_height : 0), dot_radius, paint);


            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Keeps the default offsets, so the timeline is drawn over the rows without reserving
        // space.
        super.getItemOffsets(outRect, view, parent, state);
    }
}

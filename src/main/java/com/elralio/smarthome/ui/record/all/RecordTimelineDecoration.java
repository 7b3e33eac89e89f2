/*
 * Draws a vertical timeline with one dot per row over a RecyclerView of device records. For each
 * attached child it works out the adapter position and reads that record's isShowDate and
 * isShowBottom flags from the RecordAdapter. It then draws a line segment and a dot at a fixed
 * left margin. The dot sits topPadding below the row top, and a further dateHeight lower when the
 * row shows a date header. A segment running to one row's bottom meets a segment starting at the
 * next row's top.
 */
package com.elralio.smarthome.ui.record.all;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.util.DensityUtil;
import com.elralio.smarthome.support.api.bean.DeviceRecordBean;

public class RecordTimelineDecoration extends RecyclerView.ItemDecoration {
    private RecordAdapter adapter;
    private int dotColor = 0xffd8d8d8;
    private int lineColor = 0xffe8e8e8;
    private int dotRadius;
    private int leftMargin;
    private int topPadding;
    private int dateHeight;
    private int lineWidth;
    private Paint paint;
    private Path path;

    /**
     * Sizes are given in dp and converted to pixels once: margin 23, top padding 25, date height
     * 50, dot radius 4, line width 1. The stroke width set here is the thickness drawLine uses.
     */
    public RecordTimelineDecoration(Context context, RecordAdapter adapter) {
        this.adapter = adapter;
        leftMargin = DensityUtil.dp2px(context, 23);
        topPadding = DensityUtil.dp2px(context, 25);
        dateHeight = DensityUtil.dp2px(context, 50);
        dotRadius = DensityUtil.dp2px(context, 4);
        lineWidth = DensityUtil.dp2px(context, 1);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.FILL);

        path = new Path();
    }

    /**
     * Adds no offsets, so the timeline is drawn inside each row's own bounds.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // The cast requires the list to use a LinearLayoutManager. Child index i maps to adapter
        // position firstVisible + i, and positions past the end of the record list are skipped.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        for (int index = 0; index < childCount; index++) {
            int position = linearLayoutManager.findFirstVisibleItemPosition() + index;
            if (position < adapter.getRecords().size()) {
                DeviceRecordBean recordBean = (DeviceRecordBean) adapter.getRecords().get(position);
                View view = parent.getChildAt(index);
                paint.setColor(lineColor);
                // With a date header, the line starts at the dot (row top + 25dp + 50dp) and runs
                // to the bottom, or is left out when isShowBottom is false. Without a header, the
                // line spans the whole row, or stops at the dot (row top + 25dp) when isShowBottom
                // is false.
                if (recordBean.isShowDate) {
                    if (recordBean.isShowBottom) {
                        c.drawLine(
                                view.getLeft() + leftMargin,
                                view.getTop() + topPadding + dateHeight,
                                view.getLeft() + leftMargin,
                                view.getBottom(), paint);
                    }
                } else {
                    if (recordBean.isShowBottom) {
                        c.drawLine(
                                view.getLeft() + leftMargin,
                                view.getTop(),
                                view.getLeft() + leftMargin,
                                view.getBottom(), paint);
                    } else {
                        c.drawLine(
                                view.getLeft() + leftMargin,
                                view.getTop(),
                                view.getLeft() + leftMargin,
                                view.getTop() + topPadding, paint);
                    }
                }

                // Drawn after the line so the dot covers the line's end.
                paint.setColor(dotColor);
                c.drawCircle(
                        view.getLeft() + leftMargin,
                        view.getTop() + topPadding + (recordBean.isShowDate ? dateHeight : 0),
                        dotRadius,
                        paint);
            }
        }
    }
}

/*
 * Adds horizontal spacing to grid items. Items whose adapter position is a multiple of spanCount
 * get it on the left, and all others get it on the right.
 */
package com.elralio.smarthome.ui.automation.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;

    public ItemSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With spanCount 2, positions 0, 2 and 4 get left spacing and 1, 3 and 5 get right
        // spacing; a position of -1 yields -1 under Java's remainder and takes the right branch.
        if (parent.getChildAdapterPosition(view) % spanCount == 0) { // 列数为两列时，以此判断为左列。
            outRect.left = spacing;
        } else {
            outRect.right = spacing;
        }
    }
}

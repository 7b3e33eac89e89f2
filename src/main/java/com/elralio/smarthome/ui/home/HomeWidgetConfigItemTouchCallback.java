/*
 * ItemTouchHelper callback for long-press vertical drag reordering with swiping turned off.
 * Subclasses decide for each holder whether it may move. They get one callback per swap step and a
 * final callback with the start and end positions. Refresh is disabled for the length of the drag.
 * startPostion is written when a drag starts and read when the view is cleared.
 */
package com.elralio.smarthome.ui.home;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class HomeWidgetConfigItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Adapter position where the current drag began.
     */
    private int startPostion;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;//上下拖拽
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false refuses the swap, so ItemTouchHelper does not call onMoved; the adapter
        // data is moved only by the subclass in onItemOnceMoved.
        if (isMoveEnabled(source)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        onItemOnceMoved(fromPos, toPos);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // ItemTouchHelper passes a null holder when the selection ends, so only an actual drag
        // start records a position.
        int startViewPos = viewHolder == null ? -1 : viewHolder.getAdapterPosition();
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && startViewPos >= 0) {
            startPostion = startViewPos;
            setCanDoRefresh(false);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // This can be -1 when the holder is no longer bound to an adapter position.
        int endViewPos = viewHolder.getAdapterPosition();
        // Refresh is re-enabled before the final callback runs.
        setCanDoRefresh(true);
        onItemFinallyMoved(startPostion, endViewPos);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }//长按拖动

    /**
     * 是否可以上下拖动
     */
    public abstract boolean isMoveEnabled(RecyclerView.ViewHolder source);

    /**
     * 设置是否可以刷新数据, 拖动顺序时禁用数据刷新
     */
    public abstract void setCanDoRefresh(boolean enable);

    /**
     * 每次拖动中数据回调
     */
    public abstract void onItemOnceMoved(int fromPos, int toPos);

    /**
     * 完成拖动时回调一次
     */
    public abstract void onItemFinallyMoved(int startPos, int endPost);
}

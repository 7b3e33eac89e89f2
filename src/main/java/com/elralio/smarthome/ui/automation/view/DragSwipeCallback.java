/*
 * Base ItemTouchHelper callback for reordering list rows by long-press drag, vertically only and
 * with no swipe. When a drag starts it records the start position and asks the subclass to disable
 * swiping. Each step of movement is forwarded to onItemMoved. When the row is released, swiping is
 * re-enabled and onItemDragFinished receives the start and end positions.
 */
package com.elralio.smarthome.ui.automation.view;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DragSwipeCallback extends ItemTouchHelper.Callback {
    private int dragStartPosition;

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        int adapterPosition = viewHolder == null ? -1 : viewHolder.getAdapterPosition();
        // 2 is ItemTouchHelper.ACTION_STATE_DRAG; idle and swipe states, or a holder without an
        // adapter position, leave the recorded start unchanged.
        if (actionState == 2 && adapterPosition >= 0) {
            dragStartPosition = adapterPosition;
            setSwipeEnabled(false);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPosition, RecyclerView.ViewHolder target, int toPosition, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPosition, target, toPosition, x, y);

        onItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Accepting every target makes ItemTouchHelper call onMoved, which is where the subclass
        // moves its data.
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // The end position is read after the last move, so it is where the row was dropped; it is
        // -1 if the holder has lost its adapter position.
        int dragEndPosition = viewHolder.getAdapterPosition();
        setSwipeEnabled(true);
        onItemDragFinished(dragStartPosition, dragEndPosition);
    }

    /**
     * 拖拽过程中条目位置发生变化时回调。
     */
    public abstract void onItemMoved(int fromPos, int toPos);

    /**
     * 拖拽结束后回调拖拽的起止位置。
     */
    public abstract void onItemDragFinished(int fromPos, int toPos);

    /**
     * 用于拖拽动作开始或结束时修改Swipe的Enable状态。
     */
    public abstract void setSwipeEnabled(boolean enable);

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
        // Swipe flags are 0, so this helper never triggers onSwiped.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                0);
    }
}

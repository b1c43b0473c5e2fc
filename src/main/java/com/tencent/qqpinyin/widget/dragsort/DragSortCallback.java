/*
 * Gives an ItemTouchHelper its movement rules. While dragging is enabled, items may move up and
 * down, and also sideways under a grid layout manager; each move the helper reports goes to the
 * adapter, which reorders its data and tells the RecyclerView.
 */
package com.tencent.qqpinyin.widget.dragsort;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets an ItemTouchHelper drag the items of a {@link DragSortAdapter} into a new order, while
 * dragging is enabled. Drags are started by the caller (ItemTouchHelper.startDrag), not by a long
 * press; swiping is off.
 */
public class DragSortCallback extends ItemTouchHelper.Callback {

    private final DragSortAdapter<?> adapter;
    /**
     * Starts false, so no item can be dragged until setDragEnabled(true) is called;
     * getMovementFlags reads it each time the helper asks.
     */
    private boolean dragEnabled;

    public DragSortCallback(DragSortAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!dragEnabled) {
            return makeMovementFlags(0, 0);
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int dragFlags;
        // A grid has neighbours beside an item as well as above and below, so all four directions
        // are allowed; a linear list gets vertical moves only. Swipe flags are always 0.
        if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        // A false result tells the helper that no move happened, for example when a holder's
        // adapter position is NO_POSITION (-1) because it is being removed.
        return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}

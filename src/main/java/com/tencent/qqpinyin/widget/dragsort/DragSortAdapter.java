package com.tencent.qqpinyin.widget.dragsort;

import android.view.ViewGroup;

import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;

import java.util.Collections;

/**
 * A RecyclerView adapter whose items can be reordered by dragging (see {@link DragSortCallback}).
 * Subclasses give a layout per view type in {@link #getLayoutRes}, and may build shared drawables
 * and listeners in {@link #initResources()}, which runs once, before the first holder is made.
 */
public abstract class DragSortAdapter<T> extends BaseRecyclerAdapter<T> {

    private boolean resourcesReady;

    /** Builds what all holders share; runs before the first holder is created. */
    protected void initResources() {
    }

    public abstract int getLayoutRes(int viewType);

    @Override
    public int getLayoutId(int viewType) {
        return getLayoutRes(viewType);
    }

    @Override
    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        if (!resourcesReady) {
            resourcesReady = true;
            initResources();
        }
        return super.createHolder(parent, viewType);
    }

    /** Moves the item at fromPosition to toPosition, shifting the ones between. */
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= getItemCount()
                || toPosition >= getItemCount()) {
            return false;
        }
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(dataList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(dataList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
}

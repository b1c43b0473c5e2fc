/*
 * Keeps a registry of item delegates keyed by view type and routes type lookups and binding to
 * whichever delegate claims an item. An IllegalArgumentException is thrown when none claims it.
 */
package com.tencent.qqpinyin.skinstore.adapter.recycler.delegate;

import android.support.v4.util.SparseArrayCompat;

public class ItemViewDelegateManager<T> {

    SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<ItemViewDelegate<T>>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        // The view type is the count before adding, so types run 0, 1, 2 in add order. A null
        // delegate is skipped and does not use up a number.
        int viewType = delegates.size();
        if (delegate != null) {
            delegates.put(viewType, delegate);
        }
        return this;
    }

    public int getItemViewType(T item,int position) {
        int delegatesCount = delegates.size();
        // Scans from the last-added delegate back, so when several delegates match, the newest one
        // wins.
        for (int i=delegatesCount-1;i>=0;i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item,position)) {
                return delegates.keyAt(i);
            }
        }

        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public void convert(CommonViewHolder holder,  T item, int position) {

        int delegatesCount = delegates.size();
        // Scans from the first-added delegate, the opposite order to getItemViewType, so here the
        // earliest match binds.
        for (int i=0; i< delegatesCount; i++ ) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);

            if (delegate.isForViewType(item,position) ) {
                delegate.convert(holder,item,position);
                return;
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegateManager added that matches position=" + position +
                        " in data source");
    }

    public ItemViewDelegate<T> getItemViewDelegate(int viewType) {
        return delegates.get(viewType);
    }

}

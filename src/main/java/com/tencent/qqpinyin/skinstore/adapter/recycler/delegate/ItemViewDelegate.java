/*
 * Contract for one item view type: its layout, match test and binding.
 */
package com.tencent.qqpinyin.skinstore.adapter.recycler.delegate;

public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(CommonViewHolder holder, T t, int position);
}

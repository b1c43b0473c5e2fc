/*
 * Shows a list of T in a RecyclerView: subclasses give a layout id for each view type and fill in
 * each row, while this class inflates rows, reports the count and hands each position's item to
 * bindItem. Data lives in one list that setItems refills in place, followed by a full refresh.
 * BaseViewHolder wraps an inflated row, caches child lookups by id, and offers small helpers for
 * text, visibility, tags and click listeners.
 */
package com.tencent.qqpinyin.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的adapter，用泛型将数据类型和adapter绑定起来。
 *
 * @param <T> adapter中每一项数据的类型
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
    /**
     * Overwritten on every onCreateViewHolder call, so it holds the root view of the most recently
     * created row, not of any particular position.
     */
    protected View rootView;

    /**
     * The same list instance is kept for the adapter's lifetime, since setItems refills it rather
     * than replacing it.
     */
    protected List<T> items = new ArrayList<>();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = BaseViewHolder.create(parent, getItemLayoutId(viewType));
        rootView = viewHolder.getItemView();
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses items.get directly, so a position outside the list throws here, unlike getItem.
        bindItem((BaseViewHolder) holder, items.get(position), position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }


    public final T getItem(int pos) {
        // Returns null for any index outside the list, e.g. -1 or size(), instead of throwing.
        return (pos >= 0 && pos < items.size()) ? items.get(pos) : null;
    }

    /**
     * 对items赋值，不会替换集合的实例，而是调用集合的clear和addAll方法，
     * 这样就能保证对items进行赋值的时候，不影响地址的绑定
     *
     * @param list 调用者数据
     */
    public final void setItems(List<T> list) {
        // The list must not be null, since addAll would throw after the old contents were already
        // cleared.
        this.items.clear();
        this.items.addAll(list);
        // Tells RecyclerView that every row may have changed, so all visible rows are rebound.
        notifyDataSetChanged();
    }

    public static final class BaseViewHolder extends RecyclerView.ViewHolder {
        protected View itemView;

        /**
         * Per-holder cache from resource id to child view, filled lazily by findView.
         */
        private SparseArray<View> views;

        private BaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.views = new SparseArray<>();
        }

        public static BaseViewHolder create(ViewGroup parent, int layoutResId) {
            // The row is inflated against parent for its layout params but not attached, since
            // RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return new BaseViewHolder(view);
        }

        public final View getItemView() {
            return itemView;
        }

        /**
         * Wraps an already built view without inflating anything.
         */
        public static BaseViewHolder from(View view) {
            return new BaseViewHolder(view);
        }

        public final <T extends View> T findView(int resId) {
            View view = views.get(resId);
            // A null result is also stored, but SparseArray.get returns null for it too, so an id
            // missing from the row is searched again on every call.
            if (view == null) {
                view = itemView.findViewById(resId);
                views.put(resId, view);
            }
            // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
            // caller's assignment.
            return (T) view;
        }

        @SuppressWarnings("WeakerAccess")
        public final void setName(String name) {
            // Needs the row layout to contain a TextView with id tv_skin_name, otherwise setText
            // throws on null.
            TextView tvSkinName = findView(R.id.tv_skin_name);
            tvSkinName.setText(name);
        }

        @SuppressWarnings("WeakerAccess")
        public final void setVisible(int resId, boolean isVisible) {
            View findView = findView(resId);
            // GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
            findView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        @SuppressWarnings("WeakerAccess")
        public final void setImageTag(Object tag) {
            // Needs the row layout to contain a view with id iv_skin_img.
            View ivSkinImg = findView(R.id.iv_skin_img);
            ivSkinImg.setTag(tag);
        }

        @SuppressWarnings("WeakerAccess")
        public final void setOnClickListener(int resId, View.OnClickListener listener) {
            findView(resId).setOnClickListener(listener);
        }
    }

    /**
     * 子类实现用来绑定各个item的数据
     *
     * @param holder     viewholder
     * @param item       对应数据
     * @param adapterPos adapter的index
     */
    public abstract void bindItem(BaseViewHolder holder, T item, int adapterPos);

    /**
     * @param viewType view type，相同的item视图的type要相同，布局文件的id一般为了复用都会被设计成不同的
     * @return 该item view对应的布局
     */
    public abstract int getItemLayoutId(int viewType);
}

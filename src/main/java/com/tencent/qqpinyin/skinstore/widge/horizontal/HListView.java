/*
 * Adds header and footer views and divider drawing to the horizontal list. When any header or
 * footer exists, setAdapter wraps the caller's adapter in FixedViewsAdapter, so the fixed views
 * take the first and last positions and the items shift by the number of headers. dispatchDraw
 * paints the divider in the gaps the base class leaves between items.
 */
package com.tencent.qqpinyin.skinstore.widge.horizontal;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list with optional header and footer views and a divider drawn between items.
 * Header and footer positions come first and last; their items are null.
 */
public class HListView extends AbsHListView {

    private final List<View> headerViews = new ArrayList<View>();
    private final List<View> footerViews = new ArrayList<View>();
    private Drawable divider;

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Headers must be added before setAdapter to be shown.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Headers or footers added after this call are not shown until setAdapter runs again.
        if (adapter != null && (!headerViews.isEmpty() || !footerViews.isEmpty())) {
            adapter = new FixedViewsAdapter(adapter);
        }
        super.setAdapter(adapter);
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The base layout leaves dividerWidth pixels after each item but the last. Each divider
        // fills that gap from a child's right edge over the padded height, and only between
        // visible children.
        if (divider != null && dividerWidth > 0) {
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                divider.setBounds(child.getRight(), getPaddingTop(), child.getRight() + dividerWidth,
                        getHeight() - getPaddingBottom());
                divider.draw(canvas);
            }
        }
    }

    /**
     * Wraps the caller's adapter so the header and footer views take the outer positions.
     */
    private class FixedViewsAdapter implements ListAdapter {
        private final ListAdapter wrapped;

        FixedViewsAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public int getCount() {
            return headerViews.size() + wrapped.getCount() + footerViews.size();
        }

        /**
         * Example with 2 headers, 5 items and 1 footer: positions 0 and 1 are headers, positions 2
         * to 6 map to items 0 to 4, and position 7 maps to footer 0.
         */
        private int wrappedPosition(int position) {
            return position - headerViews.size();
        }

        private boolean isFixed(int position) {
            int p = wrappedPosition(position);
            return p < 0 || p >= wrapped.getCount();
        }

        private View fixedView(int position) {
            int p = wrappedPosition(position);
            // For a header, the position is its own index; for a footer, the index counts from the
            // end of the wrapped items.
            return p < 0 ? headerViews.get(position) : footerViews.get(p - wrapped.getCount());
        }

        @Override
        public Object getItem(int position) {
            return isFixed(position) ? null : wrapped.getItem(wrappedPosition(position));
        }

        @Override
        public long getItemId(int position) {
            return isFixed(position) ? -1 : wrapped.getItemId(wrappedPosition(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return isFixed(position) ? fixedView(position) : wrapped.getView(wrappedPosition(position), convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            // The negative fixed type keeps AbsHListView from recycling headers and footers, so
            // the same view objects are returned each time.
            return isFixed(position) ? FIXED_VIEW_TYPE : wrapped.getItemViewType(wrappedPosition(position));
        }

        @Override
        public int getViewTypeCount() {
            // Fixed views add nothing to the type count, since their type is never one of the
            // wrapped adapter's types.
            return wrapped.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Fixed views are not enabled, so not all items are.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !isFixed(position) && wrapped.isEnabled(wrappedPosition(position));
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the wrapped adapter, so its data changes still reach the
            // list.
            wrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrapped.unregisterDataSetObserver(observer);
        }
    }
}

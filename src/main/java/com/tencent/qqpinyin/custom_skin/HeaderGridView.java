/*
 * A GridView that wraps any adapter set on it in an inner adapter, which puts header rows before
 * the wrapped items. Each header sits in a holder that is measured to the grid's full inner width,
 * so it spans the row, while the other cells of that row are blank placeholders. Header and item
 * positions are both derived from the header count times the current column count. Changes in the
 * wrapped adapter are passed on to the grid through a registered observer.
 */
package com.tencent.qqpinyin.custom_skin;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its items, each taking a whole row. A header row counts as
 * getNumColumns() positions: the first holds the header, the others are empty cells of the same
 * height. Item positions therefore start after headers × columns; item clicks get the positions
 * of the wrapped grid.
 */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<View>();
    /**
     * Null until setAdapter is given an adapter, and null again when it is given null.
     */
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Adds a header row; call it before setAdapter. The row keeps one holder for its header. */
    public void addHeaderView(View view) {
        FullWidthLayout holder = new FullWidthLayout(getContext());
        holder.addView(view);
        headers.add(holder);
        // Adding a header after the adapter is set refreshes the grid so the new row shows.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter leaves the grid with no adapter and no header rows.
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    private int columns() {
        // At least 1, so the division and modulo in getView and the cell count stay valid even
        // when getNumColumns gives less.
        return Math.max(1, getNumColumns());
    }

    /** Holds a header and stretches it over the grid's whole width. */
    private final class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width of the grid's content area, forced on the header so it covers every
            // column.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private final class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the wrapped adapter's changes so the grid refreshes without the caller
            // knowing about this wrapper.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * For example, 2 headers in 3 columns take 6 cells, so wrapped item 0 sits at position 6.
         */
        private int headerCells() {
            return headers.size() * columns();
        }

        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so not all items are enabled.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // One extra type for header cells, which report IGNORE_ITEM_VIEW_TYPE so the grid
            // never recycles them.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerCells());
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // With 3 columns, position 4 belongs to header 1 at column 1, so it gets a
            // placeholder.
            View header = headers.get(position / columns());
            if (position % columns() == 0) {
                return header;
            }
            View placeholder = new View(getContext());
            placeholder.setVisibility(View.INVISIBLE);
            // The placeholder copies the header's laid-out height so the row stays even. Before
            // the header is laid out, that height is 0.
            placeholder.setMinimumHeight(header.getHeight());
            return placeholder;
        }
    }
}

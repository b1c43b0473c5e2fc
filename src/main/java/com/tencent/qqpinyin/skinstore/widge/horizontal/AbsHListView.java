/*
 * Scrolls adapter items horizontally using a content offset, scrollPos, and a prefix table,
 * itemStarts, that holds each item's left edge in content pixels and is built by measureItems.
 * Every layout pass sends all children to a per-type scrap store, finds the item holding
 * scrollPos, and adds items from there until the viewport is full, giving the adapter scrap views
 * as convert views. Drags from the GestureDetector and flings run by the OverScroller both end in
 * scrollByPixels, which clamps the offset and lays out again. widthsValid marks itemStarts stale
 * after data, divider or measure changes, so the next layout measures again.
 */
package com.tencent.qqpinyin.skinstore.widge.horizontal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out left to right that scrolls horizontally. Item widths are measured once per
 * data or size change; only the items in view are attached, and views leaving the screen are
 * handed back to the adapter as convert views of their type.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    /**
     * Callbacks for scroll state changes, and for which positions are shown after each layout
     * pass.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Carries the adapter's view type on each child so that recycle can put it in the right scrap
     * list.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int viewType;

        public LayoutParams() {
            super(WRAP_CONTENT, MATCH_PARENT);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** View type of header and footer views, which are never recycled. */
    static final int FIXED_VIEW_TYPE = -2;

    protected ListAdapter adapter;
    protected int dividerWidth;
    private OnScrollListener onScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private int scrollPos;
    /**
     * Holds count + 1 entries: entry i is the left edge of item i, and the last entry is the total
     * content width.
     */
    private int[] itemStarts = new int[0];
    private int contentWidth;
    /**
     * False after a data, divider or size change; measureItems sets it back to true.
     */
    private boolean widthsValid;
    /**
     * Detached views keyed by adapter view type; obtainView takes from the end of a list and
     * recycle adds to the end.
     */
    private final SparseArray<List<View>> scrap = new SparseArray<List<View>>();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    /**
     * A data change only marks the widths stale and asks for layout; the existing children stay
     * until the next layout pass replaces them.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            widthsValid = false;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public AbsHListView(Context context) {
        this(context, null);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                // distanceX is positive when the finger moves left, which raises scrollPos and
                // moves the content left.
                scrollByPixels((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a finger moving right must lower scrollPos; the
                // fling is bounded to 0..maxScroll.
                scroller.fling(scrollPos, 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Children are in position order starting at firstPosition, so child i is
                        // position firstPosition + i; only the x coordinate is checked.
                        return performItemClick(firstPosition + i);
                    }
                }
                return false;
            }
        });
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Scrap views belong to the old adapter's view types, so they are dropped.
        scrap.clear();
        removeAllViewsInLayout();
        scrollPos = 0;
        firstPosition = 0;
        widthsValid = false;
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        widthsValid = false;
        requestLayout();
    }

    /**
     * Scrolls so that the item at position starts at the left edge, or as close as the content
     * allows.
     */
    public void setSelection(int position) {
        // itemStarts must be current before it is used to place the position.
        if (!widthsValid) {
            measureItems(getMeasuredHeight());
        }
        if (position >= 0 && position < itemStarts.length) {
            scroller.forceFinished(true);
            // Capped at maxScroll so the last items fill the view rather than leave empty space at
            // the right.
            scrollPos = Math.min(itemStarts[position], maxScroll());
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Without an exact height, the height comes from item 0 alone, measured against the padded
        // height when AT_MOST; later items do not change it.
        if (heightMode != MeasureSpec.EXACTLY) {
            int itemHeight = 0;
            if (adapter != null && adapter.getCount() > 0) {
                View first = obtainView(0);
                measureItem(first, heightMode == MeasureSpec.UNSPECIFIED ? 0 : height - getPaddingTop() - getPaddingBottom());
                itemHeight = first.getMeasuredHeight();
                recycle(first);
            }
            int wanted = itemHeight + getPaddingTop() + getPaddingBottom();
            // Example: item 0 is 40 high with padding 4 and 4 under AT_MOST 100, so wanted is 48
            // and the height is 48.
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        // The list asks for its full content width only when the width is unspecified; otherwise
        // it takes the given size.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getPaddingLeft() + getPaddingRight() + measureItems(height);
        }
        setMeasuredDimension(width, height);
        // Widths are marked stale after every measure, so layout measures again with the final
        // height.
        widthsValid = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    /**
     * Measures every item once and returns the content width, dividers included.
     */
    protected int measureItems(int height) {
        // Each item is obtained, measured and recycled at once, so views of one type are reused
        // across the pass.
        int count = adapter == null ? 0 : adapter.getCount();
        itemStarts = new int[count + 1];
        int x = 0;
        int available = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            itemStarts[i] = x;
            View view = obtainView(i);
            measureItem(view, available);
            // A divider follows every item but the last. Example: widths 50, 60 and 70 with a
            // divider of 4 give itemStarts 0, 54, 118, 188 and a content width of 188.
            x += view.getMeasuredWidth() + (i < count - 1 ? dividerWidth : 0);
            recycle(view);
        }
        itemStarts[count] = x;
        contentWidth = x;
        widthsValid = true;
        return x;
    }

    private void layoutItems() {
        if (!widthsValid) {
            measureItems(getHeight());
        }
        // All children go to scrap before any are rebuilt. Going from the last child down leaves
        // child 0's view at the end of its list, so it is the first one taken again.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycle(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        // Clamped again here because maxScroll depends on the current width, which may have
        // changed since scrollPos was set.
        scrollPos = Math.max(0, Math.min(scrollPos, maxScroll()));
        firstPosition = 0;
        if (count > 0) {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int available = getHeight() - getPaddingTop() - getPaddingBottom();
            int position = 0;
            // A linear scan finds the item whose span holds scrollPos, stopping at the last item.
            // Example: starts 0, 54, 118, 188 with scrollPos 60 give item 1, whose left edge lands
            // 6 pixels left of the padding.
            while (position < count - 1 && itemStarts[position + 1] <= scrollPos) {
                position++;
            }
            firstPosition = position;
            // Items are added while their left edge lies inside the viewport; the last one may be
            // cut off at the right.
            while (position < count && itemStarts[position] - scrollPos < viewWidth) {
                View view = obtainView(position);
                // The view obtained here is bound anew by the adapter, so it is measured again
                // before it is placed.
                measureItem(view, available);
                int left = getPaddingLeft() + itemStarts[position] - scrollPos;
                int top = getPaddingTop();
                addViewInLayout(view, -1, view.getLayoutParams(), true);
                view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
                position++;
            }
        }
        invalidate();
        if (onScrollListener != null) {
            // Reported after every layout pass, including passes where nothing moved.
            onScrollListener.onScroll(this, firstPosition, getChildCount(), count);
        }
    }

    /**
     * Returns the adapter's view for a position, offering the last scrap view of the same type as
     * the convert view, and tags the result with that type.
     */
    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        List<View> views = scrap.get(type);
        View convertView = views != null && !views.isEmpty() ? views.remove(views.size() - 1) : null;
        View view = adapter.getView(position, convertView, this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        LayoutParams params = lp == null ? new LayoutParams()
                : lp instanceof LayoutParams ? (LayoutParams) lp : new LayoutParams(lp);
        params.viewType = type;
        view.setLayoutParams(params);
        return view;
    }

    private void recycle(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views of a negative type, such as header and footer views, are never put in scrap.
        if (!(lp instanceof LayoutParams) || ((LayoutParams) lp).viewType < 0) {
            return;
        }
        int type = ((LayoutParams) lp).viewType;
        List<View> views = scrap.get(type);
        if (views == null) {
            views = new ArrayList<View>();
            scrap.put(type, views);
        }
        views.add(view);
    }

    /**
     * Builds specs from the item's params. A fixed size is exact, and any other width is
     * unspecified. The height is unspecified when no height is known (availableHeight 0 or below),
     * exact for MATCH_PARENT, and AT_MOST otherwise.
     */
    private void measureItem(View view, int availableHeight) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (lp.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (availableHeight <= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight,
                    lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        view.measure(widthSpec, heightSpec);
    }

    private int maxScroll() {
        // How far the content can move: content width minus inner width, never below 0, so content
        // narrower than the view never scrolls.
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void scrollByPixels(int dx) {
        int target = Math.max(0, Math.min(scrollPos + dx, maxScroll()));
        // Layout runs only when the clamped offset actually moved, so pushing past an edge
        // triggers no layout.
        if (target != scrollPos) {
            scrollPos = target;
            layoutItems();
        }
    }

    private void reportScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Moves by the difference to the scroller's current x and asks for another frame while
            // the fling runs; once the fling ends, idle is reported.
            scrollByPixels(scroller.getCurrX() - scrollPos);
            postInvalidateOnAnimation();
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                // The detector gets the down event here because later events of an intercepted
                // gesture go only to onTouchEvent, and it needs the down to report scrolls and
                // flings.
                gestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal move past the touch slop takes the gesture from the children and
                // stops the parents from taking it.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // On an up that flings, onFling has already set the fling state, so idle is reported only
        // when the touch ends without a fling.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
        return handled || super.onTouchEvent(event);
    }
}

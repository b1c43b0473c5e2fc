/*
 * Adds left-swipe menus to a ListView. setAdapter wraps the adapter so every row is a SwipeRow:
 * the adapter's view, with a strip of buttons laid out just past its right edge, both moved left
 * by the row's offset. On a down, startTouch records the point and the row under it and closes any
 * other open row. decideDirection then commits the gesture to horizontal or vertical once it
 * passes the touch slop. Horizontal moves drag the row, and the lift snaps it fully open or
 * closed. openRow names the single open row, and getView keeps it in step with view recycling.
 */
package com.tencent.qqpinyin.widget.swipemenuview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows can be swiped to the left to reveal a menu of buttons (made by a
 * {@link SwipeMenuCreator}). A swipe past half the menu width, or a quick one, leaves the menu
 * open; touching another row or tapping a button closes it. Buttons report to the
 * {@link OnMenuItemClickListener}.
 */
public class SwipeMenuListView extends ListView {

    /**
     * position is the adapter position getView last gave the row, menu is that row's menu, and
     * index is the button's place in the menu's item list.
     */
    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Gesture state: NONE until the finger passes the slop, then X for a row drag or Y for a
     * vertical scroll; it stays set until the gesture ends or the next down.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_X = 1;
    private static final int STATE_Y = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    /**
     * Four times the platform's minimum fling speed, in px per second; a lift faster than this
     * decides open or closed by direction alone.
     */
    private final int flingVelocity;
    private float downX;
    private float downY;
    private long downTime;
    private int touchState = STATE_NONE;
    private int touchPosition = INVALID_POSITION;
    private SwipeRow touchRow;
    /**
     * At most one row is open at a time; between gestures it sits at offset -menuWidth.
     */
    private SwipeRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        flingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The wrapping gives each row its menu; a null adapter is passed through so the list can
        // still be cleared.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void smoothCloseMenu() {
        if (openRow != null) {
            openRow.setOffset(0);
            openRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here as well as in onTouchEvent, because a down taken by a child row
                // never reaches this view's onTouchEvent.
                startTouch(ev);
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (decideDirection(ev) == STATE_X) {
                    // Once the gesture is horizontal, the list takes it over and the child under
                    // the finger gets a cancel, so a pressed button or row does not click.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a creator every menu is empty, so the list behaves as a plain ListView.
        if (menuCreator == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (decideDirection(ev) == STATE_X && touchRow != null) {
                    // A drag on the open row starts from its open position. Example: with a 200 px
                    // menu and the finger 50 px right of the down point, the offset is -200 + 50 =
                    // -150.
                    int base = touchRow == openRow ? -touchRow.getMenuWidth() : 0;
                    touchRow.setOffset(base + (int) (ev.getX() - downX));
                    // The list must not scroll or click while a row is dragged.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == STATE_X && touchRow != null) {
                    float dx = ev.getX() - downX;
                    // At least 1 ms, so the speed calculation never divides by zero.
                    long dt = Math.max(1, ev.getEventTime() - downTime);
                    float velocity = dx * 1000 / dt;
                    // Opens on a fast leftward fling, or on a lift that is not a fast rightward
                    // fling once the row is dragged past half the menu. Example: with a 200 px
                    // menu, offset -120 and a slow lift, 120 > 100, so the row opens.
                    boolean open = velocity < -flingVelocity
                            || (velocity <= flingVelocity && -touchRow.getOffset() > touchRow.getMenuWidth() / 2);
                    if (open) {
                        touchRow.setOffset(-touchRow.getMenuWidth());
                        openRow = touchRow;
                    } else {
                        touchRow.setOffset(0);
                        if (openRow == touchRow) {
                            openRow = null;
                        }
                    }
                    touchState = STATE_NONE;
                    // The list gets a cancel in place of the up, so the lift that ends a drag
                    // never counts as a click on the row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                touchState = STATE_NONE;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downTime = ev.getEventTime();
        touchState = STATE_NONE;
        // Away from any row, pointToPosition gives INVALID_POSITION, getChildAt returns null, and
        // touchRow stays null, so no drag can start.
        touchPosition = pointToPosition((int) downX, (int) downY);
        View child = getChildAt(touchPosition - getFirstVisiblePosition());
        touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
        // Touching the open row itself keeps it open, so it can be dragged back or a button
        // tapped.
        if (openRow != null && openRow != touchRow) {
            smoothCloseMenu();
        }
    }

    private int decideDirection(MotionEvent ev) {
        if (touchState == STATE_NONE) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            // Vertical movement is checked first, so a move past the slop on both axes scrolls the
            // list; rows whose menu width is 0 never go horizontal.
            if (dy > touchSlop) {
                touchState = STATE_Y;
            } else if (dx > touchSlop && touchRow != null && touchRow.getMenuWidth() > 0) {
                touchState = STATE_X;
            }
        }
        return touchState;
    }

    private void onMenuButton(SwipeRow row, int index) {
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            keepOpen = onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        if (!keepOpen) {
            row.setOffset(0);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    /** A row: the adapter's view with the menu buttons laid out just right of it. */
    private final class SwipeRow extends FrameLayout {
        final View content;
        final SwipeMenu menu;
        final LinearLayout menuView;
        int position;
        private int offset;

        SwipeRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setBackground(item.getBackground());
                // Copied into a final local so each click handler reports its own button's index.
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuButton(SwipeRow.this, index);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // The content always fills the row's width and keeps its own layout height, or wraps
            // its content when it has no layout params.
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                    lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }

        int getMenuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int value) {
            // The value is clamped to the range -menuWidth to 0. Example: with a 200 px menu, 30
            // becomes 0 and -250 becomes -200; requestLayout then moves the children.
            offset = Math.max(-getMenuWidth(), Math.min(0, value));
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row is as tall as its content, and the menu is measured to exactly the menu
            // width and that height, so the buttons span the full row.
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            // The content slides left by -offset and the menu sits just past its right edge.
            // Example: a 1080 px row at offset -200 puts the content at -200 to 880 and the menu
            // at 880 to 1080.
            content.layout(offset, 0, offset + width, content.getMeasuredHeight());
            menuView.layout(width + offset, 0, width + offset + menuView.getMeasuredWidth(),
                    content.getMeasuredHeight());
        }
    }

    /** Wraps each row of the given adapter in a {@link SwipeRow}. */
    private final class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // View types pass through, so a recycled row is only reused for rows of the same type,
            // and its menu was built for that type.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its data-change notices reach the
            // list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                View content = adapter.getView(position, row.content, parent);
                // A different view from the wrapped adapter cannot go into the old row, so a new
                // row with a fresh menu is built.
                if (content != row.content) {
                    row = newRow(content, position);
                }
            } else {
                row = newRow(adapter.getView(position, null, parent), position);
            }
            // When the open row is reused for another position, it no longer counts as open.
            if (row == openRow && row.position != position) {
                openRow = null;
            }
            // Every other row is shown closed, so a recycled view never carries a stale open menu.
            if (row != openRow) {
                row.setOffset(0);
            }
            row.position = position;
            return row;
        }

        private SwipeRow newRow(View content, int position) {
            // Each new row gets its own menu for its view type, filled by the creator if one is
            // set.
            SwipeMenu menu = new SwipeMenu(getContext(), adapter.getItemViewType(position));
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            return new SwipeRow(content, menu);
        }
    }
}

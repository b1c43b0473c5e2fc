package com.tencent.qqpinyin.widget.draglistview;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows can be reordered by dragging: a long press on a row lifts a floating copy of
 * it (made by the {@link FloatViewManager}), the copy follows the finger, the list scrolls when
 * the finger nears its top or bottom edge (as fast as the {@link DragScrollProfile} says), and on
 * release the {@link DropListener} is told the row's old and new positions.
 */
public class DragSortListView extends ListView {

    /** Told where a dragged row was dropped; positions do not count header views. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** The scroll speed while dragging near an edge. */
    public interface DragScrollProfile {
        /**
         * @param w how deep the finger is in the edge zone, 0 at its inner border to 1 at the edge
         * @param t milliseconds since the last scroll step
         * @return pixels per millisecond
         */
        float getSpeed(float w, long t);
    }

    /** Makes, moves and disposes of the floating copy of the dragged row. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point position, Point touch);

        void onDestroyFloatView(View floatView);
    }

    /** The share of the list's height, at the top and at the bottom, that scrolls while dragging. */
    private static final float SCROLL_ZONE = 0.25f;

    private DropListener mDropListener;
    private DragScrollProfile mScrollProfile = new DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            return w;
        }
    };
    private FloatViewManager mFloatViewManager;
    private boolean mDragEnabled = true;

    private final int mTouchSlop;
    private int mDownX;
    private int mDownY;
    private int mDownPosition = INVALID_POSITION;

    private boolean mDragging;
    private View mFloatView;
    private View mHiddenRow;
    private int mDragFrom;
    private int mTouchOffsetY;
    private int mLastY;
    private long mLastScrollTime;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    private final Runnable mScroller = new Runnable() {
        @Override
        public void run() {
            if (!mDragging) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            long dt = Math.max(1, now - mLastScrollTime);
            mLastScrollTime = now;
            int zone = (int) (getHeight() * SCROLL_ZONE);
            float w = 0;
            int direction = 0;
            if (zone > 0 && mLastY < zone) {
                w = (zone - mLastY) / (float) zone;
                direction = -1;
            } else if (zone > 0 && mLastY > getHeight() - zone) {
                w = (mLastY - (getHeight() - zone)) / (float) zone;
                direction = 1;
            }
            if (direction != 0) {
                int dy = (int) (mScrollProfile.getSpeed(Math.min(1f, w), dt) * dt);
                if (dy != 0) {
                    scrollListBy(direction * dy);
                    updateHiddenRow();
                }
            }
            postOnAnimation(this);
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFloatViewManager = new DragFloatViewCreator(this);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
        if (profile != null) {
            mScrollProfile = profile;
        }
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    /** With dragging off the list behaves as a plain list. */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        if (!enabled) {
            removeCallbacks(mLongPress);
            stopDrag(false);
        }
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragging) {
            return true;
        }
        trackForLongPress(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            trackForLongPress(ev);
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloatView((int) ev.getX(), y);
                break;
            case MotionEvent.ACTION_UP:
                mLastY = y;
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void trackForLongPress(MotionEvent ev) {
        if (!mDragEnabled || mDropListener == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                mDownPosition = pointToPosition(mDownX, mDownY);
                removeCallbacks(mLongPress);
                if (mDownPosition != INVALID_POSITION) {
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    removeCallbacks(mLongPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                break;
            default:
                break;
        }
    }

    private void startDrag() {
        int headers = getHeaderViewsCount();
        int position = mDownPosition;
        if (position < headers || position >= getCount() - getFooterViewsCount() || mFloatViewManager == null) {
            return;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        View floatView = mFloatViewManager.onCreateFloatView(position - headers);
        if (floatView == null) {
            return;
        }
        mFloatView = floatView;
        mDragFrom = position;
        mTouchOffsetY = mDownY - row.getTop();
        mLastY = mDownY;
        floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        getOverlay().add(floatView);
        mHiddenRow = row;
        row.setVisibility(View.INVISIBLE);
        mDragging = true;

        // The list stops its own handling of this touch: no click, no fling.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        requestDisallowInterceptTouchEvent(true);
        mLastScrollTime = now;
        postOnAnimation(mScroller);
    }

    private void moveFloatView(int x, int y) {
        mLastY = y;
        if (mFloatView == null) {
            return;
        }
        int top = Math.max(-mFloatView.getHeight() / 2, Math.min(getHeight() - mFloatView.getHeight() / 2, y - mTouchOffsetY));
        mFloatView.offsetTopAndBottom(top - mFloatView.getTop());
        mFloatViewManager.onDragFloatView(mFloatView, new Point(mFloatView.getLeft(), mFloatView.getTop()), new Point(x, y));
        invalidate();
    }

    /** Keeps hidden the row now showing the dragged item, as scrolling recycles row views. */
    private void updateHiddenRow() {
        View row = getChildAt(mDragFrom - getFirstVisiblePosition());
        if (row != mHiddenRow) {
            if (mHiddenRow != null) {
                mHiddenRow.setVisibility(View.VISIBLE);
            }
            mHiddenRow = row;
            if (row != null) {
                row.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** The row under the finger, clipped to the draggable rows. */
    private int dropPosition() {
        int headers = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        int position = pointToPosition(getWidth() / 2, mLastY);
        if (position == INVALID_POSITION) {
            position = mLastY < 0 || (getChildCount() > 0 && mLastY < getChildAt(0).getTop())
                    ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        return Math.max(headers, Math.min(last, position));
    }

    private void stopDrag(boolean drop) {
        removeCallbacks(mScroller);
        if (!mDragging) {
            return;
        }
        mDragging = false;
        int to = dropPosition();
        if (mFloatView != null) {
            getOverlay().remove(mFloatView);
            if (mFloatViewManager != null) {
                mFloatViewManager.onDestroyFloatView(mFloatView);
            }
            mFloatView = null;
        }
        if (mHiddenRow != null) {
            mHiddenRow.setVisibility(View.VISIBLE);
            mHiddenRow = null;
        }
        if (drop && mDropListener != null && to != mDragFrom) {
            int headers = getHeaderViewsCount();
            mDropListener.drop(mDragFrom - headers, to - headers);
        }
        invalidate();
    }
}

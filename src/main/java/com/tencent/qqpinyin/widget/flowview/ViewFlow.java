/*
 * Pages horizontally through an adapter, keeping at most three children (the current position and
 * its neighbours) laid side by side and scrolling this view by whole widths to show one of them.
 * Touch handling tells a drag from a tap and snaps with a Scroller to one of the loaded children.
 * When that animation ends, computeScroll shifts currentAdapterIndex by the number of children
 * moved and rebuilds the window through fillAround. currentAdapterIndex is the adapter position,
 * while currentBufferIndex is that item's index among the children. After every refill,
 * notifySwitched tells the indicator and the listener, and auto flow reposts a main-looper
 * Runnable that advances one item each timeSpan.
 */
package com.tencent.qqpinyin.widget.flowview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal pager over an {@link Adapter}: one item fills the view, and a swipe or
 * {@link #startAutoFlow() auto flow} moves to the neighbouring item. Only the current item and one
 * on each side are kept as child views. Banners use an adapter of endless count that maps each
 * position onto their real items; {@link #setmSideBuffer} tells the indicator how many real items
 * there are.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * Pixels per second, because the velocity is computed with units of 1000 ms; a release faster
     * than this moves one item in the fling direction, and a slower one settles on the nearest
     * child.
     */
    private static final int SNAP_VELOCITY = 1000;
    /**
     * Marks that no snap is pending, so computeScroll commits a move only after snapToScreen has
     * set nextScreen.
     */
    private static final int INVALID_SCREEN = -1;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Parallel lists: loadedViews[i] is the child showing adapter position loadedPositions[i],
     * both kept in child order and rebuilt together by fillAround.
     */
    private final List<View> loadedViews = new ArrayList<>();
    private final List<Integer> loadedPositions = new ArrayList<>();
    private Adapter adapter;
    /**
     * Adapter position of the shown item; currentBufferIndex below is its child index, 0 at
     * adapter position 0 and 1 at any other position.
     */
    private int currentAdapterIndex;
    private int currentBufferIndex;
    /**
     * Child index the running snap animation will end on, or INVALID_SCREEN.
     */
    private int nextScreen = INVALID_SCREEN;
    private int sideBuffer = 1;
    /**
     * Forces the first layout to scroll to the current child even when the bounds did not change.
     */
    private boolean firstLayout = true;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchState = TOUCH_STATE_REST;
    private float lastMotionX;
    private final int touchSlop;
    private final int maximumVelocity;
    private boolean isScroll = true;

    private FlowIndicator indicator;
    private ViewSwitchListener viewSwitchListener;

    private long timeSpan = 3000;
    private boolean autoFlow;
    /**
     * Bound to the main looper, so flowTask runs on the UI thread together with layout and touch
     * handling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable flowTask = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop once auto flow is stopped or no adapter is
            // set.
            if (!autoFlow || adapter == null) {
                return;
            }
            int count = adapter.getCount();
            // At the last position the flow jumps back to 0 without animation; otherwise it
            // animates to the next child. With count 3 and index 2, setSelection(0) runs; with a
            // single item nothing moves, but the task still reposts.
            if (count > 1) {
                if (currentAdapterIndex + 1 >= count) {
                    setSelection(0);
                } else {
                    snapToScreen(currentBufferIndex + 1);
                }
            }
            // Reposting each run keeps the loop going until stopAutoFlow, detaching, or a touch
            // down removes the callback.
            handler.postDelayed(this, timeSpan);
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = adapter != null ? adapter.getCount() : 0;
            // Clamps the current position into the new count: count 5 with index 7 gives 4, and
            // count 0 gives 0.
            resetFocus(Math.min(currentAdapterIndex, Math.max(0, count - 1)));
        }

        @Override
        public void onInvalidated() {
        }
    };

    /** Told when the flow has settled on another item. */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        // Touch slop and maximum fling velocity come scaled for the screen density.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** The number of real items behind the adapter, shown by the indicator. */
    public void setmSideBuffer(int buffer) {
        sideBuffer = buffer;
    }

    public int getViewsCount() {
        return sideBuffer;
    }

    /** Whether the user may swipe between items. */
    public void setIsScroll(boolean scroll) {
        isScroll = scroll;
    }

    public void setTimeSpan(long span) {
        timeSpan = span;
    }

    public void startAutoFlow() {
        autoFlow = true;
        // Removing first keeps repeated calls from queuing two copies of the task.
        handler.removeCallbacks(flowTask);
        handler.postDelayed(flowTask, timeSpan);
    }

    public void stopAutoFlow() {
        autoFlow = false;
        handler.removeCallbacks(flowTask);
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        indicator = flowIndicator;
        // The indicator gets a back-reference to this view; the argument must be non-null.
        indicator.setViewFlow(this);
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        viewSwitchListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    /** Shows the adapter starting at the given position. */
    public void setAdapter(Adapter adapter, int initialPosition) {
        // The observer is taken off the old adapter so its changes stop refilling this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Loads the window and notifies even when the adapter is null, which leaves no children.
        resetFocus(initialPosition);
    }

    @Override
    public View getSelectedView() {
        // Null until a refill has loaded views.
        return currentBufferIndex < loadedViews.size() ? loadedViews.get(currentBufferIndex) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return currentAdapterIndex;
    }

    @Override
    public void setSelection(int position) {
        // Clearing the pending snap and stopping the scroller keeps computeScroll from applying an
        // old move after this jump.
        nextScreen = INVALID_SCREEN;
        scroller.forceFinished(true);
        resetFocus(position);
    }

    /** Loads the views around the position and shows it without animation. */
    private void resetFocus(int position) {
        int count = adapter != null ? adapter.getCount() : 0;
        // Clamps the position: 10 with 4 items gives 3, and a negative value gives 0.
        currentAdapterIndex = count == 0 ? 0 : Math.max(0, Math.min(position, count - 1));
        fillAround();
        notifySwitched();
    }

    /** Keeps the current position and one on each side as children, reusing the views it has. */
    private void fillAround() {
        // Indexes the views already loaded by the adapter position they show.
        SparseArray<View> old = new SparseArray<>();
        for (int i = 0; i < loadedViews.size(); i++) {
            old.put(loadedPositions.get(i), loadedViews.get(i));
        }
        List<View> spare = new ArrayList<>();
        int count = adapter != null ? adapter.getCount() : 0;
        // Window of positions first..last; with count 0, last is -1 and nothing is added.
        int first = Math.max(0, currentAdapterIndex - 1);
        int last = Math.min(count - 1, currentAdapterIndex + 1);
        // Loaded views that fall outside the new window become spares, handed to getView as
        // convertView.
        for (int i = 0; i < old.size(); i++) {
            int pos = old.keyAt(i);
            if (pos < first || pos > last) {
                spare.add(old.valueAt(i));
            }
        }
        // Children are removed inside layout without triggering a pass; requestLayout below asks
        // for one after the window is rebuilt.
        removeAllViewsInLayout();
        loadedViews.clear();
        loadedPositions.clear();
        for (int pos = first; pos <= last; pos++) {
            // A view already showing a position is kept as is, and only new positions call
            // getView. Moving from 5 (window 4..6) to 6 (window 5..7) keeps the views for 5 and 6
            // and passes the one for 4 as convertView for 7.
            View view = old.get(pos);
            if (view == null) {
                View convert = spare.isEmpty() ? null : spare.remove(spare.size() - 1);
                view = adapter.getView(pos, convert, this);
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(view, -1, params, true);
            loadedViews.add(view);
            loadedPositions.add(pos);
        }
        // 0 at adapter position 0, otherwise 1, since the window then starts one position before.
        currentBufferIndex = currentAdapterIndex - first;
        requestLayout();
        // Scrolls so the current child sits at the left edge; before the first layout getWidth is
        // 0, and onLayout repeats this step.
        scrollTo(currentBufferIndex * getWidth(), 0);
    }

    private void notifySwitched() {
        View view = getSelectedView();
        if (indicator != null) {
            indicator.onSwitched(view, currentAdapterIndex);
        }
        if (viewSwitchListener != null) {
            viewSwitchListener.onSwitched(view, currentAdapterIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Each child is measured exactly as wide as this view, so children tile in steps of the
        // view width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp != null ? lp.height
                    : ViewGroup.LayoutParams.WRAP_CONTENT);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // EXACTLY uses the given height, AT_MOST the tallest child capped to the limit, and
        // UNSPECIFIED the tallest child.
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : heightMode == MeasureSpec.AT_MOST ? Math.min(maxHeight, heightSize) : maxHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        // Places children left to right, each at the sum of the widths before it; GONE children
        // take no space.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
        // Rescrolls only when no snap is animating, so a running animation is not cut short.
        if ((firstLayout || changed) && scroller.isFinished()) {
            scrollTo(currentBufferIndex * (r - l), 0);
            firstLayout = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off or no children, events are never intercepted and children get taps.
        if (!isScroll || getChildCount() == 0) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                // A down during a running snap is intercepted at once so the user can catch the
                // moving page.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                obtainVelocityTracker(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once horizontal movement exceeds touch slop, this view takes the gesture and
                // stops its parent from intercepting.
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                    lastMotionX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                obtainVelocityTracker(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }
        // Intercepts exactly while a drag is in progress.
        return touchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScroll || getChildCount() == 0) {
            return false;
        }
        obtainVelocityTracker(ev);
        float x = ev.getX();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A down stops the snap animation and pauses auto flow until the finger is lifted.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                handler.removeCallbacks(flowTask);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls toward the next item.
                int deltaX = (int) (lastMotionX - x);
                if (touchState != TOUCH_STATE_SCROLLING && Math.abs(deltaX) > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (touchState == TOUCH_STATE_SCROLLING) {
                    lastMotionX = x;
                    // Clamps the drag to the loaded children: with three children 1080 wide,
                    // scrollX stays within 0..2160.
                    int maxScroll = (getChildCount() - 1) * getWidth();
                    int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
                    scrollTo(target, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_STATE_SCROLLING && velocityTracker != null) {
                    // Velocity in pixels per second, capped at the platform maximum.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity();
                    // Positive velocity means the finger moved right, toward the previous item; a
                    // slow release goes to the nearest child.
                    if (velocityX > SNAP_VELOCITY && currentBufferIndex > 0) {
                        snapToScreen(currentBufferIndex - 1);
                    } else if (velocityX < -SNAP_VELOCITY && currentBufferIndex < getChildCount() - 1) {
                        snapToScreen(currentBufferIndex + 1);
                    } else {
                        snapToDestination();
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    performClickOnSelected();
                }
                recycleVelocityTracker();
                touchState = TOUCH_STATE_REST;
                // After release, auto flow restarts with a full delay.
                if (autoFlow) {
                    handler.removeCallbacks(flowTask);
                    handler.postDelayed(flowTask, timeSpan);
                }
                return true;
            default:
                return true;
        }
    }

    private void performClickOnSelected() {
        View view = getSelectedView();
        if (view != null && getOnItemClickListener() != null) {
            // Children exist only after an adapter is set, so adapter is non-null whenever view
            // is.
            performItemClick(view, currentAdapterIndex, adapter.getItemId(currentAdapterIndex));
        }
    }

    private void obtainVelocityTracker(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        if (width > 0) {
            // Rounds to the nearest child: scrollX 1700 and width 1080 give (1700 + 540) / 1080 =
            // 2.
            snapToScreen((getScrollX() + width / 2) / width);
        }
    }

    private void snapToScreen(int whichScreen) {
        if (getChildCount() == 0) {
            return;
        }
        // Keeps the target within the loaded children.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        nextScreen = whichScreen;
        int dx = whichScreen * getWidth() - getScrollX();
        // Takes two milliseconds per pixel, capped at 600: dx 200 lasts 400 ms, dx 1080 lasts 600
        // ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (nextScreen != INVALID_SCREEN) {
            // After the animation, the adapter index shifts by the children moved (-1, 0 or +1);
            // at adapter 5, buffer 1, a snap to child 2 gives adapter 6. fillAround then rebuilds
            // the window and resets the scroll.
            int moved = nextScreen - currentBufferIndex;
            nextScreen = INVALID_SCREEN;
            // A snap back to the same child refills nothing and sends no notification.
            if (moved != 0) {
                currentAdapterIndex += moved;
                fillAround();
                notifySwitched();
            }
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (indicator != null) {
            // Reports the scroll as if every adapter item were laid out in a row: adapter 5,
            // buffer 1, width 1080 gives offset 4320, so scrollX 1080 is reported as 5400.
            int offset = (currentAdapterIndex - currentBufferIndex) * getWidth();
            indicator.onScrolled(h + offset, v, oldh + offset, oldv);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the task but kept autoFlow set, so reattaching resumes it.
        if (autoFlow) {
            handler.removeCallbacks(flowTask);
            handler.postDelayed(flowTask, timeSpan);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer while the view is off the window.
        handler.removeCallbacks(flowTask);
    }
}

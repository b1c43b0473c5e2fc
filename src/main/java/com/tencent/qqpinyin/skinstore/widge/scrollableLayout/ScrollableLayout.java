/*
 * A vertical LinearLayout whose first child is a header that the layout scrolls out of view before
 * the content below it takes over. onMeasure makes the layout taller than its given height by the
 * header's height, so scrolling by that height shows the rest at full size, and every scroll is
 * clamped to between 0 and that height. dispatchTouchEvent picks an axis on the first move past
 * the touch slop, scrolls the layout on vertical drags and starts a Scroller fling on release.
 * computeScroll runs that fling frame by frame and, once an upward fling hides the header, passes
 * what is left of it to the helper's smoothScrollBy; downward flings move the header back only
 * while the helper reports isTop.
 */
package com.tencent.qqpinyin.skinstore.widge.scrollableLayout;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollableLayout extends LinearLayout {

    /**
     * Drives release flings: started in ACTION_UP, advanced in computeScroll and stopped by each
     * new ACTION_DOWN.
     */
    private Scroller scroller;

    private float lastY;
    private float lastX;
    /**
     * Screen coordinates of the down point, compared with rawX and rawY on each move to set
     * verticalDrag.
     */
    private float rawDownX, rawDownY;
    private float rawX, rawY;
    private float deltaX, deltaY;
    private VelocityTracker velocityTracker;

    private int touchSlop;
    private int maxFlingVelocity, minFlingVelocity;

    enum ScrollDirection {UP, DOWN}

    /**
     * Direction of the current fling, set when it starts; UP means the finger moved up, which
     * raises the scroll offset.
     */
    private ScrollDirection scrollDirection;

    /**
     * True when the down point landed on the part of the header still on screen; see
     * updateEdgeState.
     */
    private boolean canScrollDown;

    private int scrollYOnDown;

    /**
     * Set through setDisallowIntercept and cleared on each ACTION_DOWN; while set, moves are
     * neither tracked nor scrolled.
     */
    private boolean disallowIntercept;
    /**
     * False from ACTION_DOWN and while moves show a clear vertical pull, true otherwise; read by
     * isTopReached.
     */
    private boolean verticalDrag;

    private ViewPager viewPager;

    /**
     * After measuring, maxScrollY and maxY both hold the header height.
     */
    private int maxScrollY, minScrollY = 0;
    private View headerView;
    /**
     * Scroller position at the previous fling frame, so a downward fling can be applied as a step.
     */
    private int lastScrollY;

    /**
     * firstMove stays true until the gesture picks an axis; horizontalGuard stays true unless that
     * axis is horizontal, and it gates all vertical handling.
     */
    private boolean firstMove;
    private boolean horizontalGuard;

    private int sdkVersion;

    private OnScrollListener scrollListener;
    /**
     * Last clamped offset passed to scrollTo; isScrolledToMax compares it with maxY.
     */
    private int scrollPosition;

    private int maxY = 0, scrollMinY = 10;

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Asked through isTop whether the inner content is at its top, and given the rest of upward
     * flings through smoothScrollBy.
     */
    private ScrollHelper helper;

    public ScrollHelper getHelper() {
        return helper;
    }

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context context;

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        helper = new ScrollHelper();
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        sdkVersion = Build.VERSION.SDK_INT;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        headerView = getChildAt(0);
        if (headerView != null) {
            // A height spec of 0 is UNSPECIFIED, so the header is measured at its own height.
            measureChildWithMargins(headerView, widthMeasureSpec, 0, 0, 0);
            maxY = headerView.getMeasuredHeight();
            maxScrollY = headerView.getMeasuredHeight();
        }
        // Example: a 1000 px spec and a 300 px header give an exact 1300 px, so at a scroll of 300
        // the lower children fill the visible 1000 px; with no child, maxY keeps its old value, 0
        // at first.
        int height = MeasureSpec.getSize(heightMeasureSpec) + maxY;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        if (null != headerView) {
            if (!headerView.isClickable()) {
                headerView.setClickable(true);
            }
        }
        int childCount = getChildCount();
        // The last ViewPager child found is kept; it is told not to intercept while this layout
        // scrolls vertically.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null && child instanceof ViewPager) {
                this.viewPager = (ViewPager) child;
            }
        }
        super.onFinishInflate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Distances from the down point in view coordinates; these locals shadow the deltaX and
        // deltaY fields, which are written through this.
        int deltaX = (int) Math.abs(x - this.downX);
        int deltaY = (int) Math.abs(y - this.downY);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                disallowIntercept = false;

                verticalDrag = false;
                rawDownX = event.getRawX();
                rawDownY = event.getRawY();

                firstMove = true;
                horizontalGuard = true;
                this.downX = x;
                this.downY = y;
                this.lastX = x;
                this.lastY = y;
                this.scrollYOnDown = getScrollY();

                // Records whether the touch started on the visible header, before any scrolling
                // happens.
                updateEdgeState((int) y, maxScrollY, getScrollY());

                // A fresh tracker per gesture keeps the previous gesture's velocities out of the
                // fling.
                resetVelocityTracker();
                velocityTracker.addMovement(event);
                scroller.forceFinished(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!disallowIntercept) {
                    ensureVelocityTracker();
                    velocityTracker.addMovement(event);
                    // A finger moving up gives a positive step, which scrolls the content up.
                    float curScrollY = this.lastY - y;

                    // The axis is chosen once, by whichever distance first passes the slop and is
                    // larger.
                    if (firstMove) {
                        if (deltaX > touchSlop && deltaX > deltaY) {
                            firstMove = false;
                            horizontalGuard = false;
                        } else if (deltaY > touchSlop && deltaY > deltaX) {
                            firstMove = false;
                            horizontalGuard = true;
                        }
                    }

                    if (horizontalGuard) {
                        if (deltaY > touchSlop && deltaY > deltaX) {
                            // The layout moves while the header is not fully hidden, or when the
                            // inner content is at its top, so pulling down there brings the header
                            // back.
                            if (!isScrolledToMax() || helper.isTop()) {
                                if (viewPager != null) {
                                    // Keeps the ViewPager from turning the vertical drag into a
                                    // page swipe.
                                    viewPager.requestDisallowInterceptTouchEvent(true);
                                }
                                // Adding 0.5 before the int cast rounds positive steps, e.g. 3.6
                                // becomes 4; negative steps still truncate toward zero, so -3.6
                                // becomes -3.
                                scrollBy(0, (int) (curScrollY + 0.5));
                            }
                        }
                    }
                    lastX = x;
                    lastY = y;

                    // track the raw offset from the down point to tell a clear vertical pull apart
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    this.deltaX = (int) (rawX - rawDownX);
                    this.deltaY = (int) (rawY - rawDownY);
                    // With scrollMinY 10, a raw offset of dy 40 and dx 3 passes (40 > 10 and 4 >
                    // 3), so verticalDrag is false; dx 5 fails and sets it true.
                    if (Math.abs(this.deltaY) > scrollMinY && Math.abs(this.deltaY) * 0.1 > Math.abs(this.deltaX)) {
                        verticalDrag = false;
                    } else {
                        verticalDrag = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (horizontalGuard) {
                    if (deltaY > touchSlop && deltaY > deltaX) {
                        // Pixels per second, capped at the system maximum, negated so positive
                        // means the finger moved up.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float vy = -velocityTracker.getYVelocity();
                        if (Math.abs(vy) > minFlingVelocity) {
                            scrollDirection = vy > 0 ? ScrollDirection.UP : ScrollDirection.DOWN;
                            // An upward fling is skipped once the header is hidden; a downward
                            // fling always starts.
                            if (scrollDirection != ScrollDirection.UP || !isScrolledToMax()) {
                                // The fling has no bounds of its own; scrollTo clamps each frame
                                // and computeScroll hands off or stops at the edges.
                                scroller.fling(0, getScrollY(), 0, (int) vy, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                                scroller.computeScrollOffset();
                                lastScrollY = getScrollY();
                                invalidate();
                            }
                        }

                        // When the touch began on the header or the header is not fully hidden,
                        // children get the release as ACTION_CANCEL, so a pressed child does not
                        // fire a click; the action is restored because the event object belongs to
                        // the caller.
                        if (canScrollDown || !isScrolledToMax()) {
                            int action = event.getAction();
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            boolean dispatch = super.dispatchTouchEvent(event);
                            event.setAction(action);
                            return dispatch;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (horizontalGuard) {
                    // A cancel on a header-started gesture that moved past the slop is passed on,
                    // and the children's result returned.
                    if (canScrollDown && (deltaX > touchSlop || deltaY > touchSlop)) {
                        int action = event.getAction();
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        boolean dispatch = super.dispatchTouchEvent(event);
                        event.setAction(action);
                        return dispatch;
                    }
                }
                break;
        }

        // Returning true whatever the children do keeps this layout receiving the rest of the
        // gesture.
        super.dispatchTouchEvent(event);

        return true;
    }

    /**
     * On API 14 and above uses the Scroller's current velocity; below that, distance over
     * duration.
     */
    private int computeVelocity(int distance, int duration) {
        if (scroller == null) return 0;
        return sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                (int) scroller.getCurrVelocity() : (int) distance / duration;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            if (scrollDirection == ScrollDirection.UP) {
                if (isScrolledToMax()) {
                    // hand the rest of the fling to the inner scrollable view
                    int distance = (scroller.getFinalY() - currY);
                    // time
                    int timePassed = scroller.timePassed();
                    int duration = scroller.getDuration();
                    int time = remainingDistance(duration, timePassed);

                    int velocity = computeVelocity(distance, time);
                    helper.smoothScrollBy(velocity, distance, time);
                    scroller.forceFinished(true);
                    return;
                } else {
                    // An absolute position; scrollTo clamps it to maxY, after which the next frame
                    // makes the hand-off.
                    scrollTo(0, currY);
                }
            } else {
                // The layout moves by this frame's step only while the inner content is at its
                // top; e.g. lastScrollY 500, currY 470 and scroll 300 go to 270.
                if (helper.isTop()) {
                    scrollTo(0, currY - lastScrollY + getScrollY());
                    if (scrollPosition <= minScrollY) {
                        scroller.forceFinished(true);
                        return;
                    }
                }
                // Keeps frames coming even while the inner content is not at its top, so the
                // header can follow once it is.
                invalidate();
            }
            lastScrollY = currY;
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // Clamps the target, not the step; e.g. scroll 280, step 50 and maxY 300 scroll by 20.
        int curScrollY = getScrollY();
        int maxY = this.maxY;
        int minY = this.minScrollY;
        int tempY = curScrollY + y;

        if (tempY >= maxY) {
            tempY = maxY;
        } else if (tempY <= minY) {
            tempY = minY;
        }
        super.scrollBy(x, tempY - curScrollY);
    }

    @Override
    public void scrollTo(int x, int y) {
        // View.scrollBy calls scrollTo, so drags, flings and outside calls all pass this clamp,
        // update scrollPosition and reach the listener, which is told even when the offset does
        // not change.
        if (y >= maxY) {
            y = maxY;
        } else if (y <= minScrollY) {
            y = minScrollY;
        }
        scrollPosition = y;

        if (scrollListener != null) {
            scrollListener.onScrollChanged(y, maxY);
        }
        super.scrollTo(x, y);
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void updateEdgeState(int y, int maxScrollY, int scrollY) {
        // True when the touch in content coordinates lies on the header; e.g. header 300, scroll
        // 100 and touch y 150 give 250, so true.
        this.canScrollDown = y + scrollY <= maxScrollY;
    }

    private int remainingDistance(int duration, int timePassed) {
        return duration - timePassed;
    }

    private float downX, downY;

    public void setDisallowIntercept(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        this.disallowIntercept = disallowIntercept;
    }

    public boolean isScrolledToMax() {
        // Exact equality works because scrollTo clamps to maxY; scrollPosition starts at 0, so
        // with no header this is true.
        return scrollPosition == maxY;
    }

    public int getMaxY() {
        return this.maxY;
    }

    public void setScrollMinY(int i) {
        scrollMinY = i;
    }

    public boolean isTopReached() {
        // True when the header is fully shown, the inner content is at its top and the gesture has
        // no move yet or is a clear vertical pull.
        return getScrollY() <= 0 && helper.isTop() && !verticalDrag;
    }

    public interface OnScrollListener {
        void onScrollChanged(int currentY, int maxY);
    }
}

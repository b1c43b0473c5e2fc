/*
 * Hosts a grid control's drawing inside a horizontal scroll view and turns touches and scroll
 * positions into events and callbacks on that control. A single inner view is sized from the
 * control's content rectangle and, on each draw, asks the control to paint the window given by the
 * current scroll offset. Touch coordinates are shifted by the scroll offset before they reach the
 * control, so the control sees content coordinates. Scroll changes report reaching the start, the
 * end, or the middle back to the control. setQSGridCtrl must run before most methods, since they
 * use the bound control.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.tencent.qqpinyin.accessibility.AccessibilityProvider;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.util.UiUtils;

public class HorizontalScrollGridView extends HorizontalScrollView
{
    /**
     * Optional popup that, in horizontal mode and while showing, receives move events and can
     * block scrolling.
     */
    private com.tencent.qqpinyin.client.balloon.EmojiMultiplierBalloon emojiBalloon;
    private GridCanvasView contentView = null;
    IQSCtrl ctrl = null;
    /**
     * Distance moved by pageForward and pageBackward: the grid's content width plus one, or the
     * cached view width for other controls.
     */
    private int pageStep = 0;
    /**
     * Grid's x offset, added to the target only when scrollToPosition starts from a scroll
     * position of zero.
     */
    private float baseOffset = 0;
    /**
     * True from the first move past the threshold until the next down or up, so later moves skip
     * the threshold test.
     */
    private boolean dragging = false;
    /**
     * Down, move and up points hold content coordinates, the touch x plus the scroll offset.
     */
    com.tencent.qqpinyin.skin.geometry.PixelPoint downPoint = new com.tencent.qqpinyin.skin.geometry.PixelPoint();
    com.tencent.qqpinyin.skin.geometry.PixelPoint movePoint = new com.tencent.qqpinyin.skin.geometry.PixelPoint();
    com.tencent.qqpinyin.skin.geometry.PixelPoint upPoint = new com.tencent.qqpinyin.skin.geometry.PixelPoint();
    /**
     * Set once the middle callback has been sent; reaching either edge clears it so the next move
     * into the middle sends it again.
     */
    boolean scrolledMiddle = false;
    private final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Touch position in view coordinates, without the scroll offset, as passed to the balloon.
     */
    private Point touchPoint = new Point();
    /**
     * Cleared from outside to stop scrolling while the balloon is dragged; every up event sets it
     * back to true.
     */
    private boolean scrollable = true;
    /**
     * Cached size; zero means onMeasure should take it from the control's bounds.
     */
    private int height = 0;
    private int width = 0;
    /**
     * These three hold the last scrollToPosition arguments for the posted runnable.
     */
    private int extraOffset = 0;
    private float positionX = 0;
    private float anchorX = 0;
    private AccessibilityProvider accessibilityProvider = null;

    public HorizontalScrollGridView(Context context) {
        super(context);
        this.initViews(context);
        // Rounds 400 dp to pixels; isMovedBeyondThreshold compares it with a squared distance.
        moveThreshold = (int) (400 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public HorizontalScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
        moveThreshold = (int) (400 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Adds the single child that does all drawing, with fading edges and the drawing cache turned
     * off.
     */
    private void initViews(Context ctx) {
        final Context context1 = ctx;
        contentView = new GridCanvasView(context1);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        this.addView(contentView);
        this.setFadingEdgeLength(0);
        this.setPersistentDrawingCache(PERSISTENT_NO_CACHE);
        this.setWillNotCacheDrawing(true);
    }

    public void setQSGridCtrl(IQSCtrl ctrl) {
        // Only a GridCtrl gives a content width; if the width field is still zero here, paging
        // moves by zero.
        if (ctrl instanceof com.tencent.qqpinyin.skin.ctrl.GridCtrl) {
            com.tencent.qqpinyin.skin.ctrl.GridCtrl gridCtrl = (com.tencent.qqpinyin.skin.ctrl.GridCtrl) ctrl;
            this.baseOffset = gridCtrl.getOffsetX();
            this.pageStep = (int) (gridCtrl.getContentWidth() + 1);
        } else {
            this.pageStep = this.width;
        }
        // Stores the control in the outer ctrl field; a null control first clears the selection on
        // the previous one.
        contentView.bindCtrl(ctrl);
        if(ctrl != null && this.accessibilityProvider != null) {
            this.accessibilityProvider.attachControl(ctrl, this);
        }
    }

    public void scrollToStart() {
        // Scrolls by the negative of the current offset, which lands on x = 0.
        this.smoothScrollBy(-this.getScrollX(), 0);
    }

    public com.tencent.qqpinyin.skin.ctrl.GridCtrl getQSGridCtrl() {
        return (com.tencent.qqpinyin.skin.ctrl.GridCtrl) this.ctrl;
    }

    public void clearSelection() {
        // Does nothing when no control is bound.
        if (this.ctrl != null)
            this.ctrl.handleEvent(0, 1021, 0, Integer.valueOf(0));
    }

    public void resetCanvas() {
        contentView.clearCanvas();
    }

    /**
     * Takes the focus off every cell (event 1042).
     */
    public void selectNone() {
        if (this.ctrl != null)
            this.ctrl.handleEvent(0, 1042, 0, Integer.valueOf(0));
        contentView.invalidate();
    }

    /**
     * Leaves key navigation: no cell keeps the focus and touches select again.
     */
    public void enableTouchMode() {
        selectNone();
        setFocusableInTouchMode(true);
    }

    /**
     * Needs a bound control, since the inner view sends the scale to it unconditionally.
     */
    public void setTextScale(float scale) {
        contentView.applyTextScale(scale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes the scroll view from the control's bounds once; later calls reuse the cached width
        // and height unless setWidth or setHeight change them.
        if (ctrl != null && ctrl.getBounds() != null) {
            if (height == 0)
                height = (int) ctrl.getBounds().height;
            if (width == 0) {
                width = (int) ctrl.getBounds().width;
            }
            super.setMeasuredDimension(width, height);
        } else {
            super.setMeasuredDimension(0, 0);
        }
        if (contentView != null) {
            // Forces the child to remeasure with the parent's specs, though the child's own
            // onMeasure ignores them.
            contentView.forceLayout();
            contentView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        if (ctrl != null && contentView != null) {
            // Gives the child its draw window starting at the current scroll offset and the
            // content's top, rounded.
            contentView.setLayoutBounds(getScrollX(), (int) (ctrl.getContentRect().y + 0.5), width, height);
        }
    }

    public void setHeight(int h) {
        height = h;
    }

    public void setWidth(int w) {
        width = w;
    }

    public void pageForward() {
        this.smoothScrollBy(this.pageStep, 0);
    }

    public void getNextCand() {
        // Needs a bound control; sends callback 1041, the same one onScrollChanged sends at the
        // right edge.
        this.ctrl.handleCallback(1041, Integer.valueOf(0), Integer.valueOf(0));
    }

    public void scrollToPosition(float sX, float tX, int pos, boolean enlarged) {
        this.extraOffset = pos;
        this.positionX = sX;
        this.anchorX = tX;
        // Sends callback 1041 and remeasures so the range grows when needed, e.g. sX 900 and pos
        // 100 give 1050, past a range of 1000.
        if (enlarged || sX + 1.5 * this.extraOffset > this.computeHorizontalScrollRange()) {
            this.ctrl.handleCallback(1041, Integer.valueOf(0), Integer.valueOf(0));
            this.forceLayout();
            this.measure(0, 0);
        }
        // Posted so the scroll runs after the measure above has updated the range.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // From x = 0 the base offset is added: baseOffset 10, sX 300, tX 50, pos 20
                    // scrolls to 280; elsewhere the target is 270.
                    if (getScrollX() == 0)
                        smoothScrollTo((int) (baseOffset+positionX - anchorX+extraOffset), 0);
                    else
                        smoothScrollTo((int) (positionX - anchorX+extraOffset), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void pageBackward() {
        this.smoothScrollBy(-this.pageStep, 0);
    }

    public void setEmojiBalloonHint(com.tencent.qqpinyin.client.balloon.EmojiMultiplierBalloon balloonHint) {
        emojiBalloon = balloonHint;
    }

    public void setScrollable(boolean isScrollable) {
        scrollable = isScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN :
                // The down point is also the reference for the move threshold.
                downPoint.setX(getScrollX() + (int) ev.getX());
                downPoint.setY((int) ev.getY());
                if (this.ctrl != null) {
                    this.ctrl.handleEvent(0, 1, 0, downPoint);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE :
                movePoint.setX(getScrollX() + (int) ev.getX());
                movePoint.setY((int) ev.getY());
                // With a hardware keyboard, moves are consumed and never scroll.
                if (IMAdaptSogou.getInstance().getIsHardKeyboard())
                    return true;
                // Until the finger leaves the threshold circle, moves are consumed so the view
                // neither scrolls nor tells the control.
                if (isMovedBeyondThreshold(movePoint) || dragging) {
                    // Resets the reference to each move, so once dragging, later tests measure
                    // from the last position.
                    downPoint.setX(getScrollX() + (int) ev.getX());
                    downPoint.setY((int) ev.getY());
                    if (!dragging && this.ctrl != null) {
                        // Sent once per gesture, with 1 marking the start of a drag; the up event
                        // sends the same code with 0.
                        this.ctrl.handleEvent(0, 3, 1, movePoint);
                        dragging = true;
                    }
                    if (emojiBalloon != null && emojiBalloon.isHorizontalMode() && emojiBalloon.isPopupShowing()) {
                        touchPoint.set((int) ev.getX(), (int) ev.getY());
                        emojiBalloon.onTouchMove(touchPoint, 3);
                        // While the balloon is showing and scrolling is off, the move goes only to
                        // the balloon.
                        if (!scrollable) {
                            return true;
                        }
                    }
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP :
                if (this.ctrl != null) {
                    this.upPoint.setX(getScrollX() + (int) ev.getX());
                    this.upPoint.setY((int) ev.getY());
                    ctrl.handleEvent(0, 3, 0, this.upPoint);
                }
                dragging = false;
                if (emojiBalloon != null && emojiBalloon.isHorizontalMode() && emojiBalloon.isPopupShowing()) {
                    emojiBalloon.onDetach();
                    // The balloon is detached on up; if scrolling had been turned off, the up is
                    // consumed and does not reach the base class.
                    if (!scrollable) {
                        scrollable = true;
                        return true;
                    }
                }
                scrollable = true;
                break;
        }
        try {
            // Exceptions from the base handler are printed and the event is reported as not
            // handled.
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 添加移动阈值机制
    // 这里主要是为了防止触摸事件在ACTION_DOWN和ACTION_END的一瞬间，触发ACTION_MOVE，
    // 滑动距离在阈值里面的阈值处理；
    private final int moveThreshold;

    @Override
    public void fling(int velocityX) {
        // Halves the fling speed before the base class runs it.
        super.fling(velocityX / 2);
    }

    /**
     * Compares the squared distance with moveThreshold: at density 2 the threshold is 800, so a
     * move of 20 px in x and 20 px in y (800) counts as beyond.
     */
    private boolean isMovedBeyondThreshold(com.tencent.qqpinyin.skin.geometry.PixelPoint p) {
        if (downPoint != null) {
            return ((p.x - downPoint.x) * ( p.x - downPoint.x) + (p.y - downPoint.y) * ( p.y - downPoint.y)) < moveThreshold ? false : true;
        }
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Vertical-only changes are ignored.
        if (l == oldl) {
            return;
        }
        if (this.ctrl == null)
            return;
        if (l == 0) {
            this.ctrl.handleCallback(1044, Integer.valueOf(0), Integer.valueOf(0));
            scrolledMiddle = false;
        } else {
            // Counts as the end when the right edge of the view reaches the scroll range.
            if (this.getWidth() + l >= this.computeHorizontalScrollRange()) {
                this.ctrl.handleCallback(1041, Integer.valueOf(0), Integer.valueOf(0));
                scrolledMiddle = false;
            } else {
                if (!scrolledMiddle) {
                    this.ctrl.handleCallback(1045, Integer.valueOf(0), Integer.valueOf(0));
                    scrolledMiddle = true;
                }
            }
        }
        if (contentView != null) {
            // Moves the draw window to the new offset, using the control's bounds for the top.
            contentView.setLayoutBounds(l, (int) (this.ctrl.getBounds().y + 0.5), width, height);
            // invalidate canvas
            if (UiUtils.isEnabled()) {
                contentView.invalidate();
            }
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Reports the child's right edge plus any overscroll past either end.
        final int count = getChildCount();
        final int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (count == 0) {
            return contentWidth;
        }
        int scrollRange = getChildAt(0).getRight();
        final int scrollX = getScrollX();
        // With the child's right at 1000 and a content width of 300, the max is 700; a scroll
        // offset of 750 gives a range of 1050, and -20 gives 1020.
        final int overscrollRight = Math.max(0, scrollRange - contentWidth);
        if (scrollX < 0) {
            scrollRange -= scrollX;
        } else if (scrollX > overscrollRight) {
            scrollRange += scrollX - overscrollRight;
        }
        return scrollRange;
    }

    /**
     * Draws the bound control through an IQSCanvas wrapper, redirecting it to whichever Canvas
     * each onDraw gets.
     */
    private class GridCanvasView extends View {

        private IQSCanvas canvas = null;
        private com.tencent.qqpinyin.skin.geometry.FloatRect layout = null;

        private Paint paint = null;
        private float textScale = 1.0f;

        public GridCanvasView(Context context) {
            super(context);
            this.canvas = new QSCanvas();
            this.layout = new com.tencent.qqpinyin.skin.geometry.FloatRect();

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(10);
        }

        public void clearCanvas() {
            this.canvas.clear();
        }

        public void applyTextScale(float scale) {
            // The scale is sent to the control on every call, even when it is unchanged.
            if (this.textScale != scale) {
                this.textScale = scale;
            }
            ctrl.handleEvent(0, 1032, 0, Float.toString(scale));
        }

        void setLayoutBounds(int left, int top, int w, int h) {
            this.layout.x = left;
            this.layout.y = top;
            this.layout.width = w;
            this.layout.height = h;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (this.canvas != null) {
                // Rebinds the wrapper whenever the framework passes a different Canvas object.
                if (this.canvas.getCanvas() != canvas)
                    this.canvas.bindCanvas(canvas);
            } else {
                this.canvas = new QSCanvas(canvas);
            }
            if (this.canvas.getView() != GridCanvasView.this) {
                this.canvas.drawView(GridCanvasView.this);
            }
            if (ctrl != null && ctrl.getBounds() != null) {
                // The layout rect carries the scroll offset, so the control draws only the visible
                // window.
                ctrl.drawItem(null, layout, this.canvas);
            }
        }

        protected void bindCtrl(IQSCtrl qsCtrl) {
            if (qsCtrl == null) {
                HorizontalScrollGridView.this.clearSelection();
            }
            HorizontalScrollGridView.this.ctrl = qsCtrl;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Without content, the view measures as zero by zero.
            if(ctrl == null || ctrl.getContentRect() == null) {
                super.onMeasure(0, 0);
                return;
            }
            com.tencent.qqpinyin.skin.geometry.FloatRect rect = ctrl.getContentRect();
            int w = (int) rect.width;
            int h = (int) rect.height;

            // On API level 7 and below, keep the content wider than the view
            if(sdkVersion<=7 && w<=width) {
                w = width + 1;
            }
            setMeasuredDimension(w, h);
        }
    }


    /**
     * Attaches at once, even when no control is bound yet; setQSGridCtrl attaches again later with
     * a non-null control.
     */
    public void setAccessibilityProvider(AccessibilityProvider provider) {
        this.accessibilityProvider = provider;
        if(this.accessibilityProvider != null) {
            this.accessibilityProvider.attachControl(this.ctrl, this);
        }
    }

    public int getContentLength() {
        // Scrollable distance: child width minus the cached view width.
        return this.contentView.getWidth() - this.width;
    }

    /**
     * Returns -1 at the start, 1 at the right end and 2 between; the start check comes first, so
     * content no wider than the view gives -1.
     */
    public int getScrollEdgeState() {
        int startX = getScrollX();
        int endX = this.contentView.getWidth() - this.width;

        if (startX == 0) {
            return -1;
        }
        if (startX == endX) {
            return 1;
        } else {
            return 2;
        }

    }
}

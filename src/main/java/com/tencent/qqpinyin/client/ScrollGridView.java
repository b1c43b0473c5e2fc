/*
 * A ScrollView with one GridCanvasView inside. The outer view takes its size from the control's
 * bounds, and the inner view takes its size from the control's content rect, so the difference
 * between the two heights is what scrolls. Each vertical scroll moves the layout rect's top to the
 * scroll offset and redraws, so the control draws only the slice that is currently visible. Until
 * a control is set, the outer view measures to zero and the inner view measures with zero specs.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.tencent.qqpinyin.accessibility.AccessibilityProvider;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.platform.QSCanvas;

/**
 * The vertical sibling of HorizontalScrollGridView: a ScrollView around one canvas view that draws
 * a skin grid control (the multi-row candidates, the symbol list, the keyboard candidates). Touches
 * are passed to the control in content coordinates; reaching the bottom asks the candidate control
 * for more rows (callback 1041), as the horizontal grid does at its right end.
 */
public class ScrollGridView extends ScrollView {
    private GridCanvasView contentView = null;
    IQSCtrl ctrl = null;
    private IQSCtrl candCtrl = null;
    private int width = 0;
    private int height = 0;
    private boolean dragging = false;
    /**
     * Compared against the squared distance dx² + dy² in onTouchEvent. At density 2.0 it is
     * (int)(800 + 0.5) = 800, so a move becomes a drag once it has gone about 28 pixels from the
     * down point.
     */
    private final int moveThreshold;
    /**
     * Each of the three touch points is rewritten on every event rather than allocated again, so
     * the control receives the same objects each time.
     */
    private PixelPoint downPoint = new PixelPoint();
    private PixelPoint movePoint = new PixelPoint();
    private PixelPoint upPoint = new PixelPoint();
    private AccessibilityProvider accessibilityProvider = null;
    private final Paint nightPaint = new Paint();

    public ScrollGridView(Context context) {
        this(context, null);
    }

    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = new GridCanvasView(context);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(contentView);
        setFadingEdgeLength(0);
        setWillNotCacheDrawing(true);
        moveThreshold = (int) (400 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setQSGridCtrl(IQSCtrl gridCtrl) {
        // The old control is emptied and the view returned to the top before the reference is
        // replaced, because clearSelection works through ctrl.
        if (gridCtrl == null && this.ctrl != null) {
            clearSelection();
        }
        this.ctrl = gridCtrl;
        if (gridCtrl != null && accessibilityProvider != null) {
            accessibilityProvider.attachControl(gridCtrl, this);
        }
    }

    public IQSCtrl getQSGridCtrl() {
        return this.ctrl;
    }

    /**
     * The candidate control that owns the grid; it is asked for more rows at the bottom.
     */
    public void setQSCandCtrl(IQSCtrl cand) {
        this.candCtrl = cand;
    }

    public void setAccessibilityProvider(AccessibilityProvider provider) {
        this.accessibilityProvider = provider;
        if (provider != null && ctrl != null) {
            provider.attachControl(ctrl, this);
        }
    }

    /**
     * 0 means onMeasure takes the width from the control's bounds. Once the value is nonzero it is
     * kept, so a later change to the bounds does not resize the view.
     */
    public void setWidth(int w) {
        this.width = w;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    /**
     * Drops the drawing surface, so the next draw binds to the platform canvas again.
     */
    public void resetCanvas() {
        contentView.canvas.clear();
    }

    /**
     * Empties the grid's cells (event 1021) and goes back to the top.
     */
    public void clearSelection() {
        if (ctrl != null) {
            ctrl.handleEvent(0, 1021, 0, Integer.valueOf(0));
        }
        scrollTo(0, 0);
    }

    /**
     * Takes the focus off every cell (event 1042).
     */
    public void selectNone() {
        if (ctrl != null) {
            ctrl.handleEvent(0, 1042, 0, Integer.valueOf(0));
        }
        contentView.invalidate();
    }

    /**
     * Leaves key navigation: no cell keeps the focus and touches select again.
     */
    public void enableTouchMode() {
        selectNone();
        setFocusableInTouchMode(true);
    }

    public void scrollToNextPage() {
        // One page is one view height.
        smoothScrollBy(0, getHeight());
    }

    public void scrollToPrePage() {
        smoothScrollBy(0, -getHeight());
    }

    public void applyNightMode() {
        nightPaint.setColorFilter(NightModeFilter.getColorFilter());
        setLayerType(View.LAYER_TYPE_HARDWARE, nightPaint);
        contentView.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ctrl != null && ctrl.getBounds() != null) {
            if (height == 0) {
                height = (int) ctrl.getBounds().height;
            }
            if (width == 0) {
                width = (int) ctrl.getBounds().width;
            }
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(0, 0);
        }
        // The inner view is forced to remeasure on every pass, so a changed content rect is picked
        // up. The layout rect is then refreshed from the width and height that were just settled.
        contentView.forceLayout();
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        contentView.setLayoutBounds(getScrollY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.setX((int) ev.getX());
                // The scroll offset is added so the control sees content coordinates: scrolled 120
                // and touched at y 30 gives 150. X is left as it is, because this view scrolls
                // only vertically.
                downPoint.setY(getScrollY() + (int) ev.getY());
                if (ctrl != null) {
                    ctrl.handleEvent(0, 1, 0, downPoint);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                movePoint.setX((int) ev.getX());
                movePoint.setY(getScrollY() + (int) ev.getY());
                int dx = movePoint.x - downPoint.x;
                int dy = movePoint.y - downPoint.y;
                // A move within the threshold is consumed here and never reaches ScrollView, so
                // small jitter neither scrolls the view nor starts a drag.
                if (!dragging && dx * dx + dy * dy < moveThreshold) {
                    return true;
                }
                // Event 3 with argument 1 is sent once, on the first move past the threshold.
                // Later moves go only to ScrollView, which scrolls the grid.
                if (!dragging && ctrl != null) {
                    ctrl.handleEvent(0, 3, 1, movePoint);
                }
                dragging = true;
                break;
            case MotionEvent.ACTION_UP:
                if (ctrl != null) {
                    upPoint.setX((int) ev.getX());
                    upPoint.setY(getScrollY() + (int) ev.getY());
                    // Event 3 with argument 0 is sent at the lift point, even after a drag.
                    ctrl.handleEvent(0, 3, 0, upPoint);
                }
                dragging = false;
                break;
            default:
                break;
        }
        // An exception from ScrollView's handling is printed, and the touch is then reported as
        // unhandled.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Horizontal-only changes, and scrolls without a control, do nothing.
        if (t == oldt || ctrl == null) {
            return;
        }
        // The bottom is reached when the visible height plus the offset reaches the content
        // height: a view of 200 over content of 600 fires at t = 400. It fires on every vertical
        // change while at the bottom, not just once.
        if (getHeight() + t >= contentView.getHeight()) {
            // Falls back to the grid control when no candidate control has been set.
            IQSCtrl owner = candCtrl != null ? candCtrl : ctrl;
            owner.handleCallback(1041, Integer.valueOf(0), Integer.valueOf(0));
        }
        contentView.setLayoutBounds(t);
        contentView.invalidate();
    }

    private class GridCanvasView extends View {
        private IQSCanvas canvas = new QSCanvas();
        private FloatRect layout = new FloatRect();

        GridCanvasView(Context context) {
            super(context);
        }

        void setLayoutBounds(int top) {
            layout.x = 0;
            layout.y = top;
            layout.width = width;
            layout.height = height;
        }

        @Override
        protected void onDraw(Canvas c) {
            // Rebinds only when Android hands over a different canvas or view, so a repeated draw
            // reuses the existing binding.
            if (canvas.getCanvas() != c) {
                canvas.bindCanvas(c);
            }
            if (canvas.getView() != this) {
                canvas.drawView(this);
            }
            if (ctrl != null && ctrl.getBounds() != null) {
                // The layout rect has its top at the scroll offset and the outer view's size, so
                // the control draws the visible window in content coordinates.
                ctrl.drawItem(null, layout, canvas);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (ctrl == null || ctrl.getContentRect() == null) {
                super.onMeasure(0, 0);
                return;
            }
            FloatRect rect = ctrl.getContentRect();
            // The content rect's size is truncated to whole pixels. Its height is what the
            // ScrollView scrolls through.
            setMeasuredDimension((int) rect.width, (int) rect.height);
        }
    }
}

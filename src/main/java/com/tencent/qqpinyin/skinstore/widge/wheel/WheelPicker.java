/*
 * Keeps one integer scroll offset as the wheel's whole position and derives drawing, the current
 * item and the settle target from it. While dragging, touch events move the offset directly; on
 * release it is handed to a Scroller for a fling or a short snap. computeScroll runs with each
 * redraw, copies the Scroller's position back and, once it stops, snaps the offset to an item and
 * reports the selection. The listener hears offset changes, scroll-state transitions and final
 * selections.
 */
package com.tencent.qqpinyin.skinstore.widge.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. The selected item sits in the middle row; dragging or flinging
 * scrolls the wheel, which then settles on the nearest item and selects it.
 */
public class WheelPicker extends View {

    /**
     * Values passed to onWheelScrollStateChanged: idle at rest, dragging while a finger moves the
     * wheel, scrolling while the Scroller flings or snaps.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;

    public interface OnWheelChangeListener {
        /**
         * offset is the scroll distance in pixels from the first item.
         */
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    /**
     * Rows the default height is sized for; onDraw also draws one spare row beyond each end of
     * this window.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private OnWheelChangeListener listener;

    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private float textSize;
    /**
     * Pixel height of one row and the unit of scrollOffset; onDraw, computeScroll and snap check
     * it for zero before dividing.
     */
    private int itemHeight;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;

    /**
     * Scroll distance from the first item; item i is centred when it equals i * itemHeight.
     */
    private int scrollOffset;
    /**
     * Index nearest the middle row; setOffset updates it during drags and flings, and
     * computeScroll fixes it once the wheel settles.
     */
    private int currentPosition;
    private int scrollState = SCROLL_STATE_IDLE;
    private float lastY;
    private float downY;
    private boolean dragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        init();
    }

    /**
     * Resets the metrics from the display density and puts the wheel back on its first item.
     */
    public void init() {
        ViewConfiguration conf = ViewConfiguration.get(getContext());
        minFlingVelocity = conf.getScaledMinimumFlingVelocity();
        maxFlingVelocity = conf.getScaledMaximumFlingVelocity();
        touchSlop = conf.getScaledTouchSlop();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Rows are 1.8 times the font's full line height, truncated: a 21-pixel line gives
        // 37-pixel rows.
        itemHeight = (int) ((fm.bottom - fm.top) * 1.8f);
        scroller.forceFinished(true);
        scrollOffset = 0;
        currentPosition = 0;
        requestLayout();
        invalidate();
    }

    public void setData(List<String> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // A running fling is stopped and the wheel jumps to item 0 without an onWheelSelected
        // call.
        scroller.forceFinished(true);
        currentPosition = 0;
        scrollOffset = 0;
        setScrollState(SCROLL_STATE_IDLE);
        invalidate();
    }

    public List<String> getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    /**
     * The item in the middle row, or an empty string when the wheel has no items.
     */
    public String getSelectedItemData() {
        if (currentPosition < 0 || currentPosition >= data.size()) {
            return "";
        }
        return data.get(currentPosition);
    }

    /**
     * A position past either end is clamped.
     */
    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) {
            return;
        }
        // The offset jumps straight to the item with no animation, and the listener is told even
        // if the position did not change.
        scroller.forceFinished(true);
        currentPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = currentPosition * itemHeight;
        invalidate();
        if (listener != null) {
            listener.onWheelSelected(currentPosition);
        }
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred height is five rows plus padding; resolveSize uses it for wrap_content, caps
        // it under AT_MOST and ignores it under EXACTLY.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty() || itemHeight == 0) {
            return;
        }
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int centerX = getWidth() / 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so this moves the baseline down by half the glyph box, centring the
        // text on y.
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        // Only rows near the centre are drawn: with row height 40 and offset 130, the centre row
        // is 3, so items 0 through 6.
        int first = scrollOffset / itemHeight - VISIBLE_ITEMS / 2 - 1;
        int last = scrollOffset / itemHeight + VISIBLE_ITEMS / 2 + 1;
        for (int i = Math.max(0, first); i <= Math.min(last, data.size() - 1); i++) {
            float y = centerY + i * itemHeight - scrollOffset;
            // Items fade and shrink with their distance from the middle row.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2 + 1f)));
            // The highlight follows pixel position, not currentPosition, so during a drag the
            // colour moves with whichever row crosses the centre.
            boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
            paint.setColor(selected ? selectedItemTextColor : itemTextColor);
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            paint.setTextSize(textSize * (1f - 0.25f * distance));
            canvas.drawText(data.get(i), centerX, y + baselineShift, paint);
        }
        // Restores the size the loop scaled down, so the next draw reads font metrics at full
        // size.
        paint.setTextSize(textSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the event is not consumed, so the parent receives it.
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                lastY = downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement counts as a drag only after it exceeds the touch slop from the press
                // point; smaller motion stays a potential tap.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    // A finger moving up makes lastY minus Y positive, raising the offset toward
                    // later items.
                    setOffset(scrollOffset + (int) (lastY - event.getY()));
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The velocity is negated because a downward finger, a positive Y
                        // velocity, must lower the offset. The fling is bounded by the first and
                        // last item.
                        scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                        // The fling ends on an item boundary so the wheel settles exactly.
                        scroller.setFinalY(snap(scroller.getFinalY()));
                    } else {
                        scroller.startScroll(0, scrollOffset, 0, snap(scrollOffset) - scrollOffset);
                    }
                    setScrollState(SCROLL_STATE_SCROLLING);
                } else {
                    // A tap on another row scrolls that row to the middle.
                    int centerY = getHeight() / 2;
                    // Example: height 200, row height 40 and a tap at Y 175 give round(1.875) = 2,
                    // so the target is two items further on.
                    int rows = Math.round((event.getY() - centerY) / itemHeight);
                    int target = snap(scrollOffset + rows * itemHeight);
                    scroller.startScroll(0, scrollOffset, 0, target - scrollOffset);
                    setScrollState(SCROLL_STATE_SCROLLING);
                }
                // invalidate starts the redraws whose computeScroll calls advance the Scroller.
                invalidate();
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                scroller.startScroll(0, scrollOffset, 0, snap(scrollOffset) - scrollOffset);
                setScrollState(SCROLL_STATE_SCROLLING);
                invalidate();
                recycleTracker();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame copies its position into the offset and requests
        // another frame.
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrY());
            invalidate();
        } else if (scrollState == SCROLL_STATE_SCROLLING) {
            // The state goes idle before onWheelSelected reports the item, and the offset is
            // snapped so it lands exactly on a row.
            setScrollState(SCROLL_STATE_IDLE);
            int position = itemHeight == 0 ? 0 : snap(scrollOffset) / itemHeight;
            scrollOffset = position * itemHeight;
            currentPosition = position;
            if (listener != null) {
                listener.onWheelSelected(position);
            }
            invalidate();
        }
    }

    private void setOffset(int offset) {
        // The value is clamped to the first and last item; an unchanged value returns early, so no
        // scroll callback fires.
        int clamped = Math.max(0, Math.min(offset, maxOffset()));
        if (clamped == scrollOffset) {
            return;
        }
        scrollOffset = clamped;
        if (itemHeight > 0) {
            // Takes the nearest row: offset 130 with row height 40 is 3.25, so item 3.
            currentPosition = Math.round(scrollOffset / (float) itemHeight);
        }
        if (listener != null) {
            listener.onWheelScrolled(scrollOffset);
        }
        invalidate();
    }

    private int snap(int offset) {
        if (itemHeight == 0) {
            return 0;
        }
        // Rounds to the nearest row and clamps it to the last item, so offset 130 with row height
        // 40 gives 120. With no data, min with -1 then max with 0 yields offset 0.
        int position = Math.round(offset / (float) itemHeight);
        position = Math.max(0, Math.min(position, data.size() - 1));
        return position * itemHeight;
    }

    private int maxOffset() {
        // Offset of the last item; zero with one item or none.
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    private void setScrollState(int state) {
        // Repeated states are dropped, so the listener sees only transitions.
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (listener != null) {
            listener.onWheelScrollStateChanged(state);
        }
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            // The tracker is released after each gesture and obtained again on the next event.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}

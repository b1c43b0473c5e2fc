/*
 * Draws one dot per page of a bound ViewPager and a filled dot for the current page. It registers
 * itself as the pager's page-change listener and forwards each callback to an optional extra
 * listener. In snap mode the fill dot jumps to the selected page; otherwise it slides with the
 * scroll offset. Dragging on it fake-drags the pager, and a tap in the outer third on either side
 * moves one page. The current page is saved and restored with the view state. setViewPager must be
 * called with a pager that already has an adapter.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;

public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint pagePaint;
    private final Paint fillPaint;
    private final Paint strokePaint;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Last state from onPageScrollStateChanged; onPageSelected checks it to decide whether to move
     * the dot.
     */
    private int scrollState;
    /**
     * Fraction from 0 to 1 of the scroll toward the next page, taken from onPageScrolled; it is
     * only drawn when snap is off.
     */
    private float positionOffset;
    private float radius;
    private boolean centered;
    private boolean isDragging;
    private boolean snap;
    /**
     * Page that the sliding fill dot starts from; onPageScrolled and onPageSelected both update
     * it.
     */
    private int currentPage;
    /**
     * Page shown by the fill dot in snap mode; only onPageSelected and state restore change it.
     */
    private int selectedPage;
    /**
     * X of the active pointer at the last drag step; -1 until the first down.
     */
    private float lastMotionX;
    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId;
    private int orientation;
    /**
     * Paging slop: a move must go further than this before the indicator starts fake-dragging.
     */
    private int touchSlop;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Flag 1 is Paint.ANTI_ALIAS_FLAG, so all three paints draw smooth circles.
        this.pagePaint = new Paint(1);
        this.strokePaint = new Paint(1);
        this.fillPaint = new Paint(1);
        this.lastMotionX = -1.0F;
        this.activePointerId = -1;

        // In the layout editor the resources and attributes are skipped, leaving default paints
        // and a zero radius.
        if (this.isInEditMode())
            return;
        Resources res = this.getResources();
        int defaultPageColor = ContextCompat.getColor(context, R.color.default_circle_indicator_page_color);
        int defaultFillColor = ContextCompat.getColor(context, R.color.default_circle_indicator_fill_color);
        int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
        int defaultStrokeColor = ContextCompat.getColor(context, R.color.default_circle_indicator_stroke_color);
        float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

        // Attributes are read by position, so each index must match its place in
        // R.styleable.CirclePageIndicator. Any attribute that is absent falls back to the resource
        // default loaded above.
        this.centered = a.getBoolean(2, defaultCentered);
        this.orientation = a.getInt(0, defaultOrientation);
        this.pagePaint.setStyle(Paint.Style.FILL);
        this.pagePaint.setColor(a.getColor(4, defaultPageColor));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(a.getColor(7, defaultStrokeColor));
        this.strokePaint.setStrokeWidth(a.getDimension(8, defaultStrokeWidth));
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(a.getColor(3, defaultFillColor));
        this.radius = a.getDimension(5, defaultRadius);
        this.snap = a.getBoolean(6, defaultSnap);

        Drawable background = a.getDrawable(1);
        if (background != null) {
            DeprecatedViewHelper.setBackground(this, background);
        }

        a.recycle();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Uses the paging slop, not the general touch slop, to decide when a drag starts.
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        this.invalidate();
    }

    public void setPageColor(int pageColor) {
        this.pagePaint.setColor(pageColor);
        this.invalidate();
    }

    public int getPageColor() {
        return this.pagePaint.getColor();
    }

    public void setFillColor(int fillColor) {
        this.fillPaint.setColor(fillColor);
        this.invalidate();
    }

    public int getFillColor() {
        return this.fillPaint.getColor();
    }

    /**
     * 0 is horizontal and 1 is vertical. Layout is requested because onMeasure swaps the two axes.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case 0:
            case 1:
                this.orientation = orientation;
                this.requestLayout();
                break;
            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokePaint.setColor(strokeColor);
        this.invalidate();
    }

    public int getStrokeColor() {
        return this.strokePaint.getColor();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.invalidate();
    }

    public float getStrokeWidth() {
        return this.strokePaint.getStrokeWidth();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        this.invalidate();
    }

    public float getRadius() {
        return this.radius;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        this.invalidate();
    }

    /**
     * Draws nothing until a pager is bound and its adapter has pages.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.viewPager == null) {
            return;
        }

        int count = this.viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // When the adapter has shrunk below the stored page, the pager moves to the last page and
        // drawing is skipped. setCurrentItem invalidates, so the next frame draws with the
        // corrected page.
        if (this.currentPage >= count) {
            this.setCurrentItem(count - 1);
            return;
        }

        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        if (this.orientation == 0) {
            longSize = this.getWidth();
            longPaddingBefore = this.getPaddingLeft();
            longPaddingAfter = this.getPaddingRight();
            shortPaddingBefore = this.getPaddingTop();
        } else {
            longSize = this.getHeight();
            longPaddingBefore = this.getPaddingTop();
            longPaddingAfter = this.getPaddingBottom();
            shortPaddingBefore = this.getPaddingLeft();
        }

        // Neighbouring dot centres sit three radii apart. With radius 5 they are 15 apart.
        float threeRadius = this.radius * 3.0F;
        float shortOffset = (float) shortPaddingBefore + this.radius;
        float longOffset = (float) longPaddingBefore + this.radius;
        float dX;
        float dY;
        // Centres the row of dots. With width 100, no padding, 3 pages and radius 5, longOffset =
        // 5 + 50 - 22.5 = 32.5.
        if (this.centered) {
            longOffset += ((float) longSize - (float) longPaddingBefore - (float) longPaddingAfter) / 2.0F - (float) count * threeRadius / 2.0F;
        }

        // The page dot shrinks by half the stroke width, so the stroke drawn at the full radius
        // sits around it. With radius 5 and stroke 2, the page dot has radius 4.
        float radius = this.radius;
        if (this.strokePaint.getStrokeWidth() > 0.0F) {
            radius -= this.strokePaint.getStrokeWidth() / 2.0F;
        }

        for (int iLoop = 0; iLoop < count; ++iLoop) {
            dX = longOffset + (float) iLoop * threeRadius;
            if (this.orientation == 0) {
                dY = shortOffset;
            } else {
                dY = dX;
                dX = shortOffset;
            }

            // A fully transparent page colour skips the fill draw; the outline can still be drawn.
            if (this.pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, radius, this.pagePaint);
            }

            // The radii differ only when the stroke width is positive, so a zero stroke draws no
            // outline.
            if (radius != this.radius) {
                canvas.drawCircle(dX, dY, this.radius, this.strokePaint);
            }
        }

        // With snap, the fill dot jumps to selectedPage. Otherwise it slides with the scroll
        // offset. Example: page 1, offset 0.5 and radius 5 give cx = 1.5 * 15 = 22.5.
        float cx = (this.snap ? (float) this.selectedPage : (float) this.currentPage) * threeRadius;
        if (!this.snap) {
            cx += this.positionOffset * threeRadius;
        }

        // The fill dot uses the same offsets as the page dots, so it lines up with them on either
        // axis.
        if (this.orientation == 0) {
            longOffset += cx;
            dY = shortOffset;
            dX = longOffset;
        } else {
            longOffset += cx;
            dY = longOffset;
            dX = shortOffset;
        }

        canvas.drawCircle(dX, dY, this.radius, this.fillPaint);
    }

    /**
     * The base View handler gets the event first. With no pager or no pages the event is refused.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (super.onTouchEvent(ev)) {
            return true;
        } else if ((this.viewPager == null) || (this.viewPager.getAdapter().getCount() == 0)) {
            return false;
        }

        int index;
        float pX;
        float deltaX;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.activePointerId = MotionEventCompat.getPointerId(ev, 0);
                this.lastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                index = MotionEventCompat.findPointerIndex(ev, this.activePointerId);
                pX = MotionEventCompat.getX(ev, index);
                deltaX = pX - this.lastMotionX;
                // A drag starts only after the horizontal distance from the down point passes
                // touchSlop. Smaller moves stay possible taps.
                if (!this.isDragging)
                    if (Math.abs(deltaX) > (float) this.touchSlop) {
                        this.isDragging = true;
                    }

                if (this.isDragging) {
                    this.lastMotionX = pX;
                    // Starts a fake drag on the first dragging move, then feeds each step's
                    // distance to the pager.
                    if (this.viewPager.isFakeDragging() || this.viewPager.beginFakeDrag()) {
                        this.viewPager.fakeDragBy(deltaX);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that never became a drag is a tap. Taps left of width/3 or right of 2
                // * width/3 move one page. For width 300 these limits are 100 and 200.
                if (!this.isDragging) {
                    ViewPager viewPager = this.viewPager;
                    int count = this.viewPager.getAdapter().getCount();
                    float width = (float) this.getWidth();
                    float halfWidth = width / 2.0F;
                    float sixthWidth = width / 6.0F;
                    if (this.currentPage > 0 && ev.getX() < halfWidth - sixthWidth) {
                        // Action 3 is ACTION_CANCEL, so a cancelled tap is consumed but does not
                        // change the page.
                        if ((ev.getAction() & MotionEvent.ACTION_MASK) != 3) {
                            viewPager.setCurrentItem(this.currentPage - 1);
                        }

                        return true;
                    }

                    if (this.currentPage < count - 1 && ev.getX() > halfWidth + sixthWidth) {
                        if ((ev.getAction() & MotionEvent.ACTION_MASK) != 3) {
                            viewPager.setCurrentItem(this.currentPage + 1);
                        }

                        return true;
                    }
                }

                // Ends any fake drag so the pager settles on a page.
                this.isDragging = false;
                this.activePointerId = -1;
                if (this.viewPager.isFakeDragging())
                    this.viewPager.endFakeDrag();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                index = MotionEventCompat.getActionIndex(ev);
                this.lastMotionX = MotionEventCompat.getX(ev, index);
                this.activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                index = MotionEventCompat.getActionIndex(ev);
                int pointerId = MotionEventCompat.getPointerId(ev, index);
                // When the tracked pointer lifts, tracking moves to the other of the first two
                // pointers.
                if (pointerId == this.activePointerId) {
                    byte newPointerIndex;
                    if (index == 0) {
                        newPointerIndex = 1;
                    } else {
                        newPointerIndex = 0;
                    }

                    this.activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }

                // Resets the reference x to the pointer now tracked, so the next move does not
                // jump.
                this.lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, this.activePointerId));
        }

        return true;
    }

    /**
     * Binding the same pager again does nothing. A new pager must already have an adapter, because
     * drawing and measuring read its page count.
     */
    public void setViewPager(ViewPager view) {
        if (this.viewPager == view) {
            return;
        }

        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }

        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = view;
        this.viewPager.addOnPageChangeListener(this);
        this.invalidate();
    }

    /**
     * Moves both the pager and the dot. It throws if no pager is bound.
     */
    public void setCurrentItem(int item) {
        if (this.viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        } else {
            this.viewPager.setCurrentItem(item);
            this.currentPage = item;
            this.invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.scrollState = state;
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }

    }

    /**
     * Keeps the sliding dot in step with the scroll; it redraws on every scroll callback.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.currentPage = position;
        this.positionOffset = positionOffset;
        this.invalidate();
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // In slide mode the dot is moved by onPageScrolled during a scroll, so here it is only set
        // directly when snap is on or the pager is idle.
        if (this.snap || this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.currentPage = position;
            this.selectedPage = position;
            this.invalidate();
        }

        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * In vertical mode the specs are swapped, so the dot row's length is measured against the
     * height.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.orientation == 0) {
            this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
        } else {
            this.setMeasuredDimension(this.measureHeight(widthMeasureSpec), this.measureWidth(heightMeasureSpec));
        }

    }

    /**
     * Length for count dots 3r apart: 2r per dot, r per gap and 1 pixel for rounding. With 3 dots
     * and radius 5 that is 30 + 10 + 1 = 41 plus padding. An EXACTLY spec, or having no pager,
     * keeps the given size.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY && this.viewPager != null) {
            int count = this.viewPager.getAdapter().getCount();
            float paddingLength = this.getPaddingLeft() + this.getPaddingRight();
            int length = (int) (paddingLength + (float) (count * 2) * this.radius + (float) (count - 1) * this.radius + 1.0F);
            if (specMode == MeasureSpec.AT_MOST) {
                specSize = Math.min(length, specSize);
            } else {
                specSize = length;
            }
        }
        return specSize;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY)
        {
            // One dot diameter plus padding and 1 pixel; radius 5 gives 11 before padding.
            int height = (int) (this.radius * 2.0F + this.getPaddingTop() + this.getPaddingBottom() + 1.0F);
            if (specMode == MeasureSpec.AT_MOST) {
                specSize = Math.min(height, specSize);
            } else {
                specSize = height;
            }
        }
        return specSize;
    }

    /**
     * Sets both page fields from the one saved value, so the fill dot shows the saved page in
     * either snap or slide mode.
     */
    public void onRestoreInstanceState(Parcelable state) {
        CirclePageIndicator.SavedState savedState = (CirclePageIndicator.SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.currentPage = savedState.currentPage;
        this.selectedPage = savedState.currentPage;
        this.requestLayout();
    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        CirclePageIndicator.SavedState savedState = new CirclePageIndicator.SavedState(superState);
        savedState.currentPage = this.currentPage;
        return savedState;
    }

    /**
     * Holds only the current page; the other settings come back from attributes and setters.
     */
    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.currentPage = in.readInt();
        }

        /**
         * The page is written after the parent state, matching the read order in the Parcel
         * constructor.
         */
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.currentPage);
        }
    }
}

/*
 * Converts a touch's x position into the value range with a linear map, and onDraw uses the same
 * map, so the thumb follows the finger. The usable track runs between the padded edges, each inset
 * by the thumb radius, so the whole thumb circle stays inside the view at both ends. The value
 * changes and the view repaints on every down and move event, but the listener hears the value
 * only when the finger lifts. The value starts at 0, which is the centre, and only touch input can
 * change it.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider whose start point is its middle: the value runs from MIN_VALUE on the left through 0
 * at the centre to MAX_VALUE on the right, and the track is highlighted from the centre to the
 * thumb.
 */
public class StartPointSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onBrightnessChanged(StartPointSeekBar seekBar, double progress);
    }

    public static final double MIN_VALUE = -0.5;
    public static final double MAX_VALUE = 0.5;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Converted from 10dp and 2dp once, in the constructor.
     */
    private final float thumbRadius;
    private final float trackHeight;
    private double value;
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        trackHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        trackPaint.setColor(0xFFD8D8D8);
        activePaint.setColor(0xFF3399FF);
        thumbPaint.setColor(0xFFFFFFFF);
        // The thumb's shadow blurs by one track height and sits half a track height below the
        // thumb.
        thumbPaint.setShadowLayer(trackHeight, 0, trackHeight / 2, 0x40000000);
        // A software layer is needed for the paint's shadow layer to show on the drawn circle.
        setLayerType(LAYER_TYPE_SOFTWARE, thumbPaint);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public double getProgress() {
        return value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height fits the thumb's diameter plus two track heights, which is 24dp at
        // the defaults, plus padding. resolveSize lets an exact spec, or a smaller at-most spec,
        // override it.
        int height = (int) (thumbRadius * 2 + trackHeight * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(double v) {
        // Linear map: -0.5 goes to left(), 0 to the midpoint and 0.5 to right(). With left 20 and
        // right 220, a value of 0.25 gives 20 + 0.75 * 200 = 170.
        return (float) (left() + (v - MIN_VALUE) / (MAX_VALUE - MIN_VALUE) * (right() - left()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawRect(left(), cy - trackHeight / 2, right(), cy + trackHeight / 2, trackPaint);
        float start = valueToX(0);
        float thumb = valueToX(value);
        // Min and max order the two ends, so the highlight works whether the thumb is left or
        // right of centre.
        canvas.drawRect(Math.min(start, thumb), cy - trackHeight / 2, Math.max(start, thumb), cy + trackHeight / 2, activePaint);
        // A dot with a radius of twice the track height marks the zero point at the centre.
        canvas.drawCircle(start, cy, trackHeight * 2, activePaint);
        canvas.drawCircle(thumb, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar, or one too narrow to have a track, takes no touches. This check also
        // keeps the division on the value line below from dividing by zero.
        if (!isEnabled() || right() <= left()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent views from taking over the gesture while the user drags the thumb.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Clamping the finger's x keeps the value within MIN_VALUE..MAX_VALUE even when
                // the finger leaves the track.
                float x = Math.max(left(), Math.min(event.getX(), right()));
                // This reverses valueToX: an x exactly midway between left() and right() gives 0.
                value = MIN_VALUE + (x - left()) / (right() - left()) * (MAX_VALUE - MIN_VALUE);
                invalidate();
                return true;
            // The listener is told only when the finger lifts. Other actions, cancel among them,
            // go to the default branch and report nothing.
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onBrightnessChanged(this, value);
                }
                return true;
            default:
                return true;
        }
    }
}

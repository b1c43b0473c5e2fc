/*
 * Draws a ring in the largest square that fits the padded area, centred in the view, with a
 * finished arc, an unfinished arc over the rest of the circle and the whole-number percentage at
 * its centre. The progress and stroke setters only store values and call invalidate, and onDraw
 * works out the ring's size and position again on every pass.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top as a download goes on, with the percentage in the
 * middle. Progress runs from 0 to 100.
 */
public class DonutProgress extends View {
    private static final int MAX = 100;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float progress;
    private float finishedStrokeWidth;
    private float unfinishedStrokeWidth;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Defaults are 3dp turned into pixels, but the setters below take pixel values as given,
        // with no density conversion.
        finishedStrokeWidth = 3 * density;
        unfinishedStrokeWidth = 3 * density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setColor(0xFF3399FF);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setColor(0x33000000);
        textPaint.setColor(0xFF3399FF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Values outside 0..100 are held at the nearer end.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    public void setFinishedStrokeWidth(int width) {
        finishedStrokeWidth = width;
        invalidate();
    }

    public void setUnfinishedStrokeWidth(int width) {
        unfinishedStrokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The wider of the two strokes sets the inset, so both arcs stay inside the square.
        float stroke = Math.max(finishedStrokeWidth, unfinishedStrokeWidth);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Nothing is drawn when the square is no wider than the stroke, which covers a zero size
        // before layout and a negative size when padding is larger than the view, since the ring
        // rect would turn inside out.
        if (size <= stroke) {
            return;
        }
        // This centres the square along the longer side: a 100x60 view with no padding gives size
        // 60, left 20 and top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // A stroke is centred on its path, so the rect is inset by half the stroke to keep the
        // outer edge of the line inside the square.
        ring.set(left + stroke / 2f, top + stroke / 2f, left + size - stroke / 2f, top + size - stroke / 2f);
        // Progress 25 gives a sweep of 90 degrees.
        float sweep = progress * 360f / MAX;
        unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);
        finishedPaint.setStrokeWidth(finishedStrokeWidth);
        // Canvas angles grow clockwise from 3 o'clock, so -90 is the top. At 25 the unfinished arc
        // starts at 0 and sweeps 270 degrees back to the top, just where the finished arc ends.
        canvas.drawArc(ring, -90 + sweep, 360 - sweep, false, unfinishedPaint);
        canvas.drawArc(ring, -90, sweep, false, finishedPaint);
        // The cast truncates, so 99.9 shows as "99%".
        String text = (int) progress + "%";
        // Ascent is negative, so this moves the baseline down far enough that the middle of the
        // text's height sits on the ring's centre line.
        float baseline = ring.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, ring.centerX(), baseline, textPaint);
    }
}

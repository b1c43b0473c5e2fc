/*
 * Draws a 200-pixel picker whose ring is a sweep gradient through seven hue stops, with a centre
 * disc filled with the held colour. A touch outside the disc turns the finger's angle into a hue
 * by blending neighbouring stops, stores it and repaints. An up event inside the disc reports that
 * colour to the listener.
 */
package com.tencent.qqpinyin.skinmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker for QSColorPickerPreference: a ring of hues around a disc that shows the current
 * colour. Touching the ring picks the hue under the finger; tapping the disc reports the current
 * colour to the listener.
 */
class ColorPickerView extends View {
    private static final int SIZE = 200;
    private static final int RING_WIDTH = 32;
    private static final int DISC_RADIUS = 32;

    private final OnColorChangedListener listener;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Red sits at both ends, so the hue wraps round the ring without a jump, matching the
     * gradient.
     */
    private final int[] hues = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN,
            Color.YELLOW, Color.RED};
    private int color;

    ColorPickerView(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        this.color = initialColor;
        // The gradient is centred on 0,0 because onDraw first moves the canvas origin to the view
        // centre.
        ringPaint.setShader(new SweepGradient(0, 0, hues, null));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(RING_WIDTH);
        discPaint.setColor(initialColor);
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(SIZE, SIZE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(SIZE / 2f, SIZE / 2f);
        // A radius of 100 - 16 = 84 puts the 32-pixel stroke's outer edge on the view's edge.
        canvas.drawCircle(0, 0, SIZE / 2f - RING_WIDTH / 2f, ringPaint);
        canvas.drawCircle(0, 0, DISC_RADIUS, discPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - SIZE / 2f;
        float y = event.getY() - SIZE / 2f;
        // Only points within 32 pixels of the centre count as the disc; every other point, even a
        // corner outside the ring, picks a hue.
        boolean inDisc = Math.hypot(x, y) <= DISC_RADIUS;
        if (inDisc) {
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.colorChanged(color);
            }
            return true;
        }
        // The angle runs from 0 at the positive x axis round to 1, as the sweep gradient does.
        float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
        if (unit < 0) {
            unit += 1;
        }
        color = interpolate(unit);
        discPaint.setColor(color);
        invalidate();
        return true;
    }

    private int interpolate(float unit) {
        // Seven stops give six segments; unit 0.25 gives p 1.5, i 1, f 0.5, halfway from magenta
        // to blue, so rgb(128, 0, 255).
        float p = unit * (hues.length - 1);
        int i = (int) p;
        // A unit that rounds up to 1 has no following stop, so the last stop is returned.
        if (i >= hues.length - 1) {
            return hues[hues.length - 1];
        }
        float f = p - i;
        int c0 = hues[i];
        int c1 = hues[i + 1];
        return Color.rgb(Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * f),
                Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * f),
                Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * f));
    }
}

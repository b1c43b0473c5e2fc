/*
 * Paints a seek bar track as a row of fixed color swatches, and tints a small circle on the thumb
 * with the swatch under the current progress. getCurrentColor maps progress on a 0 to 100 scale to
 * a swatch index. setThumb layers that circle over the supplied thumb. onDraw lays the swatches
 * across the padded width, then lets SeekBar draw the thumb on top.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

public class ColorSeekBar extends SeekBar {

    /**
     * Swatches in left-to-right order; getCurrentColor and onDraw both divide by this array's
     * length, so entries added or removed change the layout and the picked color together.
     */
    private static final int[] colors = new int[]{
            0xFF000000, 0xFFFFFFFF, 0xFFFFFC00, 0xFFFD8024, 0xFFFC0D1B,
            0xFFFC1681, 0xFFFD00FC, 0xFF8025FB, 0xFF0B24FA, 0xFF1683FB,
            0xFF2CFFFE, 0xFF2AFD86, 0xFF29FC2E, 0xFF84FC30,
    };


    private Paint paint;
    private RectF rect;
    private Path path;
    private float[] radii;
    /**
     * Height of the drawn swatch strip, which is centered vertically in the view.
     */
    private int thumbWidth;


    /**
     * Diameter of the colored circle layered onto the thumb.
     */
    private int thumbSize;

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        rect = new RectF();
        path = new Path();
        radii = new float[8];
        thumbWidth = AutoLayoutResolver.scaleHeight(24f);
        thumbSize = AutoLayoutResolver.scaleHeight(12f);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSeekBar(Context context) {
        super(context);
        init();
    }

    public int getCurrentColor() {
        int progress = getProgress();
        // Scales progress to an index, e.g. progress 50 gives 50*14/100 = 7, while progress 100
        // gives 14, which the next check clamps to the last swatch.
        int index = progress * colors.length / 100;
        if (index == colors.length)
            index = colors.length - 1;
        return ColorSeekBar.colors[index];
    }

    @Override
    public void setThumb(Drawable thumb) {
        // setThumb can run from the SeekBar constructor before init, while thumbSize is still
        // zero, so it is computed here in that case.
        if (thumbSize == 0)
            thumbSize = AutoLayoutResolver.scaleHeight(12f);
        ShapeDrawable circle = DrawableFactory.createCircleFill(getCurrentColor(), thumbSize, thumbSize);
        // Centers the circle inside the thumb, which must not be null; the circle keeps the color
        // current as of this call.
        int inset = (thumb.getIntrinsicWidth() - thumbSize) / 2;
        Drawable[] drawables = new Drawable[]{
                thumb, new InsetDrawable(circle, inset)
        };
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        super.setThumb(layerDrawable);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (colors.length > 0) {
            int height = getHeight();
            float top = (height - thumbWidth) / 2f;
            float bottom = thumbWidth + top;
            float left = getPaddingLeft();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            float radius = height / 2f;
            int length = colors.length;
            // Equal share per swatch, e.g. 700 px of content over 14 swatches gives 50 px each.
            float colorWidth = (1f * width) / length;

            for (int i = 0; i < length; i++) {
                final int color = colors[i];
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                float right = left + colorWidth;
                rect.set(left, top, right, bottom);
                path.reset();
                if (i == 0) {
                    // Radii run top-left, top-right, bottom-right, bottom-left, so the first
                    // swatch rounds only its outer left corners and the last only its outer right
                    // ones.
                    radii = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                    path.addRoundRect(rect, radii, Path.Direction.CCW);
                } else if (i == length - 1) {
                    radii = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                    path.addRoundRect(rect, radii, Path.Direction.CCW);
                } else {
                    path.addRect(rect, Path.Direction.CCW);
                }
                canvas.drawPath(path, paint);
                // The second swatch also gets a one-pixel translucent outline.
                if (i == 1) {
                    paint.setStrokeWidth(1);
                    paint.setColor(0x1A000000);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(rect, paint);
                }
                left = right;
            }
        }
        // Drawn last so the thumb sits above the swatches.
        super.onDraw(canvas);
    }
}

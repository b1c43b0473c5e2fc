/*
 * Paints a seek bar track of two solid end swatches, each padding wide, followed by a six-stop
 * gradient over the remaining width, and tints a small circle on the thumb with the color under
 * the current progress. getCurrentColor recomputes that color from progress alone against a fixed
 * reference width, so its boundaries match onDraw only when the track's content width equals that
 * reference. setThumb reads the color once per call.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;

public class GradientColorSeekBar extends SeekBar {

    /**
     * Solid swatches drawn first at the left, one per padding-wide slot.
     */
    private static final int[] endColors = new int[]{
            0xFF000000, 0xFFFFFFFF
    };

    /**
     * onDraw spreads these stops evenly at 0, 0.2 ... 1 and getCurrentColor splits its range into
     * the same five equal segments, so both must change together.
     */
    private static final int[] gradientColors = new int[]{
            0xFFFFFF00, 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00
    };

    private Paint paint;
    private RectF rect;
    private Path path;
    private float[] radii;
    private int thumbWidth;
    private int thumbSize;
    /**
     * Width of each solid end swatch.
     */
    private float padding;

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        rect = new RectF();
        path = new Path();
        radii = new float[8];
        padding = AutoLayoutResolver.scaleHeight(32f);
        thumbWidth = AutoLayoutResolver.scaleHeight(24f);
        thumbSize = AutoLayoutResolver.scaleHeight(12f);
    }

    public GradientColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public GradientColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GradientColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GradientColorSeekBar(Context context) {
        super(context);
        init();
    }

    public int getCurrentColor() {
        int progress = getProgress();
        // Reference track width; the end swatch cut-offs are percentages of it. If scaleHeight
        // returned its input, width is 598 and padding 32, giving cut-offs of about 5.35 and
        // 10.70.
        int width = AutoLayoutResolver.scaleHeight(598f);
        float endProgress1 = padding * 1f / width * 100;
        float endProgress2 = padding * 2f / width * 100;
        if (progress <= endProgress1) {
            return endColors[0];
        } else if (progress > endProgress1 && progress <= endProgress2) {
            return endColors[1];
        } else {
            // Maps the rest of the progress range onto gradient pixels; with the numbers above,
            // progress 50 gives offset 39.30 of range 89.30, so pos is about 235.0 of 534.
            float offset = progress - endProgress2;
            float range = 100 - endProgress2;
            final int dividerCount = gradientColors.length - 1;
            float gradientWidth = width - padding * 2;
            final float dividerWidth = gradientWidth * 1f / dividerCount;
            float pos = offset / range * gradientWidth;
            // If pos lies past the last segment no branch matches and these defaults, fraction 0
            // between the first two stops, are used.
            float progressDiff = 0;
            int startColor = gradientColors[0];
            int endColor = gradientColors[1];
            // In that example each segment is 106.8 px; pos 235.0 falls in the third, giving
            // (235.0-213.6)/106.8 = 0.20 between stops 2 and 3.
            if (pos <= dividerWidth) {
                progressDiff = pos * 1f / dividerWidth;
                startColor = gradientColors[0];
                endColor = gradientColors[1];
            } else if (pos > dividerWidth && pos <= 2 * dividerWidth) {
                progressDiff = (pos * 1f - dividerWidth) / dividerWidth;
                startColor = gradientColors[1];
                endColor = gradientColors[2];
            } else if (pos > 2 * dividerWidth && pos <= 3 * dividerWidth) {
                progressDiff = (pos * 1f - 2 * dividerWidth) / dividerWidth;
                startColor = gradientColors[2];
                endColor = gradientColors[3];
            } else if (pos > 3 * dividerWidth && pos <= 4 * dividerWidth) {
                progressDiff = (pos * 1f - 3 * dividerWidth) / dividerWidth;
                startColor = gradientColors[3];
                endColor = gradientColors[4];
            } else if (pos > 4 * dividerWidth && pos <= 5 * dividerWidth) {
                progressDiff = (pos * 1f - 4 * dividerWidth) / dividerWidth;
                startColor = gradientColors[4];
                endColor = gradientColors[5];
            }

            return (Integer) new ArgbEvaluator().evaluate(progressDiff, startColor, endColor);
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        // setThumb can run from the SeekBar constructor before init, so the fields are set up here
        // first.
        if (paint == null) {
            init();
        }
        ShapeDrawable circle = DrawableFactory.createCircleFill(getCurrentColor(), thumbSize, thumbSize);
        // Centers the circle within the supplied thumb, which must not be null.
        int inset = (thumb.getIntrinsicWidth() - thumbSize) / 2;
        Drawable[] drawables = new Drawable[]{
                thumb, new InsetDrawable(circle, inset)
        };
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        super.setThumb(layerDrawable);
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        final int height = getHeight();
        final float top = (height - thumbWidth) / 2f;
        final float bottom = top + thumbWidth;
        float left = getPaddingLeft();
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float radius = height / 2f;

        // Each end swatch advances left by padding, leaving it at the gradient's start.
        for (int i = 0, length = endColors.length; i < length; i++) {
            final int color = endColors[i];
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            path.reset();
            float right = padding + left;
            rect.set(left, top, right, bottom);
            // Only the first swatch rounds its outer left corners; radii run top-left, top-right,
            // bottom-right, bottom-left.
            if (i == 0) {
                radii = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                path.addRoundRect(rect, radii, Path.Direction.CCW);
                canvas.drawPath(path, paint);
            } else {
                path.addRect(rect, Path.Direction.CCW);
                canvas.drawPath(path, paint);
            }
            // The second swatch also gets a one-pixel translucent outline.
            if (i == 1) {
                paint.setStrokeWidth(1);
                paint.setColor(0x1A000000);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rect, paint);
            }
            left = right;
        }
        // The gradient takes what the two swatches leave of the content width and rounds only its
        // outer right corners.
        final float gradientWidth = width - padding * 2;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        float right = gradientWidth + left;
        Shader shader = new LinearGradient(left, top, right, bottom, gradientColors, new float[]{0, 0.2f, 0.4f, 0.6f, 0.8f, 1}, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        rect.set(left, top, right, bottom);
        path.reset();
        radii = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
        path.addRoundRect(rect, radii, Path.Direction.CCW);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}

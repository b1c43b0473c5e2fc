/*
 * Draws one bitmap through a shared Paint, stretching it to the drawable's bounds when bounds are
 * set, and reports the bitmap's own size as both intrinsic and minimum size. Alpha and color
 * filter are stored on that Paint, so they apply to every later draw.
 */
package com.tencent.qqpinyin.common.api.imageroom.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 将Bitmap直接画到画布上的Drawable。
 */
public class BitmapPaintDrawable extends Drawable {
    protected Bitmap bitmap;
    protected Paint paint;
    protected int width;
    protected int height;

    public BitmapPaintDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap leaves both sizes at zero, so layouts see no intrinsic size and draw()
        // paints nothing.
        if (this.bitmap != null) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        } else {
            width = 0;
            height = 0;
        }

        paint = new Paint();
        paint.setDither(true);
        // Filtering smooths the bitmap when draw() scales it into bounds of a different size.
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // A recycled bitmap is skipped, since drawing it would throw.
        if (bitmap != null && !bitmap.isRecycled()) {
            Rect bounds = getBounds();
            if (!bounds.isEmpty()) {
                // A null source rect takes the whole bitmap and scales it to fill the bounds.
                canvas.drawBitmap(bitmap, null, bounds, paint);
            } else {
                // With no bounds set, the bitmap is drawn unscaled at the canvas origin.
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return android.graphics.PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }
}

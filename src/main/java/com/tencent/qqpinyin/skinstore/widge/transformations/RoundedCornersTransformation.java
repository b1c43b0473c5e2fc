/*
 * Draws the source through a clamped BitmapShader into a pooled bitmap of the same size, filling
 * only a rounded rectangle inset by the margin, so everything outside it stays transparent. The
 * requested output size is not used. equals, hashCode and the disk cache key all use radius,
 * margin and cornerType, so instances with equal settings share Glide cache entries.
 */
package com.tencent.qqpinyin.skinstore.widge.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

/**
 * Rounds the corners of the image (all four, or only the top two) with the given radius, leaving a
 * transparent margin of the given width around it. Sizes are in pixels; the image keeps its size.
 */
public class RoundedCornersTransformation extends BaseTransformation {
    private static final String ID = "com.tencent.qqpinyin.skinstore.widge.transformations.RoundedCornersTransformation";

    public enum CornerType {
        ALL, TOP
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius) {
        this(radius, 0, CornerType.ALL);
    }

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool,
            @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = obtain(pool, toTransform, width, height);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader maps the bitmap at its own coordinates, so the margin cuts off the image's
        // edges rather than shrinking the image.
        float right = width - margin;
        float bottom = height - margin;
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // For TOP, a strip as tall as the radius is painted over the bottom as a plain rectangle,
        // squaring the lower corners: with height 100, margin 0 and radius 20 it covers y 80 to
        // 100. Math.max keeps the strip's top at the margin when the radius is larger than the
        // inner height.
        if (cornerType == CornerType.TOP) {
            // The lower half is drawn again with square corners.
            canvas.drawRect(new RectF(margin, Math.max(margin, bottom - radius), right, bottom), paint);
        }
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        return other.radius == radius && other.margin == margin && other.cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        // Built from the same string as the disk cache key; radius 20, margin 0 and ALL give the
        // ID followed by 20_0_ALL.
        return (ID + radius + "_" + margin + "_" + cornerType).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + "_" + margin + "_" + cornerType).getBytes(CHARSET));
    }
}

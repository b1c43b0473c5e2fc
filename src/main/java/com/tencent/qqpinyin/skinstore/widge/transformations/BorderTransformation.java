package com.tencent.qqpinyin.skinstore.widge.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops the image to a circle of the target size and rings it with a border of the given width (in
 * pixels) and colour, drawn inside the circle. A width of 0 or less gives the plain circle.
 */
public class BorderTransformation extends BaseTransformation {
    private static final String ID = "com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation";

    private final float borderWidth;
    private final int borderColor;

    public BorderTransformation(float borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool,
            @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        if (borderWidth <= 0) {
            return circle;
        }
        int size = Math.min(circle.getWidth(), circle.getHeight());
        Canvas canvas = new Canvas(circle);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(borderWidth);
        border.setColor(borderColor);
        // The stroke is centred on the circle, so its radius is shortened by half the width.
        float radius = Math.max(0f, (size - borderWidth) / 2f);
        canvas.drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, radius, border);
        canvas.setBitmap(null);
        return circle;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BorderTransformation)) {
            return false;
        }
        BorderTransformation other = (BorderTransformation) o;
        return Float.compare(other.borderWidth, borderWidth) == 0 && other.borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        return (ID + borderWidth + "_" + borderColor).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + borderWidth + "_" + borderColor).getBytes(CHARSET));
    }
}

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
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops the image to the target size, rounds its corners and draws a border of the given colour
 * and width along the rounded edge. Radius and width are in pixels.
 */
public class RoundedBorderTransformation extends BaseTransformation {
    // Keeps the class's former name: it is part of the Glide disk cache key of images already cached.
    private static final String ID = "com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation2";

    private final int cornerRadius;
    private final int borderColor;
    private final float borderWidth;

    public RoundedBorderTransformation(int cornerRadius, int borderColor, float borderWidth) {
        this.cornerRadius = cornerRadius;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool,
            @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = cropped.getWidth();
        int height = cropped.getHeight();
        Bitmap result = obtain(pool, cropped, width, height);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

        if (borderWidth > 0) {
            // The stroke is centred on its path, so the path is inset by half the width to keep
            // the whole border inside the image.
            float inset = borderWidth / 2f;
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            float radius = Math.max(0f, cornerRadius - inset);
            canvas.drawRoundRect(new RectF(inset, inset, width - inset, height - inset), radius, radius, border);
        }
        canvas.setBitmap(null);
        if (cropped != toTransform) {
            pool.put(cropped);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedBorderTransformation)) {
            return false;
        }
        RoundedBorderTransformation other = (RoundedBorderTransformation) o;
        return other.cornerRadius == cornerRadius && other.borderColor == borderColor
                && Float.compare(other.borderWidth, borderWidth) == 0;
    }

    @Override
    public int hashCode() {
        return (ID + cornerRadius + "_" + borderColor + "_" + borderWidth).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + cornerRadius + "_" + borderColor + "_" + borderWidth).getBytes(CHARSET));
    }
}

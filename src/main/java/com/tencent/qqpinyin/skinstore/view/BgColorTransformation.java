/*
 * Glide bitmap transformation that paints a solid background color under an image, so transparent
 * pixels show that color, and returns a new bitmap the same size as the source.
 */
package com.tencent.qqpinyin.skinstore.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BgColorTransformation extends BitmapTransformation {

    private int bgColor;
    private String cacheKey;

    public BgColorTransformation(int bgColor, String cacheKey) {
        this.bgColor = bgColor;
        this.cacheKey = cacheKey;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk cache key is made only from cacheKey, not from bgColor, so callers must give
        // each color its own key to keep cached results apart.
        messageDigest.update(cacheKey.getBytes());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        // The output keeps the source dimensions and ignores outWidth and outHeight; the new
        // bitmap is created directly, not taken from the pool.
        Bitmap bitmap = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The color fill must come first, because the source is then drawn over it at the origin.
        canvas.drawColor(bgColor);
        canvas.drawBitmap(toTransform, 0, 0, null);
        canvas.save();
        canvas.restore();

        return bitmap;
    }
}

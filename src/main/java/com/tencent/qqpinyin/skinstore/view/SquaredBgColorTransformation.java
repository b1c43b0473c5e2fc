/*
 * Glide transformation that pads an image to a square whose side equals its larger dimension,
 * fills the square with a background color and centers the image on it.
 */
package com.tencent.qqpinyin.skinstore.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class SquaredBgColorTransformation extends BitmapTransformation {
    private int bgColor;
    private String cacheKey;

    public SquaredBgColorTransformation(int bgColor, String cacheKey) {
        this.bgColor = bgColor;
        this.cacheKey = cacheKey;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // Example: a 300x200 source gives a 300x300 square with destX 0 and destY 50, which leaves
        // 50-pixel color bands above and below.
        int widthMax = Math.max(width, height);
        Bitmap bitmap = Bitmap.createBitmap(widthMax, widthMax, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The fill is drawn before the image so that it shows only in the padding and through
        // transparent pixels.
        canvas.drawColor(bgColor);

        int destX = Math.abs(widthMax - width) / 2;
        int destY = Math.abs(widthMax - height) / 2;
        canvas.drawBitmap(toTransform, destX, destY, null);
        canvas.save();
        canvas.restore();

        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key joins a fixed prefix with bgColor and cacheKey, so changing either the color or
        // the key gives a separate cache entry.
        messageDigest.update(("com.tencent.qqpinyin.skinstore.view.BgColorSquaredTransformation" + bgColor + cacheKey).getBytes(CHARSET));
    }
}

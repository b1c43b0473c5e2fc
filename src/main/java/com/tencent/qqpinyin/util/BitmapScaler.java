package com.tencent.qqpinyin.util;

import android.graphics.Bitmap;

/**
 * Shrinks a bitmap by area averaging: each target pixel is the mean of the source pixels it
 * covers, weighted by how much of each it covers, so thin lines and text stay smooth. Enlarging
 * falls back to filtered scaling.
 */
public class BitmapScaler {

    private final Bitmap mSource;

    public BitmapScaler(Bitmap source) {
        mSource = source;
    }

    public Bitmap scale(int width, int height) {
        return getScaledBitmap(width, height);
    }

    public Bitmap scaleTo(int width, int height) {
        return getScaledBitmap(width, height);
    }

    /** The source at width x height pixels; null when the source is missing or a size is not positive. */
    public Bitmap getScaledBitmap(int width, int height) {
        if (mSource == null || mSource.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        int sw = mSource.getWidth();
        int sh = mSource.getHeight();
        if (width >= sw || height >= sh) {
            return Bitmap.createScaledBitmap(mSource, width, height, true);
        }
        int[] src = new int[sw * sh];
        mSource.getPixels(src, 0, sw, 0, 0, sw, sh);
        int[] dst = new int[width * height];
        float fx = (float) sw / width;
        float fy = (float) sh / height;
        for (int y = 0; y < height; y++) {
            float y0 = y * fy;
            float y1 = y0 + fy;
            for (int x = 0; x < width; x++) {
                float x0 = x * fx;
                float x1 = x0 + fx;
                float a = 0, r = 0, g = 0, b = 0, total = 0;
                for (int sy = (int) y0; sy < Math.min(sh, (int) Math.ceil(y1)); sy++) {
                    float wy = Math.min(y1, sy + 1) - Math.max(y0, sy);
                    for (int sx = (int) x0; sx < Math.min(sw, (int) Math.ceil(x1)); sx++) {
                        float w = wy * (Math.min(x1, sx + 1) - Math.max(x0, sx));
                        int p = src[sy * sw + sx];
                        a += ((p >>> 24) & 0xff) * w;
                        r += ((p >> 16) & 0xff) * w;
                        g += ((p >> 8) & 0xff) * w;
                        b += (p & 0xff) * w;
                        total += w;
                    }
                }
                if (total > 0) {
                    dst[y * width + x] = (Math.round(a / total) << 24) | (Math.round(r / total) << 16)
                            | (Math.round(g / total) << 8) | Math.round(b / total);
                }
            }
        }
        return Bitmap.createBitmap(dst, width, height, Bitmap.Config.ARGB_8888);
    }
}

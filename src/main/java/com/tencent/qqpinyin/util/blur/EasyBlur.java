package com.tencent.qqpinyin.util.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap: {@code EasyBlur.with(context).bitmap(b).radius(10).scale(4).blur()}. The image is
 * first shrunk by the scale factor, which makes the blur both cheaper and wider, and the result
 * keeps that smaller size.
 */
public class EasyBlur {

    private final Context context;
    private Bitmap bitmap;
    private int radius = 5;
    private int scale = 1;

    private EasyBlur(Context context) {
        this.context = context;
    }

    public static EasyBlur with(Context context) {
        return new EasyBlur(context);
    }

    public EasyBlur bitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public EasyBlur radius(int radius) {
        this.radius = radius;
        return this;
    }

    /** Shrinks the image by this factor (1 keeps its size) before blurring. */
    public EasyBlur scale(int scale) {
        this.scale = Math.max(1, scale);
        return this;
    }

    public Bitmap blur() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap input = bitmap;
        if (scale > 1) {
            int w = Math.max(1, bitmap.getWidth() / scale);
            int h = Math.max(1, bitmap.getHeight() / scale);
            input = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        Bitmap result = BlurUtils.blur(input, radius);
        if (input != bitmap) {
            input.recycle();
        }
        return result;
    }
}

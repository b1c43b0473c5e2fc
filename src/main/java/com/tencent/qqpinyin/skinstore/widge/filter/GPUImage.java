package com.tencent.qqpinyin.skinstore.widge.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Holds the source image and the filter, and renders the filtered copy with a colour matrix on
 * the CPU (no OpenGL).
 */
public class GPUImage {

    private Bitmap image;
    private ImageFilter filter = new ImageFilter();

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void deleteImage() {
        image = null;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter == null ? new ImageFilter() : filter;
    }

    /**
     * A new bitmap with the filter applied, or null without an image. The caller owns it.
     */
    public Bitmap getBitmapWithFilterApplied() {
        Bitmap source = image;
        if (source == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}

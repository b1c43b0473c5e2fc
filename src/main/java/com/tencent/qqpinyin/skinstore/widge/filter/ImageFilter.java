package com.tencent.qqpinyin.skinstore.widge.filter;

import android.graphics.ColorMatrix;

/**
 * An image filter. Filters here are colour matrices applied on the CPU through a
 * ColorMatrixColorFilter, in place of GPU shaders; this base filter leaves the image unchanged.
 */
public class ImageFilter {

    private final ColorMatrix matrix;

    public ImageFilter() {
        this(new ColorMatrix());
    }

    protected ImageFilter(ColorMatrix matrix) {
        this.matrix = matrix;
    }

    /**
     * The matrix applied to each pixel's RGBA values.
     */
    public ColorMatrix getColorMatrix() {
        return new ColorMatrix(matrix);
    }
}

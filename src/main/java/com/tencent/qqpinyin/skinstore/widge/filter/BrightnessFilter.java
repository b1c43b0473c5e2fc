package com.tencent.qqpinyin.skinstore.widge.filter;

import android.graphics.ColorMatrix;

/**
 * Adds brightness to every colour channel: -1 turns the image black, 0 leaves it unchanged and 1
 * turns it white.
 */
public class BrightnessFilter extends ImageFilter {

    public BrightnessFilter(float brightness) {
        super(brightnessMatrix(brightness));
    }

    private static ColorMatrix brightnessMatrix(float brightness) {
        float offset = brightness * 255f;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }
}

/*
 * Builds the preset colour filters as ColorMatrix values, each starting from the identity and
 * changed per FilterType. Helper scale multiplies each channel and helper offset adds a constant
 * to it, and postConcat chains them after earlier steps. NORMAL returns the identity matrix
 * unchanged.
 */
package com.tencent.qqpinyin.skinstore.widge.filter;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * The colour filters of the DIY filter strip, in strip order (index 0 is the untouched image).
 */
public class GPUImageFilterTools {

    public enum FilterType {
        NORMAL, COOL, PINK, NOSTALGIA, FILM, FRESH, GRAYSCALE
    }

    public static ImageFilter createFilterForType(Context context, FilterType type) {
        ColorMatrix matrix = new ColorMatrix();
        switch (type) {
            case COOL:
                // less red, more blue, slightly desaturated
                matrix.setSaturation(0.85f);
                // postConcat applies the scale after the desaturation. Example: grey 200 stays 200
                // after desaturation, then becomes 180, 200 and 230.
                matrix.postConcat(scale(0.9f, 1.0f, 1.15f));
                break;
            case PINK:
                matrix.postConcat(scale(1.12f, 0.96f, 1.04f));
                // Example: red 100 becomes 112 after scaling, then 124 after the offset.
                matrix.postConcat(offset(12f, 0f, 8f));
                break;
            case NOSTALGIA:
                // sepia
                matrix.set(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            case FILM:
                // stronger contrast around mid grey, warm tint
                matrix.set(new float[]{
                        1.25f, 0, 0, 0, -32f,
                        0, 1.2f, 0, 0, -30f,
                        0, 0, 1.1f, 0, -28f,
                        0, 0, 0, 1, 0});
                // Mid grey 128 gives red 1.25 × 128 − 32 = 128, green about 124 and blue about
                // 113, so greys shift warm.
                break;
            case FRESH:
                matrix.setSaturation(1.2f);
                matrix.postConcat(offset(6f, 14f, 10f));
                break;
            case GRAYSCALE:
                // Zero saturation maps every colour to its grey.
                matrix.setSaturation(0f);
                break;
            case NORMAL:
            default:
                break;
        }
        return new ImageFilter(matrix);
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        // Alpha is scaled by 1, so transparency is untouched.
        m.setScale(r, g, b, 1f);
        return m;
    }

    private static ColorMatrix offset(float r, float g, float b) {
        // Offsets are in 0–255 channel units and are added after the channel's own value; alpha
        // gets no offset.
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, r,
                0, 1, 0, 0, g,
                0, 0, 1, 0, b,
                0, 0, 0, 1, 0});
    }
}

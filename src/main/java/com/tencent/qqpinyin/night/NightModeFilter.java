/*
 * Darkens keyboard graphics in night mode with Android's 4x5 color matrix, which scales each RGB
 * channel and adds an offset of -30. getColorFilter wraps the matrix from getMatrix in a
 * ColorMatrixColorFilter and caches it until resetColorFilter is called. The tint helpers apply
 * that filter to a drawable or bitmap, or repeat the same arithmetic on a single color int. Night
 * mode counts as active only when neither the default nor the VIP skin flag is set and the
 * night-mode setting equals 1. The scale fields are mutable statics, so a change reaches drawing
 * only after the cached filter is reset.
 */
package com.tencent.qqpinyin.night;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.toolboard.BoardSwitches;

public class NightModeFilter {
    private static ColorFilter cachedFilter;

    /**
     * Index 0 of each levels array feeds nightMatrix and index 1 feeds the other two matrices.
     * Both entries are 255, so each level factor is 1 and the gain equals the scale.
     */
    public static float[] redLevels = {255.0f, 255.0f};
    public static float[] greenLevels = {255.0f, 255.0f};
    public static float[] blueLevels = {255.0f, 255.0f};
    public static float redScale = 0.85f;
    public static float greenScale = 0.85f;
    public static float blueScale = 0.85f;
    public static float rgbScale = 1.0f;

    /**
     * Built at class load from the starting scales; getMatrix puts later scale changes into it.
     * White 255 maps to 0.85*255 - 30 = 186.75.
     */
    public static final float[] nightMatrix = new float[]{redLevels[0] / 255.0f * redScale, 0.0f, 0.0f, 0.0f, -30.0f, 0.0f, greenLevels[0] / 255.0f * greenScale, 0.0f, 0.0f, -30.0f, 0.0f, 0.0f, blueLevels[0] / 255.0f * blueScale, 0.0f, -30.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * applyScales rewrites this array at level 1, so its gains follow the current channel scales.
     */
    public static final float[] nightMatrixScaled = new float[]{redLevels[1] / 255.0f * redScale, 0.0f, 0.0f, 0.0f, -30.0f, 0.0f, greenLevels[1] / 255.0f * greenScale, 0.0f, 0.0f, -30.0f, 0.0f, 0.0f, blueLevels[1] / 255.0f * blueScale, 0.0f, -30.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * This matrix has no scale factor and is never rewritten, so white maps to 255 - 30 = 225.
     */
    public static final float[] nightMatrixUnscaled = new float[]{redLevels[1] / 255.0f, 0.0f, 0.0f, 0.0f, -30.0f, 0.0f, greenLevels[1] / 255.0f, 0.0f, 0.0f, -30.0f, 0.0f, 0.0f, blueLevels[1] / 255.0f, 0.0f, -30.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    public static boolean isNightModeActive() {
        boolean isDefaultSkin = BoardSwitches.isDefaultSkinActive();
        if (isDefaultSkin || BoardSwitches.isVipSkinActive()) {
            return false;
        }
        return SettingsManager.getInstance().getNightMode() == 1;
    }

    /**
     * The method is synchronized with resetColorFilter so the cache is built once. It returns null
     * while night mode is off, even if a filter is cached, and that null clears filters in the
     * tint helpers.
     */
    public static synchronized ColorFilter getColorFilter() {
        if (!isNightModeActive()) {
            return null;
        }
        if (cachedFilter == null) {
            ColorMatrix colorMatrix = new ColorMatrix(getMatrix());
            cachedFilter = new ColorMatrixColorFilter(colorMatrix);
        }
        return cachedFilter;
    }

    public synchronized static void resetColorFilter() {
        cachedFilter = null;
    }

    public static float[] getMatrix() {
        // The default-skin flag is checked before the night flag. All three results are shared
        // arrays; the scaled ones take the current channel scales.
        if (BoardSwitches.defaultSkinActive) {
            return applyScales(nightMatrixScaled, 1);
        } else if (BoardSwitches.nightModeActive) {
            return nightMatrixUnscaled;
        } else {
            return applyScales(nightMatrix, 0);
        }
    }

    /**
     * The gains are written in place at the diagonal entries 0, 6 and 12, so anyone holding this
     * shared array sees the new values. For example, with redScale 0.5 the red gain becomes
     * 255/255*0.5 = 0.5, and white red becomes 0.5*255 - 30 = 97.5.
     */
    private static float[] applyScales(float[] matrix, int level) {
        matrix[0] = redLevels[level] / 255.0f * redScale;
        matrix[6] = greenLevels[level] / 255.0f * greenScale;
        matrix[12] = blueLevels[level] / 255.0f * blueScale;
        return matrix;
    }

    public static int getNightBackgroundColor() {
        if (isNightModeActive()) {
            // Black comes out of tintColor as 0 on each channel (-30 is clamped to 0), and its
            // alpha is then set to 107. When night mode is off the result is 0, which is fully
            // transparent.
            return tintColorWithAlpha(0xFF000000, 107);
        }
        return 0;
    }

    public static Drawable tintDrawable(Drawable drawable) {
        // When night mode is off the filter is null, which removes any filter already set on the
        // drawable.
        drawable.setColorFilter(getColorFilter());
        return drawable;
    }

    public static Bitmap tintBitmap(Bitmap source) {
        if (source == null) return null;

        // The copy is always ARGB_8888 at the source's size, whatever format the source used.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(getColorFilter());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0.0f, 0.0f, paint);
        // The source is recycled, so the caller must use only the returned bitmap afterwards.
        source.recycle();
        return result;
    }

    public static int tintColor(int color) {
        if (!isNightModeActive()) {
            return color;
        }

        float[] matrix = getMatrix();
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);

        // Each output channel is the dot product of row i (entries 5i to 5i+3) with r, g, b and a,
        // plus the offset at entry 5i+4. For example, white with a red gain of 0.85 gives 0.85*255
        // - 30 = 186.75, which truncates to 186.
        int newR = (int) (matrix[0] * r + matrix[1] * g + matrix[2] * b + matrix[3] * a + matrix[4]);
        int newG = (int) (matrix[5] * r + matrix[6] * g + matrix[7] * b + matrix[8] * a + matrix[9]);
        int newB = (int) (matrix[10] * r + matrix[11] * g + matrix[12] * b + matrix[13] * a + matrix[14]);
        int newA = (int) (matrix[15] * r + matrix[16] * g + matrix[17] * b + matrix[18] * a + matrix[19]);

        // Only negative results are clamped to 0; the alpha row has gain 1, so alpha comes through
        // unchanged.
        return Color.argb(Math.max(newA, 0), Math.max(newR, 0), Math.max(newG, 0), Math.max(newB, 0));
    }

    public static int tintColorWithAlpha(int color, int alpha) {
        if (!isNightModeActive()) {
            return color;
        }
        // tintColorWithAlpha repeats the night-mode check that tintColor also performs; only the
        // alpha of the tinted color is replaced.
        int tintedColor = tintColor(color);
        return SkinColorUtils.withAlphaValue(tintedColor, alpha);
    }
}

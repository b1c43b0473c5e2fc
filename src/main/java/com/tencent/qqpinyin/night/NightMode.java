/*
 * Darkens UI colours when the night-mode setting equals 1 by scaling each RGB channel through a
 * 4x5 Android colour matrix, leaving alpha unchanged. getMatrix picks one of three fixed matrices
 * from the skin flags. getColorFilter wraps that choice in a cached filter. The apply methods push
 * the filter onto drawables and bitmaps, or apply the same matrix arithmetic directly to a packed
 * colour.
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

import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.toolboard.SkinPanelState;

/* Night mode colour matrices and filters */
public final class NightMode {

    public static float[] baseRange = { 0xff, 0xff };
    public static float[] midRange = { 0xe4, 0xf3 };
    public static float[] highRange = { 0xce, 0xef };

    public static float redFactor = 0.59f;
    public static float greenFactor = 0.60F;
    public static float blueFactor = 0.60F;
    public static float rgbFactor = 1.00F;
    
    /**
     * Entries are computed once at class load from the range and factor fields, so later changes
     * to those fields do not alter the matrices; the diagonal here is 255/255*0.59 = 0.59,
     * 228/255*0.60 ≈ 0.536 and 206/255*0.60 ≈ 0.485.
     */
    public static final float[] redMatrix = new float[] {
            baseRange[0] / 0xff * redFactor , 0     , 0                     , 0, 0,
            0                            , midRange[0] / 0xff * greenFactor , 0, 0, 0,
            0                            , 0     , highRange[0] / 0xff * blueFactor, 0, 0,
            0                            , 0     , 0                     , 1, 0,
    };
    
    public static final float[] greenMatrix = new float[] {
            baseRange[1] / 0xff * redFactor , 0     , 0                     , 0, 0,
            0                            , midRange[1] / 0xff * greenFactor , 0, 0, 0,
            0                            , 0     , highRange[1] / 0xff * blueFactor, 0, 0,
            0                            , 0     , 0                     , 1, 0,
    };

    /**
     * Uses the same ranges as greenMatrix without the factors, giving a diagonal of 1, about 0.953
     * and about 0.937.
     */
    public static final float[] plainGreenMatrix = new float[] {
            baseRange[1] / 0xff  , 0     , 0                     , 0, 0,
            0                   , midRange[1] / 0xff  , 0                  , 0, 0,
            0                   , 0     , highRange[1] / 0xff , 0, 0,
            0                   , 0     , 0                     , 1, 0,
    };

    private static ColorFilter cachedFilter = null;
    
    public static boolean isEnabled() {
        return SettingsManager.getInstance().getNightMode() == 1;
    }

    public static synchronized ColorFilter getColorFilter() {
        if (!NightMode.isEnabled()) {
            return null;
        }
        
        // The filter is built from whichever matrix getMatrix returns on the first call and is
        // then reused, so a change to the skin flags takes effect only after invalidateFilter.
        if (NightMode.cachedFilter == null ) {
            ColorMatrix colorMatrix = new ColorMatrix(getMatrix());
            NightMode.cachedFilter = new ColorMatrixColorFilter(colorMatrix);
        }
        return NightMode.cachedFilter;
    }

    public static synchronized void invalidateFilter() {
        NightMode.cachedFilter = null;
    }

    public static float[] getMatrix() {
        return SkinPanelState.defaultSkinFound ? greenMatrix :
            (SkinPanelState.nightSkinFound ? plainGreenMatrix : redMatrix);
    }

    public static Drawable applyToDrawable(Drawable d) {
        // When night mode is off the filter is null, which clears any filter already set on the
        // drawable.
        d.setColorFilter(getColorFilter());
        return d;
    }

    public static Bitmap applyToBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Paint p = new Paint();
        p.setColorFilter(getColorFilter());

        Canvas c = new Canvas(result);
        c.drawBitmap(source, 0, 0, p);
        // The source is recycled after drawing, so callers must use only the returned copy.
        source.recycle();
        return result;
    }
    

    public static int applyToColor(int c) {
        if (isEnabled()) {
            float[] m = getMatrix();
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);
            int a = Color.alpha(c);
            // This is the same row-by-column product a ColorMatrix uses; for opaque white with
            // redMatrix it gives red 150, green 136, blue 123 and alpha 255.
            int red   = (int)(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int green = (int)(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int blue  = (int)(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            int alpha = (int)(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
            c = Color.argb(Math.max(alpha, 0), 
                    Math.max(red, 0), Math.max(green, 0), Math.max(blue, 0));
        }
        return c; 
    }
}

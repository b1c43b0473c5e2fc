/*
 * Draws a filled, anti-aliased circle at the center of the drawable's bounds. The radius is six
 * times the screen's minimum scale, read once at construction. Each draw builds a new radial
 * shader at the current center and takes the night-mode color filter again, so new bounds or a
 * mode change show up on the next draw.
 */
package com.tencent.qqpinyin.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;

public class RadialGlowDrawable extends Drawable {

    private Paint paint = new Paint();
    private float scale = 1.0F;

    public RadialGlowDrawable()
    {
        scale = ScreenScaler.getMinScale();
    }

    @Override
    public void draw(Canvas canvas) {

        // The radius scales with the screen, so a minimum scale of 2.0 gives a 12-pixel circle.
        float r = scale* 6;
        float exactCenterX = getBounds().exactCenterX();
        float exactCenterY = getBounds().exactCenterY();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Both gradient stops use the same color, so the circle fills evenly; the gradient radius
        // matches the circle radius, and CLAMP holds the edge color beyond it.
        RadialGradient radialGradient = new RadialGradient(exactCenterX, exactCenterY, r, new int[]{0xfffe3d3d, 0xfffe3d3d}, new float[]{0.0f, 1.0f},
                Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        paint.setColorFilter(NightModeFilter.getColorFilter());
        canvas.drawCircle(exactCenterX, exactCenterY, r, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // UNKNOWN makes no claim about opacity, so the framework cannot treat the drawable as
        // opaque or transparent.
        return PixelFormat.UNKNOWN;
    }
}

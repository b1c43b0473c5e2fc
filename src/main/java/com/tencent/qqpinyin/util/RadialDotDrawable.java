/*
 * Draws a filled red dot centred in the drawable's bounds, sized by the skin's scale factors and
 * tinted by the night-mode colour filter on each draw. The scale is read once, when the drawable
 * is constructed.
 */
package com.tencent.qqpinyin.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

public final class RadialDotDrawable extends Drawable {
    private Paint paint = new Paint();
    private float sizeScale = 1.0f;

    public RadialDotDrawable() {
        // Taking the smaller of the two skin scales keeps the dot round and inside the key on
        // skins that stretch unevenly; it is read only here, so later scale changes need a new
        // instance.
        sizeScale =
                Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        // The base radius is 6, so with scales of 1.5 and 2.0 the radius is 6 × 1.5 = 9.
        float radius = 6 * sizeScale;
        float accx = getBounds().exactCenterX();
        float accy = getBounds().exactCenterY();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Both gradient stops use the same colour, so the radial shader paints one solid colour
        // across the whole circle.
        int[] colors = new int[] {
                0xFFFE3D3D, 0xFFFE3D3D
        };
        float[] pos = new float[] {
                0f, 1.0f
        };
        RadialGradient rdient = new RadialGradient(accx, accy, radius, colors, pos,
                Shader.TileMode.CLAMP);
        paint.setShader(rdient);
        // The night-mode filter is fetched again on every draw, so switching modes takes effect on
        // the next invalidate without rebuilding the drawable.
        paint.setColorFilter(NightMode.getColorFilter());
        canvas.drawCircle(accx, accy, radius, paint);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}
}

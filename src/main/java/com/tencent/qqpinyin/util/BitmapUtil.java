package com.tencent.qqpinyin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Bitmap and icon helpers used by the settings and skin screens: round avatars, tinted and
 * pressed-state icons, colour masks and resizing.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** The centred square of the bitmap, cut to a circle. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        return bitmap == null ? null : BitmapDrawableUtils.createCircleBitmap(bitmap);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return BitmapHelper.drawableToBitmap(drawable);
    }

    /** The bitmap with the colour laid over it. */
    public static Bitmap addColorMask(Bitmap bitmap, int color) {
        return BitmapDrawableUtils.overlayColor(bitmap, color);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return BitmapDrawableUtils.scaleBitmap(bitmap, width, height, false);
    }

    /** The resource's icon tinted with the colour. */
    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        return BitmapDrawableUtils.createResourceDrawable(context, resId, color);
    }

    /** The resource's icon tinted normalColor, and pressedColor while pressed. */
    public static Drawable getTintedDrawable(Context context, int resId, int normalColor, int pressedColor) {
        return BitmapDrawableUtils.createStatefulDrawableFromResource(context, resId, normalColor, pressedColor);
    }

    public static Drawable getStateDrawable(Context context, int resId, int normalColor, int pressedColor) {
        return BitmapDrawableUtils.createStatefulDrawableFromResource(context, resId, normalColor, pressedColor);
    }

    public static Drawable createTintDrawable(Context context, int resId, int normalColor, int pressedColor) {
        return BitmapDrawableUtils.createStatefulDrawableFromResource(context, resId, normalColor, pressedColor);
    }

    public static Drawable getStateDrawableFromBitmap(Context context, Bitmap bitmap, int normalColor, int pressedColor) {
        return BitmapDrawableUtils.createStatefulTintDrawable(context, bitmap, normalColor, pressedColor);
    }
}

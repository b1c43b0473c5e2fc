package com.tencent.qqpinyin.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Small drawables made in code: filled round rectangles, pressed-state selectors and tinted
 * icons from resources.
 */
public final class DrawableUtil {

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] NORMAL = {};

    private DrawableUtil() {
    }

    /** A rectangle filled with the colour, corners rounded by the radius in pixels. */
    public static GradientDrawable createRoundRect(int fillColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** As {@link #createRoundRect(int, float)}, with an outline of the given colour and width. */
    public static GradientDrawable createRoundRect(int fillColor, float radius, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = createRoundRect(fillColor, radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** Corners given as eight radii: x and y of top-left, top-right, bottom-right, bottom-left. */
    public static GradientDrawable createRoundRect(int fillColor, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    public static GradientDrawable createRoundDrawable(int fillColor, float radius) {
        return createRoundRect(fillColor, radius);
    }

    /** One radius for every corner, or eight radii as in {@link #createRoundRect(int, float[])}. */
    public static GradientDrawable createCornerDrawable(int fillColor, float... radii) {
        if (radii.length == 1) {
            return createRoundRect(fillColor, radii[0]);
        }
        return createRoundRect(fillColor, radii);
    }

    /** Shows the pressed drawable while pressed or selected, else the normal one. */
    public static StateListDrawable createStateList(Drawable normal, Drawable pressed) {
        StateListDrawable list = new StateListDrawable();
        list.addState(PRESSED, pressed);
        list.addState(SELECTED, pressed);
        list.addState(NORMAL, normal);
        return list;
    }

    public static StateListDrawable createPressedSelector(Drawable normal, Drawable pressed) {
        return createStateList(normal, pressed);
    }

    public static StateListDrawable createRoundSelector(int normalColor, int pressedColor, float radius) {
        return createStateList(createRoundRect(normalColor, radius), createRoundRect(pressedColor, radius));
    }

    /** The resource's icon tinted with the colour. */
    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        return tint(context.getResources().getDrawable(resId).mutate(), ColorStateList.valueOf(color));
    }

    /** The resource's icon, tinted normalColor and pressedColor while pressed. */
    public static Drawable createPressedStateDrawable(Context context, int resId, int normalColor, int pressedColor) {
        int[][] states = {PRESSED, SELECTED, NORMAL};
        int[] colors = {pressedColor, pressedColor, normalColor};
        return tint(context.getResources().getDrawable(resId).mutate(), new ColorStateList(states, colors));
    }

    /** The resource's icon scaled by scale and then to width x height pixels, tinted with the colour. */
    public static Drawable createTintedDrawable(Context context, int resId, int color, float scale, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            return getTintedDrawable(context, resId, color);
        }
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        Drawable drawable = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, w, h, true));
        return tint(drawable, ColorStateList.valueOf(color));
    }

    private static Drawable tint(Drawable drawable, ColorStateList colors) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }
}

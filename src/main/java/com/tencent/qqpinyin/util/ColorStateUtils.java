/*
 * Builds pressed- and selected-state colour lists, StateListDrawables and rounded
 * GradientDrawables, and mixes a translucent overlay onto a base colour. createStateDrawable
 * chains these steps: blendColor makes the pressed colour, createPressedDrawable wraps both
 * colours in ColorDrawables, and createSelector maps them to states. All three state sets are
 * static arrays shared by every list built here.
 */
package com.tencent.qqpinyin.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colour state lists and state drawables for pressed and selected looks, and colour mixing.
 */
public final class ColorStateUtils {

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    /**
     * The empty set matches any state, so it is always added last; otherwise it would hide the
     * pressed and selected entries.
     */
    private static final int[] NORMAL = {};

    private ColorStateUtils() {
    }

    /** normalColor, and pressedColor while pressed or selected. */
    public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
        // Pressed and selected both show pressedColor; any other state shows normalColor.
        return new ColorStateList(new int[][]{PRESSED, SELECTED, NORMAL},
                new int[]{pressedColor, pressedColor, normalColor});
    }

    public static ColorStateList createColorState(int normalColor, int pressedColor) {
        return createColorStateList(normalColor, pressedColor);
    }

    public static GradientDrawable createRoundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * The int radius is widened to float with no change in value.
     */
    public static GradientDrawable createRoundedDrawable(int color, int radius) {
        return createRoundRect(color, radius);
    }

    public static StateListDrawable createSelector(Drawable normal, Drawable pressed) {
        StateListDrawable list = new StateListDrawable();
        list.addState(PRESSED, pressed);
        // The same pressed drawable instance serves both the pressed and the selected states.
        list.addState(SELECTED, pressed);
        list.addState(NORMAL, normal);
        return list;
    }

    public static StateListDrawable createPressedDrawable(int normalColor, int pressedColor) {
        return createSelector(new ColorDrawable(normalColor), new ColorDrawable(pressedColor));
    }

    /** normalColor, and normalColor with overlayColor laid over it while pressed. */
    public static StateListDrawable createStateDrawable(int normalColor, int overlayColor) {
        return createPressedDrawable(normalColor, blendColor(normalColor, overlayColor));
    }

    /** overlay (with its alpha) laid over base; the result keeps base's alpha. */
    public static int blendColor(int base, int overlay) {
        // The overlay's alpha sets the mix, and the base keeps its own alpha: 0x80FFFFFF over
        // 0xFF000000 gives 0xFF808080.
        float a = Color.alpha(overlay) / 255f;
        int r = Math.round(Color.red(overlay) * a + Color.red(base) * (1 - a));
        int g = Math.round(Color.green(overlay) * a + Color.green(base) * (1 - a));
        int b = Math.round(Color.blue(overlay) * a + Color.blue(base) * (1 - a));
        return Color.argb(Color.alpha(base), r, g, b);
    }

    public static int getAlphaColor(int base, int overlay) {
        return blendColor(base, overlay);
    }
}

package com.tencent.qqpinyin.toolboard.theme;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpinyin.screenstyle.QQAutoShadowLayout;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;

/**
 * Theme values for the toolboard: colors, color state lists, drawables and a typeface. Because it
 * extends BoardBitmapSource, every implementation must also supply the icon and gift bitmaps.
 */
public interface ToolboardSkin extends BoardBitmapSource {
    int getMutedColor();

    int getTintColor();

    int getOutlineColor();

    int getBlendedOutline();

    int getCursorColor();

    int getAccentBase();

    int getDimColor();

    Drawable getCloseButtonBackground();

    int getDefaultColor();

    int getDefaultColorAlt();

    /**
     * This flag is declared apart from isNightMode, so callers should not assume one implies the
     * other.
     */
    boolean isDarkTheme();

    int getHighlightColor();

    int getPressedTint();

    int getHoverTint();

    int getSelectedTint();

    /**
     * This interface fixes no length for the arrays returned by the int[] getters. Check the
     * implementation before indexing into one.
     */
    int[] getTintStates();

    int getOpacity();

    int getRippleTint();

    int getStrokeTint();

    Typeface getIconTypeface();

    int getAccentTint();

    int getAccentTintAlt();

    int getAccentZero();

    int getBaseTint();

    int getDefaultIcon();

    int getDefaultAlt();

    int getPrimaryColor();

    /**
     * The float arguments on the drawable getters give the scale to build at, so one skin can
     * serve boards of different sizes.
     */
    Drawable getShadowDrawable(float scale);

    Drawable getGradientDrawable(float scaleX, float scaleY);

    /**
     * The caller supplies the pixel width and height, the color, and the ImageManager on each
     * call.
     */
    Drawable getBackgroundDrawable(int width, int height, int color, ImageManager imageManager);

    /**
     * The Bitmap-taking variants share one signature and differ only in what the implementation
     * builds, so choose one by its implementation.
     */
    StateListDrawable getBitmapStateDrawable(Bitmap bitmap);

    /**
     * Styles the given layout, view and image view in place instead of returning a drawable.
     */
    void applyShadowStyle(QQAutoShadowLayout shadowLayout, View view, ImageView imageView, float scale);

    ColorStateList getAccentTintListC();

    ColorStateList getAccentTintListD();

    StateListDrawable getStateDrawable();

    ColorStateList getRippleTintList();

    StateListDrawable getRippleDrawable();

    ColorStateList getAccentStateList();

    int getNightFaded();

    int getNightFadedAlt();

    int getNightTintBase();

    int getNightTintDim();

    int getDimAlpha();

    int getDefaultBase();

    int getDefaultBaseAlt();

    ColorStateList getBaseStateList();

    int getPlainNightAlt();

    int getOverlayTint();

    int getBaseFinal();

    int getBaseFinalAlt();

    int getBlendedOverlay();

    int[] getTriColorsA();

    int getBaseSecond();

    int[] getTriColorsB();

    int getMutedTwo();

    int getMutedTwoAlt();

    ColorStateList getStateListA();

    ColorStateList getStateListB();

    int getNightOverlay();

    int getSubtleAlpha();

    int getAccentZeroAlt();

    int getPlainNightTint();

    int getPrimaryAlt();

    int getPrimaryAltSecond();

    int getPrimaryFaded();

    ColorStateList getSettingsTint();

    int getSettingsTintAlt();

    int getDefaultSettings();

    int getSettingsFaded();

    int getPrimaryTint();

    int getPrimaryThird();

    ColorStateList getPrimaryTintList();

    int getPrimaryNight();

    int getPrimaryFinal();

    ColorStateList getAccentTintList();

    ColorStateList getAccentTintListAlt();

    ColorStateList getAccentTintListB();

    int getAccentPlain();

    Drawable getAccentDrawable();

    int getAccentNightTint();

    int getAccentFaded();

    int getAccentContrast();

    int getAccentSoft();

    Drawable getSwitchDrawable();

    int getDisabledColor();

    Drawable getSoftDrawable(float scale);

    StateListDrawable getBitmapStateDrawableAlt(Bitmap bitmap);

    int getPlainAccentThird();

    int[] getTripleColors();

    int getSubtleColor();

    ColorStateList getStateListForeground();

    int getRingColor();

    int[] getGradientPair();

    int[] getSplitColors();

    int getBlendedOverlayAlt();

    int[] getGradientColorsB();

    int[] getGradientColorsA();

    int[] getBorderTriple();

    int[] getBorderTripleAlt();

    int[] getPairTint();

    int[] getPairTintAlt();

    int getNeutralColor();

    int getMutedTint();

    int getOpaqueColor();

    int getMutedTintAlt();

    int getBackgroundTint();

    ColorStateList getTextStateList();

    int getOverlayColor();

    int getSecondaryBase();

    int getMutedSecondary();

    int getBlendedAccent();

    int getPlainBase();

    int getPlainBaseAlt();

    int getPlainTint();

    int getPlainDefault();

    int[] getPairColors();

    int getTintBase();

    int[] getSplitPairColors();

    int getPlainAccent();

    int getPlainAccentAlt();

    int getShadowColor();

    Drawable getShapeDrawable(float scale);

    StateListDrawable getBitmapStateDrawableB(Bitmap bitmap);

    int getTextColor();

    Drawable getFlatDrawable(float scale);

    StateListDrawable getBitmapStateDrawableC(Bitmap bitmap);

    Drawable getCloseDrawable(float scale);

    boolean isNightMode();

    boolean isFlagEnabled();

    Drawable getLayeredDrawable(float scale);

    int getSurfaceColor();

    Drawable getRoundedDrawable(float scale);

    int getSurfaceColorAlt();

    Drawable getTintedDrawable(float scale);

    int getPressedColor();

    Drawable getIconDrawable(float scale);

    int getHoverColor();

    Drawable getSelectedBackground();

    Drawable getExpressionIcon();

    int getIconColor();

    int getDividerColor();

    ColorStateList getTabColors();

    ColorStateList getButtonColors();

    ColorStateList getStrokeColors();

    ColorStateList getRippleColors();

    Drawable getKeyBackground();

    Drawable getCandidateBackground();

    int getBorderColor();

    int getShadowAlpha();

    int getHighlightAlpha();

    int getLinkColor();

    int getSecondaryColor();

    int getHintColor();
}

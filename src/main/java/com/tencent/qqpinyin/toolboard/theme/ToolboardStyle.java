/*
 * Declares every skin-derived value the toolboard reads: ARGB ints, drawables, color state lists
 * and the icon typeface, plus the two bitmaps inherited from ToolboardBitmapProvider.
 * SkinToolboardStyle implements it from the custom skin, so callers receive finished values while
 * the implementation decides which skin field feeds each one.
 */
package com.tencent.qqpinyin.toolboard.theme;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;

public abstract interface ToolboardStyle extends ToolboardBitmapProvider {
	/**
	 * SkinToolboardStyle picks a flat color or a background bitmap from the skin's shadow mode.
	 */
	public abstract Drawable getSkinBackground(ResourceProvider provider);

	public abstract int getCoverColor();

	public abstract int getShadeColor();

	public abstract Drawable getExpressionBackground();

	public abstract int getNoneColor();

	public abstract Drawable getTabBackground();

	public abstract Drawable getStoreAddIcon();

	public abstract int getSelectedTextColor();

	public abstract int getNormalTextColor();

	public abstract int getLineColor();

	public abstract int getTranslucentColor();

	public abstract ColorStateList getButtonTextColor();

	public abstract ColorStateList getTextColorStates();

	public abstract ColorStateList getSecondaryTextColorStates();

	public abstract ColorStateList getTintColorStates();

	public abstract int getCheckedColor();

	public abstract Drawable getToolbarBackground();

	/**
	 * SkinToolboardStyle returns the same 2 dp round rect in the tint color from this and the next
	 * two getters.
	 */
	public abstract Drawable getRoundDrawable();

	public abstract Drawable getFrameDrawable();

	public abstract Drawable getBorderDrawable();

	public abstract int getSkinPrimaryColor();

	public abstract int getInactiveTextColor();

	public abstract int getHintTextColor();

	public abstract int getTextColor();

	public abstract int getActiveColor();

	public abstract int getBoardTitleColor();

	public abstract int getPressedTextColor();

	public abstract int getDividerColor();

	public abstract int getSecondaryBorderColor();

	public abstract int getAccentTintColor();

	public abstract int getContentColor();

	public abstract int getDimmedContentColor();

	public abstract int getBackgroundColor();

	/**
	 * SkinToolboardStyle returns the argument unchanged for non-custom skins and replaces it with
	 * the tint color for custom ones.
	 */
	public abstract int resolveColor(int color);

	public abstract int getFrameColor();

	public abstract int getIconNormalColor();

	public abstract int getKeyColor();

	public abstract int getMutedColor();

	public abstract int getFadedColor();

	public abstract Drawable getRoundedBackground();

	public abstract int getPressedTintColor();

	public abstract int getPanelColor();

	public abstract int getShadedColor();

	public abstract int getPanelColorSource();

	public abstract int getTextTintColor();

	/**
	 * SkinToolboardStyle always returns false.
	 */
	public abstract boolean isShadowEnabled();

	public abstract int getSurfaceColor();

	public abstract int getStrokeColor();

	public abstract int getFillColor();

	public abstract int getTrackColor();

	public abstract int getSelectedItemColor();

	public abstract int getIndicatorColor();

	public abstract int getIconPressedColor();

	public abstract Typeface getIconTypeface();

	public abstract int getOutlineColor();

	public abstract int getRippleColor();

	public abstract int getTransparentColor();

	public abstract int getShadowColor();

	public abstract int getLinkColor();

	public abstract int getNewTipColor();

	public abstract int getWarningColor();

	public abstract Drawable getNormalIndicator();

	public abstract Drawable getPressedIndicator();

	public abstract int getTintColor();

	public abstract int getHighlightTipColor();

	/**
	 * In SkinToolboardStyle, a non-custom skin may decode and sample an image file on the first
	 * call and cache the result, so this call can read storage.
	 */
	public abstract int getPortraitColor();

	public abstract int getPanelTintColor();

	public abstract int getDefaultColor();

	public abstract int getMainColor();
}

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
 * Declares what a toolboard skin supplies to views: single colours as ints, colour groups as int
 * arrays, ColorStateLists, Drawables and StateListDrawables, sizes, a Typeface, padding values and
 * flags for the kind of skin. It extends BoardBitmapSource, so every skin also provides the icon
 * and gift bitmaps for a scale factor. Drawable getters differ in what they take: some take a
 * float scale, some take a Bitmap to build on, one takes separate x and y scales, one takes a size
 * and colour, and the rest take nothing.
 */
public interface ToolboardSkin extends BoardBitmapSource {
    int getAccentColor();

    int getIconPressedColor();

    int getNormalColor();

    int getTabColor();

    int getBottomLineColor();

    int getEmptyTextColor();

    int getIconColor();

    Drawable getTabItemBackground();

    int getDividerColor();

    int getTitleColor();

    /**
     * This flag is declared apart from isCustomSkin, so callers should not assume one implies the
     * other.
     */
    boolean isRemoteSkin();

    int getSecondaryTextColor();

    int getLoadingColor();

    int getTitleTextColor();

    int getHighlightTextColor();

    /**
     * Methods returning int[] leave the array length and the meaning of each slot to the
     * implementation, so callers must index them the way the implementing skin fills them.
     */
    int[] getVoiceBoardTextColors();

    int getHintTextColor();

    int getItemTextColor();

    int getButtonTextColor();

    Typeface getTypeface();

    int getTrackOnColor();

    int getMagicVoiceGradientStartColor();

    int getMarkIconColor();

    int getColor();

    int getIconHeight();

    int getPrimaryColor();

    int getItemWidth();

    Drawable getListBackground(float scale);

    /**
     * Unlike the other scaled drawables, this one takes separate horizontal and vertical scale
     * factors.
     */
    Drawable createRecordButtonBackground(float scaleX, float scaleY);

    /**
     * Takes its size as width and height instead of a scale factor, plus a colour and an
     * ImageManager.
     */
    Drawable createBackground(int width, int height, int color, ImageManager imageManager);

    /**
     * Methods that take a Bitmap return a StateListDrawable, which switches the image it draws by
     * view state.
     */
    StateListDrawable createCloseDrawable(Bitmap bitmap);

    /**
     * Returns nothing; it styles the passed shadow layout, view and image view in place, using the
     * given scale.
     */
    void applyAddButtonStyle(QQAutoShadowLayout shadowLayout, View view, ImageView imageView, float scale);

    ColorStateList getTabColorStateList();

    ColorStateList getTextColorList();

    StateListDrawable getSendButtonBackground();

    ColorStateList getTextColors();

    StateListDrawable getCheckedDrawable();

    ColorStateList getActiveColorStateList();

    int getSkinColor();

    int getItemHeight();

    int getToolbarBackgroundColor();

    int getTextColor();

    int getOverlayColor();

    int getCancelTextColor();

    int getBalloonMoreTextColor();

    ColorStateList getSelectedTextColorList();

    int getTabLineColor();

    int getForegroundColor();

    int getIconWidth();

    int getBackgroundColor();

    int getWarningColor();

    int[] getDeleteIconColors();

    int getToolbarTextColor();

    int[] getRetryButtonColors();

    int getBalloonBorderColor();

    int getNavigationBarColor();

    ColorStateList getPressedColorList();

    ColorStateList getZoomOutColors();

    int getItemBackgroundColor();

    int getListBackgroundColor();

    int getPrimaryTextColor();

    int getSelectedTextColor();

    int getLineColor();

    int getVolumeColor();

    int getBarBackgroundColor();

    ColorStateList getZoomInColors();

    int getToolbarDividerColor();

    int getInactiveColor();

    int getBaseColor();

    int getArrowColor();

    int getHighlightColor();

    ColorStateList getSegmentColorStateList();

    int getSwitchTextColor();

    int getActiveColor();

    ColorStateList getProgressBackgroundTint();

    ColorStateList getProgressTint();

    ColorStateList getPressedTextColorList();

    int getPressedColor();

    Drawable getMoreDrawable();

    int getThemeColor();

    int getTipIconColor();

    int getPressedBackgroundColor();

    int getTopDividerColor();

    Drawable getContainerBackground();

    int getMoreTextColor();

    Drawable getItemBackground(float scale);

    StateListDrawable getTintedDrawable(Bitmap bitmap);

    int getMenuShadowColor();

    int[] getKeyBackgroundColors();

    int getMenuShadowRadius();

    ColorStateList getTextTint();

    int getMenuBackgroundColor();

    int[] getSpaceBgColors();

    int[] getKeyTopColors();

    int getMenuTextColor();

    int[] getKeyIconColors();

    int[] getTipColors();

    int[] getTabTextColors();

    int[] getButtonColors();

    int[] getStopButtonColors();

    int[] getActionIconColors();

    int getBottomBarColor();

    int getTopTipSmallColor();

    int getBalloonTextColor();

    int getTitleBarColor();

    int getCheckedColor();

    ColorStateList getIconTint();

    int getBoardBackgroundColor();

    int getVoiceBoardBgColor();

    int getIndicatorPressedColor();

    int getLongTextColor();

    int getSubtitleColor();

    int getButtonNormalColor();

    int getTitlePressedColor();

    int getTopBarColor();

    int[] getArrowColors();

    int getDeleteBarColor();

    int[] getFloatSwitchColors();

    int getButtonPressedColor();

    int getSecondaryColor();

    int getScreenHeight();

    Drawable getDetailLeftBackground(float scale);

    StateListDrawable createIconStateDrawable(Bitmap bitmap);

    int getScreenWidth();

    Drawable getDetailRightBackground(float scale);

    StateListDrawable createMoreDrawable(Bitmap bitmap);

    Drawable getBackIcon(float scale);

    /**
     * isCustomSkin, isLightSkin and isDefaultTheme are also declared on their own, so nothing in
     * this interface ties one of these flags to another.
     */
    boolean isCustomSkin();

    boolean isLightSkin();

    Drawable getButtonBackground(float scale);

    int getBalloonSelectedBgColor();

    Drawable getModeButtonBackground(float scale);

    int getTopBarBackground();

    Drawable getCardBackground(float scale);

    int getTopTipColor();

    Drawable getItemSelectedBackground(float scale);

    int getBalloonBackgroundColor();

    Drawable getDefaultButtonStyle();

    Drawable getKeyBackground();

    int getTopLineColor();

    int getTipTextColor();

    ColorStateList getInverseColorStateList();

    ColorStateList getInverseGrayColorStateList();

    ColorStateList getCheckedTint();

    ColorStateList getTripleStateColorList();

    Drawable getTipBackground();

    Drawable getThumbDrawable();

    int getCategoryTextColor();

    int getPrimaryButtonTextColor();

    int getDisableColor();

    int getMaxIconHeight();

    int getVoiceNavigationBarColor();

    int getRadius();

    /**
     * True only for the built-in default skin.
     */
    boolean isDefaultTheme();

    /**
     * Top padding, in pixels, that the skin asks for above the input view while a toolboard is
     * shown; 0 means the skin sets none and getDefaultPaddingTop applies.
     */
    int getCustomPaddingTop();

    int getDefaultPaddingTop();

    /**
     * Drops what the skin cached, so the next getter reads its source again.
     */
    void reset();
}

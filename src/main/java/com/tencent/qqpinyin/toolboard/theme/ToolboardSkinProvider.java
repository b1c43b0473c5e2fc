/*
 * Builds the colors, color-state lists, drawables and icon bitmaps that ToolboardSkin and
 * BoardBitmapSource ask for, computing each one on demand from one ColorSource. Most getters are
 * short chains that end in a few roots: getBaseColorValue, getSkinColor, getForegroundColor,
 * getItemWidth and getBackgroundColor. They then scale alpha or composite one color over another,
 * so changing a root moves many widgets at once. The constructor also picks asset paths, which
 * getGiftBitmap and getIconBitmap open, choosing between them on GiftEventManager's active flag.
 * reset re-reads colorSet so that snapshot-based getters follow a changed theme.
 */
package com.tencent.qqpinyin.toolboard.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.QQAutoShadowLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.data.api.ColorSource;
import com.tencent.qqpinyin.skin.ini.ResourceRef;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.FontPanel;
import com.tencent.qqpinyin.toolboard.UtilityPanel;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Toolboard skin that derives its colors and drawables from one ColorSource. Its ResourceRef is
 * read once in the constructor into colorSet, while some getters fetch skinTheme.getResourceRef()
 * again on each call. Many values pass through NightModeFilter, but the getBaseColorValue family and
 * getBackgroundColor return the source colors untinted.
 */
public class ToolboardSkinProvider implements ToolboardSkin, BoardBitmapSource {

    /**
     * Shared by all instances: every constructor call overwrites it, so the most recently built
     * provider decides its value. getDefaultIconPath returns it, and getIconBitmap opens it when
     * no gift event is active.
     */
    public static String defaultUserIconPath = null;
    /**
     * Also static and rewritten by each constructor; read through getUserIconPath by
     * getGiftBitmap.
     */
    private static String userIconPath= null;
    /**
     * Per-instance asset path used by both bitmap getters whenever GiftEventManager reports an
     * active event.
     */
    public  String giftIconPath;
    /**
     * Snapshot of skinTheme's ResourceRef, taken in the constructor and replaced only by reset.
     * getSkinColor, getToolbarBackgroundColor, getWarningColor, getDisableColor, createBackground
     * and createStateColors read from it.
     */
    private ResourceRef colorSet ;
    /**
     * The color source behind every root color; getBaseColorValue and getBackgroundColor query it
     * on each call rather than caching.
     */
    private ColorSource skinTheme ;
    /**
     * Application context used to open assets, convert dp to pixels and load resources for the
     * scaled icon drawables.
     */
    private Context appContext;

    /**
     * skinTheme must be assigned before colorSet is read from it, and appContext must be set
     * before it is used for the density lookup below.
     */
    public ToolboardSkinProvider(ColorSource theme) {
        this.skinTheme = theme;
        this.colorSet=skinTheme.getResourceRef();
        this.appContext = QQPYInputMethodApplication.getApplictionContext();
        // pick the icon assets matching the screen resolution
        int baseWidth = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.getBaseResolution(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.getScreenDensity(appContext));
        // The limit is inclusive. A base width of 720 takes the xdpi files and 1080 takes the
        // xxdpi files. The user icon comes from the other_skin folder and the gift icon from the
        // default_skin folder in both cases.
        if(baseWidth <= 720){
            userIconPath = "skin_configer/other_skin/xdpi/default_user_icon.png";
            giftIconPath =  "skin_configer/default_skin/xdpi/default_user_icon_gift.png";
        }else {
            userIconPath = "skin_configer/other_skin/xxdpi/default_user_icon.png";
            giftIconPath =  "skin_configer/default_skin/xxdpi/default_user_icon_gift.png";
        }
        // Copies the path just chosen, so getUserIconPath and getDefaultIconPath return the same
        // string unless the public field is reassigned after construction.
        defaultUserIconPath = userIconPath;
    }

    /**
     * Reads the tint value fresh from skinTheme, not from colorSet, then applies NightModeFilter.
     * getIconColorValue and getTextColorValue compute the same value, and getForegroundColor
     * returns this, so every foreground-based getter further down follows the tint value.
     */
    public int getPanelColor() {
        return NightModeFilter.tintColor(skinTheme.getResourceRef().getTintValue());
    }

    public int getIconColorValue() {
        return NightModeFilter.tintColor(skinTheme.getResourceRef().getTintValue());
    }

    @Override
    public int getItemHeight() {
        // Returns a color, not a size: the dim value of the current ResourceRef, night-tinted.
        // getCancelTextColor, getActiveColor and getThumbDrawable use it.
        return NightModeFilter.tintColor(skinTheme.getResourceRef().getDimValue());
    }

    @Override
    public int getAccentColor() {
        // Night-tinted shadow value of the current ResourceRef; getTabLineColor returns the same
        // color.
        return NightModeFilter.tintColor(skinTheme.getResourceRef().getShadowValue());
    }

    public int getTextColorValue() {
        return NightModeFilter.tintColor(skinTheme.getResourceRef().getTintValue());
    }




    /**
     * Root for a large group of getters, such as getNormalColor, getIconColor, getPrimaryColor and
     * getColor. Because it asks skinTheme on every call, those getters follow the ColorSource at
     * once, without needing reset.
     */
    private int getBaseColorValue() {
         return skinTheme.getSourceColor();
    }

    @Override
    public int getIconPressedColor() {
        // Pressed icons use the source color passed through ColorBlendUtils.multiplyAlpha with
        // factor 0.4.
        return ColorBlendUtils.multiplyAlpha(getBaseColorValue(), 0.4f);
    }

    @Override
    public Drawable createBackground(int width, int height, int cornerRadius, ImageManager imageManager) {
       // The width, height, cornerRadius and imageManager arguments are not used. The result is a
       // plain night-tinted fill of colorSet's base value, so it reflects the snapshot taken at
       // construction or at the last reset.
       return  NightModeFilter.tintDrawable(new ColorDrawable(colorSet.getBaseValue()));
    }

    @Override
    public int getBackgroundColor() {
        // Root of most getters from getBottomBarColor onward. It is returned without
        // NightModeFilter, unlike getSkinColor.
        return skinTheme.getBackgroundColor();
    }

    @Override
    public int getNormalColor() {
        return getBaseColorValue();
    }

    @Override
    public int getTabColor() {
        return getNormalColor();
    }

    @Override
    public int getBottomLineColor() {
        // Bottom line is the source color with alpha factor 0.25, the same value getDividerColor
        // computes.
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getNormalColor(), 0.25f);
    }

    @Override
    public int getEmptyTextColor() {
        return getNormalColor();
    }

    @Override
    public Drawable getTabItemBackground() {
        // The same divider color fills the first two state slots and 0 the third, so the item
        // shows one tint in both of those states.
        int dividerColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getPrimaryColor(), 0.15f);
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createColorStateDrawable(dividerColor, dividerColor, 0);
    }

    @Override
    public Drawable getMoreDrawable() {
        // Tints with the untinted source color and scales by the smallest screen scale, so the
        // icon keeps its proportions on wide screens.
        int currentTintColor = getNormalColor();
        float minScale = ScreenScaler.getMinScale();
        StringBuilder pathBuilder = new StringBuilder();
        // The builder yields the asset path "expression/emoji_cate/face_store.png", which
        // BitmapHelper loads with a size argument of 48.
        pathBuilder.append("expression/emoji_cate/")
                .append("face_store")
                .append(".png");
        return BitmapHelper.createScaledTintedDrawable(appContext, pathBuilder.toString(), currentTintColor, minScale, 48);
    }

    @Override
    public int getIconColor() {
        return getBaseColorValue();
    }

    public int getHintColor() {
        // Independent of the skin: a fixed constant is night-tinted and then its alpha scaled, so
        // it changes only with night mode. getListBackgroundColor and getMenuTextColor return it
        // too.
        return ColorBlendUtils.multiplyAlpha(NightModeFilter.tintColor(-394243), 0.25490198f);
    }

    @Override
    public int getDividerColor() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.25f);
    }

    @Override
    public ColorStateList getTabColorStateList() {
        // getTabColor returns getNormalColor, so the two colors passed are equal.
        int pressedColor = getTabColor();
        int normalColor = getNormalColor();
        return DrawableFactory.createPressedSelectedColorList(normalColor, pressedColor);
    }

    @Override
    public ColorStateList getTextColorList() {
        return createStateColors(getBaseColorValue());
    }

    /**
     * ColorStateList picks the first row whose states all match, so the order matters. A pressed
     * view matches the first row even when disabled. Every unpressed view falls into the second or
     * third row by its enabled flag. The pressed color ignores baseColor and always uses
     * colorSet's accent value, night-tinted.
     */
    private ColorStateList createStateColors(int baseColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_pressed, -android.R.attr.state_enabled}
        };
        int[] colors = new int[]{
    NightModeFilter.tintColor(colorSet.getAccentValue()), baseColor,
                com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.6f)
        };
        return new ColorStateList(states, colors);
    }

    @Override
    public ColorStateList getTextColors() {
        // Same result as getTextColorList, but a new ColorStateList is built on each call.
        return createStateColors(getBaseColorValue());
    }

    @Override
    public ColorStateList getActiveColorStateList() {
        // Only the unpressed rows take the 0.8 color; the pressed row still shows the accent value
        // from createStateColors.
        int activeColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.8f);
        return createStateColors(activeColor);
    }

    @Override
    public Drawable getContainerBackground() {
        int fillColor = NightModeFilter.tintColor(-1);
        int finalFillColor;
        // isCustomSkin() returns true in this class, so unless overridden the fill is the
        // foreground at 0.15. The other branch is night-tinted white at 0.3.
        if (isCustomSkin()) {
            finalFillColor = ColorBlendUtils.multiplyAlpha(getForegroundColor(), 0.15f);
        } else {
            finalFillColor = NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(-1, 0.3f));
        }
        // getColor returns the untinted source color, so this stroke does not go through
        // NightModeFilter.
        int strokeColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getColor(), 0.4f);
        return FontPanel.createBackground(strokeColor, finalFillColor, appContext);
    }

    @Override
    public Drawable getDefaultButtonStyle() {
        // isLightSkin() returns false in this class, so unless a subclass overrides it the
        // night-tinted white branch is used. The stroke is that color at 0.3, and the radius is
        // 2dp in pixels.
        int baseColor = isLightSkin() ? -16777216 : NightModeFilter.tintColor(-1);
        int strokeColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.3f);
        // dpToPx turns 2dp into pixels for the current density before the cast to float. The last
        // argument is 0, as in getTabItemBackground.
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createRoundRectStateDrawable(
                (float) com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.dpToPx(appContext, 2.0f), strokeColor, 0);
    }

    @Override
    public int getTitleColor() {
        return getBaseColorValue();
    }

    @Override
    public int getSecondaryTextColor() {
        // Half-alpha source color; getLoadingColor reuses it, so the two always match.
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.5f);
    }

    @Override
    public int getLoadingColor() {
        return getSecondaryTextColor();
    }

    @Override
    public int getTitleTextColor() {
        return getBaseColorValue();
    }

    @Override
    public int getHighlightTextColor() {
        return getBaseColorValue();
    }

    @Override
    public int getHintTextColor() {
        return getBaseColorValue();
    }

    @Override
    public int getItemTextColor() {
        // Item text uses alpha factor 0.8 of the untinted source color, compared with 0.5 for
        // secondary text and 0.6 for getIconHeight.
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.8f);
    }

    @Override
    public int getButtonTextColor() {
        return getForegroundColor();
    }

    @Override
    public int getTrackOnColor() {
        // Also feeds getMagicVoiceGradientStartColor, which lays the night-tinted black overlay
        // over this color.
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.4f);
    }

    @Override
    public int getMagicVoiceGradientStartColor() {
        // 0x1A000000 is black at alpha 26, about 10%. It is night-tinted before ColorBlendUtils
        // combines it with the stroke color.
        int overlay = NightModeFilter.tintColor(0x1A000000);
        return ColorBlendUtils.compositeOver(getTrackOnColor(), overlay);
    }

    @Override
    public int getMarkIconColor() {
        return getBaseColorValue();
    }

    @Override
    public int getColor() {
        return getBaseColorValue();
    }

    @Override
    public int getIconHeight() {
        // Despite the name it returns a color: the source color with alpha factor 0.6.
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.6f);
    }

    @Override
    public Drawable getKeyBackground() {
        // The ring is the untinted source color while the fill is night-tinted opaque white. The
        // corner radius is 5dp converted to pixels, about 15px at density 3.
        int ringColor = getColor();
        int fillColor = NightModeFilter.tintColor(-1);
        int radius = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.dpToPx(appContext, 5.0f);
        return UtilityPanel.createButtonBackground(ringColor, fillColor, radius);
    }

    @Override
    public int getPrimaryColor() {
        return getBaseColorValue();
    }

    @Override
    public int getItemWidth() {
        // Another color, not a width: the source color with alpha factor 0.7. Many later getters
        // start from it, including getToolbarTextColor, getBarBackgroundColor, getTipColors,
        // getButtonColors and getTitleBarColor.
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.7f);
    }

    @Override
    public boolean isLightSkin() {
        return false;
    }

    @Override
    public int getSkinColor() {
        // Root of the drawable getters from getListBackground to getRadius. It reads colorSet, so
        // it only changes after reset, and it is night-tinted, unlike getBaseColorValue.
        return NightModeFilter.tintColor(colorSet.getPrimaryValue());
    }

    @Override
    public int getToolbarBackgroundColor() {
        // Night-tinted secondary value from the colorSet snapshot; used as the second tint in
        // getBackIcon and createCloseDrawable.
        return NightModeFilter.tintColor(colorSet.getSecondaryValue());
    }

    @Override
    public int getTextColor() {
        return getTextColorValue();
    }

    @Override
    public int getOverlayColor() {
        return getBackgroundColor();
    }

    @Override
    public int[] getVoiceBoardTextColors() {
        // Both entries are the same tint-value color; the array holds no other colors.
        return new int[]{getPanelColor(), getPanelColor()};
    }

    @Override
    public int getCancelTextColor() {
        return getItemHeight();
    }

    @Override
    public int getBalloonMoreTextColor() {
        return getCancelTextColor();
    }

    @Override
    public int getTabLineColor() {
        return getAccentColor();
    }

    @Override
    public Typeface getTypeface() {
        return TypefaceManager.getTypeface("QSIcon");
    }

    @Override
    public int getForegroundColor() {
        return getPanelColor();
    }

    @Override
    public int getIconWidth() {
        return getIconColorValue();
    }

    @Override
    public int getVoiceNavigationBarColor() {
        return getDefaultColor();
    }

    @Override
    public int getWarningColor() {
        // The same primary value that getSkinColor uses, but returned without NightModeFilter.
        return colorSet.getPrimaryValue();
    }

    public int getBaseColorAlt() {
        return getBaseColorValue();
    }

    public int getIconBaseColor() {
        return getBaseColorAlt();
    }

    @Override
    public int getDisableColor() {
        // The hue ranges are open, so a hue of exactly 0 fails both tests and a fully saturated,
        // bright accent there still gets the default color. For example, hue 10, saturation 0.8
        // and value 0.9 take the first branch. Hue 10 with saturation 0.5 does not, because the
        // test is strictly greater than 0.5.
        float[] hsv = ColorBlendUtils.rgbToHsv(colorSet.getAccentValue());
        // saturated, bright reddish accents get the alternative contrast color
        if (((0.0f < hsv[0] && hsv[0] < 35.0f) || (285.0f < hsv[0] && hsv[0] < 360.0f))
                && hsv[1] > 0.5 && hsv[2] > 0.7) {
            return NightModeFilter.tintColor(-13790721);
        }
        return NightModeFilter.tintColor(-0xa600);
    }

    @Override
    public Bitmap getGiftBitmap(float screenDensity) {
        Bitmap bitmap = null;
        try {
            // Chooses the gift asset during an active gift event, otherwise the path from
            // getUserIconPath.
            if (GiftEventManager.getInstance().isActive()){
                InputStream inputStream = appContext.getAssets().open(giftIconPath);
                bitmap = BitmapFactory.decodeStream(inputStream);
            }else {
                InputStream inputStream = appContext.getAssets().open(getUserIconPath());
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (GiftEventManager.getInstance().isActive()){
            return bitmap;
        }
        return bitmap;
    }

    /**
     * Same asset choice as getGiftBitmap, but only the non-gift icon goes through
     * BitmapHelper.toCircleAvatarWithSize; the gift icon is returned as decoded. After a failed
     * open, the bitmap handed on is null.
     */
    @Override
    public Bitmap getIconBitmap(float screenDensity) {
        Bitmap bitmap = null;
        try {
            if (GiftEventManager.getInstance().isActive()){
                InputStream inputStream = appContext.getAssets().open(giftIconPath);
                bitmap = BitmapFactory.decodeStream(inputStream);
            }else {
                InputStream inputStream = appContext.getAssets().open(getDefaultIconPath());
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (GiftEventManager.getInstance().isActive()){
            return bitmap;
        }
        int iconSize = 0;
        return BitmapHelper.toCircleAvatarWithSize(bitmap, iconSize);
    }

    public String getUserIconPath() {
        return userIconPath;
    }

    public String getDefaultIconPath() {
        return defaultUserIconPath;
    }

    @Override
    public Drawable getListBackground(float density) {
        // The corner radius scales with density, for example 4 × 3 = 12px, while the stroke stays
        // at 1px. Skin colors more than 100 from opaque black by ColorBlendUtils.colorDistance get
        // a faint fill of their own color. Near-black skins get half-alpha white, night-tinted, so
        // the box stays visible.
        float cornerRadius = 4.0f * density;
        int strokeWidth = 1;

        int strokeColor = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f);
        if (ColorBlendUtils.colorDistance(getSkinColor(), -16777216) > 100.0) {
            int fillColor = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.08f);
            GradientDrawable strokeDrawable = DrawableFactory.createRoundedRectWithStroke(
                    fillColor, cornerRadius, strokeColor, strokeWidth);
            return strokeDrawable;
        } else {
            int fillColor = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(-1, 0.5f));
            return DrawableFactory.createRoundedRectWithStroke(fillColor, cornerRadius, strokeColor, strokeWidth);
        }
    }

    @Override
    public Drawable getItemBackground(float density) {
        float cornerRadius = 4.0f * density;
        int strokeWidth = 1;

        // Same near-black test as getListBackground. ColorUtils.compositeColors draws its first
        // argument over the second. So the fill is the 0.2 tint laid over the 0.08 tint, or, for
        // near-black tints, the 0.1 tint over a faint white mask.
        if (ColorBlendUtils.colorDistance(getSkinColor(), -16777216) > 100.0) {
            int primaryShadow = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.2f);
            int secondaryShadow = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.08f);
            int compositeColor = ColorUtils.compositeColors(primaryShadow, secondaryShadow);
            return DrawableFactory.createRoundedRectWithStroke(compositeColor, cornerRadius,
                    ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), strokeWidth);
        } else {
            int primaryShadow = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.1f);
            int maskColor = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(-1, 0.5f));
            int secondaryShadow = ColorBlendUtils.multiplyAlpha(maskColor, 0.08f);
            int compositeColor = ColorUtils.compositeColors(primaryShadow, secondaryShadow);
            return DrawableFactory.createRoundedRectWithStroke(compositeColor, cornerRadius,
                    ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), strokeWidth);
        }
    }

    @Override
    public Drawable getDetailLeftBackground(float density) {
        // Both values are truncated to whole pixels. At density 2.75 the radius becomes 16.5, then
        // 16, and the third argument becomes 22. The normal state is fully transparent, and the
        // same shape object serves as both the second and third selector entries.
        float cornerRadius = (float) (int) (6.0f * density);
        int strokeWidth = (int) (density * 8.0f);

        if (ColorBlendUtils.colorDistance(getSkinColor(), -16777216) > 100.0) {
            ColorDrawable normalState = new ColorDrawable(0x00FFFFFF);
            int fillColor = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.2f);
            ShapeDrawable pressedState = DrawableFactory.createRoundRectWithPadding(fillColor, cornerRadius, strokeWidth);
            return DrawableFactory.createPressedSelectedSelector(normalState, pressedState, pressedState);
        } else {
            ColorDrawable normalState = new ColorDrawable(0x00FFFFFF);
            int fillColor = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.1f);
            ShapeDrawable pressedState = DrawableFactory.createRoundRectWithPadding(fillColor, cornerRadius, strokeWidth);
            return DrawableFactory.createPressedSelectedSelector(normalState, pressedState, pressedState);
        }
    }

    @Override
    public Drawable getDetailRightBackground(float density) {
        ColorBlendUtils.colorDistance(getSkinColor(), -16777216);
        // No density is used here: the states are flat color fills with no shape or radius.
        ColorDrawable normalState = new ColorDrawable(0x00FFFFFF);
        ColorDrawable pressedState = new ColorDrawable(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.2f));
        return DrawableFactory.createPressedSelectedSelector(normalState, pressedState, pressedState);
    }

    @Override
    public int getToolbarTextColor() {
        return getItemWidth();
    }

    @Override
    public int getBalloonBorderColor() {
        return NightModeFilter.tintColor(0x26000000);
    }

    @Override
    public int getNavigationBarColor() {
        return getVoiceNavigationBarColor();
    }

    @Override
    public int getItemBackgroundColor() {
        return getDividerColor();
    }

    @Override
    public int getListBackgroundColor() {
        return getHintColor();
    }

    @Override
    public int getPrimaryTextColor() {
        return getSkinColor();
    }

    @Override
    public int getSelectedTextColor() {
        return getSkinColor();
    }

    @Override
    public int getLineColor() {
        return ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f);
    }

    @Override
    public ColorStateList getSelectedTextColorList() {
        // Reads the skin color from SkinManager's toolboard config, not from this instance's
        // colorSet, so it can differ from getSkinColor. getVolumeColor and getToolbarDividerColor
        // do the same.
        return ColorBlendUtils.createSelectedColorStateList(SkinManager.getInstance().getToolboardConfig().getSkinColor(), SkinManager.getInstance().getToolboardConfig().getSkinColor());
    }

    @Override
    public int getVolumeColor() {
        return ColorBlendUtils.multiplyAlpha(SkinManager.getInstance().getToolboardConfig().getSkinColor(), 0.3f);
    }

    @Override
    public int getBarBackgroundColor() {
        return getItemWidth();
    }

    @Override
    public int getToolbarDividerColor() {
        return ColorBlendUtils.multiplyAlpha(SkinManager.getInstance().getToolboardConfig().getSkinColor(), 0.3f);
    }

    @Override
    public int getInactiveColor() {
        return getSkinColor();
    }

    @Override
    public Drawable getBackIcon(float density) {
        int iconSize = 60;
        // The close icon resource is tinted with the skin color and the toolbar background color
        // and scaled by density into a 60 by 60 drawable.
        return BitmapHelper.createScaledStatefulDrawable(appContext, R.drawable.toolbar_left_close, getSkinColor(), getToolbarBackgroundColor(), density, iconSize, iconSize);
    }

    @Override
    public Drawable getButtonBackground(float density) {
        // Normal is a pill with radius 26 × density, a 0.15 skin fill and a 0.5 skin stroke. The
        // pressed fill blends black at 0.1 with the 0.15 skin fill, and its stroke drops to 0.3.
        // normalDrawable is passed again as the third selector entry.
        int normalFill = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.15f);
        float cornerRadius = 26.0f * density;
        int normalStroke = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.5f);
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRectWithStroke(normalFill, cornerRadius, normalStroke, 1);

        int pressedColor1 = ColorBlendUtils.multiplyAlpha(-16777216, 0.1f);
        int pressedColor2 = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.15f);
        int pressedFill = ColorBlendUtils.blendColors(pressedColor1, pressedColor2);
        int pressedStroke = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f);
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRectWithStroke(pressedFill, cornerRadius, pressedStroke, 1);

        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, normalDrawable);
    }

    @Override
    public int getBaseColor() {
        return getSkinColor();
    }

    @Override
    public ColorStateList getPressedColorList() {
        return ColorBlendUtils.createPressedColorStateList(getSkinColor(), ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.5f));
    }

    @Override
    public int getArrowColor() {
        return NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.8f));
    }

    @Override
    public int getHighlightColor() {
        return getSkinColor();
    }

    @Override
    public void applyAddButtonStyle(QQAutoShadowLayout shadowLayout, View targetView, ImageView iconView, float density) {
        // All shadow sizes scale with density; at density 3 the radius is 48px and the distance
        // 18px. The shadow color is the skin color at 0.25, and the angle is fixed at 90.
        float cornerRadius = 16.0f * density;
        float offset = 6.0f * density;
        float elevation = 94.0f * density;
        shadowLayout.setShadowColor(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.25f));
        shadowLayout.setShadowAngle(90.0f);
        shadowLayout.setShadowRadius(cornerRadius);
        shadowLayout.setShadowDistance(offset);
        int pressedColor = getSkinColor();
        int normalColor = 0x1A000000;
        // Per ColorUtils.compositeColors, the 0x1A000000 black overlay is drawn over the skin
        // color, giving a slightly darker version. This fills the second drawable given to
        // createPressedSelector, while the first is plain skin color. The radius 94 × density is
        // large enough to round the ends fully on small buttons.
        int blendedColor = ColorUtils.compositeColors(normalColor, getSkinColor());
        DeprecatedViewHelper.setBackground(targetView, DrawableFactory.createPressedSelector(
                DrawableFactory.createRoundedRect(pressedColor, elevation),
                DrawableFactory.createRoundedRect(blendedColor, elevation)));
        // A factor of 1.0 is passed, so the icon is filtered with the background color as given.
        iconView.setColorFilter(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 1.0f));
    }

    @Override
    public ColorStateList getZoomOutColors() {
        // Enabled uses alpha factor 0.8 and disabled 0.3. getZoomInColors and
        // getSegmentColorStateList keep the full foreground for the enabled slot.
        int baseColor = getForegroundColor();
        int highAlpha = ColorBlendUtils.multiplyAlpha(baseColor, 0.8f);
        int lowAlpha = ColorBlendUtils.multiplyAlpha(baseColor, 0.3f);
        return ColorBlendUtils.createEnabledColorStateList(highAlpha, lowAlpha);
    }

    @Override
    public ColorStateList getZoomInColors() {
        int baseColor = getForegroundColor();
        int lowAlpha = ColorBlendUtils.multiplyAlpha(baseColor, 0.3f);
        return ColorBlendUtils.createEnabledColorStateList(baseColor, lowAlpha);
    }

    @Override
    public ColorStateList getSegmentColorStateList() {
        int baseColor = getForegroundColor();
        int lowAlpha = ColorBlendUtils.multiplyAlpha(baseColor, 0.3f);
        return ColorBlendUtils.createEnabledColorStateList(baseColor, lowAlpha);
    }

    @Override
    public int getSwitchTextColor() {
        return getForegroundColor();
    }

    @Override
    public Drawable getTipBackground() {
        int baseColor = getForegroundColor();
        int fillColor = ColorBlendUtils.multiplyAlpha(baseColor, 0.15f);
        // Unlike the other rounded shapes, this 6.0 radius is not multiplied by a density, and the
        // stroke is 1.
        float cornerRadius = 6.0f;
        int strokeColor = ColorBlendUtils.multiplyAlpha(baseColor, 0.4f);
        int strokeWidth = 1;
        return DrawableFactory.createRoundedRectWithStroke(fillColor, cornerRadius, strokeColor, strokeWidth);
    }

    @Override
    public int getActiveColor() {
        return getItemHeight();
    }

    @Override
    public int getPressedColor() {
        return ColorBlendUtils.multiplyAlpha(getForegroundColor(), 0.2f);
    }

    @Override
    public int getThemeColor() {
        int baseColor = getForegroundColor();
        // colors close to white are faded for contrast
        if (ColorBlendUtils.colorDistance(baseColor, -1) <= 120.0) {
            // The limit is inclusive, so a distance of exactly 120 is faded too. The same 120
            // threshold drives getFloatSwitchColors and getThumbDrawable.
            baseColor = ColorBlendUtils.multiplyAlpha(baseColor, 0.6f);
        }
        return baseColor;
    }

    @Override
    public int getTipIconColor() {
        return ColorBlendUtils.multiplyAlpha(getForegroundColor(), 0.3f);
    }

    @Override
    public Drawable getThumbDrawable() {
        // Near-white foregrounds need a visible backing. The checked selector then pairs the plain
        // icon with a layer that puts a thumb-colored circle under it. At scale 2 the circle is
        // 90px and is inset by 90 / 4 = 22px on each side, using integer division. Other
        // foregrounds use the bare icon for every state.
        int thumbColor = getItemHeight();
        int baseColor = getForegroundColor();
        float density = ScreenScaler.getMinScale();
        int iconRadius = 45;
        int iconSize = 48;

        Drawable resultDrawable;
        if (ColorBlendUtils.colorDistance(baseColor, -1) <= 120.0) {
            Drawable iconDrawable = BitmapHelper.decodeResourceDrawable(appContext, R.drawable.ic_sound_switch_other, density, iconRadius, iconSize);
            int outerSize = (int)(iconRadius * density);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                    DrawableFactory.createCircleFill(thumbColor, outerSize, outerSize),
                    iconDrawable
            });
            int innerSize = outerSize / 4;
            layerDrawable.setLayerInset(0, innerSize, innerSize, innerSize, innerSize);
            resultDrawable = DrawableFactory.createCheckedSelector(iconDrawable, layerDrawable);
        } else {
            resultDrawable = BitmapHelper.decodeResourceDrawable(appContext, R.drawable.ic_sound_switch_other, density, iconRadius, iconSize);
        }
        return resultDrawable;
    }

    @Override
    public ColorStateList getProgressBackgroundTint() {
        int baseColor = getForegroundColor();
        int alpha = ColorBlendUtils.multiplyAlpha(baseColor, 0.3f);
        // Both slots get the same 0.3 color, so the track looks the same whether enabled or not.
        // getProgressTint keeps the full foreground for the enabled slot.
        return ColorBlendUtils.createEnabledColorStateList(alpha, alpha);
    }

    @Override
    public ColorStateList getProgressTint() {
        int baseColor = getForegroundColor();
        int alpha = ColorBlendUtils.multiplyAlpha(baseColor, 0.3f);
        return ColorBlendUtils.createEnabledColorStateList(baseColor, alpha);
    }

    @Override
    public StateListDrawable getSendButtonBackground() {
        int baseColor = getSkinColor();
        int pressedFillColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.5f);
        // Adding 0.5 before the int cast rounds to the nearest pixel. A scale of 2.75 gives 16.5 +
        // 0.5 = 17, and 2.5 gives 15 + 0.5 = 15.5, so 15.
        float cornerRadius = (float) (int) (ScreenScaler.getMinScale() * 6.0 + 0.5);
        float[] hsv = new float[3];
        // Android's colorToHSV puts value, the brightness, in hsv[2] in the range 0 to 1; the test
        // below compares against 0.2.
        Color.colorToHSV(baseColor, hsv);
        // very dark colors are faded further
        if (hsv[2] < 0.2f) {
            baseColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.7f);
            pressedFillColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(pressedFillColor, 0.5f);
        }
        return DrawableFactory.createColorSelector(baseColor, pressedFillColor, cornerRadius);
    }

    @Override
    public ColorStateList getPressedTextColorList() {
        int overlayColor = getBackgroundColor();
        // getBackgroundColor is untinted, so NightModeFilter is applied here once. The same color
        // goes into both state slots.
        int tintedColor = NightModeFilter.tintColor(overlayColor);
        return DrawableFactory.createPressedSelectedColorList(tintedColor, tintedColor);
    }

    @Override
    public StateListDrawable createCloseDrawable(Bitmap bitmap) {
        int color1 = getSkinColor();
        int color2 = getToolbarBackgroundColor();
        BitmapDrawable drawable1 = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, color1));
        BitmapDrawable drawable2 = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, color2));
        return DrawableFactory.createPressedSelector(drawable1, drawable2);
    }

    @Override
    public StateListDrawable getCheckedDrawable() {
        // getPrimaryColor returns the untinted source color, so this method tints it itself before
        // deriving alphas. The pressed fill blends black at 0.3 with that 0.3 fill. The normal
        // state takes the fill's alpha reduced again by 0.4.
        int primaryColor = NightModeFilter.tintColor(getPrimaryColor());
        int fillColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(primaryColor, 0.3f);
        int pressedColor1 = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(-16777216, 0.3f);
        int pressedFillColor = ColorBlendUtils.blendColors(pressedColor1, fillColor);
        // Rounded the same way as in getSendButtonBackground: scale 1.3 gives 20.8 + 0.5 = 21.3, so
        // 21.
        float cornerRadius = (float) (int) (ScreenScaler.getMinScale() * 16.0 + 0.5);
        int normalFillAlpha = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(fillColor, 0.4f);
        return DrawableFactory.createColorSelector(normalFillAlpha, pressedFillColor, cornerRadius);
    }

    @Override
    public ColorStateList getTextTint() {
        int color = getSkinColor();
        return DrawableFactory.createPressedSelectedColorList(color, color);
    }

    @Override
    public StateListDrawable getTintedDrawable(Bitmap bitmap) {
        // Both states use the same skin color, yet tintBitmap runs twice, so each state gets its
        // own tinted bitmap.
        int normalColor = getSkinColor();
        int pressedColor = getSkinColor();
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, normalColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor));
        return ColorBlendUtils.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getPressedBackgroundColor() {
        // Applies NightModeFilter to the foreground, which getPanelColor has already filtered,
        // then sets alpha 0.3. getTopDividerColor returns the same value.
        int foregroundColor = getForegroundColor();
        foregroundColor = NightModeFilter.tintColor(foregroundColor);
        float alpha = 0.3f;
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(foregroundColor, alpha);
    }

    @Override
    public int getTopDividerColor() {
        return getPressedBackgroundColor();
    }

    @Override
    public int getMoreTextColor() {
        int color = getSkinColor();
        return NightModeFilter.tintColor(color);
    }

    @Override
    public int getMenuShadowColor() {
        int color = getSkinColor();
        color = NightModeFilter.tintColor(color);
        float alpha = 0.4f;
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(color, alpha);
    }

    @Override
    public int getMenuShadowRadius() {
        return getItemWidth();
    }

    @Override
    public int getMenuBackgroundColor() {
        return getItemWidth();
    }

    @Override
    public ColorStateList getIconTint() {
        // Both slots use the untinted source color reached through getBaseColorAlt, so pressing
        // does not change the tint.
        int baseColor = getIconBaseColor();
        int pressedColor = getIconBaseColor();
        return DrawableFactory.createPressedSelectedColorList(baseColor, pressedColor);
    }

    @Override
    public int getMenuTextColor() {
        return getHintColor();
    }

    @Override
    public StateListDrawable createIconStateDrawable(Bitmap bitmap) {
        // Same two-bitmap pattern as getTintedDrawable, but with the untinted source color;
        // createMoreDrawable delegates here.
        int normalColor = getIconBaseColor();
        int pressedColor = getIconBaseColor();
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, normalColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor));
        return ColorBlendUtils.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getMaxIconHeight() {
        int overlay = getBackgroundColor();
        float alpha = 0.9f;
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(overlay, alpha);
    }

    @Override
    public StateListDrawable createMoreDrawable(Bitmap bitmap) {
        return createIconStateDrawable(bitmap);
    }

    @Override
    public int getBottomBarColor() {
        // ColorUtils.compositeColors draws its first argument over the second. So a black overlay
        // at alpha 0x0D, which is 13, slightly darkens the background color.
        return ColorUtils.compositeColors(0x0D000000, getBackgroundColor());
    }

    @Override
    public int getTopTipSmallColor() {
        return getBackgroundColor();
    }

    @Override
    public int getBalloonTextColor() {
        return getBackgroundColor();
    }

    @Override
    public int getTitleBarColor() {
        // White at alpha 0x33, which is 51, is laid over the 0.7 source color, lightening it.
        // getBoardBackgroundColor computes the identical value.
        return ColorUtils.compositeColors(0x33FFFFFF, getItemWidth());
    }

    @Override
    public int[] getDeleteIconColors() {
        // Only two slots are set, so triple[2] keeps Java's default 0, an ARGB int with zero
        // alpha. getRetryButtonColors, getTipColors, getTabTextColors, getButtonColors,
        // getStopButtonColors and getArrowColors follow the same pattern.
        int[] triple = new int[3];
        triple[0] = getBackgroundColor();
        triple[1] = getPrimaryColor();
        return triple;
    }

    @Override
    public int getCheckedColor() {
        return getBackgroundColor();
    }

    @Override
    public int[] getRetryButtonColors() {
        int[] triple = new int[3];
        triple[0] = getBackgroundColor();
        triple[1] = ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.7f);
        return triple;
    }

    @Override
    public int getBoardBackgroundColor() {
        return ColorUtils.compositeColors(0x33FFFFFF, getItemWidth());
    }

    @Override
    public int getVoiceBoardBgColor() {
        int overlay = getBackgroundColor();
        float alpha = 0.3f;
        return ColorBlendUtils.multiplyAlpha(overlay, alpha);
    }

    @Override
    public int getIndicatorPressedColor() {
        int overlay = getBackgroundColor();
        float alpha = 0.3f;
        return ColorBlendUtils.multiplyAlpha(overlay, alpha);
    }

    @Override
    public ColorStateList getInverseColorStateList() {
        int overlay = getBackgroundColor();
        return ColorBlendUtils.createEnabledColorStateList(overlay, overlay);
    }

    @Override
    public ColorStateList getInverseGrayColorStateList() {
        int overlay = getBackgroundColor();
        return ColorBlendUtils.createEnabledColorStateList(overlay, overlay);
    }

    @Override
    public int[] getKeyBackgroundColors() {
        // Three steps, each finished with alpha factor 0.8. First, the background at 0.2 is laid
        // over getItemWidth. Second, a black 0x1A overlay goes over that first result. Third, the
        // background at 0.7 is laid over getItemWidth.
        int[] triple = new int[3];
        int composite1 = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.2f), getItemWidth());
        triple[0] = ColorBlendUtils.multiplyAlpha(composite1, 0.8f);
        int composite2 = ColorUtils.compositeColors(0x1A000000, composite1);
        triple[1] = ColorBlendUtils.multiplyAlpha(composite2, 0.8f);
        int composite3 = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.7f), getItemWidth());
        triple[2] = ColorBlendUtils.multiplyAlpha(composite3, 0.8f);
        return triple;
    }

    @Override
    public int[] getSpaceBgColors() {
        int[] triple = new int[3];
        // Produces the same three colors as getKeyBackgroundColors.
        int composite1 = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.2f), getItemWidth());
        triple[0] = ColorBlendUtils.multiplyAlpha(composite1, 0.8f);
        int composite2 = ColorUtils.compositeColors(0x1A000000, composite1);
        triple[1] = ColorBlendUtils.multiplyAlpha(composite2, 0.8f);
        int composite3 = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.7f), getItemWidth());
        triple[2] = ColorBlendUtils.multiplyAlpha(composite3, 0.8f);
        return triple;
    }

    @Override
    public int[] getKeyTopColors() {
        int[] colors = new int[3];
        // The first two slots share alpha factor 0.5 and the third uses 0.3. getKeyIconColors
        // instead uses the full background color for its first slot.
        colors[0] = ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.5f);
        colors[1] = ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.5f);
        colors[2] = ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.3f);
        return colors;
    }

    @Override
    public int[] getKeyIconColors() {
        int[] colors = new int[3];
        colors[0] = getBackgroundColor();
        colors[1] = ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.5f);
        colors[2] = ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.3f);
        return colors;
    }

    @Override
    public int[] getTipColors() {
        int[] colors = new int[3];
        colors[0] = getItemWidth();
        colors[1] = ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.5f);
        return colors;
    }

    @Override
    public Drawable getModeButtonBackground(float density) {
        // Normal fill lays the 0.7 item-width color, faded to 0.2, over the background at 0.7;
        // pressed adds a black 0x1A overlay on top. The radius is truncated, so density 2.75 gives
        // 66. The pressed drawable fills both later selector slots.
        int normalTop = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.2f), ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.7f));
        int normalBottom = ColorUtils.compositeColors(0x1A000000, normalTop);
        int radius = (int)(24.0f * density);
        int normalColor = normalTop;
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRect(normalColor, radius);
        int pressedColor = normalBottom;
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRect(pressedColor, radius);
        return DrawableFactory.createPressedEnabledSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public int[] getTabTextColors() {
        int[] colors = new int[3];
        colors[0] = getItemWidth();
        colors[1] = ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.7f);
        return colors;
    }

    @Override
    public int getLongTextColor() {
        return getItemWidth();
    }

    @Override
    public int getSubtitleColor() {
        return ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.6f);
    }

    @Override
    public int getButtonNormalColor() {
        // Forces alpha to 255, giving an opaque version of the item-width color, which is
        // otherwise translucent.
        return ColorBlendUtils.setAlpha(getItemWidth(), 255);
    }

    @Override
    public int getTitlePressedColor() {
        return ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.6f);
    }

    @Override
    public Drawable createRecordButtonBackground(float widthDensity, float heightDensity) {
        int fillColor = getItemWidth();
        int blendedColor = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.2f), getItemWidth());
        // Values alternate between widthDensity and heightDensity, all based on 40. Separate but
        // equal arrays are built for the two drawables, so neither drawable shares an array with
        // the other.
        float[] radii = new float[]{
                40.0f * widthDensity, 40.0f * heightDensity,
                40.0f * widthDensity, 40.0f * heightDensity,
                40.0f * widthDensity, 40.0f * heightDensity,
                40.0f * widthDensity, 40.0f * heightDensity
        };
        float[] pressedRadii = new float[]{
                40.0f * widthDensity, 40.0f * heightDensity,
                40.0f * widthDensity, 40.0f * heightDensity,
                40.0f * widthDensity, 40.0f * heightDensity,
                40.0f * widthDensity, 40.0f * heightDensity
        };
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRectRadii(fillColor, radii);
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRectRadii(blendedColor, pressedRadii);
        // The normal drawable uses the plain item-width color. The other lays the background at
        // 0.2 over it, the same blend getScreenHeight returns.
        return DrawableFactory.createSelectedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getTopBarColor() {
        return getBackgroundColor();
    }

    @Override
    public ColorStateList getCheckedTint() {
        int enabledColor = getPrimaryColor();
        int disabledColor = getItemWidth();
        return ColorBlendUtils.createSelectedColorStateList(enabledColor, disabledColor);
    }

    @Override
    public int getDeleteBarColor() {
        return ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(-1, 0.2f), getBackgroundColor());
    }

    @Override
    public int getButtonPressedColor() {
        return getItemWidth();
    }

    @Override
    public int getSecondaryColor() {
        return ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.6f);
    }

    @Override
    public int getScreenHeight() {
        return ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.2f), getItemWidth());
    }

    @Override
    public int getScreenWidth() {
        return getItemWidth();
    }

    @Override
    public int getBalloonSelectedBgColor() {
        return getItemWidth();
    }

    @Override
    public int getTopBarBackground() {
        return getBackgroundColor();
    }

    @Override
    public int getTopTipColor() {
        return getItemWidth();
    }

    @Override
    public int[] getButtonColors() {
        int[] triple = new int[3];
        triple[0] = getItemWidth();
        // The second slot is the same background-over-item-width blend used by getScreenHeight and
        // createRecordButtonBackground.
        triple[1] = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.2f), getItemWidth());
        return triple;
    }

    @Override
    public int getBalloonBackgroundColor() {
        return getBackgroundColor();
    }

    @Override
    public int[] getStopButtonColors() {
        int[] pair = new int[3];
        pair[0] = getItemWidth();
        pair[1] = ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.5f);
        return pair;
    }

    @Override
    public int getTopLineColor() {
        return getItemWidth();
    }

    @Override
    public int getTipTextColor() {
        return getItemWidth();
    }

    @Override
    public int getCategoryTextColor() {
        return getItemWidth();
    }

    @Override
    public int[] getActionIconColors() {
        // Three slots: the plain item-width color, then the background laid over it at 0.2 and at
        // 0.5.
        return new int[]{
                getItemWidth(),
                ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.2f), getItemWidth()),
                ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.5f), getItemWidth())
        };
    }

    @Override
    public Drawable getCardBackground(float density) {
        // Both states lay a faded item-width color over the background at 0.9; only the overlay
        // strength differs, 0.1 for the first and 0.3 for the second. Corners scale as 10 ×
        // density.
        int normalTop = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.1f), ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.9f));
        int normalBottom = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.3f), ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.9f));
        float radius = 10.0f * density;
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRect(normalTop, radius);
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRect(normalBottom, radius);
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public Drawable getItemSelectedBackground(float density) {
        int fillColor = getItemWidth();
        float radius = 24.0f * density;
        // Bitmap size and radius follow density, so at density 3 each bitmap is 300 by 144 pixels
        // with a 72px radius. Both bitmaps share one fill; only the color given to
        // createGravityDrawable differs between the states.
        int width = (int)(100.0f * density);
        int height = (int)(48.0f * density);
        Bitmap normalBitmap = BitmapHelper.createRoundRectBitmap(fillColor, radius, width, height);
        int gravity = Gravity.CENTER;
        Drawable normalDrawable = BitmapHelper.createGravityDrawable(appContext, normalBitmap, getItemWidth(), gravity);

        Bitmap pressedBitmap = BitmapHelper.createRoundRectBitmap(getItemWidth(), radius, width, height);
        Drawable pressedDrawable = BitmapHelper.createGravityDrawable(appContext, pressedBitmap,
                ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.2f), getItemWidth()), gravity);
        return DrawableFactory.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getPrimaryButtonTextColor() {
        return getBackgroundColor();
    }

    @Override
    public ColorStateList getTripleStateColorList() {
        int enabledColor = getPrimaryColor();
        int disabledColor = getItemWidth();
        // The third slot lays the background at 0.4 over the item-width color; the first two are
        // the untinted source color and the item-width color.
        int pressedColor = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.4f), getItemWidth());
        return ColorBlendUtils.createSelectedEnabledColorStateList(enabledColor, disabledColor, pressedColor);
    }

    @Override
    public int getRadius() {
        // Returns a color rather than a radius: the skin color with alpha factor 0.5.
        return ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.5f);
    }

    @Override
    public int[] getArrowColors() {
        int[] pair = new int[3];
        pair[0] = getItemWidth();
        pair[1] = getPrimaryColor();
        return pair;
    }

    @Override
    public int[] getFloatSwitchColors() {
        int[] rings = new int[2];
        rings[0] = -1;
        rings[1] = -1;

        int baseColor = getForegroundColor();
        double blendDistance = ColorBlendUtils.colorDistance(baseColor, -1);
        int secondaryColor = ColorBlendUtils.multiplyAlpha(baseColor, 0.3f);

        // Same inclusive 120 threshold as getThemeColor. Only the first ring differs
        // between branches; the second is the foreground at 0.3 either way.
        if (blendDistance <= 120.0) {
            rings[0] = ColorBlendUtils.multiplyAlpha(baseColor, 0.6f);
            rings[1] = secondaryColor;
        } else {
            rings[0] = baseColor;
            rings[1] = secondaryColor;
        }
        return rings;
    }

    @Override
    public boolean isRemoteSkin() {
        return false;
    }

    public int getDefaultColor() {
        // Zero alpha, and returned through getVoiceNavigationBarColor and getNavigationBarColor as well.
        return 0x00000000;
    }

    @Override
    public boolean isCustomSkin() {
        return true;
    }

    @Override
    public boolean isDefaultTheme() {
        return false;
    }

    /**
     * This skin sets no top padding of its own.
     */
    @Override
    public int getCustomPaddingTop() {
        return 0;
    }

    @Override
    public int getDefaultPaddingTop() {
        return 0;
    }

    @Override
    public void reset() {
        // Only colorSet is refreshed. Getters that query skinTheme directly already follow it,
        // while the icon paths chosen in the constructor stay as they were.
        colorSet = skinTheme.getResourceRef();
    }
}

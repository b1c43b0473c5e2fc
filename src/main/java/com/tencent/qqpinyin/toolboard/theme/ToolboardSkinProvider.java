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
import com.tencent.qqpinyin.util.ColorUtils2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Toolboard skin that derives its colors and drawables from one ColorSource. Its ResourceRef is
 * read once in the constructor into colorSet, while some getters fetch skinTheme.getResourceRef()
 * again on each call. Many values pass through NightModeFilter, but the getBaseColor family and
 * getOverlayColor return the source colors untinted.
 */
public class ToolboardSkinProvider implements ToolboardSkin, BoardBitmapSource {

    /**
     * Static and reassigned by every constructor call, so both paths follow the screen bucket of
     * the most recently built provider. getDefaultIconPath reads this field; getUserIconPath reads
     * userIconPath.
     */
    public static String defaultUserIconPath = null;
    private static String userIconPath= null;
    public  String giftIconPath;
    private ResourceRef colorSet ;
    private ColorSource skinTheme ;
    private Context appContext;

    /**
     * Chooses icon asset paths by screen bucket and writes them into static fields shared by all
     * instances.
     */
    public ToolboardSkinProvider(ColorSource theme) {
        this.skinTheme = theme;
        this.colorSet=skinTheme.getResourceRef();
        this.appContext = QQPYInputMethodApplication.getApplictionContext();
        // pick the icon assets matching the screen resolution
        int baseWidth = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.getBaseResolution(com.tencent.qqpinyin.custom_skin.util.ColorUtils2.getScreenDensity(appContext));
        // A base resolution of exactly 720 still takes the xdpi assets; only larger bases use
        // xxdpi. The user icon comes from other_skin while the gift icon comes from default_skin.
        if(baseWidth <= 720){
            userIconPath = "skin_configer/other_skin/xdpi/default_user_icon.png";
            giftIconPath =  "skin_configer/default_skin/xdpi/default_user_icon_gift.png";
        }else {
            userIconPath = "skin_configer/other_skin/xxdpi/default_user_icon.png";
            giftIconPath =  "skin_configer/default_skin/xxdpi/default_user_icon_gift.png";
        }
        defaultUserIconPath = userIconPath;
    }

    public int getPanelColor() {
        return NightModeFilter.tintColor(skinTheme.getResourceRef().getTintValue());
    }

    public int getIconColor() {
        return NightModeFilter.tintColor(skinTheme.getResourceRef().getTintValue());
    }

    @Override
    public int getHighlightColor() {
        return NightModeFilter.tintColor(skinTheme.getResourceRef().getDimValue());
    }

    @Override
    public int getAccentColor() {
        return NightModeFilter.tintColor(skinTheme.getResourceRef().getShadowValue());
    }

    public int getTextColor() {
        return NightModeFilter.tintColor(skinTheme.getResourceRef().getTintValue());
    }




    /**
     * Untinted source color shared by most text, title, label, ring and outline getters, so
     * changing it moves all of them at once.
     */
    private int getBaseColor() {
         return skinTheme.getSourceColor();
    }

    @Override
    public int getPressedColor() {
        return ColorUtils2.multiplyAlpha(getBaseColor(), 0.4f);
    }

    @Override
    public Drawable getBackgroundDrawable(int width, int height, int cornerRadius, ImageManager imageManager) {
       return  NightModeFilter.tintDrawable(new ColorDrawable(colorSet.getBaseValue()));
    }

    @Override
    public int getOverlayColor() {
        return skinTheme.getSourceOverlay();
    }

    @Override
    public int getSurfaceColor() {
        return getBaseColor();
    }

    @Override
    public int getSecondarySurfaceColor() {
        return getSurfaceColor();
    }

    @Override
    public int getDisabledColor() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getSurfaceColor(), 0.25f);
    }

    @Override
    public int getCardColor() {
        return getSurfaceColor();
    }

    @Override
    public Drawable getDividerDrawable() {
        // The primary (untinted source) color at 0.15, used for both colors given to
        // createColorStateDrawable.
        int dividerColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getPrimaryColor(), 0.15f);
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.createColorStateDrawable(dividerColor, dividerColor, 0);
    }

    @Override
    public Drawable getFaceStoreDrawable() {
        // The icon is tinted with the surface color and scaled by the screen's minimum scale; the
        // path resolves to expression/emoji_cate/face_store.png.
        int currentTintColor = getSurfaceColor();
        float minScale = ScreenScaler.getMinScale();
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append("expression/emoji_cate/")
                .append("face_store")
                .append(".png");
        return BitmapHelper.createScaledTintedDrawable(appContext, pathBuilder.toString(), currentTintColor, minScale, 48);
    }

    @Override
    public int getIndicatorColor() {
        return getBaseColor();
    }

    public int getHintColor() {
        // 0.25490198 equals 65/255, an 8-bit alpha of 65 written as a fraction.
        return ColorUtils2.multiplyAlpha(NightModeFilter.tintColor(-394243), 0.25490198f);
    }

    @Override
    public int getDimColor() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.25f);
    }

    @Override
    public ColorStateList getTabColorStateList() {
        // getSecondarySurfaceColor returns getSurfaceColor, so the two colors passed are equal.
        int pressedColor = getSecondarySurfaceColor();
        int normalColor = getSurfaceColor();
        return DrawableFactory.createPressedSelectedColorList(normalColor, pressedColor);
    }

    @Override
    public ColorStateList getButtonColorStateList() {
        return createStateColors(getBaseColor());
    }

    /**
     * Row order matters: ColorStateList takes the first row whose states all match, so the pressed
     * row wins even on a disabled view, and rows two and three split the unpressed case by enabled
     * state.
     */
    private ColorStateList createStateColors(int baseColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_pressed, -android.R.attr.state_enabled}
        };
        // Colors pair with the state rows by index. Pressed uses colorSet's accent value,
        // night-tinted, whatever base color is passed in. Enabled uses the base as given, and
        // disabled uses the base at factor 0.6.
        int[] colors = new int[]{
    NightModeFilter.tintColor(colorSet.getAccentValue()), baseColor,
                com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(baseColor, 0.6f)
        };
        return new ColorStateList(states, colors);
    }

    @Override
    public ColorStateList getNormalColorStateList() {
        return createStateColors(getBaseColor());
    }

    @Override
    public ColorStateList getActiveColorStateList() {
        int activeColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.8f);
        return createStateColors(activeColor);
    }

    @Override
    public Drawable getPanelDrawable() {
        int fillColor = NightModeFilter.tintColor(-1);
        int finalFillColor;
        // isShadowEnabled() returns true in this class, so unless overridden the fill is the
        // foreground at 0.15. The other branch is night-tinted white at 0.3.
        if (isShadowEnabled()) {
            finalFillColor = ColorUtils2.multiplyAlpha(getForegroundColor(), 0.15f);
        } else {
            finalFillColor = NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(-1, 0.3f));
        }
        // getRingColor returns the untinted source color, so this stroke does not go through
        // NightModeFilter.
        int strokeColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getRingColor(), 0.4f);
        return FontPanel.createBackground(strokeColor, finalFillColor, appContext);
    }

    @Override
    public Drawable getRoundedBackgroundDrawable() {
        // isNightMode() returns false in this class, so unless a subclass overrides it the
        // night-tinted white branch is used. The stroke is that color at 0.3, and the radius is
        // 2dp in pixels.
        int baseColor = isNightMode() ? -16777216 : NightModeFilter.tintColor(-1);
        int strokeColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(baseColor, 0.3f);
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.createRoundRectStateDrawable(
                (float) com.tencent.qqpinyin.custom_skin.util.ColorUtils2.dpToPx(appContext, 2.0f), strokeColor, 0);
    }

    @Override
    public int getTitleColor() {
        return getBaseColor();
    }

    @Override
    public int getMutedColor() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.5f);
    }

    @Override
    public int getSubMutedColor() {
        return getMutedColor();
    }

    @Override
    public int getLabelColor() {
        return getBaseColor();
    }

    @Override
    public int getLinkColor() {
        return getBaseColor();
    }

    @Override
    public int getHeadingColor() {
        return getBaseColor();
    }

    @Override
    public int getStrongTextColor() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.8f);
    }

    @Override
    public int getContentColor() {
        return getForegroundColor();
    }

    @Override
    public int getStrokeColor() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.4f);
    }

    @Override
    public int getBlendedStrokeColor() {
        // 0x1A000000 is black at alpha 26, about 10%. It is night-tinted before ColorUtils2
        // combines it with the stroke color.
        int overlay = NightModeFilter.tintColor(0x1A000000);
        return ColorUtils2.compositeOver(getStrokeColor(), overlay);
    }

    @Override
    public int getOutlineColor() {
        return getBaseColor();
    }

    @Override
    public int getRingColor() {
        return getBaseColor();
    }

    @Override
    public int getHoverColor() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.6f);
    }

    @Override
    public Drawable getRoundedDrawable() {
        int ringColor = getRingColor();
        int fillColor = NightModeFilter.tintColor(-1);
        int radius = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.dpToPx(appContext, 5.0f);
        return UtilityPanel.createButtonBackground(ringColor, fillColor, radius);
    }

    @Override
    public int getPrimaryColor() {
        return getBaseColor();
    }

    @Override
    public int getFaintColor() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.7f);
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    @Override
    public int getSkinTintColor() {
        return NightModeFilter.tintColor(colorSet.getPrimaryValue());
    }

    @Override
    public int getSkinTintAltColor() {
        return NightModeFilter.tintColor(colorSet.getSecondaryValue());
    }

    @Override
    public int getTextTintColor() {
        return getTextColor();
    }

    @Override
    public int getAltOverlayColor() {
        return getOverlayColor();
    }

    @Override
    public int[] getDualColors() {
        return new int[]{getPanelColor(), getPanelColor()};
    }

    @Override
    public int getAltColorA() {
        return getHighlightColor();
    }

    @Override
    public int getAltColorB() {
        return getAltColorA();
    }

    @Override
    public int getAltColorC() {
        return getAccentColor();
    }

    @Override
    public Typeface getIconTypeface() {
        return TypefaceManager.getTypeface("QSIcon");
    }

    @Override
    public int getForegroundColor() {
        return getPanelColor();
    }

    @Override
    public int getSecondaryTintColor() {
        return getIconColor();
    }

    @Override
    public int getDefaultTintColor() {
        return getDefaultColor();
    }

    @Override
    public int getPrimaryColorRaw() {
        return colorSet.getPrimaryValue();
    }

    public int getBaseColorAlt() {
        return getBaseColor();
    }

    public int getBaseColorAlt2() {
        return getBaseColorAlt();
    }

    /**
     * Hue bounds are exclusive, so a hue of exactly 0 or 35 gets the default result. Saturation
     * and value must also strictly exceed their limits. The accent is tested before night tinting,
     * and the chosen result is tinted afterwards.
     */
    @Override
    public int getContrastTextColor() {
        float[] hsv = ColorUtils2.rgbToHsv(colorSet.getAccentValue());
        // saturated, bright reddish accents get the alternative contrast color
        if (((0.0f < hsv[0] && hsv[0] < 35.0f) || (285.0f < hsv[0] && hsv[0] < 360.0f))
                && hsv[1] > 0.5 && hsv[2] > 0.7) {
            return NightModeFilter.tintColor(-13790721);
        }
        return NightModeFilter.tintColor(-0xa600);
    }

    /**
     * The gift icon replaces the user icon whenever GiftEventManager reports an active event at
     * call time. If the asset cannot be opened, the IOException is printed and null is returned.
     */
    @Override
    public Bitmap loadUserIconBitmap(float screenDensity) {
        Bitmap bitmap = null;
        try {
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
     * Same asset choice as loadUserIconBitmap, but only the non-gift icon goes through
     * BitmapHelper.toCircleAvatarWithSize; the gift icon is returned as decoded. After a failed
     * open, the bitmap handed on is null.
     */
    @Override
    public Bitmap loadDefaultIconBitmap(float screenDensity) {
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
    public Drawable getStrokedDrawable(float density) {
        // Only the radius scales with density, so density 3 gives 12px; the stroke stays 1px.
        float cornerRadius = 4.0f * density;
        int strokeWidth = 1;

        int strokeColor = ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.3f);
        // Distance is measured against opaque black (0xFF000000). Tints farther than 100 get a
        // fill of the tint itself at 0.08. Near-black tints get a night-tinted white fill at 0.5
        // instead. The stroke is the tint at 0.3 in both cases.
        if (ColorUtils2.colorDistance(getSkinTintColor(), -16777216) > 100.0) {
            int fillColor = ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.08f);
            GradientDrawable strokeDrawable = DrawableFactory.createRoundedRectWithStroke(
                    fillColor, cornerRadius, strokeColor, strokeWidth);
            return strokeDrawable;
        } else {
            int fillColor = NightModeFilter.tintColor(ColorUtils2.multiplyAlpha(-1, 0.5f));
            return DrawableFactory.createRoundedRectWithStroke(fillColor, cornerRadius, strokeColor, strokeWidth);
        }
    }

    @Override
    public Drawable getSoftShadowDrawable(float density) {
        float cornerRadius = 4.0f * density;
        int strokeWidth = 1;

        // Same near-black test as getStrokedDrawable. ColorUtils.compositeColors draws its first
        // argument over the second. So the fill is the 0.2 tint laid over the 0.08 tint, or, for
        // near-black tints, the 0.1 tint over a faint white mask.
        if (ColorUtils2.colorDistance(getSkinTintColor(), -16777216) > 100.0) {
            int primaryShadow = ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.2f);
            int secondaryShadow = ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.08f);
            int compositeColor = ColorUtils.compositeColors(primaryShadow, secondaryShadow);
            return DrawableFactory.createRoundedRectWithStroke(compositeColor, cornerRadius,
                    ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.3f), strokeWidth);
        } else {
            int primaryShadow = ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.1f);
            int maskColor = NightModeFilter.tintColor(ColorUtils2.multiplyAlpha(-1, 0.5f));
            int secondaryShadow = ColorUtils2.multiplyAlpha(maskColor, 0.08f);
            int compositeColor = ColorUtils.compositeColors(primaryShadow, secondaryShadow);
            return DrawableFactory.createRoundedRectWithStroke(compositeColor, cornerRadius,
                    ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.3f), strokeWidth);
        }
    }

    @Override
    public Drawable getShadowDrawable(float density) {
        // The radius is truncated to whole pixels before use: density 2.75 gives 16.5, stored as
        // 16.0. The second size truncates too, so 2.75 * 8 gives 22.
        float cornerRadius = (float) (int) (6.0f * density);
        int strokeWidth = (int) (density * 8.0f);

        if (ColorUtils2.colorDistance(getSkinTintColor(), -16777216) > 100.0) {
            // 0x00FFFFFF has alpha 0, so this state draws nothing; only the other two drawables
            // passed to the selector show the rounded fill.
            ColorDrawable normalState = new ColorDrawable(0x00FFFFFF);
            int fillColor = ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.2f);
            ShapeDrawable pressedState = DrawableFactory.createRoundRectWithPadding(fillColor, cornerRadius, strokeWidth);
            return DrawableFactory.createPressedSelectedSelector(normalState, pressedState, pressedState);
        } else {
            ColorDrawable normalState = new ColorDrawable(0x00FFFFFF);
            int fillColor = ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.1f);
            ShapeDrawable pressedState = DrawableFactory.createRoundRectWithPadding(fillColor, cornerRadius, strokeWidth);
            return DrawableFactory.createPressedSelectedSelector(normalState, pressedState, pressedState);
        }
    }

    @Override
    public Drawable getFlatDrawable(float density) {
        ColorUtils2.colorDistance(getSkinTintColor(), -16777216);
        ColorDrawable normalState = new ColorDrawable(0x00FFFFFF);
        ColorDrawable pressedState = new ColorDrawable(ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.2f));
        return DrawableFactory.createPressedSelectedSelector(normalState, pressedState, pressedState);
    }

    @Override
    public int getLightColor() {
        return getFaintColor();
    }

    @Override
    public int getFixedOverlay() {
        // Black at alpha 38 (0x26), about 15%, passed through night tinting.
        return NightModeFilter.tintColor(0x26000000);
    }

    @Override
    public int getTypeColor() {
        return getDefaultTintColor();
    }

    @Override
    public int getDimColorAlt() {
        return getDimColor();
    }

    @Override
    public int getHintColorAlt() {
        return getHintColor();
    }

    @Override
    public int getTintColorA() {
        return getSkinTintColor();
    }

    @Override
    public int getTintColorB() {
        return getSkinTintColor();
    }

    @Override
    public int getTintShadeColor() {
        return ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.3f);
    }

    @Override
    public ColorStateList getSwitchColorStateList() {
        // Switch colors come from SkinManager's toolboard config on each call, not from this
        // provider's ColorSource. Both selector colors are that same skin color.
        return ColorUtils2.createSelectedColorStateList(SkinManager.getInstance().getToolboardConfig().getSkinColor(), SkinManager.getInstance().getToolboardConfig().getSkinColor());
    }

    @Override
    public int getSwitchTrackColor() {
        return ColorUtils2.multiplyAlpha(SkinManager.getInstance().getToolboardConfig().getSkinColor(), 0.3f);
    }

    @Override
    public int getSwitchThumbColor() {
        return getFaintColor();
    }

    @Override
    public int getSwitchOffColor() {
        return ColorUtils2.multiplyAlpha(SkinManager.getInstance().getToolboardConfig().getSkinColor(), 0.3f);
    }

    @Override
    public int getTintColorC() {
        return getSkinTintColor();
    }

    @Override
    public Drawable getCloseIcon(float density) {
        // 60 serves as both width and height; the icon takes the primary and secondary skin tints.
        int iconSize = 60;
        return BitmapHelper.createScaledStatefulDrawable(appContext, R.drawable.toolbar_left_close, getSkinTintColor(), getSkinTintAltColor(), density, iconSize, iconSize);
    }

    @Override
    public Drawable getRippleDrawable(float density) {
        // The first drawable has the tint at 0.15 as fill and at 0.5 as stroke. The second blends
        // 10% black with the 0.15 tint and uses the tint at 0.3 as stroke. The radius is 26 scaled
        // by density, and strokes are 1px.
        int normalFill = ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.15f);
        float cornerRadius = 26.0f * density;
        int normalStroke = ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.5f);
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRectWithStroke(normalFill, cornerRadius, normalStroke, 1);

        int pressedColor1 = ColorUtils2.multiplyAlpha(-16777216, 0.1f);
        int pressedColor2 = ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.15f);
        int pressedFill = ColorUtils2.blendColors(pressedColor1, pressedColor2);
        int pressedStroke = ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.3f);
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRectWithStroke(pressedFill, cornerRadius, pressedStroke, 1);

        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, normalDrawable);
    }

    @Override
    public int getTintColorD() {
        return getSkinTintColor();
    }

    @Override
    public ColorStateList getRippleColorStateList() {
        return ColorUtils2.createPressedColorStateList(getSkinTintColor(), ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.5f));
    }

    @Override
    public int getRippleOverlayColor() {
        return NightModeFilter.tintColor(ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.8f));
    }

    @Override
    public int getTintColorE() {
        return getSkinTintColor();
    }

    @Override
    public void applyShadowStyle(QQAutoShadowLayout shadowLayout, View targetView, ImageView iconView, float density) {
        float cornerRadius = 16.0f * density;
        float offset = 6.0f * density;
        float elevation = 94.0f * density;
        // The shadow is the skin tint at 0.25, cast at 90 degrees with radius and distance scaled
        // by density.
        shadowLayout.setShadowColor(ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.25f));
        shadowLayout.setShadowAngle(90.0f);
        shadowLayout.setShadowRadius(cornerRadius);
        shadowLayout.setShadowDistance(offset);
        int pressedColor = getSkinTintColor();
        int normalColor = 0x1A000000;
        // Composites black at alpha 26 (0x1A, about 10%) over the skin tint, giving a slightly
        // darker shade for the selector's second drawable.
        int blendedColor = ColorUtils.compositeColors(normalColor, getSkinTintColor());
        // The first drawable is the plain tint and the second the darkened blend. Both take the
        // same density-scaled 94 value.
        DeprecatedViewHelper.setBackground(targetView, DrawableFactory.createPressedSelector(
                DrawableFactory.createRoundedRect(pressedColor, elevation),
                DrawableFactory.createRoundedRect(blendedColor, elevation)));
        iconView.setColorFilter(ColorUtils2.multiplyAlpha(getOverlayColor(), 1.0f));
    }

    @Override
    public ColorStateList getSegmentColorStateList() {
        int baseColor = getForegroundColor();
        int highAlpha = ColorUtils2.multiplyAlpha(baseColor, 0.8f);
        int lowAlpha = ColorUtils2.multiplyAlpha(baseColor, 0.3f);
        return ColorUtils2.createEnabledColorStateList(highAlpha, lowAlpha);
    }

    @Override
    public ColorStateList getToggleColorStateList() {
        int baseColor = getForegroundColor();
        int lowAlpha = ColorUtils2.multiplyAlpha(baseColor, 0.3f);
        return ColorUtils2.createEnabledColorStateList(baseColor, lowAlpha);
    }

    @Override
    public ColorStateList getCheckColorStateList() {
        int baseColor = getForegroundColor();
        int lowAlpha = ColorUtils2.multiplyAlpha(baseColor, 0.3f);
        return ColorUtils2.createEnabledColorStateList(baseColor, lowAlpha);
    }

    @Override
    public int getAccentFallback() {
        return getForegroundColor();
    }

    @Override
    public Drawable getInputBackgroundDrawable() {
        int baseColor = getForegroundColor();
        int fillColor = ColorUtils2.multiplyAlpha(baseColor, 0.15f);
        // This radius of 6.0 is not scaled by density.
        float cornerRadius = 6.0f;
        int strokeColor = ColorUtils2.multiplyAlpha(baseColor, 0.4f);
        int strokeWidth = 1;
        return DrawableFactory.createRoundedRectWithStroke(fillColor, cornerRadius, strokeColor, strokeWidth);
    }

    @Override
    public int getAltColorD() {
        return getHighlightColor();
    }

    @Override
    public int getAccentDimColor() {
        return ColorUtils2.multiplyAlpha(getForegroundColor(), 0.2f);
    }

    @Override
    public int getContrastAdjustedColor() {
        int baseColor = getForegroundColor();
        // colors close to white are faded for contrast
        if (ColorUtils2.colorDistance(baseColor, -1) <= 120.0) {
            // The limit is inclusive, so a distance of exactly 120 is faded too. The same 120
            // threshold drives getRingColors and getSoundSwitchDrawable.
            baseColor = ColorUtils2.multiplyAlpha(baseColor, 0.6f);
        }
        return baseColor;
    }

    @Override
    public int getHoverAccentColor() {
        return ColorUtils2.multiplyAlpha(getForegroundColor(), 0.3f);
    }

    @Override
    public Drawable getSoundSwitchDrawable() {
        int thumbColor = getHighlightColor();
        int baseColor = getForegroundColor();
        float density = ScreenScaler.getMinScale();
        int iconRadius = 45;
        int iconSize = 48;

        Drawable resultDrawable;
        // Near-white foregrounds (distance 120 or less from opaque white) get a thumb-colored
        // circle behind the icon in one selector state. Other foregrounds use the bare icon in
        // every state.
        if (ColorUtils2.colorDistance(baseColor, -1) <= 120.0) {
            Drawable iconDrawable = BitmapHelper.decodeResourceDrawable(appContext, R.drawable.ic_sound_switch_other, density, iconRadius, iconSize);
            // Outer circle size in pixels; density 2 gives 90. Insetting a quarter of that (22) on
            // every side shrinks the circle layer, while the icon layer keeps full bounds.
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
    public ColorStateList getSliderColorStateList() {
        int baseColor = getForegroundColor();
        int alpha = ColorUtils2.multiplyAlpha(baseColor, 0.3f);
        return ColorUtils2.createEnabledColorStateList(alpha, alpha);
    }

    @Override
    public ColorStateList getThumbColorStateList() {
        int baseColor = getForegroundColor();
        int alpha = ColorUtils2.multiplyAlpha(baseColor, 0.3f);
        return ColorUtils2.createEnabledColorStateList(baseColor, alpha);
    }

    @Override
    public StateListDrawable getButtonStateDrawable() {
        int baseColor = getSkinTintColor();
        int pressedFillColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(baseColor, 0.5f);
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive scales. For
        // example, 1.3 * 6 = 7.8, plus 0.5 is 8.3, giving 8.
        float cornerRadius = (float) (int) (ScreenScaler.getMinScale() * 6.0 + 0.5);
        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);
        // very dark colors are faded further
        if (hsv[2] < 0.2f) {
            baseColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(baseColor, 0.7f);
            pressedFillColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(pressedFillColor, 0.5f);
        }
        return DrawableFactory.createColorSelector(baseColor, pressedFillColor, cornerRadius);
    }

    @Override
    public ColorStateList getCheckedColorList() {
        int overlayColor = getOverlayColor();
        int tintedColor = NightModeFilter.tintColor(overlayColor);
        return DrawableFactory.createPressedSelectedColorList(tintedColor, tintedColor);
    }

    @Override
    public StateListDrawable getBitmapPressDrawable(Bitmap bitmap) {
        int color1 = getSkinTintColor();
        int color2 = getSkinTintAltColor();
        // Two tinted copies of the bitmap, one per skin tint, for the two selector states.
        BitmapDrawable drawable1 = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, color1));
        BitmapDrawable drawable2 = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, color2));
        return DrawableFactory.createBitmapStateSelector(drawable1, drawable2);
    }

    @Override
    public StateListDrawable getRoundStateDrawable() {
        int primaryColor = NightModeFilter.tintColor(getPrimaryColor());
        int fillColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(primaryColor, 0.3f);
        int pressedColor1 = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(-16777216, 0.3f);
        int pressedFillColor = ColorUtils2.blendColors(pressedColor1, fillColor);
        // Rounded the same way as in getButtonStateDrawable: scale 1.3 gives 20.8 + 0.5 = 21.3, so
        // 21.
        float cornerRadius = (float) (int) (ScreenScaler.getMinScale() * 16.0 + 0.5);
        // The first state applies a further 0.4 to the 0.3 fill. The second blends 0.3 black with
        // the undiluted fill.
        int normalFillAlpha = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(fillColor, 0.4f);
        return DrawableFactory.createColorSelector(normalFillAlpha, pressedFillColor, cornerRadius);
    }

    @Override
    public ColorStateList getTabTintColorList() {
        int color = getSkinTintColor();
        return DrawableFactory.createPressedSelectedColorList(color, color);
    }

    @Override
    public StateListDrawable getBitmapTintDrawable(Bitmap bitmap) {
        int normalColor = getSkinTintColor();
        int pressedColor = getSkinTintColor();
        // Both states use the same tint.
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, normalColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor));
        return ColorUtils2.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getNightDimColor() {
        int foregroundColor = getForegroundColor();
        foregroundColor = NightModeFilter.tintColor(foregroundColor);
        float alpha = 0.3f;
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(foregroundColor, alpha);
    }

    @Override
    public int getNightDimColorAlt() {
        return getNightDimColor();
    }

    @Override
    public int getNightIconColor() {
        int color = getSkinTintColor();
        return NightModeFilter.tintColor(color);
    }

    @Override
    public int getNightMutedColor() {
        int color = getSkinTintColor();
        color = NightModeFilter.tintColor(color);
        float alpha = 0.4f;
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(color, alpha);
    }

    @Override
    public int getSoftColorA() {
        return getFaintColor();
    }

    @Override
    public int getSoftColorB() {
        return getFaintColor();
    }

    @Override
    public ColorStateList getSelectorColorList() {
        int baseColor = getBaseColorAlt2();
        int pressedColor = getBaseColorAlt2();
        return DrawableFactory.createPressedSelectedColorList(baseColor, pressedColor);
    }

    @Override
    public int getHighlightDimColor() {
        return getHintColor();
    }

    @Override
    public StateListDrawable getBitmapSelectorDrawable(Bitmap bitmap) {
        int normalColor = getBaseColorAlt2();
        int pressedColor = getBaseColorAlt2();
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, normalColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor));
        return ColorUtils2.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getStrongOverlayColor() {
        int overlay = getOverlayColor();
        float alpha = 0.9f;
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(overlay, alpha);
    }

    @Override
    public StateListDrawable getBitmapSelectorDrawableAlt(Bitmap bitmap) {
        return getBitmapSelectorDrawable(bitmap);
    }

    @Override
    public int getCompositeOverlay() {
        // 0x0D000000 is black at alpha 13, about 5%. Composited over opaque white it gives about
        // 242 per channel (255 * (1 - 13/255)).
        return ColorUtils.compositeColors(0x0D000000, getOverlayColor());
    }

    @Override
    public int getOverlayAltA() {
        return getOverlayColor();
    }

    @Override
    public int getOverlayAltB() {
        return getOverlayColor();
    }

    @Override
    public int getCompositeOverlayB() {
        // 0x33FFFFFF is white at alpha 51 (20%), laid over the faint color to lighten it.
        return ColorUtils.compositeColors(0x33FFFFFF, getFaintColor());
    }

    @Override
    public int[] getTripleColors() {
        // Only two slots are set, so triple[2] keeps Java's default 0, an ARGB int with zero
        // alpha. getTripleColorsAlt, getTwoColorGradient, getTwoColorB, getColorTriple,
        // getColorPair and getColorPairB follow the same pattern.
        int[] triple = new int[3];
        triple[0] = getOverlayColor();
        triple[1] = getPrimaryColor();
        return triple;
    }

    @Override
    public int getOverlayAltC() {
        return getOverlayColor();
    }

    @Override
    public int[] getTripleColorsAlt() {
        int[] triple = new int[3];
        triple[0] = getOverlayColor();
        triple[1] = ColorUtils2.multiplyAlpha(getOverlayColor(), 0.7f);
        return triple;
    }

    @Override
    public int getCompositeOverlayC() {
        return ColorUtils.compositeColors(0x33FFFFFF, getFaintColor());
    }

    @Override
    public int getDarkerA() {
        int overlay = getOverlayColor();
        float alpha = 0.3f;
        return ColorUtils2.multiplyAlpha(overlay, alpha);
    }

    @Override
    public int getDarkerB() {
        int overlay = getOverlayColor();
        float alpha = 0.3f;
        return ColorUtils2.multiplyAlpha(overlay, alpha);
    }

    @Override
    public ColorStateList getColorStateA() {
        int overlay = getOverlayColor();
        return ColorUtils2.createEnabledColorStateList(overlay, overlay);
    }

    @Override
    public ColorStateList getColorStateB() {
        int overlay = getOverlayColor();
        return ColorUtils2.createEnabledColorStateList(overlay, overlay);
    }

    @Override
    public int[] getCompositeTriple() {
        int[] triple = new int[3];
        // composite1 lays the overlay at 0.2 over the faint color, and composite2 adds 10% black
        // on top of composite1. composite3 uses the overlay at 0.7 instead. Each result is taken
        // at factor 0.8.
        int composite1 = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getOverlayColor(), 0.2f), getFaintColor());
        triple[0] = ColorUtils2.multiplyAlpha(composite1, 0.8f);
        int composite2 = ColorUtils.compositeColors(0x1A000000, composite1);
        triple[1] = ColorUtils2.multiplyAlpha(composite2, 0.8f);
        int composite3 = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getOverlayColor(), 0.7f), getFaintColor());
        triple[2] = ColorUtils2.multiplyAlpha(composite3, 0.8f);
        return triple;
    }

    @Override
    public int[] getCompositeTripleAlt() {
        int[] triple = new int[3];
        // Produces the same three colors as getCompositeTriple.
        int composite1 = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getOverlayColor(), 0.2f), getFaintColor());
        triple[0] = ColorUtils2.multiplyAlpha(composite1, 0.8f);
        int composite2 = ColorUtils.compositeColors(0x1A000000, composite1);
        triple[1] = ColorUtils2.multiplyAlpha(composite2, 0.8f);
        int composite3 = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getOverlayColor(), 0.7f), getFaintColor());
        triple[2] = ColorUtils2.multiplyAlpha(composite3, 0.8f);
        return triple;
    }

    @Override
    public int[] getGradientColors() {
        int[] colors = new int[3];
        colors[0] = ColorUtils2.multiplyAlpha(getOverlayColor(), 0.5f);
        colors[1] = ColorUtils2.multiplyAlpha(getOverlayColor(), 0.5f);
        colors[2] = ColorUtils2.multiplyAlpha(getOverlayColor(), 0.3f);
        return colors;
    }

    @Override
    public int[] getGradientColorsAlt() {
        int[] colors = new int[3];
        colors[0] = getOverlayColor();
        colors[1] = ColorUtils2.multiplyAlpha(getOverlayColor(), 0.5f);
        colors[2] = ColorUtils2.multiplyAlpha(getOverlayColor(), 0.3f);
        return colors;
    }

    @Override
    public int[] getTwoColorGradient() {
        int[] colors = new int[3];
        colors[0] = getFaintColor();
        colors[1] = ColorUtils2.multiplyAlpha(getFaintColor(), 0.5f);
        return colors;
    }

    @Override
    public Drawable getGradientDrawable(float density) {
        // The first state lays the faint color at 0.2 over the overlay at 0.7. The second adds 10%
        // black on top of that, so the states differ only by that darkening.
        int normalTop = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getFaintColor(), 0.2f), ColorUtils2.multiplyAlpha(getOverlayColor(), 0.7f));
        int normalBottom = ColorUtils.compositeColors(0x1A000000, normalTop);
        int radius = (int)(24.0f * density);
        int normalColor = normalTop;
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRect(normalColor, radius);
        int pressedColor = normalBottom;
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRect(pressedColor, radius);
        return DrawableFactory.createPressedEnabledSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public int[] getTwoColorB() {
        int[] colors = new int[3];
        colors[0] = getFaintColor();
        colors[1] = ColorUtils2.multiplyAlpha(getFaintColor(), 0.7f);
        return colors;
    }

    @Override
    public int getBaseJ() {
        return getFaintColor();
    }

    @Override
    public int getMutedJ() {
        return ColorUtils2.multiplyAlpha(getFaintColor(), 0.6f);
    }

    @Override
    public int getAlphaColor() {
        return ColorUtils2.setAlpha(getFaintColor(), 255);
    }

    @Override
    public int getMutedJAlt() {
        return ColorUtils2.multiplyAlpha(getFaintColor(), 0.6f);
    }

    @Override
    public Drawable getCornerDrawable(float widthDensity, float heightDensity) {
        int fillColor = getFaintColor();
        int blendedColor = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getOverlayColor(), 0.2f), getFaintColor());
        // Eight values as four x/y pairs, with x scaled by widthDensity and y by heightDensity, so
        // corners turn elliptical when the two densities differ.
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
        return DrawableFactory.createSelectedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getOverlayD() {
        return getOverlayColor();
    }

    @Override
    public ColorStateList getColorStateIJ() {
        int enabledColor = getPrimaryColor();
        int disabledColor = getFaintColor();
        return ColorUtils2.createSelectedColorStateList(enabledColor, disabledColor);
    }

    @Override
    public int getCompositeDefault() {
        return ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(-1, 0.2f), getOverlayColor());
    }

    @Override
    public int getBaseJAlt() {
        return getFaintColor();
    }

    @Override
    public int getMutedJB() {
        return ColorUtils2.multiplyAlpha(getFaintColor(), 0.6f);
    }

    @Override
    public int getCompositeJ() {
        return ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getOverlayColor(), 0.2f), getFaintColor());
    }

    @Override
    public int getBaseJC() {
        return getFaintColor();
    }

    @Override
    public int getBaseJD() {
        return getFaintColor();
    }

    @Override
    public int getOverlayE() {
        return getOverlayColor();
    }

    @Override
    public int getBaseJE() {
        return getFaintColor();
    }

    @Override
    public int[] getColorTriple() {
        int[] triple = new int[3];
        triple[0] = getFaintColor();
        triple[1] = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getOverlayColor(), 0.2f), getFaintColor());
        return triple;
    }

    @Override
    public int getOverlayF() {
        return getOverlayColor();
    }

    @Override
    public int[] getColorPair() {
        int[] pair = new int[3];
        pair[0] = getFaintColor();
        pair[1] = ColorUtils2.multiplyAlpha(getFaintColor(), 0.5f);
        return pair;
    }

    @Override
    public int getBaseJF() {
        return getFaintColor();
    }

    @Override
    public int getBaseJG() {
        return getFaintColor();
    }

    @Override
    public int getBaseJH() {
        return getFaintColor();
    }

    @Override
    public int[] getColorTripleB() {
        return new int[]{
                getFaintColor(),
                ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getOverlayColor(), 0.2f), getFaintColor()),
                ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getOverlayColor(), 0.5f), getFaintColor())
        };
    }

    @Override
    public Drawable getRoundedDrawableAlt(float density) {
        // Both states mix the same 0.9 overlay; the second uses more of the faint color (0.3
        // against 0.1).
        int normalTop = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getFaintColor(), 0.1f), ColorUtils2.multiplyAlpha(getOverlayColor(), 0.9f));
        int normalBottom = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getFaintColor(), 0.3f), ColorUtils2.multiplyAlpha(getOverlayColor(), 0.9f));
        float radius = 10.0f * density;
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRect(normalTop, radius);
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRect(normalBottom, radius);
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public Drawable getBitmapDrawable(float density) {
        int fillColor = getFaintColor();
        float radius = 24.0f * density;
        // The 24 radius is half the 48 height, so the rectangle has fully round ends. Density 3
        // gives 300 by 144 pixels with radius 72.
        int width = (int)(100.0f * density);
        int height = (int)(48.0f * density);
        Bitmap normalBitmap = BitmapHelper.createRoundRectBitmap(fillColor, radius, width, height);
        int gravity = Gravity.CENTER;
        Drawable normalDrawable = BitmapHelper.createGravityDrawable(appContext, normalBitmap, getFaintColor(), gravity);

        // The rounded bitmap is built twice from the same faint color; only the color handed to
        // createGravityDrawable differs between the two states.
        Bitmap pressedBitmap = BitmapHelper.createRoundRectBitmap(getFaintColor(), radius, width, height);
        Drawable pressedDrawable = BitmapHelper.createGravityDrawable(appContext, pressedBitmap,
                ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getOverlayColor(), 0.2f), getFaintColor()), gravity);
        return DrawableFactory.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getOverlayG() {
        return getOverlayColor();
    }

    @Override
    public ColorStateList getColorStateMixed() {
        int enabledColor = getPrimaryColor();
        int disabledColor = getFaintColor();
        // The third color lays the overlay at 0.4 over the faint color.
        int pressedColor = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getOverlayColor(), 0.4f), getFaintColor());
        return ColorUtils2.createSelectedEnabledColorStateList(enabledColor, disabledColor, pressedColor);
    }

    @Override
    public int getDimColorB() {
        return ColorUtils2.multiplyAlpha(getSkinTintColor(), 0.5f);
    }

    @Override
    public int[] getColorPairB() {
        int[] pair = new int[3];
        pair[0] = getFaintColor();
        pair[1] = getPrimaryColor();
        return pair;
    }

    @Override
    public int[] getRingColors() {
        int[] rings = new int[2];
        rings[0] = -1;
        rings[1] = -1;

        int baseColor = getForegroundColor();
        double blendDistance = ColorUtils2.colorDistance(baseColor, -1);
        int secondaryColor = ColorUtils2.multiplyAlpha(baseColor, 0.3f);

        // Same inclusive 120 threshold as getContrastAdjustedColor. Only the first ring differs
        // between branches; the second is the foreground at 0.3 either way.
        if (blendDistance <= 120.0) {
            rings[0] = ColorUtils2.multiplyAlpha(baseColor, 0.6f);
            rings[1] = secondaryColor;
        } else {
            rings[0] = baseColor;
            rings[1] = secondaryColor;
        }
        return rings;
    }

    @Override
    public boolean isTranslucent() {
        return false;
    }

    public int getDefaultColor() {
        // Zero alpha, and returned through getDefaultTintColor and getTypeColor as well.
        return 0x00000000;
    }

    @Override
    public boolean isShadowEnabled() {
        return true;
    }
}

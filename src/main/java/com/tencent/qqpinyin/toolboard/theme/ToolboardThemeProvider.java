/*
 * Builds every toolboard colour, colour-state list and drawable from one ColorSource, and loads
 * the user avatar icon from the app assets. Most getters reduce to a few root values:
 * getBaseColorValue (the source base colour), getAccentColorValue and getSkinColor (which pick
 * base or accent by colour mode), getNormalColor (the source foreground colour) and getItemWidth
 * (the source background colour). These roots are then alpha-scaled, composited or night-tinted.
 * The constructor picks density-specific asset paths and writes the static iconPath and
 * currentIconPath, so all instances share them; reset puts currentIconPath back. The icon getters
 * check GiftEventManager on each call to choose between the gift asset and the normal one.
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

public class ToolboardThemeProvider implements ToolboardSkin, BoardBitmapSource {
    /**
     * Shared by every instance and writable from outside. getIconBitmap reads it on each call, and
     * the constructor and reset both set it back to iconPath.
     */
    public static String currentIconPath;
    /**
     * Static, so each construction overwrites it. The density of the most recently built instance
     * decides the path that getGiftBitmap and reset use.
     */
    private static String iconPath;
    /**
     * Read on every colour call and never cached, so the returned colours follow whatever the
     * source reports at call time.
     */
    private ColorSource skinConfig;
    private Context context;
    /**
     * Per-instance path to the gift avatar, used by both icon getters while the gift event is
     * active.
     */
    public String giftIconPath;

    public ToolboardThemeProvider(ColorSource source) {
        this.skinConfig = source;
        this.context = QQPYInputMethodApplication.getApplictionContext();

        // A base resolution of 720 or less picks the xdpi assets. For example, 720 gives xdpi and
        // 1080 gives xxdpi. The plain icon comes from other_skin and the gift icon from
        // default_skin.
        int baseRes = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.getBaseResolution(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.getScreenDensity(context));
        if (baseRes <= 720) {
            iconPath = "skin_configer/other_skin/xdpi/default_user_icon.png";
            giftIconPath = "skin_configer/default_skin/xdpi/default_user_icon_gift.png";
        } else {
            iconPath = "skin_configer/other_skin/xxdpi/default_user_icon.png";
            giftIconPath = "skin_configer/default_skin/xxdpi/default_user_icon_gift.png";
        }

        // Each new instance resets the current icon to the default path it just chose.
        currentIconPath = iconPath;
    }

    /**
     * Used as the constant colour 0 by getVoiceNavigationBarColor, and through it by
     * getItemBackgroundColor.
     */
    public int getZero() { return 0; }
    /**
     * These three flags are fixed to false here. getDefaultButtonStyle branches on isLightSkin, so
     * a subclass that overrides it changes that stroke colour.
     */
    @Override
    public boolean isLightSkin() { return false; }
    @Override
    public boolean isCustomSkin() { return false; }
    @Override
    public boolean isRemoteSkin() { return false; }

    @Override
    public Bitmap getGiftBitmap(float bitmapScale) {
        Bitmap giftBitmap = null;
        try {
            if(GiftEventManager.getInstance().isActive()){
                InputStream inputStream = context.getAssets().open(giftIconPath);
                giftBitmap = BitmapFactory.decodeStream(inputStream);
            }else {
                InputStream inputStream = context.getAssets().open(getIconPath());
                giftBitmap = BitmapFactory.decodeStream(inputStream);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        if(GiftEventManager.getInstance().isActive()){
            return giftBitmap;
        }else {
            return giftBitmap;
        }
    }

    @Override
    public Bitmap getIconBitmap(float bitmapScale) {
        Bitmap iconBitmap = null;

        try {

            if(GiftEventManager.getInstance().isActive()){
                InputStream inputStream = context.getAssets().open(giftIconPath);
                iconBitmap = BitmapFactory.decodeStream(inputStream);
            }else {
                InputStream inputStream = context.getAssets().open(getCurrentIconPath());
                iconBitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(GiftEventManager.getInstance().isActive()){
            return iconBitmap;
        }else {
            iconBitmap = BitmapHelper.toCircleAvatarWithSize(iconBitmap,0);
            return iconBitmap;
        }
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getCurrentIconPath() {
        return currentIconPath;
    }


    // ===== 颜色体系 =====
    public int getAccentColorValue() {
        return skinConfig.getColorMode() == 0 ? skinConfig.getBaseColor() : skinConfig.getAccentColor();
    }

    /**
     * Applies the same mode rule as getAccentColorValue, so it always equals it. getIconWidth
     * returns it.
     */
    public int getAccentColorAlt() {
        return skinConfig.getColorMode() == 0 ? skinConfig.getBaseColor() : skinConfig.getAccentColor();
    }

    public int getPrimaryColorAlt() {
        // This follows the same mode rule as getTextColor. Mode 0 gives the base colour, and
        // other modes give the skin's pressed colour.
        return skinConfig.getColorMode() == 0 ? skinConfig.getBaseColor() : skinConfig.getPressedColor();
    }

    /**
     * Root of most base-derived colours. It ignores the colour mode, unlike getAccentColorValue.
     */
    public int getBaseColorValue() {
        return skinConfig.getBaseColor();
    }

    /**
     * getHighlightColorValue forwards to the mode-dependent accent value. getBaseColorFirst and
     * getBaseColorSecond both end at getBaseColorValue.
     */
    public int getHighlightColorValue() {
        return getAccentColorValue();
    }

    public int getBaseColorFirst() {
        return getBaseColorValue();
    }

    public int getBaseColorSecond() {
        return getBaseColorFirst();
    }

    /**
     * Mode-dependent text colour. getItemHeight, getCancelTextColor, the pressed tint in
     * createCloseDrawable and the second colour in getBackIcon all go through it.
     */
    @Override
    public int getTextColor() {
        return skinConfig.getColorMode() == 0 ? skinConfig.getBaseColor() : skinConfig.getPressedColor();
    }

    @Override
    public int getAccentColor() { return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.5f);
    }

    @Override
    public int getIconPressedColor() {
        // Scales the base colour's alpha by 0.4 with ColorBlendUtils.
        return ColorBlendUtils.multiplyAlpha(getBaseColorValue(), 0.4f);
    }

    @Override
    public Drawable createBackground(int width, int height, int state, ImageManager imageManager) {
        Bitmap iconBitmap = createIconBitmap(imageManager);
        return NightModeFilter.tintDrawable(new BitmapDrawable(context.getResources(), iconBitmap));
    }

    private Bitmap createIconBitmap(ImageManager imageManager) {
        int iconColor = ColorBlendUtils.multiplyAlpha(skinConfig.getIconColor(), 0.9f);
        return BitmapHelper.getCroppedBackground(context, iconColor, imageManager);
    }

    @Override
    public int getNormalColor() { return skinConfig.getForegroundColor(); }

    /**
     * The tab colour is the base colour. getBottomLineColor and getMaxIconHeight both return this
     * same ARGB value.
     */
    @Override
    public int getTabColor() { return getBaseColorValue(); }
    @Override
    public int getBottomLineColor() { return getTabColor(); }

    @Override
    public int getEmptyTextColor() { return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getTabColor(), 0.25f); }

    @Override
    public int getMaxIconHeight() { return getTabColor(); }

    @Override
    public Drawable getTabItemBackground() {
        // The primary colour passed through withAlpha with 0.15 fills the first two states, and
        // the third state is transparent.
        int pressedColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getPrimaryColor(), 0.15f);
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createColorStateDrawable(pressedColor, pressedColor, Color.TRANSPARENT);
    }

    public int getNightTint() {
        // Night-tints a fixed near-white colour and then scales its alpha. getListBackgroundColor
        // and getMenuTextColor both return this value.
        return ColorBlendUtils.multiplyAlpha(NightModeFilter.tintColor(0xFFF9FBFD), 0.25490198f);
    }

    // ===== 文字颜色 =====
    @Override
    public int getIconColor() { return getBaseColorValue(); }
    @Override
    public int getDividerColor() { return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.25f); }

    // ===== 内联绘制 =====
    @Override
    public Drawable getMoreDrawable() {
        // Loads the fixed asset expression/emoji_cate/face_store.png, tints it with the tab colour
        // and scales it by the screen's minimum scale.
        int bgColor = getTabColor();
        String assetPath = "expression/emoji_cate/" + "face_store" + ".png";
        return BitmapHelper.createScaledTintedDrawable(context, assetPath, bgColor, ScreenScaler.getMinScale(), 48);
    }

    // ===== 状态色列表 =====
    @Override
    public ColorStateList getTabColorStateList() {
        // Both colours resolve to the base colour, because the bottom-line colour is the tab
        // colour. The list therefore shows the same colour in every state.
        int pressedColor = getBottomLineColor();
        int checkedColor = getTabColor();
        return DrawableFactory.createPressedSelectedColorList(checkedColor, pressedColor);
    }

    /**
     * Passes both colours unchanged to SkinColorUtils.createColorStateList.
     */
    private ColorStateList buildColorStateList(int color1, int color2) {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createColorStateList(color1, color2);
    }

    @Override
    public ColorStateList getTextColorList() { return buildColorStateList(getBaseColorValue(), com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.8f)); }
    @Override
    public ColorStateList getTextColors() { return buildColorStateList(getBaseColorValue(), com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.8f)); }
    @Override
    public ColorStateList getActiveColorStateList() {
        // Both entries are the base colour, so the state has no visible effect.
        return buildColorStateList(getBaseColorValue(), getBaseColorValue());
    }

    // ===== 字体候选项 =====
    @Override
    public Drawable getContainerBackground() {
        // The stroke is white passed through withAlpha with 0.3 and then night-tinted. The fill is
        // getColor, which is the base colour, at 0.4. FontPanel builds the final drawable from
        // these.
        int selectedStroke = NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(0xFFFFFFFF, 0.3f));
        int selectedFill = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getColor(), 0.4f);
        return FontPanel.createBackground(selectedFill, selectedStroke, context);
    }

    @Override
    public Drawable getDefaultButtonStyle() {
        // isLightSkin() returns false in this class, so the stroke comes from night-tinted white
        // unless a subclass overrides it.
        int tint = isLightSkin() ? 0xFF000000 : NightModeFilter.tintColor(0xFFFFFFFF);
        int checkedStroke = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(tint, 0.3f);
        // Converts 2 dp to whole pixels. The result is cast back to float as the corner radius,
        // with transparent as the other state colour.
        int radius = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.dpToPx(context, 2.0f);
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createRoundRectStateDrawable((float) radius, checkedStroke, Color.TRANSPARENT);
    }

    // ===== 分类指示条 =====
    @Override
    public int getTitleColor() {
        return getBaseColorValue();
    }

    /**
     * Base colour passed through withAlpha with 0.5. getLoadingColor returns the same value.
     */
    @Override
    public int getSecondaryTextColor() { return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.5f); }
    @Override
    public int getLoadingColor() { return getSecondaryTextColor(); }
    @Override
    public int getTitleTextColor() { return getBaseColorValue(); }
    @Override
    public int getHighlightTextColor() { return getBaseColorValue(); }
    @Override
    public int getHintTextColor() {
        // A fixed grey passed through withAlpha with 0.8, then night-tinted. It does not depend on
        // the skin.
        return NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(0xFF8B8B8B, 0.8f));
    }
    @Override
    public int getItemTextColor() { return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.8f); }
    @Override
    public int getButtonTextColor() { return getForegroundColor(); }
    /**
     * Base colour at 0.4. getMagicVoiceGradientStartColor combines it with a night-tinted
     * translucent black through compositeOver.
     */
    @Override
    public int getTrackOnColor() { return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.4f); }
    @Override
    public int getMagicVoiceGradientStartColor() { return ColorBlendUtils.compositeOver(getTrackOnColor(), NightModeFilter.tintColor(0x1A000000)); }
    @Override
    public int getMarkIconColor() { return getBaseColorValue(); }
    @Override
    public int getColor() { return getBaseColorValue(); }
    @Override
    public int getIconHeight() {
        // Returns a colour: the base colour passed through withAlpha with 0.6.
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.6f);
    }
    @Override
    public Drawable getKeyBackground() {
        // UtilityPanel builds the button from the base colour, night-tinted white and a 5 dp
        // radius converted to pixels.
        return UtilityPanel.createButtonBackground(
                getColor(), NightModeFilter.tintColor(0xFFFFFFFF),
                com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.dpToPx(context, 5.0f));
    }

    @Override
    public int getPrimaryColor() { return skinConfig.getBaseColor(); }
    @Override
    public int getItemWidth() { return skinConfig.getBackgroundColor(); }
    @Override
    public int getSkinColor() { return  getAccentColorValue(); }
    @Override
    public int getItemHeight() { return getTextColor(); }
    @Override
    public int getToolbarBackgroundColor() { return getHighlightColorValue(); }
    @Override
    public int getOverlayColor() { return getNormalColor(); }
    @Override
    public int[] getVoiceBoardTextColors() {
        // Both entries are the same mode-dependent accent value.
        return new int[]{ getAccentColorValue(), getAccentColorValue() };
    }
    @Override
    public int getCancelTextColor() { return getTextColor(); }
    @Override
    public int getBalloonMoreTextColor() { return getPrimaryColorAlt(); }
    @Override
    public int getTabLineColor() { return getAccentColor(); }
    @Override
    public Typeface getTypeface() {
        // Takes the typeface named QSIcon from TypefaceManager.
        return TypefaceManager.getTypeface("QSIcon");
    }

    @Override
    public int getForegroundColor() { return getAccentColorValue(); }
    @Override
    public int getIconWidth() { return getAccentColorAlt(); }
    /**
     * getZero() returns 0, so the overlay is fully transparent ARGB. getItemBackgroundColor
     * follows it.
     */
    @Override
    public int getVoiceNavigationBarColor() { return getZero(); }
    @Override
    public int getBackgroundColor() { return getBaseColorValue(); }
    @Override
    public int getWarningColor() { return getPrimaryColor(); }

    @Override
    public Drawable getListBackground(float scale) {
        // A skin colour whose distance from opaque black is greater than 100 gets an 8% skin fill.
        // A colour closer to black gets a night-tinted half-white fill instead. Both cases use a
        // 30% skin stroke and a radius of 4 × scale, so scale 2 gives 8.
        if (ColorBlendUtils.colorDistance(getSkinColor(), 0xFF000000) > 100.0) {
            return DrawableFactory.createRoundedRectWithStroke(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.08f),
                    scale * 4.0f, ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
        }
        return DrawableFactory.createRoundedRectWithStroke(NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(0xFFFFFFFF, 0.5f)),
                scale * 4.0f, ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
    }

    @Override
    public Drawable getItemBackground(float scale) {
        // The same darkness test as getListBackground. A skin colour far from black fills with 20%
        // skin composited over 8% skin. A dark one fills with 10% skin over a faint night-tinted
        // white. The stroke and radius match getListBackground.
        if (ColorBlendUtils.colorDistance(getSkinColor(), 0xFF000000) > 100.0) {
            return DrawableFactory.createRoundedRectWithStroke(ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.2f),
                    ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.08f)), scale * 4.0f,
                    ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
        }
        return DrawableFactory.createRoundedRectWithStroke(ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.1f),
                ColorBlendUtils.multiplyAlpha(NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(0xFFFFFFFF, 0.5f)), 0.08f)),
                scale * 4.0f, ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
    }

    @Override
    public Drawable getDetailLeftBackground(float scale) {
        // The normal state is transparent, and the pressed and selected states share one padded
        // rounded rect. Its fill is 20% skin for skin colours far from black, or 10% for dark
        // ones. The radius is truncated to an int: scale 1.25 gives 7.5, which becomes 7.0.
        if (ColorBlendUtils.colorDistance(getSkinColor(), 0xFF000000) > 100.0) {
            ColorDrawable normalDrawable = new ColorDrawable(0x00FFFFFF);
            ShapeDrawable pressedDrawable = DrawableFactory.createRoundRectWithPadding(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.2f),
                    (float) (int) (6.0f * scale), (int) (scale * 8.0f));
            return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, pressedDrawable);
        }
        ColorDrawable normalDrawable = new ColorDrawable(0x00FFFFFF);
        ShapeDrawable pressedDrawable = DrawableFactory.createRoundRectWithPadding(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.1f),
                (float) (int) (6.0f * scale), (int) (scale * 8.0f));
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public Drawable getDetailRightBackground(float scale) {
        ColorBlendUtils.colorDistance(getSkinColor(), 0xFF000000);
        // Unlike the left variant, the pressed and selected states use a flat 20% skin colour no
        // matter how dark the skin is, with no rounding or padding.
        ColorDrawable normalDrawable = new ColorDrawable(0x00FFFFFF);
        ColorDrawable pressedDrawable = new ColorDrawable(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.2f));
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public int getToolbarTextColor() { return getItemWidth(); }
    @Override
    public int getBalloonBorderColor() {
        // Fixed translucent black, night-tinted, and independent of the skin.
        return NightModeFilter.tintColor(0x26000000);
    }

    @Override
    public int getNavigationBarColor() { return  getDividerColor(); }
    @Override
    public int getItemBackgroundColor() { return  getVoiceNavigationBarColor(); }
    @Override
    public int getListBackgroundColor() { return  getNightTint(); }

    @Override
    public int getPrimaryTextColor() { return getSkinColor(); }
    @Override
    public int getSelectedTextColor() { return getSkinColor(); }

    @Override
    public int getLineColor() { return ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f); }
    @Override
    public ColorStateList getSelectedTextColorList() {
        // The setting colours read the toolboard config from SkinManager at call time, not this
        // instance's skinConfig. They can therefore differ from getBarBackgroundColor, which
        // uses skinConfig.
        return ColorBlendUtils.createSelectedColorStateList(SkinManager.getInstance().getToolboardConfig().getBackgroundColor(),
                SkinManager.getInstance().getToolboardConfig().getBackgroundColor());
    }
    @Override
    public int getVolumeColor() {
        // Like the setting colours above, this reads SkinManager's toolboard config on each call.
        // getToolbarDividerColor returns the same value.
        return ColorBlendUtils.multiplyAlpha(SkinManager.getInstance().getToolboardConfig().getBackgroundColor(), 0.3f);
    }
    @Override
    public int getBarBackgroundColor() {

        // Uses this instance's source background colour, not SkinManager's toolboard config.
        return getItemWidth();
    }
    @Override
    public int getToolbarDividerColor() {
        return ColorBlendUtils.multiplyAlpha(SkinManager.getInstance().getToolboardConfig().getBackgroundColor(), 0.3f);
    }
    @Override
    public int getInactiveColor() { return getSkinColor(); }

    @Override
    public Drawable getBackIcon(float scale) {
        int accent = getSkinColor();
        int bgColor = getItemHeight();
        // Tints the close resource with the skin colour and with the text colour from
        // getItemHeight. The 60 by 60 size is scaled by the scale argument.
        return BitmapHelper.createScaledStatefulDrawable(context,
                R.drawable.toolbar_left_close, accent, bgColor, scale, 60, 60);
    }

    @Override
    public Drawable getButtonBackground(float scale) {
        // The normal state has a 15% skin fill and a 50% stroke. The pressed state blends 10%
        // black with 15% skin and uses a 30% stroke. The selected state reuses the normal
        // drawable, so only pressing changes the look. Both radii are 26 × scale.
        int accentColor = getSkinColor();
        int bgFillColor = ColorBlendUtils.multiplyAlpha(accentColor, 0.15f);
        int accentStroke = ColorBlendUtils.multiplyAlpha(accentColor, 0.5f);
        float radius = 26.0f * scale;
        Drawable normalDrawable = DrawableFactory.createRoundedRectWithStroke(bgFillColor, radius, accentStroke, 1);
        int pressedBg = ColorBlendUtils.blendColors(ColorBlendUtils.multiplyAlpha(0xFF000000, 0.1f), ColorBlendUtils.multiplyAlpha(accentColor, 0.15f));
        int pressedStroke = ColorBlendUtils.multiplyAlpha(accentColor, 0.3f);
        Drawable pressedDrawable = DrawableFactory.createRoundedRectWithStroke(pressedBg, radius, pressedStroke, 1);
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, normalDrawable);
    }

    @Override
    public int getBaseColor() { return getSkinColor(); }

    @Override
    public ColorStateList getPressedColorList() {
        // The normal state is the skin colour and the pressed state is the skin colour at 0.5
        // alpha.
        int colorNormal = getSkinColor();
        int colorPressed = ColorBlendUtils.multiplyAlpha(colorNormal, 0.5f);
        return ColorBlendUtils.createPressedColorStateList(colorNormal, colorPressed);
    }

    @Override
    public int getArrowColor() {
        int baseColor = getSkinColor();
        // Skin colour at 0.8, then night-tinted.
        return NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(baseColor, 0.8f));
    }

    @Override
    public int getHighlightColor() { return getSkinColor(); }

    @Override
    public void applyAddButtonStyle(QQAutoShadowLayout shadowLayout, View innerView, ImageView iconView, float scale) {
        // Changes the three given views in place and returns nothing. The shadow is 25% skin at a
        // 90° angle, with a radius of 16 × scale and a distance of 6 × scale. The inner rounded
        // rect uses a 94 × scale radius, and the icon is colour-filtered with the normal colour.
        shadowLayout.setShadowColor(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.25f));
        shadowLayout.setShadowAngle(90.0f);
        shadowLayout.setShadowRadius(16.0f * scale);
        shadowLayout.setShadowDistance(6.0f * scale);

        // 内部按钮背景：主题色，按下时叠加半透明黑色
        int innerNormal = getSkinColor();
        float innerRadius = 94.0f * scale;
        DeprecatedViewHelper.setBackground(innerView,
                DrawableFactory.createPressedSelector(
                        DrawableFactory.createRoundedRect(innerNormal, innerRadius),
                        DrawableFactory.createRoundedRect(ColorUtils.compositeColors(436207616, getSkinColor()), innerRadius)));
        // 内部图标着色
        iconView.setColorFilter(ColorBlendUtils.multiplyAlpha(getNormalColor(), 1.0f));
    }

    @Override
    public ColorStateList getZoomOutColors() {
        // The enabled state is the foreground colour at 0.8, and the disabled state is the
        // foreground colour at 0.3.
        int accent = getForegroundColor();
        int normal = ColorBlendUtils.multiplyAlpha(accent, 0.8f);
        int disabled = ColorBlendUtils.multiplyAlpha(accent, 0.3f);
        return ColorBlendUtils.createEnabledColorStateList(normal, disabled);
    }

    @Override
    public ColorStateList getZoomInColors() {
        // The enabled state is the full foreground colour and the disabled state is 0.3.
        // getSegmentColorStateList builds the same list.
        int accent = getForegroundColor();
        return ColorBlendUtils.createEnabledColorStateList(accent, ColorBlendUtils.multiplyAlpha(accent, 0.3f));
    }

    @Override
    public ColorStateList getSegmentColorStateList() {
        int accent = getForegroundColor();
        return ColorBlendUtils.createEnabledColorStateList(accent, ColorBlendUtils.multiplyAlpha(accent, 0.3f));
    }

    @Override
    public int getSwitchTextColor() { return getForegroundColor(); }

    @Override
    public Drawable getTipBackground() {
        // 15% fill and 40% stroke of the foreground colour. The radius is a fixed 6 px, because
        // this method has no scale argument.
        int accentColor = getForegroundColor();
        int fillColor = ColorBlendUtils.multiplyAlpha(accentColor, 0.15f);
        int strokeColor = ColorBlendUtils.multiplyAlpha(accentColor, 0.4f);
        return DrawableFactory.createRoundedRectWithStroke(fillColor, 6.0f, strokeColor, 1);
    }

    @Override
    public int getActiveColor() {
        int accentColor = getForegroundColor();
        // Uses a fixed threshold of 60 and does not raise it in night mode as getThemeColor does.
        boolean isLight = ColorBlendUtils.colorDistance(accentColor, 0xFFFFFFFF) <= 60.0;
        // 主题色接近白色时用半透明黑，否则用白色
        return NightModeFilter.tintColor(isLight ? 0xB2000000 : 0xFFFFFFFF);
    }

    @Override
    public int getPressedColor() { return ColorBlendUtils.multiplyAlpha(getForegroundColor(), 0.2f); }
    @Override
    public int getThemeColor() {
        int accentColor = getForegroundColor();
        // When the accent lies within the white threshold, it is returned at 0.6 alpha so it stays
        // visible. Otherwise it is returned unchanged.
        int lightVariant = ColorBlendUtils.multiplyAlpha(accentColor, 0.6f);
        // 夜间模式下接近白色的判定阈值为 120，否则为 60
        int whiteThreshold = NightModeFilter.isNightModeActive() ? 120 : 60;
        return ColorBlendUtils.colorDistance(accentColor, 0xFFFFFFFF) <= whiteThreshold ? lightVariant : accentColor;
    }

    @Override
    public int getTipIconColor() { return ColorBlendUtils.multiplyAlpha(getForegroundColor(), 0.3f); }

    @Override
    public Drawable getThumbDrawable() {
        // The near-white test uses a fixed 60, unlike getThemeColor. When the accent is near
        // white, the checked state stacks the icon over a circle of the night-tinted normal
        // colour. Otherwise the plain icon is returned with no selector.
        int accentColor = getForegroundColor();
        int normalColor = getNormalColor();
        // 主题色接近白色时，选中态图标下垫一个前景色圆底
        boolean isLightBg = ColorBlendUtils.colorDistance(accentColor, 0xFFFFFFFF) <= 60;
        int crossColor = NightModeFilter.tintColor(isLightBg ? normalColor : 0xFFFFFFFF);
        float density = ScreenScaler.getMinScale();
        if (isLightBg) {
            Drawable crossDrawable = BitmapHelper.decodeResourceDrawable(context, R.drawable.ic_sound_switch_other, density, 45, 48);
            int bgSize = (int)(45 * density);
            LayerDrawable checkedDrawable = new LayerDrawable(new Drawable[]{
                    DrawableFactory.createCircleFill(crossColor, bgSize, bgSize), crossDrawable});
            // The circle is inset by a quarter of its size on each side. A density of 2 gives
            // bgSize 90 and an integer inset of 22.
            int inset = bgSize / 4;
            checkedDrawable.setLayerInset(0, inset, inset, inset, inset);
            return DrawableFactory.createCheckedSelector(crossDrawable, checkedDrawable);
        } else {
            return BitmapHelper.decodeResourceDrawable(context, R.drawable.ic_sound_switch_other, density, 45, 48);
        }
    }

    @Override
    public ColorStateList getProgressBackgroundTint() {
        // The enabled and disabled states both use the foreground colour at 0.3, so the track
        // looks the same in both.
        int accent = getForegroundColor();
        int disabled = ColorBlendUtils.multiplyAlpha(accent, 0.3f);
        return ColorBlendUtils.createEnabledColorStateList(disabled, disabled);
    }

    @Override
    public ColorStateList getProgressTint() {
        // The enabled state is the full foreground colour and the disabled state is the foreground
        // colour at 0.3.
        int black = ColorBlendUtils.multiplyAlpha(getForegroundColor(), 0.3f);
        return ColorBlendUtils.createEnabledColorStateList(getForegroundColor(), black);
    }

    @Override
    public StateListDrawable getSendButtonBackground() {
        int baseColor = getSkinColor();
        int pressedColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.5f);
        // Rounds the scaled 6 px radius by adding 0.5 and truncating. A min scale of 2.25 gives
        // 13.5 + 0.5 = 14.0, so the radius is 14.
        float radius = (float) (int) (ScreenScaler.getMinScale() * 6.0 + 0.5);
        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);
        int normalColor = baseColor;
        int pressedColor2 = pressedColor;
        // An HSV value under 0.2 counts as a dark skin. For example, 0xFF202020 has a value of
        // about 0.125. Dark skins pass the normal colour through withAlpha with 0.7 and the
        // pressed colour through withAlpha with 0.5 a second time.
        if (hsv[2] < 0.2f) {
            normalColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.7f);
            pressedColor2 = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(pressedColor2, 0.5f);
        }
        return DrawableFactory.createColorSelector(normalColor, pressedColor2, radius);
    }

    @Override
    public ColorStateList getPressedTextColorList() {
        // Night-tinted normal colour for both entries.
        int color = NightModeFilter.tintColor(getNormalColor());
        return DrawableFactory.createPressedSelectedColorList(color, color);
    }

    @Override
    public StateListDrawable createCloseDrawable(Bitmap bitmap) {
        // Allocates two tinted copies of the bitmap on each call: the skin colour for the normal
        // state and the text colour for the pressed state.
        int normalColor = getSkinColor();
        int pressedColor = getItemHeight();
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, normalColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor));
        return ColorBlendUtils.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public StateListDrawable getCheckedDrawable() {
        // The primary colour is night-tinted first and then passed through withAlpha with 0.3. The
        // pressed colour blends 30% black with that result, so the pressed state is darker.
        int accentColor = NightModeFilter.tintColor(getPrimaryColor());
        int rippleColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(accentColor, 0.3f);
        // The radius is rounded in the same way as in getSendButtonBackground. A min scale of 1.5
        // gives 24 + 0.5 = 24.5, which truncates to 24.
        float radius = (float) (int) (ScreenScaler.getMinScale() * 16.0 + 0.5);
        int blackWeak = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(0xFF000000, 0.3f);
        return DrawableFactory.createColorSelector(rippleColor, ColorBlendUtils.blendColors(blackWeak, rippleColor), radius);
    }

    @Override
    public ColorStateList getTextTint() {
        // Both entries use the skin colour.
        int accentColor = getSkinColor();
        return DrawableFactory.createPressedSelectedColorList(accentColor, accentColor);
    }

    @Override
    public StateListDrawable getTintedDrawable(Bitmap bitmap) {
        // Both tints use the skin colour, so the pressed icon looks the same as the normal one.
        int accentColor = getSkinColor();
        int pressedColor = getSkinColor();
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, accentColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor));
        return ColorBlendUtils.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getPressedBackgroundColor() {
        // Source background colour, night-tinted, then passed through withAlpha with 0.3.
        // getTopDividerColor returns the same value.
        int textColor = NightModeFilter.tintColor(getItemWidth());
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(textColor, 0.3f);
    }

    @Override
    public int getTopDividerColor() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(NightModeFilter.tintColor(getItemWidth()), 0.3f);
    }

    @Override
    public int getMoreTextColor() { return NightModeFilter.tintColor(getSkinColor()); }
    @Override
    public int getMenuShadowColor() { return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(NightModeFilter.tintColor(getSkinColor()), 0.4f); }

    @Override
    public int getMenuShadowRadius() {
        // Returns a colour: the normal colour passed through withAlpha with 0.9.
        int color = getNormalColor();
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(color, 0.9f);
    }

    @Override
    public int getMenuBackgroundColor() {
        // Source background colour. getRadius returns the same value.
        int color = getItemWidth();
        return color;
    }

    @Override
    public int getRadius() {
        int color = getItemWidth();
        return color;
    }

    @Override
    public ColorStateList getIconTint() {
        // Base colour for both entries.
        int color = getBaseColorSecond();
        return DrawableFactory.createPressedSelectedColorList(color, color);
    }

    @Override
    public int getMenuTextColor() {
        int color = getNightTint();
        return color;
    }

    @Override
    public StateListDrawable createIconStateDrawable(Bitmap bitmap) {
        // Both tints use the base colour, so pressing does not change the menu icon.
        // createMoreDrawable returns the same result.
        int accentColor = getBaseColorSecond();
        int transparentColor = getBaseColorSecond();
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, accentColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, transparentColor));
        return ColorBlendUtils.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public StateListDrawable createMoreDrawable(Bitmap bitmap) {
        return createIconStateDrawable(bitmap);
    }

    @Override
    public int getBottomBarColor() {
        // Composites a faint black layer over the normal colour with ColorUtils.compositeColors.
        // An opaque normal colour therefore gives an opaque, slightly darker result.
        int baseColor = 0x0D000000;
        int primaryColor = getNormalColor();
        return ColorUtils.compositeColors(baseColor, primaryColor);
    }

    @Override
    public int getTopTipSmallColor() {
        int color = getNormalColor();
        return color;
    }

    @Override
    public int getBalloonTextColor() {
        int color = getNormalColor();
        return color;
    }

    @Override
    public int getTitleBarColor() {
        // This is a 0x33 (about 20%) white layer composited over the skin background.
        // getBoardBackgroundColor returns the same value.
        int baseColor = 0x33FFFFFF;
        int primaryColor = getItemWidth();
        return ColorUtils.compositeColors(baseColor, primaryColor);
    }

    @Override
    public int[] getDeleteIconColors() {
        // The entries are the normal colour, the primary colour and 0.
        return new int[]{getNormalColor(), getPrimaryColor(), 0};
    }

    @Override
    public int getCheckedColor() {
        int color = getNormalColor();
        return color;
    }

    @Override
    public int[] getRetryButtonColors() {
        // The entries are the normal colour, the normal colour at 0.7 and 0.
        return new int[]{getNormalColor(), ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.7f), 0};
    }

    @Override
    public int getBoardBackgroundColor() {
        int baseColor = 0x33FFFFFF;
        int primaryColor = getItemWidth();
        return ColorUtils.compositeColors(baseColor, primaryColor);
    }

    @Override
    public int getVoiceBoardBgColor() {
        // Normal colour at 0.3. getIndicatorPressedColor returns the same value.
        int color = ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.3f);
        return color;
    }

    @Override
    public int getIndicatorPressedColor() {
        int color = ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.3f);
        return color;
    }

    @Override
    public ColorStateList getInverseColorStateList() {
        // Both entries use the normal colour. getInverseGrayColorStateList builds an identical
        // list.
        return ColorBlendUtils.createEnabledColorStateList(getNormalColor(), getNormalColor());
    }

    @Override
    public ColorStateList getInverseGrayColorStateList() {
        return ColorBlendUtils.createEnabledColorStateList(getNormalColor(), getNormalColor());
    }

    @Override
    public int[] getKeyBackgroundColors() {
        // Entry 0 composites 20% normal over the background. Entry 1 adds a faint black layer over
        // entry 0's blend. Entry 2 composites 70% normal over the background. Every entry then has
        // its alpha scaled by 0.8.
        int[] config = new int[3];
        int primaryColor = getNormalColor();
        int textColor = getItemWidth();
        int dimmedBg = ColorBlendUtils.multiplyAlpha(primaryColor, 0.2f);
        int blended = ColorUtils.compositeColors(dimmedBg, textColor);
        config[0] = ColorBlendUtils.multiplyAlpha(blended, 0.8f);;
        int transparentBase = 0x1A000000;
        config[1] = ColorBlendUtils.multiplyAlpha(ColorUtils.compositeColors(transparentBase, blended), 0.8f);
        int dimmedText = ColorBlendUtils.multiplyAlpha(primaryColor, 0.7f);
        config[2] = ColorBlendUtils.multiplyAlpha(ColorUtils.compositeColors(dimmedText, textColor), 0.8f);
        return config;
    }

    @Override
    public int[] getSpaceBgColors() {
        // This computes the same three entries, in the same order, as getKeyBackgroundColors.
        int[] config = new int[3];
        int primaryColor = getNormalColor();
        int textColor = getItemWidth();
        int dimmedBg = ColorBlendUtils.multiplyAlpha(primaryColor, 0.2f);
        int blended = ColorUtils.compositeColors(dimmedBg, textColor);
        config[0] = ColorBlendUtils.multiplyAlpha(blended, 0.8f);;
        int transparentBase = 0x1A000000;
        config[1] = ColorBlendUtils.multiplyAlpha(ColorUtils.compositeColors(transparentBase, blended), 0.8f);
        int dimmedText = ColorBlendUtils.multiplyAlpha(primaryColor, 0.7f);
        config[2] = ColorBlendUtils.multiplyAlpha(ColorUtils.compositeColors(dimmedText, textColor), 0.8f);
        return config;
    }

    @Override
    public int[] getKeyTopColors() {
        // The entries are the normal colour at 0.5, 0.5 and 0.3.
        return new int[]{ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.5f), ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.5f), ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.3f)};
    }

    @Override
    public int[] getKeyIconColors() {
        // The entries are the full normal colour, then the normal colour at 0.5 and 0.3.
        return new int[]{getNormalColor(), ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.5f), ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.3f)};
    }

    @Override
    public int[] getTipColors() {
        // The entries are the background colour, the background colour at 0.5 and 0.
        return new int[]{getItemWidth(), ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.5f), 0};
    }

    @Override
    public Drawable getModeButtonBackground(float scale) {
        // The normal state fills with the colour held in strokeColor: 20% background composited
        // over 70% normal. The pressed and enabled slots share a darker rect composited over that
        // colour. The radius is truncated: scale 1.3 gives 31.
        int strokeColor = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.2f), ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.7f));
        int fillColor = ColorUtils.compositeColors(436207616, strokeColor);
        int cornerRadius = (int)(24.0f * scale);
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRect(strokeColor, cornerRadius);
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRect(fillColor, cornerRadius);
        return DrawableFactory.createPressedEnabledSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public int[] getTabTextColors() {
        // The entries are the background colour, the background colour at 0.7 and 0.
        return new int[]{getItemWidth(), ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.7f), 0};
    }

    @Override
    public int getLongTextColor() {
        int textColor = getItemWidth();
        return textColor;
    }

    @Override
    public int getSubtitleColor() {
        // Background colour at 0.6. getTitlePressedColor and getSecondaryColor return the same
        // value.
        int color = ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.6f);
        return color;
    }

    @Override
    public int getButtonNormalColor() {
        int textColor = getItemWidth();
        // Passes the background colour to withAlphaValue with an alpha of 255.
        return ColorBlendUtils.withAlphaValue(textColor, 255);
    }

    @Override
    public int getTitlePressedColor() {
        int color = ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.6f);
        return color;
    }

    @Override
    public Drawable createRecordButtonBackground(float scale, float scaleY) {
        int fillColor = getItemWidth();
        // The X and Y radii scale separately, and each pair repeats for the four corners. Scale 1
        // with scaleY 1.5 gives 40 by 60 corners. The pressed state composites 20% normal over the
        // background.
        float radiusX = 40.0f * scale;
        float radiusY = 40.0f * scaleY;
        float[] radii = {radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY};
        Drawable normalDrawable = DrawableFactory.createRoundedRectRadii(fillColor, radii);
        int pressedColor = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.2f), getItemWidth());
        float[] pressedRadii = {radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY};
        Drawable pressedDrawable = DrawableFactory.createRoundedRectRadii(pressedColor, pressedRadii);
        return DrawableFactory.createPressedSelectedCheckedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getTopBarColor() {
        int color = getNormalColor();
        return color;
    }

    @Override
    public ColorStateList getCheckedTint() {
        // The selected state is the primary colour and the other state is the background colour.
        int checkedColor = getPrimaryColor();
        return ColorBlendUtils.createSelectedColorStateList(checkedColor, getItemWidth());
    }

    @Override
    public int getDeleteBarColor() {
        // 20% white composited over the normal colour.
        int highlightColor = ColorBlendUtils.multiplyAlpha(0xFFFFFFFF, 0.2f);
        int baseColor = getNormalColor();
        return ColorUtils.compositeColors(highlightColor, baseColor);
    }

    @Override
    public int getButtonPressedColor() {
        int color = getItemWidth();
        return color;
    }

    @Override
    public int getSecondaryColor() {
        return ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.6f);
    }

    @Override
    public int getScreenHeight() {
        // Returns a colour: 20% normal composited over the background. The second entries of
        // getButtonColors and getActionIconColors compute the same value.
        return ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.2f), getItemWidth());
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
        return getNormalColor();
    }

    @Override
    public int getTopTipColor() {
        return getItemWidth();
    }

    @Override
    public int[] getButtonColors() {
        return new int[]{getItemWidth(), ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.2f), getItemWidth()), 0};
    }

    @Override
    public int getBalloonBackgroundColor() {
        int color = getNormalColor();
        return color;
    }

    @Override
    public int[] getStopButtonColors() {
        return new int[]{getItemWidth(), ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.5f), 0};
    }

    @Override
    public int getTopLineColor() {
        int color = getItemWidth();
        return color;
    }

    @Override
    public int getTipTextColor() {
        int color = getItemWidth();
        return color;
    }

    @Override
    public int getCategoryTextColor() {
        int color = getItemWidth();
        return color;
    }

    @Override
    public int[] getActionIconColors() {
        // The entries are the background colour, then 20% and 50% normal composited over it, so
        // the states darken in steps.
        return new int[]{getItemWidth(), ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.2f), getItemWidth()), ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.5f), getItemWidth())};
    }

    @Override
    public Drawable getCardBackground(float scale) {
        // The normal state fills with 10% background over 90% normal, and the pressed and selected
        // states use 30% background over 90% normal. Both have a radius of 10 × scale.
        int fillColor = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.1f), ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.9f));
        float cornerRadius = 10.0f * scale;
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRect(fillColor, cornerRadius);
        int pressedFillColor = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.3f), ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.9f));
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRect(pressedFillColor, cornerRadius);
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public Drawable getItemSelectedBackground(float scale) {
        // Draws two new round-rect bitmaps on each call. Scale 1.5 gives 150 by 72 px with a 36 px
        // corner. The pressed drawable uses 20% normal over the background in place of the plain
        // background colour.
        int textColor = getItemWidth();
        float density = 24.0f * scale;
        int width = (int)(100.0f * scale);
        int height = (int)(48.0f * scale);
        Bitmap pressedIcon = BitmapHelper.createRoundRectBitmap(textColor, density, width, height);
        Drawable normalDrawable = BitmapHelper.createGravityDrawable(context, pressedIcon, getItemWidth(), 17);
        Bitmap pressedIcon2 = BitmapHelper.createRoundRectBitmap(getItemWidth(), density, width, height);
        int selectedColor = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.2f), getItemWidth());
        return DrawableFactory.createPressedSelector(normalDrawable, BitmapHelper.createGravityDrawable(context, pressedIcon2, selectedColor, 17));
    }

    @Override
    public int getPrimaryButtonTextColor() {
        int color = getNormalColor();
        return color;
    }

    @Override
    public int[] getArrowColors() {
        // The entries are the background colour, the primary colour and 0.
        return new int[]{getItemWidth(), getPrimaryColor(), 0};
    }

    @Override
    public int[] getFloatSwitchColors() {
        int[] result = new int[2];
        int checkedColor = getForegroundColor();
        // -1 is 0xFFFFFFFF, opaque white. result[0] therefore matches getThemeColor, and
        // result[1] is always the 30% accent.
        double distance = ColorBlendUtils.colorDistance(checkedColor, -1);
        int defaultColor = ColorBlendUtils.multiplyAlpha(checkedColor, 0.3f);
        // Night mode widens the near-white band from 60 to 120, the same rule as getThemeColor.
        int whiteThreshold = NightModeFilter.isNightModeActive() ? 120 : 60;
        if (distance <= (double) whiteThreshold) {
            result[0] = ColorBlendUtils.multiplyAlpha(checkedColor, 0.6f);
            result[1] = defaultColor;
        } else {
            result[0] = checkedColor;
            result[1] = defaultColor;
        }
        return result;
    }

    @Override
    public ColorStateList getTripleStateColorList() {
        // Passes the primary colour, the background colour and 40% normal composited over the
        // background, in that order.
        int checkedColor = getPrimaryColor();
        int checkedTextColor = getItemWidth();
        int disabledColor = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getNormalColor(), 0.4f), getItemWidth());
        return ColorBlendUtils.createSelectedEnabledColorStateList(checkedColor, checkedTextColor, disabledColor);
    }

    @Override
    public int getDisableColor() {
        // Skin colour at 0.5 alpha.
        return ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.5f);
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
        currentIconPath = iconPath;
    }
}

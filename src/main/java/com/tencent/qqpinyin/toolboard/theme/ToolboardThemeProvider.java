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
import com.tencent.qqpinyin.util.ColorUtils2;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class derives every toolboard colour and drawable from one ColorSource, except for the
 * setting getters, which read SkinManager. Only some getters pass their result through
 * NightModeFilter.
 */
public class ToolboardThemeProvider implements ToolboardSkin, BoardBitmapSource {
    public static String currentIconPath;
    private static String iconPath;
    private ColorSource skinConfig;
    private Context context;
    public String giftIconPath;

    public ToolboardThemeProvider(ColorSource source) {
        this.skinConfig = source;
        // The application context is used, not a caller's context, so the provider can be created
        // without an Activity.
        this.context = QQPYInputMethodApplication.getApplictionContext();

        // The asset folder is picked once per construction from the base resolution. 720 and below
        // gets the xdpi icons and anything larger gets xxdpi. Because iconPath and currentIconPath
        // are static, every new instance overwrites the values seen by all other instances.
        int baseRes = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.getBaseResolution(com.tencent.qqpinyin.custom_skin.util.ColorUtils2.getScreenDensity(context));
        if (baseRes <= 720) {
            iconPath = "skin_configer/other_skin/xdpi/default_user_icon.png";
            giftIconPath = "skin_configer/default_skin/xdpi/default_user_icon_gift.png";
        } else {
            iconPath = "skin_configer/other_skin/xxdpi/default_user_icon.png";
            giftIconPath = "skin_configer/default_skin/xxdpi/default_user_icon_gift.png";
        }

        // currentIconPath starts equal to iconPath. It is public and static, so getIconBitmap
        // follows any later assignment to it, while getGiftBitmap keeps reading iconPath.
        currentIconPath = iconPath;
    }

    public int getZero() { return 0; }
    @Override
    public boolean isDarkTheme() { return false; }
    @Override
    public boolean isImageBackground() { return false; }
    @Override
    public boolean isTransparent() { return false; }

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
            // The circular crop is applied only to the ordinary icon, never to the gift icon.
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
    public int getAccentColor() {
        // Colour mode 0 means a single-colour skin, where every accent-type getter collapses to
        // the base colour. Any other mode reads the separate accent colour from skinConfig.
        return skinConfig.getColorMode() == 0 ? skinConfig.getBaseColor() : skinConfig.getAccentColor();
    }

    public int getAccentColorAlt() {
        return skinConfig.getColorMode() == 0 ? skinConfig.getBaseColor() : skinConfig.getAccentColor();
    }

    public int getPrimaryColorAlt() {
        // This follows the same mode rule as getPrimaryColor. Mode 0 gives the base colour, and
        // other modes give the skin's pressed colour.
        return skinConfig.getColorMode() == 0 ? skinConfig.getBaseColor() : skinConfig.getPressedColor();
    }

    public int getBaseColor() {
        return skinConfig.getBaseColor();
    }

    public int getHighlightColor() {
        return getAccentColor();
    }

    public int getBaseColorFirst() {
        return getBaseColor();
    }

    public int getBaseColorSecond() {
        return getBaseColorFirst();
    }

    @Override
    public int getPrimaryColor() {
        return skinConfig.getColorMode() == 0 ? skinConfig.getBaseColor() : skinConfig.getPressedColor();
    }

    @Override
    public int getSecondaryColor() { return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.5f);
    }

    @Override
    public int getHintColor() {
        return ColorUtils2.multiplyAlpha(getBaseColor(), 0.4f);
    }

    @Override
    public Drawable getIconDrawable(int width, int height, int state, ImageManager imageManager) {
        Bitmap iconBitmap = createIconBitmap(imageManager);
        // The icon colour is the skin icon colour at 90%. The whole bitmap is then passed through
        // the night-mode filter.
        return NightModeFilter.tintDrawable(new BitmapDrawable(context.getResources(), iconBitmap));
    }

    private Bitmap createIconBitmap(ImageManager imageManager) {
        int iconColor = ColorUtils2.multiplyAlpha(skinConfig.getIconColor(), 0.9f);
        return BitmapHelper.createIconBitmap(context, iconColor, imageManager);
    }

    @Override
    public int getForegroundColor() { return skinConfig.getForegroundColor(); }

    @Override
    public int getTabColor() { return getBaseColor(); }
    @Override
    public int getTabPressedColor() { return getTabColor(); }

    @Override
    public int getTabDividerColor() { return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getTabColor(), 0.25f); }

    @Override
    public int getTabSelectedColor() { return getTabColor(); }

    @Override
    public Drawable getTabBackground() {
        // The first two arguments share the 15% skin base colour, and the last is transparent.
        int pressedColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getSkinBaseColor(), 0.15f);
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.createColorStateDrawable(pressedColor, pressedColor, Color.TRANSPARENT);
    }

    public int getNightTint() {
        return ColorUtils2.multiplyAlpha(NightModeFilter.tintColor(0xFFF9FBFD), 0.25490198f);
    }

    // ===== 文字颜色 =====
    @Override
    public int getLabelColor() { return getBaseColor(); }
    @Override
    public int getDividerColor() { return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.25f); }

    // ===== 内联绘制 =====
    @Override
    public Drawable getFaceStoreIcon() {
        int bgColor = getTabColor();
        String assetPath = "expression/emoji_cate/" + "face_store" + ".png";
        return BitmapHelper.createScaledTintedDrawable(context, assetPath, bgColor, ScreenScaler.getMinScale(), 48);
    }

    // ===== 状态色列表 =====
    @Override
    public ColorStateList getTabTextColors() {
        int pressedColor = getTabPressedColor();
        int checkedColor = getTabColor();
        return DrawableFactory.createPressedSelectedColorList(checkedColor, pressedColor);
    }

    private ColorStateList buildColorStateList(int color1, int color2) {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.createColorStateList(color1, color2);
    }

    @Override
    public ColorStateList getButtonTextColors() { return buildColorStateList(getBaseColor(), com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.8f)); }
    @Override
    public ColorStateList getLinkTextColors() { return buildColorStateList(getBaseColor(), com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.8f)); }
    @Override
    public ColorStateList getCheckedTextColors() {
        return buildColorStateList(getBaseColor(), getBaseColor());
    }

    // ===== 字体候选项 =====
    @Override
    public Drawable getFontItemBackground() {
        // The stroke is 30% white, night-tinted. The fill is the fill colour (the base colour) at
        // 40%.
        int selectedStroke = NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(0xFFFFFFFF, 0.3f));
        int selectedFill = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getFillColor(), 0.4f);
        return FontPanel.createBackground(selectedFill, selectedStroke, context);
    }

    @Override
    public Drawable getFontItemCheckedBackground() {
        // isDarkTheme() returns false in this class, so the stroke comes from night-tinted white
        // unless a subclass overrides it.
        int tint = isDarkTheme() ? 0xFF000000 : NightModeFilter.tintColor(0xFFFFFFFF);
        int checkedStroke = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(tint, 0.3f);
        int radius = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.dpToPx(context, 2.0f);
        // The corner radius is 2 dp converted to pixels for this device, and the fill is
        // transparent, so only the stroke shows.
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.createRoundRectStateDrawable((float) radius, checkedStroke, Color.TRANSPARENT);
    }

    // ===== 分类指示条 =====
    @Override
    public int getCategoryIndicatorColor() {
        return getBaseColor();
    }

    @Override
    public int getPlaceholderColor() { return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.5f); }
    @Override
    public int getLoadingColor() { return getPlaceholderColor(); }
    @Override
    public int getTitleTextColor() { return getBaseColor(); }
    @Override
    public int getContentTextColor() { return getBaseColor(); }
    @Override
    public int getDisabledTextColor() {
        return NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(0xFF8B8B8B, 0.8f));
    }
    @Override
    public int getSummaryTextColor() { return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.8f); }
    @Override
    public int getSwitchColor() { return getPanelAccentColor(); }
    @Override
    public int getSeparatorColor() { return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.4f); }
    @Override
    public int getPressedSeparatorColor() { return ColorUtils2.compositeOver(getSeparatorColor(), NightModeFilter.tintColor(0x1A000000)); }
    @Override
    public int getIconTintColor() { return getBaseColor(); }
    @Override
    public int getFillColor() { return getBaseColor(); }
    @Override
    public int getSecondaryIconColor() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.6f);
    }
    @Override
    public Drawable getUtilityButtonBackground() {
        // The button uses the fill colour with a night-tinted white as its second colour and a 5
        // dp corner value.
        return UtilityPanel.createButtonBackground(
                getFillColor(), NightModeFilter.tintColor(0xFFFFFFFF),
                com.tencent.qqpinyin.custom_skin.util.ColorUtils2.dpToPx(context, 5.0f));
    }

    @Override
    public int getSkinBaseColor() { return skinConfig.getBaseColor(); }
    @Override
    public int getSkinBackgroundColor() { return skinConfig.getBackgroundColor(); }
    @Override
    public int getToolbarColor() { return  getAccentColor(); }
    @Override
    public int getToolbarPressedColor() { return getPrimaryColor(); }
    @Override
    public int getToolbarHighlightColor() { return getHighlightColor(); }
    @Override
    public int getToolbarForegroundColor() { return getForegroundColor(); }
    @Override
    public int[] getToolbarGradientColors() {
        // Both gradient stops are the accent colour, so the gradient renders as one flat colour.
        return new int[]{ getAccentColor(), getAccentColor() };
    }
    @Override
    public int getToolbarSecondaryColor() { return getPrimaryColor(); }
    @Override
    public int getToolbarAltColor() { return getPrimaryColorAlt(); }
    @Override
    public int getToolbarHintColor() { return getSecondaryColor(); }
    @Override
    public Typeface getIconTypeface() {
        return TypefaceManager.getTypeface("QSIcon");
    }

    @Override
    public int getPanelAccentColor() { return getAccentColor(); }
    @Override
    public int getPanelAccentAltColor() { return getAccentColorAlt(); }
    /**
     * getZero() returns 0, so the overlay is fully transparent ARGB. getPanelOverlayAltColor
     * follows it.
     */
    @Override
    public int getPanelOverlayColor() { return getZero(); }
    @Override
    public int getPanelTextColor() { return getBaseColor(); }
    @Override
    public int getPanelBaseColor() { return getSkinBaseColor(); }

    @Override
    public Drawable getCandidateBackground(float scale) {
        // The toolbar colour is compared with opaque black. If the distance is above 100, the fill
        // is a faint 8% of the toolbar colour. If it is 100 or less, the toolbar colour would
        // hardly show, so a night-tinted half-white fill is used instead. The 30% toolbar stroke
        // and the 4 × scale corner radius are the same in both branches.
        if (ColorUtils2.colorDistance(getToolbarColor(), 0xFF000000) > 100.0) {
            return DrawableFactory.createRoundedRectWithStroke(ColorUtils2.multiplyAlpha(getToolbarColor(), 0.08f),
                    scale * 4.0f, ColorUtils2.multiplyAlpha(getToolbarColor(), 0.3f), 1);
        }
        return DrawableFactory.createRoundedRectWithStroke(NightModeFilter.tintColor(ColorUtils2.multiplyAlpha(0xFFFFFFFF, 0.5f)),
                scale * 4.0f, ColorUtils2.multiplyAlpha(getToolbarColor(), 0.3f), 1);
    }

    @Override
    public Drawable getCandidatePressedBackground(float scale) {
        if (ColorUtils2.colorDistance(getToolbarColor(), 0xFF000000) > 100.0) {
            // compositeColors draws its first argument over its second. Here a 20% layer of the
            // toolbar colour is laid over the 8% normal fill, so the pressed state is a darker
            // version of the normal background.
            return DrawableFactory.createRoundedRectWithStroke(ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getToolbarColor(), 0.2f),
                    ColorUtils2.multiplyAlpha(getToolbarColor(), 0.08f)), scale * 4.0f,
                    ColorUtils2.multiplyAlpha(getToolbarColor(), 0.3f), 1);
        }
        // For toolbar colours near black, the pressed fill puts 10% toolbar colour over an 8%
        // version of the half-white normal fill.
        return DrawableFactory.createRoundedRectWithStroke(ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getToolbarColor(), 0.1f),
                ColorUtils2.multiplyAlpha(NightModeFilter.tintColor(ColorUtils2.multiplyAlpha(0xFFFFFFFF, 0.5f)), 0.08f)),
                scale * 4.0f, ColorUtils2.multiplyAlpha(getToolbarColor(), 0.3f), 1);
    }

    @Override
    public Drawable getCandidateSelector(float scale) {
        // The pressed and selected states share one rounded shape. It uses 20% of the toolbar
        // colour when that colour is far from black and 10% otherwise, while the normal state is
        // fully transparent. The radius is truncated, not rounded: scale 1.7 gives (int)10.2 = 10.
        if (ColorUtils2.colorDistance(getToolbarColor(), 0xFF000000) > 100.0) {
            ColorDrawable normalDrawable = new ColorDrawable(0x00FFFFFF);
            ShapeDrawable pressedDrawable = DrawableFactory.createRoundRectShape(ColorUtils2.multiplyAlpha(getToolbarColor(), 0.2f),
                    (float) (int) (6.0f * scale), (int) (scale * 8.0f));
            return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, pressedDrawable);
        }
        ColorDrawable normalDrawable = new ColorDrawable(0x00FFFFFF);
        ShapeDrawable pressedDrawable = DrawableFactory.createRoundRectShape(ColorUtils2.multiplyAlpha(getToolbarColor(), 0.1f),
                (float) (int) (6.0f * scale), (int) (scale * 8.0f));
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public Drawable getCandidateFlatSelector(float scale) {
        ColorUtils2.colorDistance(getToolbarColor(), 0xFF000000);
        ColorDrawable normalDrawable = new ColorDrawable(0x00FFFFFF);
        ColorDrawable pressedDrawable = new ColorDrawable(ColorUtils2.multiplyAlpha(getToolbarColor(), 0.2f));
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public int getPanelBackgroundColor() { return getSkinBackgroundColor(); }
    @Override
    public int getMaskColor() {
        return NightModeFilter.tintColor(0x26000000);
    }

    @Override
    public int getPanelDividerColor() { return  getDividerColor(); }
    @Override
    public int getPanelOverlayAltColor() { return  getPanelOverlayColor(); }
    @Override
    public int getPanelTintColor() { return  getNightTint(); }

    @Override
    public int getSearchTextColor() { return getToolbarColor(); }
    @Override
    public int getSearchIconColor() { return getToolbarColor(); }

    @Override
    public int getSearchHintColor() { return ColorUtils2.multiplyAlpha(getToolbarColor(), 0.3f); }
    @Override
    public ColorStateList getSettingTextColors() {
        // The setting colours read the toolboard config from SkinManager at call time, not this
        // instance's skinConfig. They can therefore differ from getSettingBackgroundColor, which
        // uses skinConfig.
        return ColorUtils2.createSelectedColorStateList(SkinManager.getInstance().getToolboardConfig().getBackgroundColor(),
                SkinManager.getInstance().getToolboardConfig().getBackgroundColor());
    }
    @Override
    public int getSettingHintColor() {
        return ColorUtils2.multiplyAlpha(SkinManager.getInstance().getToolboardConfig().getBackgroundColor(), 0.3f);
    }
    @Override
    public int getSettingBackgroundColor() {

        return getSkinBackgroundColor();
    }
    @Override
    public int getSettingDividerColor() {
        return ColorUtils2.multiplyAlpha(SkinManager.getInstance().getToolboardConfig().getBackgroundColor(), 0.3f);
    }
    @Override
    public int getClipboardTextColor() { return getToolbarColor(); }

    @Override
    public Drawable getCloseIcon(float scale) {
        int accent = getToolbarColor();
        int bgColor = getToolbarPressedColor();
        return BitmapHelper.createScaledStatefulDrawable(context,
                R.drawable.toolbar_left_close, accent, bgColor, scale, 60, 60);
    }

    @Override
    public Drawable getClipboardButtonBackground(float scale) {
        int accentColor = getToolbarColor();
        int bgFillColor = ColorUtils2.multiplyAlpha(accentColor, 0.15f);
        int accentStroke = ColorUtils2.multiplyAlpha(accentColor, 0.5f);
        float radius = 26.0f * scale;
        Drawable normalDrawable = DrawableFactory.createRoundedRectWithStroke(bgFillColor, radius, accentStroke, 1);
        // The pressed fill blends 10% black with the same 15% accent used by the normal fill, and
        // the stroke drops from 50% to 30%.
        int pressedBg = ColorUtils2.blendColors(ColorUtils2.multiplyAlpha(0xFF000000, 0.1f), ColorUtils2.multiplyAlpha(accentColor, 0.15f));
        int pressedStroke = ColorUtils2.multiplyAlpha(accentColor, 0.3f);
        Drawable pressedDrawable = DrawableFactory.createRoundedRectWithStroke(pressedBg, radius, pressedStroke, 1);
        // The third drawable passed is the normal one, so the selected state looks the same as the
        // unpressed button. Only pressing changes the look.
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, normalDrawable);
    }

    @Override
    public int getClipboardIconColor() { return getToolbarColor(); }

    @Override
    public ColorStateList getDeleteTextColors() {
        int colorNormal = getToolbarColor();
        int colorPressed = ColorUtils2.multiplyAlpha(colorNormal, 0.5f);
        return ColorUtils2.createPressedColorStateList(colorNormal, colorPressed);
    }

    @Override
    public int getClearButtonTextColor() {
        int baseColor = getToolbarColor();
        return NightModeFilter.tintColor(ColorUtils2.multiplyAlpha(baseColor, 0.8f));
    }

    @Override
    public int getSectionTitleColor() { return getToolbarColor(); }

    @Override
    public void applyFloatingButtonStyle(QQAutoShadowLayout shadowLayout, View innerView, ImageView iconView, float scale) {
        // The shadow colour is a quarter of the toolbar colour. The angle is fixed at 90 degrees,
        // and the radius and offset scale with the given factor.
        shadowLayout.setShadowColor(ColorUtils2.multiplyAlpha(getToolbarColor(), 0.25f));
        shadowLayout.setShadowAngle(90.0f);
        shadowLayout.setShadowRadius(16.0f * scale);
        shadowLayout.setShadowDistance(6.0f * scale);

        // 内部按钮背景：主题色，按下时叠加半透明黑色
        int innerNormal = getToolbarColor();
        float innerRadius = 94.0f * scale;
        DeprecatedViewHelper.setBackground(innerView,
                DrawableFactory.createPressedSelector(
                        DrawableFactory.createRoundedRect(innerNormal, innerRadius),
                        DrawableFactory.createRoundedRect(ColorUtils.compositeColors(436207616, getToolbarColor()), innerRadius)));
        // 内部图标着色
        iconView.setColorFilter(ColorUtils2.multiplyAlpha(getForegroundColor(), 1.0f));
    }

    @Override
    public ColorStateList getVoiceTextColors() {
        int accent = getPanelAccentColor();
        int normal = ColorUtils2.multiplyAlpha(accent, 0.8f);
        int disabled = ColorUtils2.multiplyAlpha(accent, 0.3f);
        return ColorUtils2.createEnabledColorStateList(normal, disabled);
    }

    @Override
    public ColorStateList getVoicePrimaryTextColors() {
        int accent = getPanelAccentColor();
        return ColorUtils2.createEnabledColorStateList(accent, ColorUtils2.multiplyAlpha(accent, 0.3f));
    }

    @Override
    public ColorStateList getVoiceSecondaryTextColors() {
        int accent = getPanelAccentColor();
        return ColorUtils2.createEnabledColorStateList(accent, ColorUtils2.multiplyAlpha(accent, 0.3f));
    }

    @Override
    public int getVoiceAccentColor() { return getPanelAccentColor(); }

    @Override
    public Drawable getVoiceButtonBackground() {
        int accentColor = getPanelAccentColor();
        int fillColor = ColorUtils2.multiplyAlpha(accentColor, 0.15f);
        int strokeColor = ColorUtils2.multiplyAlpha(accentColor, 0.4f);
        // The corner radius is a fixed 6.0 and is not multiplied by any scale, unlike the other
        // rounded backgrounds here.
        return DrawableFactory.createRoundedRectWithStroke(fillColor, 6.0f, strokeColor, 1);
    }

    @Override
    public int getVoiceContrastColor() {
        int accentColor = getPanelAccentColor();
        // Accent colours within distance 60 of opaque white count as light. They get a 0xB2 (about
        // 70%) black for contrast, and all others get white. Both results are night-tinted.
        boolean isLight = ColorUtils2.colorDistance(accentColor, 0xFFFFFFFF) <= 60.0;
        // 主题色接近白色时用半透明黑，否则用白色
        return NightModeFilter.tintColor(isLight ? 0xB2000000 : 0xFFFFFFFF);
    }

    @Override
    public int getVoiceLightColor() { return ColorUtils2.multiplyAlpha(getPanelAccentColor(), 0.2f); }
    @Override
    public int getVoiceHighlightColor() {
        int accentColor = getPanelAccentColor();
        int lightVariant = ColorUtils2.multiplyAlpha(accentColor, 0.6f);
        // 夜间模式下接近白色的判定阈值为 120，否则为 60
        int whiteThreshold = NightModeFilter.isNightModeActive() ? 120 : 60;
        return ColorUtils2.colorDistance(accentColor, 0xFFFFFFFF) <= whiteThreshold ? lightVariant : accentColor;
    }

    @Override
    public int getVoiceHintColor() { return ColorUtils2.multiplyAlpha(getPanelAccentColor(), 0.3f); }

    @Override
    public Drawable getSoundSwitchIcon() {
        int accentColor = getPanelAccentColor();
        int normalColor = getForegroundColor();
        // 主题色接近白色时，选中态图标下垫一个前景色圆底
        boolean isLightBg = ColorUtils2.colorDistance(accentColor, 0xFFFFFFFF) <= 60;
        int crossColor = NightModeFilter.tintColor(isLightBg ? normalColor : 0xFFFFFFFF);
        float density = ScreenScaler.getMinScale();
        if (isLightBg) {
            Drawable crossDrawable = BitmapHelper.decodeResourceDrawable(context, R.drawable.ic_sound_switch_other, density, 45, 48);
            int bgSize = (int)(45 * density);
            LayerDrawable checkedDrawable = new LayerDrawable(new Drawable[]{
                    DrawableFactory.createCircleFill(crossColor, bgSize, bgSize), crossDrawable});
            // The inset is a quarter of the circle size, using integer division. At density 2.0,
            // bgSize is 90 and inset is 22, so the circle layer is shrunk by 22 px on each side,
            // leaving 46 px.
            int inset = bgSize / 4;
            checkedDrawable.setLayerInset(0, inset, inset, inset, inset);
            return DrawableFactory.createCheckedSelector(crossDrawable, checkedDrawable);
        } else {
            // When the accent is not near white, one plain drawable is returned with no checked or
            // unchecked states.
            return BitmapHelper.decodeResourceDrawable(context, R.drawable.ic_sound_switch_other, density, 45, 48);
        }
    }

    @Override
    public ColorStateList getVoiceDisabledTextColors() {
        int accent = getPanelAccentColor();
        int disabled = ColorUtils2.multiplyAlpha(accent, 0.3f);
        // Both states use the 30% accent, so enabling the view does not change its text colour.
        return ColorUtils2.createEnabledColorStateList(disabled, disabled);
    }

    @Override
    public ColorStateList getVoiceEnabledTextColors() {
        int black = ColorUtils2.multiplyAlpha(getPanelAccentColor(), 0.3f);
        return ColorUtils2.createEnabledColorStateList(getPanelAccentColor(), black);
    }

    @Override
    public StateListDrawable getRoundButtonSelector() {
        int baseColor = getToolbarColor();
        int pressedColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(baseColor, 0.5f);
        // The radius is rounded to the nearest whole pixel by adding 0.5 and truncating. A min
        // scale of 1.25 gives 7.5 + 0.5 = 8.
        float radius = (float) (int) (ScreenScaler.getMinScale() * 6.0 + 0.5);
        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);
        int normalColor = baseColor;
        int pressedColor2 = pressedColor;
        // HSV value below 0.2 means a very dark toolbar colour. Both states are given further
        // transparency, and the pressed change is applied to the already reduced pressedColor, not
        // to baseColor.
        if (hsv[2] < 0.2f) {
            normalColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(baseColor, 0.7f);
            pressedColor2 = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(pressedColor2, 0.5f);
        }
        return DrawableFactory.createColorSelector(normalColor, pressedColor2, radius);
    }

    @Override
    public ColorStateList getForegroundTextColors() {
        int color = NightModeFilter.tintColor(getForegroundColor());
        return DrawableFactory.createPressedSelectedColorList(color, color);
    }

    @Override
    public StateListDrawable createToolbarIconSelector(Bitmap bitmap) {
        int normalColor = getToolbarColor();
        int pressedColor = getToolbarPressedColor();
        // Both states come from the same source bitmap, tinted with the toolbar normal colour and
        // the toolbar pressed colour respectively.
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, normalColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor));
        return ColorUtils2.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public StateListDrawable getLargeRoundButtonSelector() {
        int accentColor = NightModeFilter.tintColor(getSkinBaseColor());
        int rippleColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(accentColor, 0.3f);
        // The radius is rounded in the same way as in getRoundButtonSelector. A min scale of 1.5
        // gives 24 + 0.5 = 24.5, which truncates to 24.
        float radius = (float) (int) (ScreenScaler.getMinScale() * 16.0 + 0.5);
        int blackWeak = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(0xFF000000, 0.3f);
        // The normal state is 30% of the night-tinted skin base colour. The pressed state blends
        // 30% black with that colour.
        return DrawableFactory.createColorSelector(rippleColor, ColorUtils2.blendColors(blackWeak, rippleColor), radius);
    }

    @Override
    public ColorStateList getToolbarTextColors() {
        int accentColor = getToolbarColor();
        return DrawableFactory.createPressedSelectedColorList(accentColor, accentColor);
    }

    @Override
    public StateListDrawable createToolbarIconStaticSelector(Bitmap bitmap) {
        int accentColor = getToolbarColor();
        int pressedColor = getToolbarColor();
        // Both tints use the toolbar colour, so pressing does not change the icon.
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, accentColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor));
        return ColorUtils2.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getTranslucentBackgroundColor() {
        int textColor = NightModeFilter.tintColor(getSkinBackgroundColor());
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(textColor, 0.3f);
    }

    @Override
    public int getTranslucentBackgroundAltColor() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(NightModeFilter.tintColor(getSkinBackgroundColor()), 0.3f);
    }

    @Override
    public int getNightToolbarColor() { return NightModeFilter.tintColor(getToolbarColor()); }
    @Override
    public int getNightToolbarHintColor() { return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(NightModeFilter.tintColor(getToolbarColor()), 0.4f); }

    @Override
    public int getMenuForegroundColor() {
        int color = getForegroundColor();
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(color, 0.9f);
    }

    @Override
    public int getMenuBackgroundColor() {
        int color = getSkinBackgroundColor();
        return color;
    }

    @Override
    public int getMenuItemBackgroundColor() {
        int color = getSkinBackgroundColor();
        return color;
    }

    @Override
    public ColorStateList getMenuTextColors() {
        int color = getBaseColorSecond();
        return DrawableFactory.createPressedSelectedColorList(color, color);
    }

    @Override
    public int getMenuTintColor() {
        int color = getNightTint();
        return color;
    }

    @Override
    public StateListDrawable createMenuIconSelector(Bitmap bitmap) {
        // Both tints use the base colour, so pressing does not change the menu icon.
        // createMenuIconAltSelector returns the same result.
        int accentColor = getBaseColorSecond();
        int transparentColor = getBaseColorSecond();
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, accentColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, transparentColor));
        return ColorUtils2.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public StateListDrawable createMenuIconAltSelector(Bitmap bitmap) {
        return createMenuIconSelector(bitmap);
    }

    @Override
    public int getShadedForegroundColor() {
        int baseColor = 0x0D000000;
        int primaryColor = getForegroundColor();
        // compositeColors draws its first argument over its second. The result is the foreground
        // darkened by a 0x0D (about 5%) black layer.
        return ColorUtils.compositeColors(baseColor, primaryColor);
    }

    @Override
    public int getCardTextColor() {
        int color = getForegroundColor();
        return color;
    }

    @Override
    public int getCardIconColor() {
        int color = getForegroundColor();
        return color;
    }

    @Override
    public int getHighlightedBackgroundColor() {
        // This is a 0x33 (about 20%) white layer composited over the skin background.
        // getHighlightedBackgroundAltColor returns the same value.
        int baseColor = 0x33FFFFFF;
        int primaryColor = getSkinBackgroundColor();
        return ColorUtils.compositeColors(baseColor, primaryColor);
    }

    @Override
    public int[] getCardColors() {
        // The third entry is 0, which is fully transparent in ARGB.
        return new int[]{getForegroundColor(), getSkinBaseColor(), 0};
    }

    @Override
    public int getCardTitleColor() {
        int color = getForegroundColor();
        return color;
    }

    @Override
    public int[] getCardFadedColors() {
        return new int[]{getForegroundColor(), ColorUtils2.multiplyAlpha(getForegroundColor(), 0.7f), 0};
    }

    @Override
    public int getHighlightedBackgroundAltColor() {
        int baseColor = 0x33FFFFFF;
        int primaryColor = getSkinBackgroundColor();
        return ColorUtils.compositeColors(baseColor, primaryColor);
    }

    @Override
    public int getCardHintColor() {
        int color = ColorUtils2.multiplyAlpha(getForegroundColor(), 0.3f);
        return color;
    }

    @Override
    public int getCardDividerColor() {
        int color = ColorUtils2.multiplyAlpha(getForegroundColor(), 0.3f);
        return color;
    }

    @Override
    public ColorStateList getCardTextColors() {
        return ColorUtils2.createEnabledColorStateList(getForegroundColor(), getForegroundColor());
    }

    @Override
    public ColorStateList getCardButtonTextColors() {
        return ColorUtils2.createEnabledColorStateList(getForegroundColor(), getForegroundColor());
    }

    @Override
    public int[] getCardBackgroundStates() {
        // These are three state colours, and all of them end at 80% alpha. Entry 0 is 20%
        // foreground over the skin background. Entry 1 darkens entry 0's blend with 0x1A000000
        // black. Entry 2 is 70% foreground over the background.
        int[] config = new int[3];
        int primaryColor = getForegroundColor();
        int textColor = getSkinBackgroundColor();
        int dimmedBg = ColorUtils2.multiplyAlpha(primaryColor, 0.2f);
        int blended = ColorUtils.compositeColors(dimmedBg, textColor);
        config[0] = ColorUtils2.multiplyAlpha(blended, 0.8f);;
        int transparentBase = 0x1A000000;
        config[1] = ColorUtils2.multiplyAlpha(ColorUtils.compositeColors(transparentBase, blended), 0.8f);
        int dimmedText = ColorUtils2.multiplyAlpha(primaryColor, 0.7f);
        config[2] = ColorUtils2.multiplyAlpha(ColorUtils.compositeColors(dimmedText, textColor), 0.8f);
        return config;
    }

    @Override
    public int[] getCardBackgroundAltStates() {
        // This computes the same three entries, in the same order, as getCardBackgroundStates.
        int[] config = new int[3];
        int primaryColor = getForegroundColor();
        int textColor = getSkinBackgroundColor();
        int dimmedBg = ColorUtils2.multiplyAlpha(primaryColor, 0.2f);
        int blended = ColorUtils.compositeColors(dimmedBg, textColor);
        config[0] = ColorUtils2.multiplyAlpha(blended, 0.8f);;
        int transparentBase = 0x1A000000;
        config[1] = ColorUtils2.multiplyAlpha(ColorUtils.compositeColors(transparentBase, blended), 0.8f);
        int dimmedText = ColorUtils2.multiplyAlpha(primaryColor, 0.7f);
        config[2] = ColorUtils2.multiplyAlpha(ColorUtils.compositeColors(dimmedText, textColor), 0.8f);
        return config;
    }

    @Override
    public int[] getFadedForegroundColors() {
        return new int[]{ColorUtils2.multiplyAlpha(getForegroundColor(), 0.5f), ColorUtils2.multiplyAlpha(getForegroundColor(), 0.5f), ColorUtils2.multiplyAlpha(getForegroundColor(), 0.3f)};
    }

    @Override
    public int[] getForegroundStateColors() {
        return new int[]{getForegroundColor(), ColorUtils2.multiplyAlpha(getForegroundColor(), 0.5f), ColorUtils2.multiplyAlpha(getForegroundColor(), 0.3f)};
    }

    @Override
    public int[] getBackgroundFadedColors() {
        return new int[]{getSkinBackgroundColor(), ColorUtils2.multiplyAlpha(getSkinBackgroundColor(), 0.5f), 0};
    }

    @Override
    public Drawable getCardButtonBackground(float scale) {
        int strokeColor = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getSkinBackgroundColor(), 0.2f), ColorUtils2.multiplyAlpha(getForegroundColor(), 0.7f));
        int fillColor = ColorUtils.compositeColors(436207616, strokeColor);
        int cornerRadius = (int)(24.0f * scale);
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRect(strokeColor, cornerRadius);
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRect(fillColor, cornerRadius);
        return DrawableFactory.createPressedEnabledSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public int[] getBackgroundDimColors() {
        return new int[]{getSkinBackgroundColor(), ColorUtils2.multiplyAlpha(getSkinBackgroundColor(), 0.7f), 0};
    }

    @Override
    public int getListBackgroundColor() {
        int textColor = getSkinBackgroundColor();
        return textColor;
    }

    @Override
    public int getListDimColor() {
        int color = ColorUtils2.multiplyAlpha(getSkinBackgroundColor(), 0.6f);
        return color;
    }

    @Override
    public int getOpaqueBackgroundColor() {
        int textColor = getSkinBackgroundColor();
        // The alpha is forced to 255 whatever the skin background's own alpha is, so this colour
        // is always opaque.
        return ColorUtils2.withAlphaValue(textColor, 255);
    }

    @Override
    public int getListHintColor() {
        int color = ColorUtils2.multiplyAlpha(getSkinBackgroundColor(), 0.6f);
        return color;
    }

    @Override
    public Drawable getRoundedPanelBackground(float scale, float scaleY) {
        int fillColor = getSkinBackgroundColor();
        float radiusX = 40.0f * scale;
        float radiusY = 40.0f * scaleY;
        // The array holds eight values, repeating (radiusX, radiusY) four times, so all corners
        // share one radius pair. With scale 1.5 and scaleY 2.0 the pair is 60 by 80. The pressed
        // state builds its own array with the same values.
        float[] radii = {radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY};
        Drawable normalDrawable = DrawableFactory.createRoundedRectRadii(fillColor, radii);
        // The pressed colour is a 20% foreground layer over the skin background. The dialog and
        // popup pressed colours use the same formula.
        int pressedColor = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getForegroundColor(), 0.2f), getSkinBackgroundColor());
        float[] pressedRadii = {radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY};
        Drawable pressedDrawable = DrawableFactory.createRoundedRectRadii(pressedColor, pressedRadii);
        return DrawableFactory.createPressedSelectedCheckedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getListTextColor() {
        int color = getForegroundColor();
        return color;
    }

    @Override
    public ColorStateList getSelectedTextColors() {
        int checkedColor = getSkinBaseColor();
        return ColorUtils2.createSelectedColorStateList(checkedColor, getSkinBackgroundColor());
    }

    @Override
    public int getLightenedForegroundColor() {
        int highlightColor = ColorUtils2.multiplyAlpha(0xFFFFFFFF, 0.2f);
        int baseColor = getForegroundColor();
        // This lightens the foreground by compositing 20% white over it.
        return ColorUtils.compositeColors(highlightColor, baseColor);
    }

    @Override
    public int getDialogBackgroundColor() {
        int color = getSkinBackgroundColor();
        return color;
    }

    @Override
    public int getDialogDimColor() {
        return ColorUtils2.multiplyAlpha(getSkinBackgroundColor(), 0.6f);
    }

    @Override
    public int getDialogPressedColor() {
        return ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getForegroundColor(), 0.2f), getSkinBackgroundColor());
    }

    @Override
    public int getDialogContentColor() {
        return getSkinBackgroundColor();
    }

    @Override
    public int getDialogFooterColor() {
        return getSkinBackgroundColor();
    }

    @Override
    public int getDialogTextColor() {
        return getForegroundColor();
    }

    @Override
    public int getDialogButtonColor() {
        return getSkinBackgroundColor();
    }

    @Override
    public int[] getDialogButtonStates() {
        return new int[]{getSkinBackgroundColor(), ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getForegroundColor(), 0.2f), getSkinBackgroundColor()), 0};
    }

    @Override
    public int getDialogTitleColor() {
        int color = getForegroundColor();
        return color;
    }

    @Override
    public int[] getDialogFadedColors() {
        return new int[]{getSkinBackgroundColor(), ColorUtils2.multiplyAlpha(getSkinBackgroundColor(), 0.5f), 0};
    }

    @Override
    public int getPopupBackgroundColor() {
        int color = getSkinBackgroundColor();
        return color;
    }

    @Override
    public int getPopupContentColor() {
        int color = getSkinBackgroundColor();
        return color;
    }

    @Override
    public int getPopupFooterColor() {
        int color = getSkinBackgroundColor();
        return color;
    }

    @Override
    public int[] getPopupItemStates() {
        return new int[]{getSkinBackgroundColor(), ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getForegroundColor(), 0.2f), getSkinBackgroundColor()), ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getForegroundColor(), 0.5f), getSkinBackgroundColor())};
    }

    @Override
    public Drawable getPopupButtonBackground(float scale) {
        // The normal fill is 10% background over 90% foreground. The pressed fill raises the
        // background layer to 30%.
        int fillColor = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getSkinBackgroundColor(), 0.1f), ColorUtils2.multiplyAlpha(getForegroundColor(), 0.9f));
        float cornerRadius = 10.0f * scale;
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRect(fillColor, cornerRadius);
        int pressedFillColor = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getSkinBackgroundColor(), 0.3f), ColorUtils2.multiplyAlpha(getForegroundColor(), 0.9f));
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRect(pressedFillColor, cornerRadius);
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public Drawable getPopupTabBackground(float scale) {
        int textColor = getSkinBackgroundColor();
        // The width and height are truncated, so scale 1.5 gives a 150 by 72 bitmap. The 24 ×
        // scale value is passed to createColorBitmap together with them.
        float density = 24.0f * scale;
        int width = (int)(100.0f * scale);
        int height = (int)(48.0f * scale);
        Bitmap pressedIcon = BitmapHelper.createRoundRectBitmap(textColor, density, width, height);
        // 17 is Gravity.CENTER. Both states centre a bitmap filled with the background colour, and
        // the pressed state only changes the surrounding colour to 20% foreground over the
        // background.
        Drawable normalDrawable = BitmapHelper.createGravityDrawable(context, pressedIcon, getSkinBackgroundColor(), 17);
        Bitmap pressedIcon2 = BitmapHelper.createRoundRectBitmap(getSkinBackgroundColor(), density, width, height);
        int selectedColor = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getForegroundColor(), 0.2f), getSkinBackgroundColor());
        return DrawableFactory.createPressedSelector(normalDrawable, BitmapHelper.createGravityDrawable(context, pressedIcon2, selectedColor, 17));
    }

    @Override
    public int getPopupTextColor() {
        int color = getForegroundColor();
        return color;
    }

    @Override
    public int[] getBackgroundBaseColors() {
        return new int[]{getSkinBackgroundColor(), getSkinBaseColor(), 0};
    }

    @Override
    public int[] getVoiceStateColors() {
        int[] result = new int[2];
        int checkedColor = getPanelAccentColor();
        // -1 is 0xFFFFFFFF, opaque white. result[0] therefore matches getVoiceHighlightColor, and
        // result[1] is always the 30% accent.
        double distance = ColorUtils2.colorDistance(checkedColor, -1);
        int defaultColor = ColorUtils2.multiplyAlpha(checkedColor, 0.3f);
        int whiteThreshold = NightModeFilter.isNightModeActive() ? 120 : 60;
        if (distance <= (double) whiteThreshold) {
            result[0] = ColorUtils2.multiplyAlpha(checkedColor, 0.6f);
            result[1] = defaultColor;
        } else {
            result[0] = checkedColor;
            result[1] = defaultColor;
        }
        return result;
    }

    @Override
    public ColorStateList getSelectedEnabledTextColors() {
        int checkedColor = getSkinBaseColor();
        int checkedTextColor = getSkinBackgroundColor();
        // The disabled colour is 40% foreground composited over the skin background, so it stays
        // opaque wherever the background is.
        int disabledColor = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getForegroundColor(), 0.4f), getSkinBackgroundColor());
        return ColorUtils2.createSelectedEnabledColorStateList(checkedColor, checkedTextColor, disabledColor);
    }

    @Override
    public int getToolbarHalfColor() {
        return ColorUtils2.multiplyAlpha(getToolbarColor(), 0.5f);
    }

}

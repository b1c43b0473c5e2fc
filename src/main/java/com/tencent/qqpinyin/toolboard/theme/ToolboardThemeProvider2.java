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

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.QQAutoShadowLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;
import com.tencent.qqpinyin.skin.style2.SkinStyleAdapter;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.FontPanel;
import com.tencent.qqpinyin.toolboard.UtilityPanel;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorUtils2;

import java.io.IOException;

public class ToolboardThemeProvider2 implements ToolboardSkin, BoardBitmapSource {

    private static boolean nightMode = false;
    private Context context;
    public static  String currentIconPath;
    private static String defaultIconPath;
    public  String giftIconPath;

    /**
     * The constructor refuses to build without a skin config and throws IOException. Every getter
     * below calls getSkinConfig() without a null check, so the config must still be present when
     * those getters run.
     */
    public ToolboardThemeProvider2(Context context) throws IOException {
        if (SkinManager.getInstance().getSkinConfig() == null) {
            throw new IOException("config not found.");
        }
        this.context = context;
        int dpi = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.getScreenDensity(context);
        int resolution = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.getBaseResolution(dpi);
        // A base resolution of 720 or less selects the xdpi icon assets, and anything higher
        // selects xxdpi. For example, 720 gives the xdpi assets and 1080 gives the xxdpi assets.
        if (resolution <= 720) {
            defaultIconPath = "skin_configer/other_skin/xdpi/default_user_icon.png";
            giftIconPath  = "skin_configer/default_skin/xdpi/default_user_icon_gift.png";
        } else {
            defaultIconPath = "skin_configer/other_skin/xxdpi/default_user_icon.png";
            giftIconPath  = "skin_configer/default_skin/xxdpi/default_user_icon_gift.png";
        }
        // Both icon paths are static, so every new instance resets the shared currentIconPath to
        // its default, and the last instance constructed wins. Because currentIconPath is public,
        // other code can repoint it, and getIconBitmap will load whatever path it holds.
        currentIconPath = defaultIconPath;
    }

    @Override
    public Bitmap getRawIconBitmap(float b6) {
        Bitmap result;
        try {
            if (GiftEventManager.getInstance().isActive()) {
                result = BitmapFactory.decodeStream(context.getAssets().open(giftIconPath));
            } else {
                result = BitmapFactory.decodeStream(context.getAssets().open(getDefaultIconPath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        if (GiftEventManager.getInstance().isActive()) {
            return result;
        }
        return result;
    }

    @Override
    public Bitmap getIconBitmap(float b6) {
        Bitmap result;
        try {
            if (GiftEventManager.getInstance().isActive()) {
                result = BitmapFactory.decodeStream(context.getAssets().open(giftIconPath));
            } else {
                result = BitmapFactory.decodeStream(context.getAssets().open(getCurrentIconPath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        if (GiftEventManager.getInstance().isActive()) {
            return result;
        }
        return BitmapHelper.toCircleAvatarWithSize(result, NightModeFilter.tintColor(getBaseColor()));
    }

    public String getDefaultIconPath() {
        return defaultIconPath;
    }

    public String getCurrentIconPath() {
        return currentIconPath;
    }

    public int getBaseColor() {
        return SkinManager.getInstance().getSkinConfig().getBaseColorValue();
    }

    @Override
    public int getShadeColor30() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(SkinManager.getInstance().getSkinConfig().getMainColor(), 0.3f);
    }

    @Override
    public int getShadeColor40() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(SkinManager.getInstance().getSkinConfig().getMainColor(), 0.4f);
    }

    /**
     * The width, height and dpi arguments are not used. If the skin has no background bitmap, or
     * it has been recycled, the result is a plain ColorDrawable of the base color, and that
     * fallback skips the night filter.
     */
    @Override
    public Drawable createSkinBackground(int width, int height, int dpi, ImageManager imageManager) {
        Bitmap bg = SkinManager.getInstance().getSkinConfig().getBackgroundBitmap(imageManager);

        Drawable drawable;
        if (bg != null && !bg.isRecycled()) {

            // 组合 key：bitmap hash + 着色颜色
            Drawable retDrawable = imageManager.getDrawableByName(Integer.toHexString(bg.hashCode())
                    + Integer.toHexString(com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.9f)));
            if (retDrawable == null) {
                Bitmap tintedBg = BitmapHelper.overlayColor(bg, com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.9f));
                retDrawable = new BitmapDrawable(context.getResources(), tintedBg);
            }
            // The night filter applies to both the cached and the freshly tinted drawable, so
            // cached entries must hold the untinted day version.
            drawable = NightModeFilter.tintDrawable(retDrawable);
        } else {
            drawable = null;
        }
        return drawable == null ? new ColorDrawable(getBaseColor()) : drawable;
    }

    public int getTextColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    public int getHintColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getAccentColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    public int getSubtleColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    public int getMutedColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getSkinColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getDimmedColor25() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getSkinColor(), 0.25f);
    }

    @Override
    public int getHighlightColor() {
        return getSkinColor();
    }

    @Override
    public Drawable createDividerDrawable() {
        // The divider uses the main color at 15% for both supplied states.
        int lineColor = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(SkinManager.getInstance().getSkinConfig().getMainColor(), 0.15f);
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.createColorStateDrawable(
                lineColor,
                lineColor,
                0
        );
    }

    @Override
    public int getIconTint() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    public int getNightAdjustedBase() {
        // The alpha is applied before the night tint, whereas getNightDimmedColor tints first and
        // applies alpha afterwards.
        return NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getBaseColor(), 0.92f));
    }

    @Override
    public int getNightDimmedColor() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(NightModeFilter.tintColor(getSkinColor()), 0.25f);
    }

    @Override
    public ColorStateList createTextColorStates() {
        int originalColor = SkinManager.getInstance().getSkinConfig().getMainColor();
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.createColorStateList(
                originalColor,
                com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(originalColor, 0.3f)
        );
    }

    @Override
    public ColorStateList createTextColorStatesAlt() {
        return createTextColorStates();
    }

    @Override
    public ColorStateList createSolidColorStates() {
        int originalColor = SkinManager.getInstance().getSkinConfig().getMainColor();
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.createColorStateList(originalColor, originalColor);
    }

    @Override
    public Drawable createToolbarBorder() {
        // This is black in night mode and night-filtered white otherwise. isNightMode() reads this
        // class's static flag, not NightModeFilter.isNightModeActive().
        int borderColor = ColorUtils2.multiplyAlpha(isNightMode() ?
                Color.BLACK : NightModeFilter.tintColor(Color.WHITE), 0.3f);
        return FontPanel.createBorderBackground(com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getFrameColor(), 0.4f), borderColor, context);
    }

    @Override
    public Drawable createToolbarRoundBorder() {
        // This uses the same color rule as createToolbarBorder with a 2 dp radius. The third
        // argument is 0 here too.
        int colorPressedLike = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(isNightMode() ?
                Color.BLACK : NightModeFilter.tintColor(Color.WHITE), 0.3f);
        int radius = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.dpToPx(context, 2.0f);
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.createRoundRectStateDrawable(
                radius,
                colorPressedLike,
                0
        );

    }

    @Override
    public int getHoverColor() {
        return SkinManager.getInstance().getSkinConfig().getAltColor();
    }

    @Override
    public int getLightColor80() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(SkinManager.getInstance().getSkinConfig().getMainColor(), 0.8f);
    }

    @Override
    public int getLightColor80Alt() {
        return getLightColor80();
    }

    @Override
    public int getBorderColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getStrokeColor() {
        return SkinManager.getInstance().getSkinConfig().getAltColor();
    }

    @Override
    public int getSelectedColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getCheckedColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getBaseTint() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getRippleColor() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(SkinManager.getInstance().getSkinConfig().getMainColor(), 0.4f);
    }

    @Override
    public int getRippleOverlayColor() {
        return ColorUtils2.compositeOver(getRippleColor(), NightModeFilter.tintColor(0x1A000000));
    }

    @Override
    public int getFrameColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public ColorStateList createIndicatorColorStates() {
        int highlight = getSecondaryColor();
        ColorStateList textStates = DrawableFactory.createPressedSelectedColorList(getSkinColor(), highlight);
        return textStates;
    }

    @Override
    public Drawable createFaceStoreIcon() {
        int mainto = getSkinColor();
        float bais = ScreenScaler.getMinScale();
        String basePath = "expression/emoji_cate/";
        StringBuilder sbPath = new StringBuilder();
        sbPath.append(basePath);
        sbPath.append("face_store");
        sbPath.append(".png");
        // The path resolves to "expression/emoji_cate/face_store.png", tinted with the skin color
        // and scaled by the minimum screen scale.
        Drawable cookies = BitmapHelper.createScaledTintedDrawable(context, sbPath.toString(), mainto, bais, 48);
        return cookies;
    }

    @Override
    public int getPanelColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getSecondaryColor() {
        return SkinManager.getInstance().getSkinConfig().getAltColor();
    }

    @Override
    public int getTertiaryColor() {
        return SkinManager.getInstance().getSkinConfig().getAltColor();
    }

    @Override
    public Drawable createRoundedPanel() {
        int originalColor = getFrameColor();
        int colorPressedLike = isNightMode() ?
                Color.BLACK : NightModeFilter.tintColor(Color.WHITE);
        int radius = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.dpToPx(context, 5.0f);
        return UtilityPanel.createButtonBackground(originalColor, colorPressedLike, radius);
    }

    @Override
    public int getContrastColor() {
        return SkinManager.getInstance().getSkinConfig().getAltColor();
    }

    @Override
    public int getSubColor() {
        return SkinManager.getInstance().getSkinConfig().getSubColor();
    }

    @Override
    public boolean isNightMode() {
        return nightMode;
    }

    @Override
    public int getLabelColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getPressedLabelColor() {
        return getContrastColor();
    }

    @Override
    public int getNightBaseColor() {
        return NightModeFilter.tintColor(getBaseColor());
    }

    @Override
    public int getMutedAlias() {
        return getMutedColor();
    }

    @Override
    public int getNightBackgroundAlias() {
        return getNightBackgroundColor();
    }

    @Override
    public int[] getDualColors() {
        return new int[] {getTextColor(), getTextColor()};
    }

    @Override
    public int getAccentAlias() {
        return getAccentColor();
    }

    @Override
    public int getSubtleAlias(){
        return getSubtleColor();
    }

    @Override
    public int getBorderAlias() {
        return getShadeColor30();
    }

    @Override
    public Typeface getIconTypeface(){
        return TypefaceManager.getTypeface("QSIcon");
    }

    @Override
    public int getPrimaryIconColor() {
        return getTextColor();
    }

    @Override
    public int getHintIconColor() {
        return getHintColor();
    }

    @Override
    public int getNightBackgroundColor() {
        return NightModeFilter.tintColor(getBaseColor());
    }

    @Override
    public int getCustomSkinColor(){
        // This cast throws ClassCastException when the current skin config is not a
        // SkinStyleAdapter.
        return ((SkinStyleAdapter) SkinManager.getInstance().getSkinConfig()).getPrimaryColor();
    }

    public int getIconTintAlias() {
        return getIconTint();
    }

    @Override
    public int getContrastAlias() {
        return getContrastColor();
    }

    @Override
    public Drawable createTabBackground(float density) {
        // 标签色与黑色差距足够大时用标签色本身做底色
        if (ColorUtils2.colorDistance(getLabelColor(), Color.BLACK) > 100.0) {
            // The corner radius is 4 dp in pixels. For example, a density of 3 gives 12 px, and
            // the stroke width is 1.
            return DrawableFactory.createRoundedRectWithStroke(ColorUtils2.multiplyAlpha(getLabelColor(), 0.08f),
                    density * 4.0f, ColorUtils2.multiplyAlpha(getLabelColor(), 0.3f), 1);
        }
        return DrawableFactory.createRoundedRectWithStroke(
                NightModeFilter.tintColor(ColorUtils2.multiplyAlpha(Color.WHITE, 0.5f)),
                density * 4.0f, ColorUtils2.multiplyAlpha(getLabelColor(), 0.3f), 1);
    }

    @Override
    public Drawable createTabPressedBackground(float density) {
        if (ColorUtils2.colorDistance(getLabelColor(), Color.BLACK) > 100.0) {
            // The pressed fill composites a 20% label over the 8% normal fill, so it reads as a
            // darker version of the normal tab.
            return DrawableFactory.createRoundedRectWithStroke(ColorUtils.compositeColors(
                    ColorUtils2.multiplyAlpha(getLabelColor(), 0.2f),
                    ColorUtils2.multiplyAlpha(getLabelColor(), 0.08f)), density * 4.0f,
                    ColorUtils2.multiplyAlpha(getLabelColor(), 0.3f), 1);
        }
        return DrawableFactory.createRoundedRectWithStroke(ColorUtils.compositeColors(
                ColorUtils2.multiplyAlpha(getLabelColor(), 0.1f),
                ColorUtils2.multiplyAlpha(NightModeFilter.tintColor(ColorUtils2.multiplyAlpha(Color.WHITE, 0.5f)),
                        0.08f)), density * 4.0f, ColorUtils2.multiplyAlpha(getLabelColor(), 0.3f), 1);
    }

    @Override
    public Drawable createTabIndicator(float density) {
        // The 100-from-black rule only changes the pressed alpha here, 20% for light labels and
        // 10% otherwise. The normal state is transparent in both branches.
        if (ColorUtils2.colorDistance(getLabelColor(), Color.BLACK) > 100.0) {
            ColorDrawable normal = new ColorDrawable(0x00FFFFFF);
            ShapeDrawable pressed = DrawableFactory.createRoundRectShape(ColorUtils2.multiplyAlpha(getLabelColor(), 0.2f),
                    (float) (int) (6.0f * density), (int) (density * 8.0f));
            // Pressed and selected share one ShapeDrawable instance.
            return DrawableFactory.createPressedSelectedSelector(normal, pressed, pressed);
        }
        ColorDrawable normal = new ColorDrawable(0x00FFFFFF);
        ShapeDrawable pressed = DrawableFactory.createRoundRectShape(ColorUtils2.multiplyAlpha(getLabelColor(), 0.1f),
                (float) (int) (6.0f * density), (int) (density * 8.0f));
        return DrawableFactory.createPressedSelectedSelector(normal, pressed, pressed);
    }

    @Override
    public Drawable createTabSelector(float density) {
        ColorUtils2.colorDistance(getLabelColor(), Color.BLACK);
        ColorDrawable normal = new ColorDrawable(0x00FFFFFF);
        ColorDrawable pressed = new ColorDrawable(ColorUtils2.multiplyAlpha(getLabelColor(), 0.2f));
        return DrawableFactory.createPressedSelectedSelector(normal, pressed, pressed);
    }

    @Override
    public int getSubColorAlias() {
        return getSubColor();
    }

    @Override
    public int getNightDividerColor() {
        return NightModeFilter.tintColor(0x26000000);
    }

    @Override
    public int getNightBackgroundAlias2() {
        return getNightBackgroundColor();
    }

    @Override
    public int getNightDimmedAlias() {
        return getNightDimmedColor();
    }

    @Override
    public int getNightAdjustedBaseAlias() {
        return getNightAdjustedBase();
    }

    @Override
    public int getLabelColorAlias() {
        return getLabelColor();
    }

    @Override
    public int getContrastAlias2() {
        return getContrastColor();
    }

    @Override
    public int getLabelDim30() {
        return ColorUtils2.multiplyAlpha(getLabelColor(), 0.3f);
    }

    @Override
    public ColorStateList createStyleTextStates() {
        return ColorUtils2.createCheckedColorStateList(SkinManager.getInstance().getStyleConfig().getTextColor(),
                SkinManager.getInstance().getStyleConfig().getTextColor());
    }

    @Override
    public int getStyleTextDim30() {
        return ColorUtils2.multiplyAlpha(SkinManager.getInstance().getStyleConfig().getTextColor(), 0.3f);
    }

    @Override
    public int getSubColorAlias2() {
        return getSubColor();
    }

    @Override
    public int getStyleTextDim30Alt() {
        return ColorUtils2.multiplyAlpha(SkinManager.getInstance().getStyleConfig().getTextColor(), 0.3f);
    }

    @Override
    public int getLabelColorAlias2() {
        return getLabelColor();
    }

    @Override
    public Drawable createCloseIcon(float density) {
        return BitmapHelper.createScaledStatefulDrawable(context, R.drawable.toolbar_left_close, getLabelColor(),
                getPressedLabelColor(), density, 60, 60);
    }

    @Override
    public Drawable createLayeredBackground(float g1) {
        int normalColor = ColorUtils2.multiplyAlpha(getLabelColor(), 0.15f);
        // For example, a scale of 3 gives a radius of 78 px.
        float radius = g1 * 26.0f;
        GradientDrawable colr1 = DrawableFactory.createRoundedRectWithStroke(
                normalColor,
                radius,
                ColorUtils2.multiplyAlpha(getLabelColor(), 0.5f),
                1
        );
        // The pressed state layers black at 10% with the 15% label fill and strengthens the stroke
        // from 50% to 30% of the label color. The selected state reuses the normal drawable.
        return DrawableFactory.createPressedSelectedSelector(colr1,
                DrawableFactory.createRoundedRectWithStroke(
                        ColorUtils2.blendColors(
                                ColorUtils2.multiplyAlpha(Color.BLACK, 0.1f),
                                ColorUtils2.multiplyAlpha(getLabelColor(), 0.15f)
                        ),
                        radius,
                        ColorUtils2.multiplyAlpha(getLabelColor(), 0.3f),
                        1
                ),
                colr1);
    }

    @Override
    public int getLabelColorAlias3() {
        return getLabelColor();
    }

    @Override
    public ColorStateList createDualColorStates() {
        return ColorUtils2.createSelectedColorStateList(
                getContrastColor(), ColorUtils2.multiplyAlpha(getContrastColor(), 0.5f)
        );
    }

    @Override
    public int getNightSubColor80() {
        return NightModeFilter.tintColor(ColorUtils2.multiplyAlpha(getSubColor(), 0.8f));
    }

    @Override
    public int getContrastAlias3() {
        return getContrastColor();
    }

    @Override
    public void applyShadowStyle(QQAutoShadowLayout shadowLay, View shadowView, ImageView imgView, float density) {
        // The shadow uses the contrast color at 25%, cast at 90 degrees. At a density of 3 the
        // blur is 48 px and the offset 18 px.
        shadowLay.setShadowColor(ColorUtils2.multiplyAlpha(getContrastColor(), 0.25f));
        shadowLay.setShadowAngle(90.0f);
        shadowLay.setShadowRadius(16.0f * density);
        shadowLay.setShadowDistance(6.0f * density);
        int colr = getContrastColor();
        // A radius of 94 dp makes the background a pill or circle for most sizes, for example 282
        // px at a density of 3.
        float radius = density * 94.0f;
        DeprecatedViewHelper.setBackground(shadowView,
                DrawableFactory.createPressedSelector(DrawableFactory.createRoundedRect(colr, radius),
                        DrawableFactory.createRoundedRect(ColorUtils.compositeColors(0x1A000000, getContrastColor()), radius)));
        imgView.setColorFilter(ColorUtils2.multiplyAlpha(getNightBaseColor(), 1.0f));
    }

    @Override
    public ColorStateList createSubStates() {
        int clr = getSubColor();
        ColorStateList textStates = ColorUtils2.createEnabledColorStateList(
                ColorUtils2.multiplyAlpha(clr, 0.8f),
                ColorUtils2.multiplyAlpha(clr, 0.3f)
        );
        return textStates;
    }

    @Override
    public ColorStateList createAccentStates() {
        int clr = getSubColor();
        ColorStateList textStates = ColorUtils2.createEnabledColorStateList(
                clr,
                ColorUtils2.multiplyAlpha(clr, 0.3f)
        );
        return textStates;
    }

    @Override
    public ColorStateList createHighlightStates() {
        int clr = getSubColor();
        return ColorUtils2.createEnabledColorStateList(clr, ColorUtils2.multiplyAlpha(clr, 0.3f));
    }

    @Override
    public int getSubColorAlias3() {
        return getSubColor();
    }

    @Override
    public Drawable createRoundedSubBackground() {
        int clr = getSubColor();
        return DrawableFactory.createRoundedRectWithStroke(ColorUtils2.multiplyAlpha(clr, 0.15f), 6.0f,
                ColorUtils2.multiplyAlpha(clr, 0.4f), 1);
    }

    @Override
    public int getSkinAltColor() {
        return SkinManager.getInstance().getSkinConfig().getExtraColor();
    }

    @Override
    public int getSubDim20() {
        return ColorUtils2.multiplyAlpha(getSubColor(), 0.2f);
    }

    /**
     * A sub color that sits too close to white is replaced by the contrast color. The threshold is
     * 120 when NightModeFilter reports night mode and 60 otherwise. For example, a distance of 90
     * keeps the sub color by day but switches to the contrast color at night.
     */
    @Override
    public int getAdaptiveColor() {
        int base = getSubColor();
        int accent = getContrastColor();
        // 与白色过于接近时改用对比色
        double dist = ColorUtils2.colorDistance(base, Color.WHITE);
        int threshold = NightModeFilter.isNightModeActive() ? 120 : 60;
        // The comparison is strictly greater, so a distance exactly equal to the threshold selects
        // the contrast color, which matches getAdaptivePairColors.
        return dist > threshold ? base : accent;
    }

    @Override
    public int getAdaptiveDim30() {
        return ColorUtils2.multiplyAlpha(getAdaptiveColor(), 0.3f);
    }

    @Override
    public Drawable createSoundSwitchIcon() {
        int baseClr = getAccentColor();
        int backgroundClr = getSubColor();
        float scaler = ScreenScaler.getMinScale();
        Drawable retDrawable;

        // 底色接近白色时给图标加圆形底
        if (ColorUtils2.colorDistance(backgroundClr, Color.WHITE) <= 60.0) {
            Drawable highlighted = BitmapHelper.createScaledDrawableFromResource(context, R.drawable.ic_sound_switch_other, scaler, 45, 48);
            // The circle is 45 units scaled by the minimum screen scale. For example, a scale of
            // 2.0 gives 90 px.
            int size = (int) (45 * scaler);
            Drawable[] layers = {DrawableFactory.createCircleFill(baseClr, size, size), highlighted};
            LayerDrawable highlightedIcon = new LayerDrawable(layers);
            // The inset applies to layer 0, so the circle shrinks by a quarter of its size on each
            // side while the icon keeps the full bounds. With a 90 px circle the inset is 22 px,
            // leaving a 46 px disc.
            int sideByte = size / 4;
            highlightedIcon.setLayerInset(0, sideByte, sideByte, sideByte, sideByte);

            // The same highlighted drawable instance serves as the unchecked state and as the top
            // layer of the checked state.
            retDrawable = DrawableFactory.createCheckedSelector(
                    highlighted,
                    highlightedIcon
            );
        } else {
            retDrawable = BitmapHelper.createScaledDrawableFromResource(context, R.drawable.ic_sound_switch_other, scaler, 45, 48);
        }
        return retDrawable;
    }

    @Override
    public ColorStateList createSoundStates() {
        int originalColor = getSubColor();
        return ColorUtils2.createEnabledColorStateList(
                ColorUtils2.multiplyAlpha(originalColor, 0.3f),
                ColorUtils2.multiplyAlpha(originalColor, 0.3f)
        );
    }

    @Override
    public ColorStateList createAdaptiveStates() {
        int clr = getAdaptiveColor();
        ColorStateList textStates = ColorUtils2.createEnabledColorStateList(
                clr,
                ColorUtils2.multiplyAlpha(clr, 0.3f)
        );
        return textStates;
    }

    @Override
    public StateListDrawable createButtonStateDrawable() {
        int col3 = getLabelColor();
        int pressedNum = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(col3, 0.5f);
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, a scale of 1.25
        // gives 7.5 + 0.5, which becomes 8, and a scale of 1.5 gives 9.5, which becomes 9.
        int radiusSixDp = (int) (ScreenScaler.getMinScale() * 6.0 + 0.5);
        float[] hsv = new float[3];
        Color.colorToHSV(col3, hsv);
        // 颜色过暗时降低透明度
        if (hsv[2] < 0.2f) {
            col3 = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(col3, 0.7f);
            pressedNum = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(pressedNum, 0.5f);
        }
        return DrawableFactory.createColorSelector(col3, pressedNum, (float) radiusSixDp);

    }

    @Override
    public ColorStateList createNightStates() {
        int originalColor = NightModeFilter.tintColor(getNightBaseColor());
        return DrawableFactory.createPressedSelectedColorList(originalColor, originalColor);
    }

    /**
     * Two tinted copies are made from one source bitmap, in the label color for normal and the
     * contrast color for pressed.
     */
    @Override
    public StateListDrawable createBitmapStateDrawable(Bitmap bitmap) {
        int sideByteFinger = getLabelColor();
        int psh = getPressedLabelColor();
        return ColorUtils2.createPressedSelector(new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, sideByteFinger)),
                new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, psh)));
    }

    @Override
    public StateListDrawable createPressedStateDrawable() {
        // The pressed color is the night-tinted sub color at 30%, blended with black at 30%. The
        // normal color takes that 30% value down again with an alpha factor of 0.4.
        int pressedValue = com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(NightModeFilter.tintColor(getSubColor()), 0.3f);
        int value1 = ColorUtils2.blendColors(com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(Color.BLACK, 0.3f), pressedValue);
        // This rounds the same way as the button radius. For example, a scale of 1.5 gives 24 +
        // 0.5, which becomes 24 px.
        int releaseVaule = (int) (ScreenScaler.getMinScale() * 16.0 + 0.5);
        return DrawableFactory.createColorSelector(com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(pressedValue, 0.4f),
                value1, (float) releaseVaule);
    }

    @Override
    public ColorStateList createSimpleStates() {
        int clr = getLabelColor();
        return DrawableFactory.createPressedSelectedColorList(clr, clr);
    }

    /**
     * Both states use the label color, so pressing shows no visible change.
     */
    @Override
    public StateListDrawable createBitmapStateDrawableAlt(Bitmap bitmap) {
        int sideByteFinger = getLabelColor();
        int psh = getLabelColor();
        return ColorUtils2.createPressedSelector(new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, sideByteFinger)),
                new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, psh)));
    }

    @Override
    public int getNightSubDim30() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(NightModeFilter.tintColor(getSubColor()), 0.3f);
    }

    @Override
    public int getNightSubDim30Alias() {
        return getNightSubDim30();
    }

    @Override
    public int getNightForeground() {
        return NightModeFilter.tintColor(getLabelColor());
    }

    @Override
    public int getNightForegroundDim(){
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(NightModeFilter.tintColor(getLabelColor()), 0.4f);
    }

    @Override
    public int getSubColorAlias4() {
        return getSubColor();
    }

    @Override
    public int getSubColorAlias5() {
        return getSubColor();
    }

    @Override
    public ColorStateList createIconTintStates() {
        return DrawableFactory.createPressedSelectedColorList(getIconTintAlias(), getIconTintAlias());
    }

    @Override
    public int getNightOverlay() {
        return getNightAdjustedBase();
    }

    @Override
    public StateListDrawable createIconStateDrawable(Bitmap bitmap) {
        int normalColor = getIconTintAlias();
        int pressedColor = getIconTintAlias();
        return ColorUtils2.createPressedSelector(new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, normalColor)),
                new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor)));
    }

    @Override
    public StateListDrawable createIconStateDrawableAlt(Bitmap bitmap) {
        return createIconStateDrawable(bitmap);
    }

    @Override
    public int getNightBase90() {
        return com.tencent.qqpinyin.custom_skin.util.ColorUtils2.withAlpha(getNightBaseColor(), 0.9f);
    }

    @Override
    public int getCompositeHighlight() {
        return ColorUtils.compositeColors(0x0D000000, getNightBaseColor());
    }

    @Override
    public int getBaseAlias() {
        return getNightBaseColor();
    }

    @Override
    public int getBaseAlias2() {
        return getNightBaseColor();
    }

    @Override
    public int getCompositeSubtle2() {
        return ColorUtils.compositeColors(0x33FFFFFF, getSubColor());
    }

    /**
     * The array has length 3 but only slots 0 and 1 are set. Slot 2 stays 0, which is fully
     * transparent black.
     */
    @Override
    public int[] getGradientColors3() {
        int[] gradientColors = new int[3];
        gradientColors[0] = getNightBaseColor();
        gradientColors[1] = getContrastColor();
        return gradientColors;
    }

    @Override
    public int getBaseAlias3() {
        return getNightBaseColor();
    }

    /**
     * Slot 2 stays 0 here as well. Stop 1 is the night base color at 70%.
     */
    @Override
    public int[] getGradientColors3Alt() {
        int[] gradientColors = new int[3];
        gradientColors[0] = getNightBaseColor();
        gradientColors[1] = ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.7f);
        return gradientColors;
    }

    @Override
    public int getCompositeSubtle4() {
        return ColorUtils.compositeColors(0x33FFFFFF, getSubColor());
    }

    @Override
    public int getDim30Base() {
        return ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.3f);
    }

    @Override
    public int getDim30Base2(){
        return ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.3f);
    }

    @Override
    public ColorStateList createBaseStates() {
        return ColorUtils2.createEnabledColorStateList(getNightBaseColor(), getNightBaseColor());
    }

    @Override
    public ColorStateList createBaseStates2() {
        return ColorUtils2.createEnabledColorStateList(getNightBaseColor(), getNightBaseColor());
    }

    /**
     * All three colors end at 80% alpha. The first composites 20% night base over the sub color,
     * the second adds 10% black on top of it, and the third uses 70% night base over the sub
     * color.
     */
    @Override
    public int[] getTriColors() {
        int[] colors = new int[3];
        int composite = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.2f), getSubColor());
        colors[0] = ColorUtils2.multiplyAlpha(composite, 0.8f);
        colors[1] = ColorUtils2.multiplyAlpha(ColorUtils.compositeColors(0x1A000000, composite), 0.8f);
        colors[2] = ColorUtils2.multiplyAlpha(ColorUtils.compositeColors(
                ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.7f), getSubColor()), 0.8f);
        return colors;
    }

    @Override
    public int[] getTriColorsAlt() {
        // This computes the same three values as getTriColors.
        int[] colors = new int[3];
        int composite = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.2f), getSubColor());
        colors[0] = ColorUtils2.multiplyAlpha(composite, 0.8f);
        colors[1] = ColorUtils2.multiplyAlpha(ColorUtils.compositeColors(0x1A000000, composite), 0.8f);
        colors[2] = ColorUtils2.multiplyAlpha(ColorUtils.compositeColors(
                ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.7f), getSubColor()), 0.8f);
        return colors;
    }

    @Override
    public int[] getTriStops() {
        return new int[]{ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.5f),
                ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.5f),
                ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.3f)};
    }

    @Override
    public int[] getTriStopsAlt() {
        return new int[]{getNightBaseColor(), ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.5f),
                ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.3f)};
    }

    /**
     * Slot 2 stays 0. This holds the sub color and half of it.
     */
    @Override
    public int[] getGradientStops2() {
        int[] gradientColors = new int[3];
        gradientColors[0] = getSubColor();
        gradientColors[1] = ColorUtils2.multiplyAlpha(getSubColor(), 0.5f);
        return gradientColors;
    }

    @Override
    public Drawable createGradientIcon(float g1) {
        // Only the first two slots are used. colors[1] is colors[0] with 10% black composited over
        // it.
        int[] colors = new int[3];
        colors[0] = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getSubColor(), 0.2f),
                ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.7f));
        colors[1] = ColorUtils.compositeColors(0x1A000000,
                ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getSubColor(), 0.2f),
                        ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.7f)));
        int simpleColors = colors[0];
        // The radius is truncated to whole pixels. For example, g1 = 2.5 gives 60 px.
        float radius = (int) (g1 * 24.0f);
        GradientDrawable col_g1 = DrawableFactory.createRoundedRect(simpleColors, radius);
        GradientDrawable col_g11 = DrawableFactory.createRoundedRect(colors[1], radius);
        // Pressed and enabled share one drawable instance.
        return DrawableFactory.createPressedEnabledSelector(
                col_g1,
                col_g11,
                col_g11
        );
    }

    @Override
    public int[] getTriSubColors() {
        return new int[] {getSubColor(), getContrastColor(), getContrastColor()};
    }

    @Override
    public int getSubTint() {
        return getSubColor();
    }

    @Override
    public int getDim60() {
        return ColorUtils2.multiplyAlpha(getSubColor(), 0.6f);
    }

    @Override
    public int getOpaqueSubColor() {
        return ColorUtils2.setAlpha(getSubColor(), 0xFF);
    }

    @Override
    public int getDim60Alt(){
        return ColorUtils2.multiplyAlpha(getSubColor(), 0.6f);
    }

    @Override
    public Drawable createCornerDrawable(float b8, float b9) {
        int originalColor = getSubColor();
        float[] radii = new float[8];
        // The eight values are x/y radius pairs for the four corners, all equal. For example, b8 =
        // 3 and b9 = 2 give elliptical corners of 120 by 80 px.
        float radiusX = b8 * 40.0f;
        radii[0] = radiusX;
        float radiusY = b9 * 40.0f;
        radii[1] = radiusY;
        radii[2] = radiusX;
        radii[3] = radiusY;
        radii[4] = radiusX;
        radii[5] = radiusY;
        radii[6] = radiusX;
        radii[7] = radiusY;
        return DrawableFactory.createSelectedSelector(
                DrawableFactory.createRoundedRectRadii(originalColor, radii),
                DrawableFactory.createRoundedRectRadii(
                        ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.2f), getSubColor()),
                        new float[]{radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY}));
    }

    @Override
    public int getBaseAlias4() {
        return getNightBaseColor();
    }

    @Override
    public ColorStateList createContrastStates() {
        return ColorUtils2.createCheckedColorStateList(getContrastColor(), getSubColor());
    }

    @Override
    public int getCompositeWhite() {
        return ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(Color.WHITE, 0.2f), getNightBaseColor());
    }

    @Override
    public int getSubTint2() {
        return getSubColor();
    }

    @Override
    public int getDim60Alt2() {
        return ColorUtils2.multiplyAlpha(getSubColor(), 0.6f);
    }

    @Override
    public int getCompositeSubtle3() {
        return ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.2f), getSubColor());
    }

    @Override
    public int getSubTint3() {
        return getSubColor();
    }

    @Override
    public int getSubTint4() {
        return getSubColor();
    }

    @Override
    public int getBaseAlias5() {
        return getNightBaseColor();
    }

    @Override
    public int getSubTint5() {
        return getSubColor();
    }

    /**
     * Slot 2 stays 0. Stop 1 darkens the sub color with 20% night base.
     */
    @Override
    public int[] getDuoStopsAlt() {
        int[] gradientColors = new int[3];
        gradientColors[0] = getSubColor();
        gradientColors[1] = ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.2f), getSubColor());
        return gradientColors;
    }

    @Override
    public int getBaseAlias6() {
        return getNightBaseColor();
    }

    /**
     * This matches getGradientStops2, and slot 2 stays 0.
     */
    @Override
    public int[] getDuoStops() {
        int[] gradientColors = new int[3];
        gradientColors[0] = getSubColor();
        gradientColors[1] = ColorUtils2.multiplyAlpha(getSubColor(), 0.5f);
        return gradientColors;
    }

    @Override
    public int getSubTint6() {
        return getSubColor();
    }

    @Override
    public int getSubTint7() {
        return getSubColor();
    }

    @Override
    public int getSubTint8() {
        return getSubColor();
    }

    @Override
    public int[] getTriCompositeStops() {
        return new int[]{getSubColor(),
                ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.2f), getSubColor()),
                ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.5f), getSubColor())};
    }

    @Override
    public Drawable createTriGradient(float b6) {
        // The normal fill is 10% sub over 90% night base, and the pressed and selected fill is 30%
        // sub over the same base.
        int normalColor = ColorUtils.compositeColors(
                ColorUtils2.multiplyAlpha(getSubColor(), 0.1f),
                ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.9f)
        );
        float radius = b6 * 10.0f;
        GradientDrawable originalColor = DrawableFactory.createRoundedRect(normalColor, radius);
        GradientDrawable colr2 = DrawableFactory.createRoundedRect(
                ColorUtils.compositeColors(
                        ColorUtils2.multiplyAlpha(getSubColor(), 0.3f),
                        ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.9f)
                ), radius
        );
        return DrawableFactory.createPressedSelectedSelector(
                originalColor,
                colr2,
                colr2
        );
    }

    @Override
    public Drawable createSwitchTrack(float density) {
        int trackColor = getSubColor();
        // A radius of half the height makes both ends fully round. For example, a density of 2
        // gives a 200 by 96 px track with a 48 px radius.
        float radius = 24.0f * density;
        int width = (int) (100.0f * density);
        int height = (int) (density * 48.0f);
        // Both bitmaps are painted the same sub color. Pressed and normal differ only in the color
        // handed to createGravityDrawable, where pressed composites 20% night base over the sub
        // color.
        Bitmap normalBitmap = BitmapHelper.createRoundRectBitmap(trackColor, radius, width, height);
        Drawable normal = BitmapHelper.createGravityDrawable(context, normalBitmap, getSubColor(), 17);
        Bitmap pressedBitmap = BitmapHelper.createRoundRectBitmap(getSubColor(), radius, width, height);
        return DrawableFactory.createPressedSelector(normal,
                BitmapHelper.createGravityDrawable(context, pressedBitmap,
                        ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.2f), getSubColor()), 17));
    }

    @Override
    public int getBaseAlias7() {
        return getNightBaseColor();
    }

    /**
     * Slot 2 stays 0.
     */
    @Override
    public int[] getGradientStops() {
        int[] gradientColors = new int[3];
        gradientColors[0] = getSubColor();
        gradientColors[1] = getContrastColor();
        return gradientColors;
    }

    @Override
    public int[] getAdaptivePairColors() {
        // Both slots are always overwritten below, so the initial -1 values never reach a caller.
        int[] colors = {-1, -1};
        int textColor = getPrimaryIconColor();
        double dist = ColorUtils2.colorDistance(textColor, Color.WHITE);
        int dimmed = ColorUtils2.multiplyAlpha(textColor, 0.3f);
        // 与白色过于接近时改用对比色
        if (dist <= (NightModeFilter.isNightModeActive() ? 120 : 60)) {
            colors[0] = getContrastColor();
            colors[1] = ColorUtils2.multiplyAlpha(colors[0], 0.3f);
        } else {
            colors[0] = textColor;
            colors[1] = dimmed;
        }
        return colors;
    }

    /**
     * The third color darkens the sub color with 40% night base.
     */
    @Override
    public ColorStateList createAdaptiveStates2() {
        return ColorUtils2.createEnabledPressedColorStateList(
                getContrastColor(),
                getSubColor(),
                ColorUtils.compositeColors(ColorUtils2.multiplyAlpha(getNightBaseColor(), 0.4f), getSubColor())
        );
    }

    @Override
    public int getDim50() {
        return ColorUtils2.multiplyAlpha(getLabelColor(), 0.5f);
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public boolean isCustomLayout() {
        return false;
    }
}

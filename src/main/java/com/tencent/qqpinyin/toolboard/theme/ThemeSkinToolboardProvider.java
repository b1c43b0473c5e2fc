/*
 * Supplies the colors, color state lists and drawables that the toolboard panels ask for, and
 * reads nearly all of them from the current skin config held by SkinManager on each call. Most
 * getters return the config's main, accent, base or normal color, either unchanged or after an
 * alpha factor, a composite over another color, or NightModeFilter's night tint. Many getters
 * delegate to another getter, so changing a hub such as getItemWidth, getSkinColor or
 * getToolbarBackgroundColor recolors a whole group at once. The constructor checks once that a
 * config exists, and the getters then read it again without a null check of their own. Avatar
 * bitmaps come from asset paths chosen by screen resolution and by whether the gift event is
 * active, and the current icon path is static state that reset restores.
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
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.io.IOException;

/**
 * Implements both the toolboard skin contract and the avatar bitmap source, and keeps no color
 * state of its own, so every value reflects the skin config at the moment of the call.
 */
public class ThemeSkinToolboardProvider implements ToolboardSkin, BoardBitmapSource {

    /**
     * Private and not assigned anywhere in this class after its initializer, so isLightSkin always
     * returns false. The light-skin branches in getContainerBackground, getDefaultButtonStyle and
     * getKeyBackground therefore take the night-tinted white side.
     */
    private static boolean nightMode = false;
    private Context context;
    /**
     * Public and static, so any code can point every instance at a different avatar asset at once.
     * Both the constructor and reset set it back to defaultIconPath.
     */
    public static  String currentIconPath;
    /**
     * Static and overwritten by each construction, so the provider built most recently decides the
     * default path for all instances.
     */
    private static String defaultIconPath;
    /**
     * Asset path of the gift avatar, chosen per instance from the same resolution test as
     * defaultIconPath.
     */
    public  String giftIconPath;

    /**
     * The config check comes before any assignment, so a failed construction leaves the static
     * paths exactly as they were. Callers must handle the IOException, which is raised only when
     * SkinManager has no skin config.
     */
    public ThemeSkinToolboardProvider(Context context) throws IOException {
        if (SkinManager.getInstance().getSkinConfig() == null) {
            throw new IOException("config not found.");
        }
        this.context = context;
        int dpi = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.getScreenDensity(context);
        int resolution = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.getBaseResolution(dpi);
        // A base resolution at or below 720 selects the xdpi assets, and anything above selects
        // xxdpi. For example, 720 picks xdpi and 1080 picks xxdpi.
        if (resolution <= 720) {
            defaultIconPath = "skin_configer/other_skin/xdpi/default_user_icon.png";
            giftIconPath  = "skin_configer/default_skin/xdpi/default_user_icon_gift.png";
        } else {
            defaultIconPath = "skin_configer/other_skin/xxdpi/default_user_icon.png";
            giftIconPath  = "skin_configer/default_skin/xxdpi/default_user_icon_gift.png";
        }
        // Building a provider discards any current icon path set earlier, because this resets the
        // shared static field to the new default.
        currentIconPath = defaultIconPath;
    }

    /**
     * Decodes the gift avatar while the gift event is active and the default avatar otherwise,
     * straight from the app assets. Unlike getIconBitmap, it reads the default path rather than
     * currentIconPath and applies no circle crop or tint. It returns null when the asset cannot be
     * opened because the IOException is caught, and decodeStream can also return null for data it
     * cannot decode.
     */
    @Override
    public Bitmap getGiftBitmap(float scale) {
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

    /**
     * Chooses the asset the same way as getGiftBitmap, except that the non-gift branch reads
     * currentIconPath, so a changed current icon shows up here. The gift avatar is returned as
     * decoded. The normal avatar goes through BitmapHelper.toCircleAvatarWithSize with the
     * night-tinted base color, and that includes the null result of a failed open.
     */
    @Override
    public Bitmap getIconBitmap(float scale) {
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
        return BitmapHelper.toCircleAvatarWithSize(result, NightModeFilter.tintColor(getBaseColorValue()));
    }

    public String getDefaultIconPath() {
        return defaultIconPath;
    }

    /**
     * Reads the static field, so every instance returns the same path.
     */
    public String getCurrentIconPath() {
        return currentIconPath;
    }

    /**
     * Untinted base color of the skin config, which feeds every background-style getter. The night
     * tint is applied by callers such as getToolbarBackgroundColor, not here.
     */
    public int getBaseColorValue() {
        return SkinManager.getInstance().getSkinConfig().getBaseColor();
    }

    /**
     * Although it shares a name with the config's getAccentColor, this returns the main color at
     * 0.3 alpha. getTabLineColor returns this value.
     */
    @Override
    public int getAccentColor() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(SkinManager.getInstance().getSkinConfig().getMainColor(), 0.3f);
    }

    /**
     * Uses the same main color as getAccentColor but a 0.4 factor, so pressed icons come out
     * slightly stronger than the accent.
     */
    @Override
    public int getIconPressedColor() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(SkinManager.getInstance().getSkinConfig().getMainColor(), 0.4f);
    }

    /**
     * Builds the board background by overlaying the base color at 0.9 alpha on the skin's
     * background bitmap and then night-tinting the result. The lookup key joins the bitmap's hash
     * and the overlay color in hex, so a different bitmap or base color misses the lookup.
     */
    @Override
    public Drawable createBackground(int width, int height, int dpi, ImageManager imageManager) {
        Bitmap bg = SkinManager.getInstance().getSkinConfig().getBackgroundBitmap(imageManager);

        Drawable drawable;
        if (bg != null && !bg.isRecycled()) {

            // 组合 key：bitmap hash + 着色颜色
            Drawable retDrawable = imageManager.getDrawableByName(Integer.toHexString(bg.hashCode())
                    + Integer.toHexString(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.9f)));
            // A new overlay bitmap is built only when the image manager has nothing under the key.
            // On a hit, the stored drawable is used as it is and is only night-tinted.
            if (retDrawable == null) {
                Bitmap tintedBg = BitmapHelper.overlayColor(bg, com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.9f));
                retDrawable = new BitmapDrawable(context.getResources(), tintedBg);
            }
            drawable = NightModeFilter.tintDrawable(retDrawable);
        } else {
            drawable = null;
        }
        // When the background bitmap is missing or recycled, the fallback ColorDrawable uses the
        // base color without NightModeFilter, unlike the bitmap branch.
        return drawable == null ? new ColorDrawable(getBaseColorValue()) : drawable;
    }

    /**
     * getTextColorValue, getHintColor, getNormalColor, getSubtleColor and getMutedColor all return
     * the config main color. Editing one of them leaves the others unchanged, so a caller that
     * needs a different shade has to change the getter it calls.
     */
    public int getTextColorValue() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    public int getHintColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getNormalColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    public int getSubtleColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    public int getMutedColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    /**
     * Main color, which getBottomLineColor, getEmptyTextColor, getDividerColor, getMoreDrawable
     * and getTabColorStateList all derive from.
     */
    @Override
    public int getTabColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    /**
     * Main color at 0.25 alpha and not night-tinted, unlike getDividerColor, which uses the same
     * factor after the tint.
     */
    @Override
    public int getBottomLineColor() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getTabColor(), 0.25f);
    }

    @Override
    public int getEmptyTextColor() {
        return getTabColor();
    }

    /**
     * Passes the same 0.15-alpha main color for the first two states and 0, which is fully
     * transparent, for the last. The first two states therefore look identical, and the last draws
     * nothing. createColorStateDrawable decides which states those are.
     */
    @Override
    public Drawable getTabItemBackground() {
        int lineColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(SkinManager.getInstance().getSkinConfig().getMainColor(), 0.15f);
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createColorStateDrawable(
                lineColor,
                lineColor,
                0
        );
    }

    @Override
    public int getIconColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    /**
     * getListBackgroundColor and getMenuTextColor both return this value.
     */
    public int getNightAdjustedBase() {
        // The alpha is applied before the night tint, whereas getDividerColor tints first and
        // applies alpha afterwards.
        return NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.92f));
    }

    /**
     * getItemBackgroundColor returns this value.
     */
    @Override
    public int getDividerColor() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(NightModeFilter.tintColor(getTabColor()), 0.25f);
    }

    /**
     * Pairs the full main color with the same color at 0.3 alpha. getTextColors returns this same
     * list.
     */
    @Override
    public ColorStateList getTextColorList() {
        int originalColor = SkinManager.getInstance().getSkinConfig().getMainColor();
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createColorStateList(
                originalColor,
                com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(originalColor, 0.3f)
        );
    }

    @Override
    public ColorStateList getTextColors() {
        return getTextColorList();
    }

    /**
     * Both states get the unchanged main color, so text using this list never changes color with
     * its state.
     */
    @Override
    public ColorStateList getActiveColorStateList() {
        int originalColor = SkinManager.getInstance().getSkinConfig().getMainColor();
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createColorStateList(originalColor, originalColor);
    }

    @Override
    public Drawable getContainerBackground() {
        // This is black in night mode and night-filtered white otherwise. isLightSkin() reads this
        // class's static flag, not NightModeFilter.isNightModeActive().
        int borderColor = ColorBlendUtils.multiplyAlpha(isLightSkin() ?
                Color.BLACK : NightModeFilter.tintColor(Color.WHITE), 0.3f);
        // The fill is the main color at 0.4 alpha, read through getMagicVoiceGradientStartColor,
        // and the border is the 0.3-scaled color chosen just above.
        return FontPanel.createBackground(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getMagicVoiceGradientStartColor(), 0.4f), borderColor, context);
    }

    @Override
    public Drawable getDefaultButtonStyle() {
        // This uses the same color rule as getContainerBackground with a 2 dp radius. The third
        // argument is 0 here too.
        int colorPressedLike = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(isLightSkin() ?
                Color.BLACK : NightModeFilter.tintColor(Color.WHITE), 0.3f);
        // The corner radius is converted from 2 dp with this context's display metrics, so it
        // scales with screen density.
        int radius = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.dpToPx(context, 2.0f);
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createRoundRectStateDrawable(
                radius,
                colorPressedLike,
                0
        );

    }

    /**
     * getTitleColor, getHighlightTextColor, getColor, getIconHeight and getPrimaryColor all return
     * the config accent color rather than the main color.
     */
    @Override
    public int getTitleColor() {
        return SkinManager.getInstance().getSkinConfig().getAccentColor();
    }

    /**
     * Main color at 0.8 alpha. getLoadingColor returns this same value.
     */
    @Override
    public int getSecondaryTextColor() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(SkinManager.getInstance().getSkinConfig().getMainColor(), 0.8f);
    }

    @Override
    public int getLoadingColor() {
        return getSecondaryTextColor();
    }

    /**
     * getTitleTextColor, getHintTextColor, getItemTextColor and getButtonTextColor all return the
     * config main color.
     */
    @Override
    public int getTitleTextColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getHighlightTextColor() {
        return SkinManager.getInstance().getSkinConfig().getAccentColor();
    }

    @Override
    public int getHintTextColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getItemTextColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getButtonTextColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    /**
     * The int returned is a color, the main color at 0.4 alpha. getTrackOnColor uses it as the
     * first argument of its blend.
     */
    @Override
    public int getMaxIconHeight() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(SkinManager.getInstance().getSkinConfig().getMainColor(), 0.4f);
    }

    /**
     * Combines the 0.4-alpha main color from getMaxIconHeight with the night-tinted fixed color
     * 0x1A000000 through ColorBlendUtils.compositeOver.
     */
    @Override
    public int getTrackOnColor() {
        return ColorBlendUtils.compositeOver(getMaxIconHeight(), NightModeFilter.tintColor(0x1A000000));
    }

    /**
     * Main color. getContainerBackground and getKeyBackground use it as their fill.
     */
    @Override
    public int getMagicVoiceGradientStartColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    /**
     * Pairs the tab color, which is the main color, with the config accent from getColor for the
     * pressed and selected states.
     */
    @Override
    public ColorStateList getTabColorStateList() {
        int highlight = getColor();
        return DrawableFactory.createPressedSelectedColorList(getTabColor(), highlight);
    }

    @Override
    public Drawable getMoreDrawable() {
        int tabColor = getTabColor();
        float scale = ScreenScaler.getMinScale();
        // Builds the asset path expression/emoji_cate/face_store.png, which is tinted with the tab
        // color and scaled by the smallest screen scale, with 48 passed as the size argument.
        String basePath = "expression/emoji_cate/";
        StringBuilder sbPath = new StringBuilder();
        sbPath.append(basePath);
        sbPath.append("face_store");
        sbPath.append(".png");
        return BitmapHelper.createScaledTintedDrawable(context, sbPath.toString(), tabColor, scale, 48);
    }

    @Override
    public int getMarkIconColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    @Override
    public int getColor() {
        return SkinManager.getInstance().getSkinConfig().getAccentColor();
    }

    @Override
    public int getIconHeight() {
        return SkinManager.getInstance().getSkinConfig().getAccentColor();
    }

    /**
     * Unlike getContainerBackground and getDefaultButtonStyle, the pressed color is passed without
     * an alpha factor. Because isLightSkin returns false, it is the night-tinted white.
     */
    @Override
    public Drawable getKeyBackground() {
        int originalColor = getMagicVoiceGradientStartColor();
        int colorPressedLike = isLightSkin() ?
                Color.BLACK : NightModeFilter.tintColor(Color.WHITE);
        // The corner radius is 5 dp, converted through this context, which is larger than the 2 dp
        // used by getDefaultButtonStyle.
        int radius = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.dpToPx(context, 5.0f);
        return UtilityPanel.createButtonBackground(originalColor, colorPressedLike, radius);
    }

    @Override
    public int getPrimaryColor() {
        return SkinManager.getInstance().getSkinConfig().getAccentColor();
    }

    /**
     * The int returned is the config normal color. A large share of the getters below build on it,
     * including getToolbarTextColor, getSwitchTextColor, the zoom, segment and progress lists, and
     * most of the gradient arrays. Changing this one line recolors all of them.
     */
    @Override
    public int getItemWidth() {
        return SkinManager.getInstance().getSkinConfig().getNormalColor();
    }

    /**
     * Returns the private static flag, not NightModeFilter.isNightModeActive, so night mode as
     * NightModeFilter sees it does not affect this result.
     */
    @Override
    public boolean isLightSkin() {
        return nightMode;
    }

    /**
     * Main color. It is the source for the list, item and detail backgrounds, the line color and
     * the disabled color.
     */
    @Override
    public int getSkinColor() {
        return SkinManager.getInstance().getSkinConfig().getMainColor();
    }

    /**
     * Returns the config accent through getPrimaryColor. getBackIcon and createCloseDrawable use
     * it as their pressed tint.
     */
    @Override
    public int getItemHeight() {
        return getPrimaryColor();
    }

    /**
     * Night-tinted base color, the same value as getBackgroundColor. Dozens of getters below start
     * from it, so the night tint reaches all of them through this call.
     */
    @Override
    public int getToolbarBackgroundColor() {
        return NightModeFilter.tintColor(getBaseColorValue());
    }

    /**
     * Resolves through getMutedColor to the main color.
     */
    @Override
    public int getTextColor() {
        return getMutedColor();
    }

    /**
     * Resolves through getBackgroundColor to the night-tinted base color.
     */
    @Override
    public int getOverlayColor() {
        return getBackgroundColor();
    }

    /**
     * Both entries are the same main color, so every voice board state reads alike.
     */
    @Override
    public int[] getVoiceBoardTextColors() {
        return new int[] {getTextColorValue(), getTextColorValue()};
    }

    /**
     * getCancelTextColor, getBalloonMoreTextColor and getTabLineColor each forward to another
     * getter, so their values change along with the getter they call.
     */
    @Override
    public int getCancelTextColor() {
        return getNormalColor();
    }

    @Override
    public int getBalloonMoreTextColor(){
        return getSubtleColor();
    }

    @Override
    public int getTabLineColor() {
        return getAccentColor();
    }

    /**
     * Looks up the typeface registered under QSIcon in TypefaceManager. What it returns when that
     * name is absent depends on TypefaceManager.
     */
    @Override
    public Typeface getTypeface(){
        return TypefaceManager.getTypeface("QSIcon");
    }

    @Override
    public int getForegroundColor() {
        return getTextColorValue();
    }

    @Override
    public int getIconWidth() {
        return getHintColor();
    }

    /**
     * Same value as getToolbarBackgroundColor. getOverlayColor and getNavigationBarColor return
     * this value.
     */
    @Override
    public int getBackgroundColor() {
        return NightModeFilter.tintColor(getBaseColorValue());
    }

    /**
     * Requires the skin config to be a SkinStyleAdapter, and any other config type makes the cast
     * throw ClassCastException. The value is the normal color, the same one getItemWidth reads
     * without the cast.
     */
    @Override
    public int getVoiceNavigationBarColor(){
        return ((SkinStyleAdapter) SkinManager.getInstance().getSkinConfig()).getNormalColor();
    }

    /**
     * Main color through getIconColor. getIconTint and createIconStateDrawable both use it for
     * every state.
     */
    public int getIconTintAlias() {
        return getIconColor();
    }

    @Override
    public int getWarningColor() {
        return getPrimaryColor();
    }

    /**
     * Both branches draw a rounded rect with a 4 × density corner radius and a width-1 stroke of
     * the skin color at 0.3 alpha, and only the fill differs. For example, density 2.5 gives a 10
     * px radius.
     */
    @Override
    public Drawable getListBackground(float density) {
        // 标签色与黑色差距足够大时用标签色本身做底色
        if (ColorBlendUtils.colorDistance(getSkinColor(), Color.BLACK) > 100.0) {
            return DrawableFactory.createRoundedRectWithStroke(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.08f),
                    density * 4.0f, ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
        }
        // A skin color within distance 100 of black, including exactly 100 because the test is
        // strictly greater, gets half-alpha white, night-tinted, as its fill instead of the skin
        // color at 0.08.
        return DrawableFactory.createRoundedRectWithStroke(
                NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(Color.WHITE, 0.5f)),
                density * 4.0f, ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
    }

    /**
     * Uses the same distance-100 test as getListBackground. A skin color far from black fills with
     * itself at 0.2 composited over itself at 0.08, since ColorUtils.compositeColors draws its
     * first argument over its second.
     */
    @Override
    public Drawable getItemBackground(float density) {
        if (ColorBlendUtils.colorDistance(getSkinColor(), Color.BLACK) > 100.0) {
            return DrawableFactory.createRoundedRectWithStroke(ColorUtils.compositeColors(
                    ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.2f),
                    ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.08f)), density * 4.0f,
                    ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
        }
        // A near-black skin color composites the skin color at 0.1 over night-tinted half white
        // that is scaled again by 0.08, so the fill stays faint.
        return DrawableFactory.createRoundedRectWithStroke(ColorUtils.compositeColors(
                ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.1f),
                ColorBlendUtils.multiplyAlpha(NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(Color.WHITE, 0.5f)),
                        0.08f)), density * 4.0f, ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
    }

    /**
     * Only the pressed alpha depends on the distance test, 0.2 for a skin color far from black and
     * 0.1 otherwise. The same pressed drawable fills both the pressed and selected slots.
     */
    @Override
    public Drawable getDetailLeftBackground(float density) {
        if (ColorBlendUtils.colorDistance(getSkinColor(), Color.BLACK) > 100.0) {
            // 0x00FFFFFF has zero alpha, so the normal state is fully transparent. Radius and
            // padding are truncated to whole pixels. For example, density 2.75 gives a 16 px
            // radius, from 16.5, and 22 px padding.
            ColorDrawable normal = new ColorDrawable(0x00FFFFFF);
            ShapeDrawable pressed = DrawableFactory.createRoundRectWithPadding(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.2f),
                    (float) (int) (6.0f * density), (int) (density * 8.0f));
            return DrawableFactory.createPressedSelectedSelector(normal, pressed, pressed);
        }
        ColorDrawable normal = new ColorDrawable(0x00FFFFFF);
        ShapeDrawable pressed = DrawableFactory.createRoundRectWithPadding(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.1f),
                (float) (int) (6.0f * density), (int) (density * 8.0f));
        return DrawableFactory.createPressedSelectedSelector(normal, pressed, pressed);
    }

    /**
     * Every skin color gets the same result here: a flat, unrounded transparent normal state and
     * the skin color at 0.2 for the pressed and selected states.
     */
    @Override
    public Drawable getDetailRightBackground(float density) {
        ColorBlendUtils.colorDistance(getSkinColor(), Color.BLACK);
        ColorDrawable normal = new ColorDrawable(0x00FFFFFF);
        ColorDrawable pressed = new ColorDrawable(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.2f));
        return DrawableFactory.createPressedSelectedSelector(normal, pressed, pressed);
    }

    /**
     * getToolbarTextColor, getBarBackgroundColor, getSwitchTextColor and getMenuBackgroundColor
     * all return the normal color through getItemWidth.
     */
    @Override
    public int getToolbarTextColor() {
        return getItemWidth();
    }

    /**
     * A fixed translucent color passed through the night tint, so it does not follow the skin
     * config.
     */
    @Override
    public int getBalloonBorderColor() {
        return NightModeFilter.tintColor(0x26000000);
    }

    @Override
    public int getNavigationBarColor() {
        return getBackgroundColor();
    }

    /**
     * Same as getDividerColor, the night-tinted main color at 0.25 alpha.
     */
    @Override
    public int getItemBackgroundColor() {
        return getDividerColor();
    }

    @Override
    public int getListBackgroundColor() {
        return getNightAdjustedBase();
    }

    @Override
    public int getPrimaryTextColor() {
        return getSkinColor();
    }

    @Override
    public int getSelectedTextColor() {
        return getPrimaryColor();
    }

    /**
     * The stroke color for list, item and detail backgrounds uses this same 0.3 factor, computed
     * inline.
     */
    @Override
    public int getLineColor() {
        return ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f);
    }

    /**
     * Reads the toolboard config's text color rather than the skin config, and uses it for both
     * states. getVolumeColor and getToolbarDividerColor use that same source at 0.3 alpha.
     */
    @Override
    public ColorStateList getSelectedTextColorList() {
        return ColorBlendUtils.createCheckedColorStateList(SkinManager.getInstance().getToolboardConfig().getTextColor(),
                SkinManager.getInstance().getToolboardConfig().getTextColor());
    }

    @Override
    public int getVolumeColor() {
        return ColorBlendUtils.multiplyAlpha(SkinManager.getInstance().getToolboardConfig().getTextColor(), 0.3f);
    }

    @Override
    public int getBarBackgroundColor() {
        return getItemWidth();
    }

    @Override
    public int getToolbarDividerColor() {
        return ColorBlendUtils.multiplyAlpha(SkinManager.getInstance().getToolboardConfig().getTextColor(), 0.3f);
    }

    @Override
    public int getInactiveColor() {
        return getSkinColor();
    }

    /**
     * The normal state is tinted with the skin color and the pressed state with the accent from
     * getItemHeight. 60 and 60 are passed as the size arguments and scaled by density inside
     * BitmapHelper.
     */
    @Override
    public Drawable getBackIcon(float density) {
        return BitmapHelper.createScaledStatefulDrawable(context, R.drawable.toolbar_left_close, getSkinColor(),
                getItemHeight(), density, 60, 60);
    }

    /**
     * The normal state fills with the skin color at 0.15 and a 0.5 stroke. The pressed state fills
     * with 0.1 black blended with that fill and uses a lighter 0.3 stroke.
     */
    @Override
    public Drawable getButtonBackground(float scale) {
        int normalColor = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.15f);
        // The corner radius grows linearly with scale. For example, scale 2 gives 52 px, and the
        // value is not truncated.
        float radius = scale * 26.0f;
        GradientDrawable normal = DrawableFactory.createRoundedRectWithStroke(
                normalColor,
                radius,
                ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.5f),
                1
        );
        // The normal drawable is reused for the third slot, so only the pressed slot changes
        // appearance.
        return DrawableFactory.createPressedSelectedSelector(normal,
                DrawableFactory.createRoundedRectWithStroke(
                        ColorBlendUtils.blendColors(
                                ColorBlendUtils.multiplyAlpha(Color.BLACK, 0.1f),
                                ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.15f)
                        ),
                        radius,
                        ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f),
                        1
                ),
                normal);
    }

    /**
     * Despite the name, this returns the main color through getSkinColor, not the config base
     * color that getBaseColorValue reads.
     */
    @Override
    public int getBaseColor() {
        return getSkinColor();
    }

    /**
     * The first state gets the full accent and the other gets the accent at 0.5 alpha.
     */
    @Override
    public ColorStateList getPressedColorList() {
        return ColorBlendUtils.createSelectedColorStateList(
                getPrimaryColor(), ColorBlendUtils.multiplyAlpha(getPrimaryColor(), 0.5f)
        );
    }

    /**
     * Scales the alpha of the normal color by 0.8 first and night-tints the result afterwards.
     */
    @Override
    public int getArrowColor() {
        return NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.8f));
    }

    @Override
    public int getHighlightColor() {
        return getPrimaryColor();
    }

    /**
     * Gives the add button a shadow of the accent at 0.25 alpha, cast at 90 degrees. The radius
     * and distance scale with density. For example, density 3 gives a 48 px shadow radius, an 18
     * px distance and a 282 px corner radius.
     */
    @Override
    public void applyAddButtonStyle(QQAutoShadowLayout shadowLay, View shadowView, ImageView imgView, float density) {
        shadowLay.setShadowColor(ColorBlendUtils.multiplyAlpha(getPrimaryColor(), 0.25f));
        shadowLay.setShadowAngle(90.0f);
        shadowLay.setShadowRadius(16.0f * density);
        shadowLay.setShadowDistance(6.0f * density);
        int colr = getPrimaryColor();
        float radius = density * 94.0f;
        // The pressed fill composites the fixed color 0x1A000000 over the accent, so the press
        // darkens the same color instead of switching to a different one.
        DeprecatedViewHelper.setBackground(shadowView,
                DrawableFactory.createPressedSelector(DrawableFactory.createRoundedRect(colr, radius),
                        DrawableFactory.createRoundedRect(ColorUtils.compositeColors(0x1A000000, getPrimaryColor()), radius)));
        imgView.setColorFilter(ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 1.0f));
    }

    /**
     * Enabled shows the normal color at 0.8 and disabled at 0.3. getZoomInColors and
     * getSegmentColorStateList use the full color when enabled.
     */
    @Override
    public ColorStateList getZoomOutColors() {
        int clr = getItemWidth();
        return ColorBlendUtils.createEnabledColorStateList(
                ColorBlendUtils.multiplyAlpha(clr, 0.8f),
                ColorBlendUtils.multiplyAlpha(clr, 0.3f)
        );
    }

    /**
     * Builds the same list as getSegmentColorStateList.
     */
    @Override
    public ColorStateList getZoomInColors() {
        int clr = getItemWidth();
        return ColorBlendUtils.createEnabledColorStateList(
                clr,
                ColorBlendUtils.multiplyAlpha(clr, 0.3f)
        );
    }

    @Override
    public ColorStateList getSegmentColorStateList() {
        int clr = getItemWidth();
        return ColorBlendUtils.createEnabledColorStateList(clr, ColorBlendUtils.multiplyAlpha(clr, 0.3f));
    }

    @Override
    public int getSwitchTextColor() {
        return getItemWidth();
    }

    /**
     * The 6.0 corner radius is passed without any density factor, unlike the density-scaled
     * backgrounds above.
     */
    @Override
    public Drawable getTipBackground() {
        int clr = getItemWidth();
        return DrawableFactory.createRoundedRectWithStroke(ColorBlendUtils.multiplyAlpha(clr, 0.15f), 6.0f,
                ColorBlendUtils.multiplyAlpha(clr, 0.4f), 1);
    }

    /**
     * Reads the config's own pressed color. getPressedColor below instead derives its value from
     * the normal color.
     */
    @Override
    public int getActiveColor() {
        return SkinManager.getInstance().getSkinConfig().getPressedColor();
    }

    /**
     * Normal color at 0.2 alpha.
     */
    @Override
    public int getPressedColor() {
        return ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.2f);
    }

    /**
     * Falls back to the accent when the normal color is close to white. For example, a distance of
     * 45 is not above the day threshold of 60, so the accent is returned. A distance of 90 returns
     * the normal color by day but the accent at night, because the night threshold is 120.
     */
    @Override
    public int getThemeColor() {
        int base = getItemWidth();
        int accent = getPrimaryColor();
        // 与白色过于接近时改用对比色
        double dist = ColorBlendUtils.colorDistance(base, Color.WHITE);
        int threshold = NightModeFilter.isNightModeActive() ? 120 : 60;
        // The comparison is strictly greater, so a distance exactly equal to the threshold selects
        // the contrast color, which matches getFloatSwitchColors.
        return dist > threshold ? base : accent;
    }

    /**
     * Theme color at 0.3 alpha, so it follows the same near-white fallback.
     */
    @Override
    public int getTipIconColor() {
        return ColorBlendUtils.multiplyAlpha(getThemeColor(), 0.3f);
    }

    /**
     * Uses the fixed 60 threshold whatever the night mode, unlike getThemeColor. When the normal
     * color is within 60 of white, the selector pairs the plain icon with a layered version that
     * draws a circle of the main color behind it.
     */
    @Override
    public Drawable getThumbDrawable() {
        int baseClr = getNormalColor();
        int backgroundClr = getItemWidth();
        float scaler = ScreenScaler.getMinScale();
        Drawable retDrawable;

        // 底色接近白色时给图标加圆形底
        if (ColorBlendUtils.colorDistance(backgroundClr, Color.WHITE) <= 60.0) {
            Drawable highlighted = BitmapHelper.createScaledDrawableFromResource(context, R.drawable.ic_sound_switch_other, scaler, 45, 48);
            // The circle's size comes from the same minimum scale as the icon. For example, scale
            // 2 gives 90 px.
            int size = (int) (45 * scaler);
            Drawable[] layers = {DrawableFactory.createCircleFill(baseClr, size, size), highlighted};
            LayerDrawable highlightedIcon = new LayerDrawable(layers);
            // Only the circle layer is inset, by a quarter of its size on each side. For example,
            // size 90 gives 22 px, because integer division truncates 22.5.
            int inset = size / 4;
            highlightedIcon.setLayerInset(0, inset, inset, inset, inset);

            retDrawable = DrawableFactory.createCheckedSelector(
                    highlighted,
                    highlightedIcon
            );
        } else {
            // Away from white, the plain scaled icon is returned with no state selector.
            retDrawable = BitmapHelper.createScaledDrawableFromResource(context, R.drawable.ic_sound_switch_other, scaler, 45, 48);
        }
        return retDrawable;
    }

    /**
     * Both states use the normal color at 0.3, so the progress track looks the same whether
     * enabled or not.
     */
    @Override
    public ColorStateList getProgressBackgroundTint() {
        int originalColor = getItemWidth();
        return ColorBlendUtils.createEnabledColorStateList(
                ColorBlendUtils.multiplyAlpha(originalColor, 0.3f),
                ColorBlendUtils.multiplyAlpha(originalColor, 0.3f)
        );
    }

    /**
     * Derives from getThemeColor, so near-white normal colors fall back to the accent here too.
     */
    @Override
    public ColorStateList getProgressTint() {
        int clr = getThemeColor();
        return ColorBlendUtils.createEnabledColorStateList(
                clr,
                ColorBlendUtils.multiplyAlpha(clr, 0.3f)
        );
    }

    /**
     * Pressed starts from the skin color at 0.5 alpha. When the HSV value, the brightness
     * component, is under 0.2, the normal color drops to 0.7 alpha and the pressed color is
     * reduced by a further 0.5 factor.
     */
    @Override
    public StateListDrawable getSendButtonBackground() {
        int color = getSkinColor();
        int pressedColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(color, 0.5f);
        // Adding 0.5 before the int cast rounds half up. For example, scale 2.25 gives 13.5 + 0.5
        // = 14 px.
        int radiusSixDp = (int) (ScreenScaler.getMinScale() * 6.0 + 0.5);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // 颜色过暗时降低透明度
        if (hsv[2] < 0.2f) {
            // hsv[2] is the brightness component filled in by Color.colorToHSV, so only dark skin
            // colors reach this branch.
            color = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(color, 0.7f);
            pressedColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(pressedColor, 0.5f);
        }
        // The corner radius is passed as a float but was already rounded to whole pixels above.
        return DrawableFactory.createColorSelector(color, pressedColor, (float) radiusSixDp);

    }

    /**
     * The same color is used for both states, so the text does not change with press or selection.
     */
    @Override
    public ColorStateList getPressedTextColorList() {
        int originalColor = NightModeFilter.tintColor(getToolbarBackgroundColor());
        return DrawableFactory.createPressedSelectedColorList(originalColor, originalColor);
    }

    /**
     * Each state gets its own tinted copy of the bitmap, with the skin color for normal and the
     * accent for pressed.
     */
    @Override
    public StateListDrawable createCloseDrawable(Bitmap bitmap) {
        int normalColor = getSkinColor();
        int pressedColor = getItemHeight();
        return ColorBlendUtils.createPressedSelector(new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, normalColor)),
                new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor)));
    }

    /**
     * The base is the night-tinted normal color at 0.3. The pressed state blends 0.3 black with
     * that base, and the normal state scales the base by a further 0.4.
     */
    @Override
    public StateListDrawable getCheckedDrawable() {
        int baseColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(NightModeFilter.tintColor(getItemWidth()), 0.3f);
        int pressedColor = ColorBlendUtils.blendColors(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(Color.BLACK, 0.3f), baseColor);
        // The radius is rounded half up from the minimum scale. For example, scale 1.5 gives 24 +
        // 0.5, which truncates to 24 px.
        int radius = (int) (ScreenScaler.getMinScale() * 16.0 + 0.5);
        return DrawableFactory.createColorSelector(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.4f),
                pressedColor, (float) radius);
    }

    @Override
    public ColorStateList getTextTint() {
        int clr = getSkinColor();
        return DrawableFactory.createPressedSelectedColorList(clr, clr);
    }

    /**
     * Both tints are the skin color, so the pressed copy looks the same as the normal one.
     */
    @Override
    public StateListDrawable getTintedDrawable(Bitmap bitmap) {
        int normalColor = getSkinColor();
        int pressedColor = getSkinColor();
        return ColorBlendUtils.createPressedSelector(new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, normalColor)),
                new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor)));
    }

    /**
     * Same value as the base used in getCheckedDrawable. getTopDividerColor returns it.
     */
    @Override
    public int getPressedBackgroundColor() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(NightModeFilter.tintColor(getItemWidth()), 0.3f);
    }

    @Override
    public int getTopDividerColor() {
        return getPressedBackgroundColor();
    }

    @Override
    public int getMoreTextColor() {
        return NightModeFilter.tintColor(getSkinColor());
    }

    @Override
    public int getMenuShadowColor(){
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(NightModeFilter.tintColor(getSkinColor()), 0.4f);
    }

    /**
     * Returns the normal color through getItemWidth.
     */
    @Override
    public int getMenuShadowRadius() {
        return getItemWidth();
    }

    @Override
    public int getMenuBackgroundColor() {
        return getItemWidth();
    }

    /**
     * Both states use the main color, so the tint does not change with state.
     */
    @Override
    public ColorStateList getIconTint() {
        return DrawableFactory.createPressedSelectedColorList(getIconTintAlias(), getIconTintAlias());
    }

    @Override
    public int getMenuTextColor() {
        return getNightAdjustedBase();
    }

    /**
     * Both states tint with the main color. createMoreDrawable delegates here.
     */
    @Override
    public StateListDrawable createIconStateDrawable(Bitmap bitmap) {
        int normalColor = getIconTintAlias();
        int pressedColor = getIconTintAlias();
        return ColorBlendUtils.createPressedSelector(new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, normalColor)),
                new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor)));
    }

    @Override
    public StateListDrawable createMoreDrawable(Bitmap bitmap) {
        return createIconStateDrawable(bitmap);
    }

    /**
     * getBottomBarColor, getVoiceBoardBgColor and getIndicatorPressedColor scale the night-tinted
     * base color by 0.9, 0.3 and 0.3.
     */
    @Override
    public int getBottomBarColor() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getToolbarBackgroundColor(), 0.9f);
    }

    /**
     * The int returned is a color: 0x0D000000 drawn over the night-tinted base by
     * ColorUtils.compositeColors.
     */
    @Override
    public int getRadius() {
        return ColorUtils.compositeColors(0x0D000000, getToolbarBackgroundColor());
    }

    @Override
    public int getTopTipSmallColor() {
        return getToolbarBackgroundColor();
    }

    @Override
    public int getBalloonTextColor() {
        return getToolbarBackgroundColor();
    }

    /**
     * Draws 0x33FFFFFF over the normal color. getBoardBackgroundColor computes the same value.
     */
    @Override
    public int getTitleBarColor() {
        return ColorUtils.compositeColors(0x33FFFFFF, getItemWidth());
    }

    /**
     * The array has three slots but only two are set, so the third stays 0, because Java
     * zero-fills new arrays, which is fully transparent.
     */
    @Override
    public int[] getDeleteIconColors() {
        int[] gradientColors = new int[3];
        gradientColors[0] = getToolbarBackgroundColor();
        gradientColors[1] = getPrimaryColor();
        return gradientColors;
    }

    @Override
    public int getCheckedColor() {
        return getToolbarBackgroundColor();
    }

    /**
     * Slot 1 is the night-tinted base at 0.7, and slot 2 stays 0 as in getDeleteIconColors.
     */
    @Override
    public int[] getRetryButtonColors() {
        int[] gradientColors = new int[3];
        gradientColors[0] = getToolbarBackgroundColor();
        gradientColors[1] = ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.7f);
        return gradientColors;
    }

    @Override
    public int getBoardBackgroundColor() {
        return ColorUtils.compositeColors(0x33FFFFFF, getItemWidth());
    }

    @Override
    public int getVoiceBoardBgColor() {
        return ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.3f);
    }

    @Override
    public int getIndicatorPressedColor(){
        return ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.3f);
    }

    /**
     * The same color fills both states, and getInverseGrayColorStateList builds the identical
     * list.
     */
    @Override
    public ColorStateList getInverseColorStateList() {
        return ColorBlendUtils.createEnabledColorStateList(getToolbarBackgroundColor(), getToolbarBackgroundColor());
    }

    @Override
    public ColorStateList getInverseGrayColorStateList() {
        return ColorBlendUtils.createEnabledColorStateList(getToolbarBackgroundColor(), getToolbarBackgroundColor());
    }

    /**
     * composite is the night-tinted base at 0.2 drawn over the normal color. Slot 1 adds
     * 0x1A000000 on top of it, slot 2 draws the base at 0.7 over the normal color, and all three
     * slots are then scaled by 0.8.
     */
    @Override
    public int[] getKeyBackgroundColors() {
        int[] colors = new int[3];
        int composite = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.2f), getItemWidth());
        colors[0] = ColorBlendUtils.multiplyAlpha(composite, 0.8f);
        colors[1] = ColorBlendUtils.multiplyAlpha(ColorUtils.compositeColors(0x1A000000, composite), 0.8f);
        colors[2] = ColorBlendUtils.multiplyAlpha(ColorUtils.compositeColors(
                ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.7f), getItemWidth()), 0.8f);
        return colors;
    }

    @Override
    public int[] getSpaceBgColors() {
        // This computes the same three values as getKeyBackgroundColors.
        int[] colors = new int[3];
        int composite = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.2f), getItemWidth());
        colors[0] = ColorBlendUtils.multiplyAlpha(composite, 0.8f);
        colors[1] = ColorBlendUtils.multiplyAlpha(ColorUtils.compositeColors(0x1A000000, composite), 0.8f);
        colors[2] = ColorBlendUtils.multiplyAlpha(ColorUtils.compositeColors(
                ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.7f), getItemWidth()), 0.8f);
        return colors;
    }

    /**
     * The first two entries are equal at 0.5 and the third is 0.3, all from the night-tinted base.
     */
    @Override
    public int[] getKeyTopColors() {
        return new int[]{ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.5f),
                ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.5f),
                ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.3f)};
    }

    /**
     * Full, 0.5 and 0.3 alpha versions of the night-tinted base color.
     */
    @Override
    public int[] getKeyIconColors() {
        return new int[]{getToolbarBackgroundColor(), ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.5f),
                ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.3f)};
    }

    /**
     * Slot 1 is the normal color at 0.5, and slot 2 stays 0.
     */
    @Override
    public int[] getTipColors() {
        int[] gradientColors = new int[3];
        gradientColors[0] = getItemWidth();
        gradientColors[1] = ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.5f);
        return gradientColors;
    }

    /**
     * Both fills start from the normal color at 0.2 drawn over the night-tinted base at 0.7, and
     * the pressed fill adds 0x1A000000 on top. The pressed drawable fills both the second and
     * third slots of the selector.
     */
    @Override
    public Drawable getModeButtonBackground(float scale) {
        int[] colors = new int[3];
        colors[0] = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.2f),
                ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.7f));
        colors[1] = ColorUtils.compositeColors(0x1A000000,
                ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.2f),
                        ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.7f)));
        int simpleColors = colors[0];
        // The radius is truncated to whole pixels. For example, scale = 2.5 gives 60 px.
        float radius = (int) (scale * 24.0f);
        // colors[0] and colors[1] become the normal and pressed fills, and colors[2] is not read.
        GradientDrawable normal = DrawableFactory.createRoundedRect(simpleColors, radius);
        GradientDrawable pressed = DrawableFactory.createRoundedRect(colors[1], radius);
        return DrawableFactory.createPressedEnabledSelector(
                normal,
                pressed,
                pressed
        );
    }

    /**
     * The first entry is the normal color, and the other two are both the accent.
     */
    @Override
    public int[] getTabTextColors() {
        return new int[] {getItemWidth(), getPrimaryColor(), getPrimaryColor()};
    }

    @Override
    public int getLongTextColor() {
        return getItemWidth();
    }

    @Override
    public int getSubtitleColor() {
        return ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.6f);
    }

    /**
     * Forces full opacity on the normal color, whatever alpha the config holds.
     */
    @Override
    public int getButtonNormalColor() {
        return ColorBlendUtils.setAlpha(getItemWidth(), 0xFF);
    }

    @Override
    public int getTitlePressedColor(){
        return ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.6f);
    }

    /**
     * getSubtitleColor, getTitlePressedColor and getSecondaryColor all return the normal color at
     * 0.6.
     */
    @Override
    public Drawable createRecordButtonBackground(float scaleX, float scaleY) {
        int originalColor = getItemWidth();
        float[] radii = new float[8];
        // The eight values are x/y radius pairs for the four corners, all equal. For example, scaleX =
        // 3 and scaleY = 2 give elliptical corners of 120 by 80 px.
        float radiusX = scaleX * 40.0f;
        radii[0] = radiusX;
        float radiusY = scaleY * 40.0f;
        radii[1] = radiusY;
        radii[2] = radiusX;
        radii[3] = radiusY;
        radii[4] = radiusX;
        radii[5] = radiusY;
        radii[6] = radiusX;
        radii[7] = radiusY;
        // The first state is the plain normal color, and the other draws the night-tinted base at
        // 0.2 over it. Each shape gets its own radii array with the same values.
        return DrawableFactory.createSelectedSelector(
                DrawableFactory.createRoundedRectRadii(originalColor, radii),
                DrawableFactory.createRoundedRectRadii(
                        ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.2f), getItemWidth()),
                        new float[]{radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY}));
    }

    @Override
    public int getTopBarColor() {
        return getToolbarBackgroundColor();
    }

    /**
     * The first state is the accent and the second is the normal color.
     */
    @Override
    public ColorStateList getCheckedTint() {
        return ColorBlendUtils.createCheckedColorStateList(getPrimaryColor(), getItemWidth());
    }

    /**
     * 0.2 white drawn over the night-tinted base, which lightens the toolbar color.
     */
    @Override
    public int getDeleteBarColor() {
        return ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(Color.WHITE, 0.2f), getToolbarBackgroundColor());
    }

    @Override
    public int getButtonPressedColor() {
        return getItemWidth();
    }

    @Override
    public int getSecondaryColor() {
        return ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.6f);
    }

    /**
     * Despite the name, the int returned is a color, the same composite as slot 0's source in
     * getKeyBackgroundColors and the second state of createRecordButtonBackground.
     */
    @Override
    public int getScreenHeight() {
        return ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.2f), getItemWidth());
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
        return getToolbarBackgroundColor();
    }

    @Override
    public int getTopTipColor() {
        return getItemWidth();
    }

    /**
     * Slot 0 is the normal color, slot 1 is the night base at 0.2 over it, and slot 2 stays 0.
     */
    @Override
    public int[] getButtonColors() {
        int[] gradientColors = new int[3];
        gradientColors[0] = getItemWidth();
        gradientColors[1] = ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.2f), getItemWidth());
        return gradientColors;
    }

    @Override
    public int getBalloonBackgroundColor() {
        return getToolbarBackgroundColor();
    }

    /**
     * This matches getTipColors, and slot 2 stays 0.
     */
    @Override
    public int[] getStopButtonColors() {
        int[] gradientColors = new int[3];
        gradientColors[0] = getItemWidth();
        gradientColors[1] = ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.5f);
        return gradientColors;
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

    /**
     * The normal color, then the night base at 0.2 and at 0.5 drawn over it, so each entry is
     * darker or lighter by the base's share.
     */
    @Override
    public int[] getActionIconColors() {
        return new int[]{getItemWidth(),
                ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.2f), getItemWidth()),
                ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.5f), getItemWidth())};
    }

    /**
     * The normal state draws the normal color at 0.1 over the night base at 0.9, and the pressed
     * state uses 0.3 over the same base. The radius grows with scale, so scale 3 gives 30 px.
     */
    @Override
    public Drawable getCardBackground(float scale) {
        int normalColor = ColorUtils.compositeColors(
                ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.1f),
                ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.9f)
        );
        float radius = scale * 10.0f;
        GradientDrawable normal = DrawableFactory.createRoundedRect(normalColor, radius);
        GradientDrawable pressed = DrawableFactory.createRoundedRect(
                ColorUtils.compositeColors(
                        ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.3f),
                        ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.9f)
                ), radius
        );
        return DrawableFactory.createPressedSelectedSelector(
                normal,
                pressed,
                pressed
        );
    }

    /**
     * The corner radius is 24 × density, half of the 48 × density height, so the rect has fully
     * round ends. For example, density 2.5 gives a 250 × 120 px bitmap with a 60 px radius.
     */
    @Override
    public Drawable getItemSelectedBackground(float density) {
        int trackColor = getItemWidth();
        float radius = 24.0f * density;
        int width = (int) (100.0f * density);
        int height = (int) (density * 48.0f);
        // Both bitmaps are painted the same sub color. Pressed and normal differ only in the color
        // handed to createGravityDrawable, where pressed composites 20% night base over the sub
        // color.
        Bitmap normalBitmap = BitmapHelper.createRoundRectBitmap(trackColor, radius, width, height);
        Drawable normal = BitmapHelper.createGravityDrawable(context, normalBitmap, getItemWidth(), 17);
        Bitmap pressedBitmap = BitmapHelper.createRoundRectBitmap(getItemWidth(), radius, width, height);
        return DrawableFactory.createPressedSelector(normal,
                BitmapHelper.createGravityDrawable(context, pressedBitmap,
                        ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.2f), getItemWidth()), 17));
    }

    @Override
    public int getPrimaryButtonTextColor() {
        return getToolbarBackgroundColor();
    }

    @Override
    public int[] getArrowColors() {
        int[] gradientColors = new int[3];
        gradientColors[0] = getItemWidth();
        gradientColors[1] = getPrimaryColor();
        return gradientColors;
    }

    /**
     * Both branches overwrite the -1 placeholders. The foreground is the main color, and slot 1 is
     * always slot 0 at 0.3.
     */
    @Override
    public int[] getFloatSwitchColors() {
        int[] colors = {-1, -1};
        int textColor = getForegroundColor();
        double dist = ColorBlendUtils.colorDistance(textColor, Color.WHITE);
        int dimmed = ColorBlendUtils.multiplyAlpha(textColor, 0.3f);
        // 与白色过于接近时改用对比色
        if (dist <= (NightModeFilter.isNightModeActive() ? 120 : 60)) {
            // A main color close to white falls back to the accent, using the same day and night
            // thresholds as getThemeColor. For example, a distance of 100 at night is not above
            // 120, so it falls back.
            colors[0] = getPrimaryColor();
            colors[1] = ColorBlendUtils.multiplyAlpha(colors[0], 0.3f);
        } else {
            colors[0] = textColor;
            colors[1] = dimmed;
        }
        return colors;
    }

    /**
     * The three colors are the accent, the normal color, and the night base at 0.4 drawn over the
     * normal color. createEnabledPressedColorStateList decides which state each one gets.
     */
    @Override
    public ColorStateList getTripleStateColorList() {
        return ColorBlendUtils.createEnabledPressedColorStateList(
                getPrimaryColor(),
                getItemWidth(),
                ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getToolbarBackgroundColor(), 0.4f), getItemWidth())
        );
    }

    /**
     * Skin color at 0.5 alpha.
     */
    @Override
    public int getDisableColor() {
        return ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.5f);
    }

    /**
     * isRemoteSkin, isCustomSkin and isDefaultTheme all return constant false, whatever the skin
     * config holds.
     */
    @Override
    public boolean isRemoteSkin() {
        return false;
    }

    @Override
    public boolean isCustomSkin() {
        return false;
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

    /**
     * Returns 0, like getCustomPaddingTop.
     */
    @Override
    public int getDefaultPaddingTop() {
        return 0;
    }

    /**
     * Restores the shared current path to the static default, which the most recently constructed
     * provider chose.
     */
    @Override
    public void reset() {
        currentIconPath = defaultIconPath;
    }
}

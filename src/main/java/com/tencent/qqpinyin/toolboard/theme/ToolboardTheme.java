/*
 * Supplies the toolboard's colors, color state lists, drawables and avatar bitmaps, all derived
 * from the custom skin that SkinManager holds. The constructor fails with an IOException when no
 * skin config exists, and picks avatar asset paths by screen resolution. Most getters start from
 * one base color, the skin data's night key normal color, or from getBackgroundColor, then change
 * alpha, composite layers or pass the result through NightModeFilter. The skin mode picks the
 * branches: mode 1 counts as remote, any other mode as custom, 12 and 13 as highlight, and 10, 12
 * and 13 get a flat background. getBackgroundColor caches a color taken from a portrait image
 * until reset clears it.
 */
package com.tencent.qqpinyin.toolboard.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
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

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.SkinConfig;
import com.tencent.qqpinyin.custom_skin.SkinConfigManager;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.QQAutoShadowLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.FontPanel;
import com.tencent.qqpinyin.toolboard.UtilityPanel;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class ToolboardTheme implements ToolboardSkin, BoardBitmapSource {

    /**
     * Asset path of the avatar shown while the gift event is active; the constructor sets it to
     * the xdpi or xxdpi variant.
     */
    public String giftIconPath;
    private Context context;
    /**
     * Skin config manager from SkinManager. The constructor throws if it is null, so it is
     * non-null for any built instance; several getters read night colors from it directly instead
     * of from skinData.
     */
    private SkinConfigManager skinConfig;
    /**
     * Per-skin settings whose mode selects most branches. Only some methods null-check it;
     * isSpecialSkin, getAccentColorValue and createStateTintList dereference it directly and so
     * need a loaded skin.
     */
    private SkinConfig skinData;

    /**
     * Static and overwritten by each constructor call, so every instance sees the paths chosen by
     * the most recently built theme.
     */
    private static String baseIconPath;
    public static String defaultIconPath;
    /**
     * Untinted color sampled in getBackgroundColor; 0 means not yet computed, and reset sets it
     * back to 0.
     */
    private int cachedPortraitColor;

    /**
     * Reads the skin config first and throws before any field is set when it is missing. A
     * resolution of exactly 720 still takes the xdpi branch; anything above takes xxdpi.
     */
    public ToolboardTheme(Context context) throws IOException {
        skinConfig = SkinManager.getInstance().getCustomSkinConfig();
        if (skinConfig == null) {
            throw new IOException("config not found!! ");
        }
        skinData = skinConfig.getSkinConfig();
        this.context = context;

        //初始化默认头像地址
        if (com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.getBaseResolution(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.getScreenDensity(this.context)) <= 720) {
            baseIconPath = "skin_configer/other_skin/xdpi/default_user_icon.png";
            giftIconPath = "skin_configer/default_skin/xdpi/default_user_icon_gift.png";
        } else {
            baseIconPath = "skin_configer/other_skin/xxdpi/default_user_icon.png";
            giftIconPath = "skin_configer/default_skin/xxdpi/default_user_icon_gift.png";
        }
        // The shared icon path starts equal to the base path; getSharedIconPath reads this static
        // field rather than baseIconPath.
        defaultIconPath = baseIconPath;
    }

    public int getMainColor() {
        return getBaseColorValue();
    }

    /**
     * Decodes the gift avatar while the gift event is active, or the base avatar otherwise, and
     * returns it unchanged in both cases. If opening the asset throws, the stack trace is printed
     * and null is returned.
     */
    @Override
    public Bitmap getGiftBitmap(float avatarSize) {
        Bitmap iconBitmap = null;
        try {
            if (GiftEventManager.getInstance().isActive()) {
                iconBitmap = BitmapFactory.decodeStream(this.context.getAssets().open(
                        giftIconPath));
            } else {
                iconBitmap = BitmapFactory.decodeStream(this.context.getAssets().open(
                        getIconPath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (GiftEventManager.getInstance().isActive()) {
            return iconBitmap;
        } else {
            return iconBitmap;
        }
    }

    /**
     * Same asset choice as getGiftBitmap, but the non-gift avatar comes from the shared path and
     * is passed to BitmapHelper.toCircleAvatarWithSize with size 0 before returning; the gift
     * image is returned as decoded.
     */
    @Override
    public Bitmap getIconBitmap(float avatarSize) {
        Bitmap iconBitmap = null;
        try {
            if (GiftEventManager.getInstance().isActive()) {
                iconBitmap = BitmapFactory.decodeStream(this.context.getAssets().open(giftIconPath));
            } else {
                iconBitmap = BitmapFactory.decodeStream(this.context.getAssets().open(getSharedIconPath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (GiftEventManager.getInstance().isActive()) {
            return iconBitmap;
        } else {
            return BitmapHelper.toCircleAvatarWithSize(iconBitmap, 0);
        }
    }

    public String getIconPath() {
        return baseIconPath;
    }

    public String getSharedIconPath() {
        return defaultIconPath;
    }

    @Override
    public boolean isCustomSkin() {
        // Mode 1 means fixed and every other mode means custom. With skinData null, both
        // isCustomSkin and isRemoteSkin are false, so the branches below fall through to their
        // default values.
        return skinData != null && skinData.getSkinMode() != 1;
    }

    @Override
    public boolean isRemoteSkin() {
        return skinData != null && skinData.getSkinMode() == 1;
    }

    /**
     * Modes 10, 12 and 13. createBackground uses this to skip bitmap loading and paint a flat
     * accent color instead.
     */
    protected boolean isSpecialSkin() {
        return skinData.getSkinMode() == 12 || skinData.getSkinMode() == 10 || skinData.getSkinMode() == 13;
    }

    /**
     * Modes 12 and 13. In those modes the key background color stands in where other custom modes
     * use the keyboard background color.
     */
    protected boolean isHighlightSkin() {
        return skinData != null && (skinData.getSkinMode() == 12 || skinData.getSkinMode() == 13);
    }

    /**
     * Custom skins return the night key background (highlight modes) or the night keyboard
     * background. Otherwise the base color is averaged with black at 0.6 alpha; with skinData null
     * the base color is black, so the average is taken of black with that translucent black.
     */
    @Override
    public int getPrimaryColor() {
        int colorTint = NightModeFilter.tintColor(Color.WHITE);
        int mainColo = getBaseColorValue();
        if (isCustomSkin()) {
            colorTint = isHighlightSkin() ? skinData.getNightKeyBgColor() : skinData.getNightKeyboardBgColor();
        } else {
            colorTint = ColorBlendUtils.averageColor(mainColo, com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(Color.BLACK, 0.6f));
        }

        return colorTint;
    }

    public int getNoneColor() {
        return Color.TRANSPARENT;
    }

    public int getNormalColorValue() {
        return getBaseColorValue();
    }

    /**
     * Both branches land on the same value getPrimaryColor returns: the custom branch calls it,
     * and the other branch repeats its averaging of the base color with black at 0.6.
     */
    public int getPressedColorValue() {
        int colorTint = NightModeFilter.tintColor(Color.WHITE);
        return isCustomSkin() ? getPrimaryColor() : ColorBlendUtils.averageColor(getBaseColorValue(), com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(Color.BLACK, 0.6f));

    }

    public int getFocusColor() {
        return getBaseColorValue();
    }

    public int getTintColor() {
        return getBaseColorValue();
    }

    @Override
    public boolean isLightSkin() {
        return false;
    }

    public int getHighlightColorValue() {
        return getTintColor();
    }

    /**
     * Modes 12 and 13 return the night key background color; every other mode, 1, 10 and 11
     * included, returns the night keyboard background color.
     */
    public int getAccentColorValue() {
        switch (skinData.getSkinMode()) {
            case 12:
            case 13: {
                return skinData.getNightKeyBgColor();
            }
            case 10:
            case 11: {
                return skinData.getNightKeyboardBgColor();
            }
            case 1: {
                return skinData.getNightKeyboardBgColor();
            }
        }
        return skinData.getNightKeyboardBgColor();
    }

    /**
     * Picks one of two fixed colors through the night filter by testing a source color in HSV: hue
     * strictly between 0 and 35 or between 285 and 360, saturation above 0.5 and value above 0.7
     * selects the first. For example hue 10, saturation 0.8, value 0.9 takes the first color,
     * while hue exactly 0 fails both hue ranges and takes the second. Custom skins test the
     * manager's night compose background; others test the base color.
     */
    @Override
    public int getDisableColor() {
        int colorTint;
        if (isCustomSkin()) {
            int bgColor = skinConfig.getNightComposeBgColor();
            float[] hsv = ColorBlendUtils.rgbToHsv(bgColor);
            if ((0 < hsv[0] && hsv[0] < 35 || 285 < hsv[0] && hsv[0] < 360) && hsv[1] > 0.5 && hsv[2] > 0.7)
                colorTint = NightModeFilter.tintColor(0xFF2D91FF);
            else
                colorTint = NightModeFilter.tintColor(0xFFFF5A00);
        } else {
            int primaryBase = getItemHeight();
            float[] hsv = ColorBlendUtils.rgbToHsv(primaryBase);
            if ((0 < hsv[0] && hsv[0] < 35 || 285 < hsv[0] && hsv[0] < 360) && hsv[1] > 0.5 && hsv[2] > 0.7)
                colorTint = NightModeFilter.tintColor(0xFF2D91FF);
            else
                colorTint = NightModeFilter.tintColor(0xFFFF5A00);
        }
        return colorTint;
    }

    /**
     * A skin color farther than 100 from black gets a fill of that color with alpha multiplied by
     * 0.08; a darker skin gets night-tinted white at half alpha instead. Both share a 4 dp corner
     * radius (density times 4) and a 1-pixel stroke of the skin color at 0.3.
     */
    @Override
    public Drawable getListBackground(float density) {
        if (ColorBlendUtils.colorDistance(getSkinColor(), Color.BLACK) > 100.0) {
            return DrawableFactory.createRoundedRectWithStroke(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.08f),
                    density * 4.0f, ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
        }
        return DrawableFactory.createRoundedRectWithStroke(NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(Color.WHITE, 0.5f)),
                density * 4.0f, ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
    }

    /**
     * Same brightness split as getListBackground, but the fill is two layers composited: skin
     * color at 0.2 over skin at 0.08 for bright skins, and skin at 0.1 over the half-white tint at
     * 0.08 for dark ones.
     */
    @Override
    public Drawable getItemBackground(float density) {
        if (ColorBlendUtils.colorDistance(getSkinColor(), Color.BLACK) > 100.0) {
            return DrawableFactory.createRoundedRectWithStroke(ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.2f),
                    ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.08f)), density * 4.0f,
                    ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
        }
        return DrawableFactory.createRoundedRectWithStroke(ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.1f),
                ColorBlendUtils.multiplyAlpha(NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(Color.WHITE, 0.5f)), 0.08f)),
                density * 4.0f, ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
    }

    /**
     * Unselected state is fully transparent; the selected and pressed drawable is one shared
     * rounded rect whose alpha factor is 0.2 for bright skins and 0.1 for dark ones. The radius is
     * truncated to whole pixels first: density 2.75 gives 6 × 2.75 = 16.5, stored as 16.0, and
     * padding 8 × 2.75 = 22.
     */
    @Override
    public Drawable getDetailLeftBackground(float density) {
        if (ColorBlendUtils.colorDistance(getSkinColor(), Color.BLACK) > 100.0) {
            ColorDrawable normalDrawable = new ColorDrawable(0x00FFFFFF);
            ShapeDrawable selectedDrawable = DrawableFactory.createRoundRectWithPadding(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.2f),
                    (float) (int) (6.0f * density), (int) (density * 8.0f));
            return DrawableFactory.createPressedSelectedSelector(normalDrawable, selectedDrawable, selectedDrawable);
        }
        ColorDrawable normalDrawable = new ColorDrawable(0x00FFFFFF);
        ShapeDrawable selectedDrawable = DrawableFactory.createRoundRectWithPadding(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.1f),
                (float) (int) (6.0f * density), (int) (density * 8.0f));
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, selectedDrawable, selectedDrawable);
    }

    /**
     * Unlike the left panel there is no brightness split here: the selected color is always the
     * skin color at 0.2, and the same ColorDrawable instance fills the second and third selector
     * slots.
     */
    @Override
    public Drawable getDetailRightBackground(float density) {
        ColorBlendUtils.colorDistance(getSkinColor(), Color.BLACK);
        ColorDrawable normalDrawable = new ColorDrawable(0x00FFFFFF);
        ColorDrawable selectedDrawable = new ColorDrawable(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.2f));
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, selectedDrawable, selectedDrawable);
    }

    /**
     * Special modes get a plain ColorDrawable of getAccentColorValue, so no bitmap is loaded.
     * Other modes wrap the bitmap from loadBackgroundBitmap in a BitmapDrawable and pass it
     * through the night filter.
     */
    @Override
    public Drawable createBackground(int width, int height, int cornerRadius, ImageManager mgr) {
        Drawable drawable;

        if (isSpecialSkin()) {
            drawable = new ColorDrawable(getAccentColorValue());
        } else {
            Bitmap bitmap = loadBackgroundBitmap(mgr);
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
            drawable = NightModeFilter.tintDrawable(bd);
        }

        return drawable;
    }

    /**
     * Modes 1 and 11 crop a background tinted with the overlay color at 0.9. getBackgroundColor may
     * decode the portrait file on its first call. All other modes use the plain skin background.
     */
    protected Bitmap loadBackgroundBitmap(ImageManager mgr) {
        Bitmap bitmap;
        if (skinData.getSkinMode() == 1 ||
                skinData.getSkinMode() == 11) {
            int colorTint = getBackgroundColor();
            bitmap = BitmapHelper.getCroppedBackground(context, ColorBlendUtils.multiplyAlpha(colorTint, 0.9f), mgr);
        } else {
            bitmap = BitmapHelper.getSkinBackground(context, mgr);
        }
        return bitmap;
    }

    /**
     * Root of most colors here: the skin's night key normal color, or opaque black when no skin
     * data is loaded.
     */
    private int getBaseColorValue() {
        return skinData != null ? skinData.getNightKeyNormalColor() : Color.BLACK;
    }

    @Override
    public int getNormalColor() {
        return getBaseColorValue();
    }

    /**
     * Base color at 0.25 alpha; getDividerColor computes the same value.
     */
    @Override
    public int getBottomLineColor() {
        int baseColor = getNormalColor();
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.25f);
    }

    @Override
    public int getEmptyTextColor() {
        return getNormalColor();
    }

    /**
     * Two of the three state colors are the base color at 0.15 alpha and the third is transparent.
     */
    @Override
    public Drawable getTabItemBackground() {
        int alphaBase = getItemHeight();
        int tintedColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(alphaBase, 0.15f);
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createColorStateDrawable(tintedColor, tintedColor, Color.TRANSPARENT);
    }

    /**
     * Because skinConfig is non-null in every constructed instance, this returns
     * getBaseColorValue.
     */
    @Override
    public int getIconColor() {
        int tintedColor = NightModeFilter.tintColor(Color.WHITE);
        return skinConfig != null ? getBaseColorValue() : tintedColor;
    }

    @Override
    public int getDividerColor() {
        int baseColor = getBaseColorValue();
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.25f);
    }

    /**
     * Custom skins return night-tinted white with its alpha scaled by the fixed factor; other
     * skins scale a fixed light color, tinted by the night filter, by the same factor.
     */
    public int getDividerColorValue() {
        int baseColor = NightModeFilter.tintColor(0xFFF9FBFD);

        if (isCustomSkin()) {
            baseColor = isHighlightSkin() ? skinData.getNightKeyBgColor() : skinData.getNightKeyboardBgColor();
        }

        if (isCustomSkin()) {
            return ColorBlendUtils.multiplyAlpha(NightModeFilter.tintColor(Color.WHITE), 0.25490198f);
        } else {
            return ColorBlendUtils.multiplyAlpha(baseColor, 0.25490198f);
        }
    }

    /**
     * Custom skins use the key or keyboard night background depending on highlight mode; others
     * use a fixed light color at 0.25 alpha through the night filter. getBackgroundColor returns
     * this for custom skins.
     */
    public int getHintColor() {
        int tintedColor = NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(0xFFF9FBFD, 0.25f));

        if (isCustomSkin()) {
            return isHighlightSkin() ? skinData.getNightKeyBgColor() : skinData.getNightKeyboardBgColor();
        } else {
            return tintedColor;
        }
    }

    /**
     * Custom skins get the three-state list from createStateTintList; other skins get the
     * two-color list from SkinColorUtils with the base color and the base at 0.8 alpha.
     * getTextColors builds the same list.
     */
    @Override
    public ColorStateList getTextColorList() {
        int mainColo = getBaseColorValue();

        return isCustomSkin() ? createStateTintList(mainColo) : createTintStateList(mainColo, com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(mainColo, 0.8f));
    }

    @Override
    public ColorStateList getTextColors() {
        int mainColo = getBaseColorValue();

        return isCustomSkin() ? createStateTintList(mainColo) : createTintStateList(mainColo, com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(mainColo, 0.8f));
    }

    /**
     * Reverses the alpha use of getTextColorList: custom skins start the three-state list from the
     * base at 0.8 alpha, while other skins pass the full base color twice.
     */
    @Override
    public ColorStateList getActiveColorStateList() {
        int mainColo = getBaseColorValue();

        return isCustomSkin() ? createStateTintList(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(mainColo, 0.8f)) : createTintStateList(mainColo, mainColo);
    }

    private ColorStateList createTintStateList(int primaryColor, int secondaryColor) {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createColorStateList(primaryColor, secondaryColor);
    }

    /**
     * ColorStateList returns the first row whose states match, so pressed comes first and wins
     * even when the view is disabled. The three rows cover every pressed/enabled combination, so
     * the default fallback is never reached. Pressed shows the key background in highlight modes
     * and the keyboard background otherwise; disabled uses the base at 0.6 alpha.
     */
    private ColorStateList createStateTintList(int baseColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_pressed, -android.R.attr.state_enabled},
        };
        int pressColor = skinData.getNightKeyBgColor();
        int accentColor = isHighlightSkin() ? pressColor : skinData.getNightKeyboardBgColor();
        int colors[] = {accentColor, baseColor, com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.6f)};
        return new ColorStateList(states, colors);
    }

    @Override
    public Drawable getDefaultButtonStyle() {
        // isLightSkin always returns false in this class, so this is white through the night
        // filter at 0.3, with a 2 dp corner.
        int colo = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(isLightSkin() ? Color.BLACK : NightModeFilter.tintColor(Color.WHITE), 0.3f);
        int dpToPx = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.dpToPx(context, 2.0f);
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createRoundRectStateDrawable((float) dpToPx, colo, Color.TRANSPARENT);
    }

    /**
     * The panel fill is the base color at 0.4 alpha; the second color passed to
     * FontPanel.createBackground is the foreground at 0.15 for custom skins and white at 0.3
     * through the night filter for others.
     */
    @Override
    public Drawable getContainerBackground() {
        int tintedColor = NightModeFilter.tintColor(Color.WHITE);

        int tint = isCustomSkin() ? ColorBlendUtils.multiplyAlpha(getForegroundColor(), 0.15f) :
                NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(Color.WHITE, 0.3f));
        return FontPanel.createBackground(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getColor(), 0.4f), tint, context);
    }

    /**
     * Reads the manager's night key normal color directly, so no black fallback applies here as it
     * does in getBaseColorValue.
     */
    @Override
    public int getTitleColor() {
        return skinConfig.getNightKeyNormalColor();
    }

    @Override
    public int getSecondaryTextColor() {
        int baseColor = skinConfig.getNightKeyNormalColor();
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.5f);
    }

    @Override
    public int getAccentColor() {
        return getSecondaryTextColor();
    }

    /**
     * Custom skins keep the full base color when pressed; other skins fade it to 0.4 alpha.
     */
    @Override
    public int getIconPressedColor() {
        int tintedColor = NightModeFilter.tintColor(Color.WHITE);
        int mainColo = getBaseColorValue();

        return isCustomSkin() ? mainColo : com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(mainColo, 0.4f);
    }

    @Override
    public int getTitleTextColor() {
        return getBaseColorValue();
    }

    /**
     * Only custom highlight skins (modes 12 and 13) switch to the night keyboard background; every
     * other case returns the base color.
     */
    @Override
    public int getHighlightTextColor() {
        int tintedColor = NightModeFilter.tintColor(Color.WHITE);

        return isCustomSkin() ? isHighlightSkin() ? skinData.getNightKeyboardBgColor() : getBaseColorValue() : getBaseColorValue();
    }

    /**
     * Custom highlight skins show the full base color, other custom skins the base at 0.4, and
     * non-custom skins a fixed gray at 0.8 alpha through the night filter.
     */
    @Override
    public int getHintTextColor() {
        int tintedColor = NightModeFilter.tintColor(Color.WHITE);

        return isCustomSkin() ? (isHighlightSkin() ? getBaseColorValue() : com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.4f)) : NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(0xFF8B8B8B, 0.8f));
    }

    @Override
    public int getItemTextColor() {
        int baseColor = skinConfig.getNightKeyNormalColor();
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.8f);
    }

    @Override
    public int getLoadingColor() {
        int mainColo = getBaseColorValue();
        int tintedColor = ColorBlendUtils.multiplyAlpha(mainColo, 0.4f);
        return tintedColor;
    }

    @Override
    public int getButtonTextColor() {
        return getForegroundColor();
    }

    @Override
    public int getTrackOnColor() {
        int baseColor = skinConfig.getNightKeyNormalColor();
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.4f);
    }

    /**
     * Starts from getTrackOnColor, the manager's night key color at 0.4 alpha, and composites it
     * with a fixed translucent color passed through the night filter.
     */
    @Override
    public int getMagicVoiceGradientStartColor() {
        int baseStrokeColor = getTrackOnColor();
        int tintColor = NightModeFilter.tintColor(0x1A000000);
        return ColorBlendUtils.compositeOver(baseStrokeColor, tintColor);
    }

    @Override
    public int getColor() {
        return getBaseColorValue();
    }

    @Override
    public ColorStateList getTabColorStateList() {
        int mainColo = getTabColor();
        int surfaceColor = getNormalColor();
        return DrawableFactory.createPressedSelectedColorList(surfaceColor, mainColo);
    }

    /**
     * Loads the store icon from assets, tinted with the normal color; the 48-unit size is scaled
     * by ScreenScaler's minimum scale.
     */
    @Override
    public Drawable getMoreDrawable() {
        int surfaceColor = getNormalColor();
        float minScale = ScreenScaler.getMinScale();
        int size = 48;
        return BitmapHelper.createScaledTintedDrawable(
                context,
                "expression/emoji_cate/" + "face_store"
                        + ".png",
                surfaceColor,
                minScale,
                size
        );
    }

    @Override
    public int getMarkIconColor() {
        return skinConfig.getNightKeyNormalColor();
    }

    @Override
    public int getTabColor() {
        return getNormalColor();
    }

    /**
     * Returns a color despite the name: the base color at 0.6 alpha.
     */
    @Override
    public int getIconHeight() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getBaseColorValue(), 0.6f);
    }

    /**
     * Button background from UtilityPanel with the base color, night-tinted white and a 5 dp size
     * value converted to pixels.
     */
    @Override
    public Drawable getKeyBackground() {
        int mainColo = getColor();
        int tintColor = NightModeFilter.tintColor(Color.WHITE);
        int pixels = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.dpToPx(context, 5.0f);
        return UtilityPanel.createButtonBackground(mainColo, tintColor, pixels);
    }

    /**
     * Returns the base color; many getters below, including getSkinColor, derive from this value.
     */
    @Override
    public int getItemHeight() {
        return getBaseColorValue();
    }

    /**
     * Returns the base color at 0.7 alpha; the toolbar background, bar and many key colors below
     * reuse it.
     */
    @Override
    public int getItemWidth() {
        int baseColor = getBaseColorValue();
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.7f);
    }

    @Override
    public int getSkinColor() {
        return getItemHeight();
    }

    @Override
    public int getToolbarBackgroundColor() {
        return getItemWidth();
    }

    /**
     * Custom skins return getHintColor. Otherwise the first call decodes toolbar_portrait.png from
     * the app data skin folder; if it is missing, the toolbar background is returned and nothing
     * is cached, so later calls try the file again. A skin type equal to Integer.MIN_VALUE samples
     * the dominant color of the image's top 20 rows; any other skin type value is itself stored as
     * the color. The cache holds the untinted value and the night filter is applied on each
     * return. A computed value of 0 looks unset, so it is recomputed on every call.
     */
    @Override
    public int getBackgroundColor() {
        if (isCustomSkin()) {
            return getHintColor();
        } else {
            if (cachedPortraitColor == 0) {
                String dir = FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder) + File.separator + "toolbar_portrait.png";
                Bitmap bitmap = BitmapFactory.decodeFile(dir);
                if (bitmap != null) {
                    int skinType = SkinManager.getInstance().getSkinType();
                    if (skinType == Integer.MIN_VALUE) {
                        Rect rect = new Rect(0, 0, bitmap.getWidth(), 20);
                        cachedPortraitColor = ColorBlendUtils.getDominantColor(bitmap, rect);
                    } else {
                        cachedPortraitColor = skinType;
                    }
                } else {
                    return getToolbarBackgroundColor();
                }
            }
            return NightModeFilter.tintColor(cachedPortraitColor);
        }
    }

    @Override
    public int getTextColor() {
        return getFocusColor();
    }

    @Override
    public int getOverlayColor() {
        return getBackgroundColor();
    }

    @Override
    public int getForegroundColor() {
        return getMainColor();
    }

    @Override
    public Typeface getTypeface() {
        return TypefaceManager.getTypeface("QSIcon");
    }

    @Override
    public int getIconWidth() {
        return getNormalColorValue();
    }

    @Override
    public int getVoiceNavigationBarColor() {
        return getNoneColor();
    }

    @Override
    public int getCancelTextColor() {
        return getPrimaryColor();
    }

    @Override
    public int getBalloonMoreTextColor() {
        return getPressedColorValue();
    }

    @Override
    public int getTabLineColor() {
        return getIconPressedColor();
    }

    /**
     * Both entries are the same main color.
     */
    @Override
    public int[] getVoiceBoardTextColors() {
        return new int[]{getMainColor(), getMainColor()};
    }

    /**
     * Reads the skin's key normal color, not the night variant the other getters use, with black
     * when no skin data exists.
     */
    @Override
    public int getWarningColor() {
        return skinData != null ? skinData.getKeyNormalColor() : Color.BLACK;
    }

    @Override
    public int getToolbarTextColor() {
        return getItemWidth();
    }

    /**
     * Background color, base color and 0 in the last slot.
     */
    @Override
    public int[] getDeleteIconColors() {
        return new int[]{getBackgroundColor(), getItemHeight(), 0};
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
    public int getTopTipSmallColor() {
        return getDividerColorValue();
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
    public int[] getRetryButtonColors() {
        return new int[]{getBackgroundColor(), ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.7f), 0};
    }

    @Override
    public int getLineColor() {
        return ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f);
    }

    /**
     * This and the next two getters take the text color from SkinManager's toolboard config on
     * each call rather than from this skin's data.
     */
    @Override
    public ColorStateList getSelectedTextColorList() {
        return ColorBlendUtils.createSelectedColorStateList(SkinManager.getInstance().getToolboardConfig().getTextColor(), SkinManager.getInstance().getToolboardConfig().getTextColor());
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

    /**
     * Starts as light when the foreground lies within 120 of white. Remote skins tighten that to
     * 60 and fill the circle with the night-tinted foreground or white; custom skins keep 120 and
     * fill with getPrimaryColor. With no skin data neither branch runs and the fill stays 0. Light
     * foregrounds get a selector made of the plain icon and a layer with a circle behind it;
     * others get the plain icon. Example: minScale 1.2 gives a 54 px circle inset by 54 / 4 = 13
     * px on each side.
     */
    @Override
    public Drawable getThumbDrawable() {
        int foregroundColor = getForegroundColor();
        boolean isLightForeground = ColorBlendUtils.colorDistance(foregroundColor, Color.WHITE) <= 120.0;
        int overlayColor = 0;

        if (isRemoteSkin()) {
            isLightForeground = ColorBlendUtils.colorDistance(foregroundColor, Color.WHITE) <= 60.0;
            overlayColor = NightModeFilter.tintColor(isLightForeground ? foregroundColor : Color.WHITE);
        } else if (isCustomSkin()) {
            isLightForeground = ColorBlendUtils.colorDistance(foregroundColor, Color.WHITE) <= 120.0;
            overlayColor = getPrimaryColor();
        }

        float minScale = ScreenScaler.getMinScale();
        Drawable normalDrawable;

        if (isLightForeground) {
            Drawable iconDrawable = BitmapHelper.decodeResourceDrawable(context, R.drawable.ic_sound_switch_other, minScale, 45, 48);
            int circleDiameter = (int) (45 * minScale);
            Drawable circleDrawable = DrawableFactory.createCircleFill(overlayColor, circleDiameter, circleDiameter);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{circleDrawable, iconDrawable});
            int padding = circleDiameter / 4;
            layerDrawable.setLayerInset(0, padding, padding, padding, padding);
            normalDrawable = DrawableFactory.createCheckedSelector(iconDrawable, layerDrawable);
        } else {
            normalDrawable = BitmapHelper.decodeResourceDrawable(context, R.drawable.ic_sound_switch_other, minScale, 45, 48);
        }

        return normalDrawable;
    }

    @Override
    public int getInactiveColor() {
        return getSkinColor();
    }

    /**
     * Close icon drawn at 60 by 60 scaled by scaleFactor, with the skin color and the toolbar
     * background (base at 0.7) as its two state colors.
     */
    @Override
    public Drawable getBackIcon(float scaleFactor) {
        int imgWidth = 60;
        int imgSize = 60;
        return BitmapHelper.createScaledStatefulDrawable(context, R.drawable.toolbar_left_close, getSkinColor(), getToolbarBackgroundColor(), scaleFactor, imgWidth, imgSize);
    }

    /**
     * Corner radius is 26 times ringSize, so 2.0 gives 52. The pressed drawable has the skin color
     * at 0.15 with a 0.5 stroke; the released one blends black at 0.1 with that fill and uses a
     * 0.3 stroke. The pressed drawable is passed in the first and third slots.
     */
    @Override
    public Drawable getButtonBackground(float ringSize) {
        float cornerRadius = 26.0f * ringSize;
        int pressedColor = ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.15f);
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRectWithStroke(pressedColor, cornerRadius, ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.5f), 1);
        int releasedColor = ColorBlendUtils.blendColors(ColorBlendUtils.multiplyAlpha(Color.BLACK, 0.1f), ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.15f));
        GradientDrawable releasedDrawable = DrawableFactory.createRoundedRectWithStroke(releasedColor, cornerRadius, ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.3f), 1);
        return DrawableFactory.createPressedSelectedSelector(pressedDrawable, releasedDrawable, pressedDrawable);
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

    /**
     * Configures the shadow (skin color at 0.25, 90 degree angle, radius 16 and distance 6 times
     * scale), then sets a pressed selector of two rounded rects with radius 94 times scale; the
     * pressed one composites a fixed integer color over the skin color. The overlay image is
     * tinted with getBackgroundColor multiplied by 1.0.
     */
    @Override
    public void applyAddButtonStyle(QQAutoShadowLayout shadowLayout, View targetView, ImageView overlayView, float scale) {
        shadowLayout.setShadowColor(ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.25f));
        shadowLayout.setShadowAngle(90.0f);
        shadowLayout.setShadowRadius(16.0f * scale);
        shadowLayout.setShadowDistance(6.0f * scale);
        Drawable stateDrawable = DrawableFactory.createPressedSelector(
                DrawableFactory.createRoundedRect(getSkinColor(), 94.0f * scale),
                DrawableFactory.createRoundedRect(ColorUtils.compositeColors(436207616, getSkinColor()), 94.0f * scale)
        );
        DeprecatedViewHelper.setBackground(targetView, stateDrawable);
        overlayView.setColorFilter(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 1.0f));
    }

    /**
     * Enabled uses the foreground at 0.8, disabled-side color the foreground at 0.3;
     * getZoomInColors and getSegmentColorStateList use the full foreground for the first color.
     */
    @Override
    public ColorStateList getZoomOutColors() {
        int foregroundColor = getForegroundColor();
        return ColorBlendUtils.createEnabledColorStateList(ColorBlendUtils.multiplyAlpha(foregroundColor, 0.8f), ColorBlendUtils.multiplyAlpha(foregroundColor, 0.3f));
    }

    @Override
    public ColorStateList getZoomInColors() {
        int foregroundColor = getForegroundColor();
        return ColorBlendUtils.createEnabledColorStateList(foregroundColor, ColorBlendUtils.multiplyAlpha(foregroundColor, 0.3f));
    }

    @Override
    public ColorStateList getSegmentColorStateList() {
        int foregroundColor = getForegroundColor();
        return ColorBlendUtils.createEnabledColorStateList(foregroundColor, ColorBlendUtils.multiplyAlpha(foregroundColor, 0.3f));
    }

    @Override
    public int getSwitchTextColor() {
        return getForegroundColor();
    }

    /**
     * Corner radius is a fixed 6.0, not scaled by density, with a fill at 0.15 and a 1-pixel
     * stroke at 0.4 of the foreground.
     */
    @Override
    public Drawable getTipBackground() {
        int foregroundColor = getForegroundColor();
        return DrawableFactory.createRoundedRectWithStroke(ColorBlendUtils.multiplyAlpha(foregroundColor, 0.15f), 6.0f, ColorBlendUtils.multiplyAlpha(foregroundColor, 0.4f), 1);
    }

    /**
     * Remote skins pick between a fixed translucent color and white, both through the night
     * filter, by whether the foreground lies within 60 of white. Custom skins use getPrimaryColor,
     * and with no skin data the result is transparent.
     */
    @Override
    public int getActiveColor() {
        if (isRemoteSkin()) {
            int foregroundColor = getForegroundColor();
            boolean isDarkForeground = ColorBlendUtils.colorDistance(foregroundColor, Color.WHITE) <= 60.0;
            return NightModeFilter.tintColor(isDarkForeground ? 0xB2000000 : Color.WHITE);
        }
        return isCustomSkin() ? getPrimaryColor() : Color.TRANSPARENT;
    }

    @Override
    public int getPressedColor() {
        return ColorBlendUtils.multiplyAlpha(getForegroundColor(), 0.2f);
    }

    /**
     * For remote skins the distance limit to white is 120 at night and 60 by day; for all others
     * it is 120. A foreground within the limit is faded to 0.6 alpha. Example: a remote skin at
     * distance 90 fades only at night.
     */
    @Override
    public int getThemeColor() {
        int foregroundColor = getForegroundColor();
        double colorDistance = ColorBlendUtils.colorDistance(foregroundColor, Color.WHITE);
        boolean shouldApplyAlpha = isRemoteSkin() ? (colorDistance <= (NightModeFilter.isNightModeActive() ? 120 : 60)) : (colorDistance <= 120.0);
        return shouldApplyAlpha ? ColorBlendUtils.multiplyAlpha(foregroundColor, 0.6f) : foregroundColor;
    }

    @Override
    public int getTipIconColor() {
        return ColorBlendUtils.multiplyAlpha(getForegroundColor(), 0.3f);
    }

    /**
     * Starts as two whites, which are returned unchanged when skin data is missing. Remote and
     * custom skins both use the faded foreground at 0.3 as the second color; the first is the
     * foreground at 0.6 when it lies near white (remote: 120 at night, 60 by day; custom: 120),
     * else the full foreground.
     */
    @Override
    public int[] getFloatSwitchColors() {
        int[] result = new int[]{Color.WHITE, Color.WHITE};
        int foregroundColor = getForegroundColor();
        boolean isLightForeground = ColorBlendUtils.colorDistance(foregroundColor, Color.WHITE) <= 120.0;
        int lighterForeground = ColorBlendUtils.multiplyAlpha(foregroundColor, 0.3f);

        if (isRemoteSkin()) {
            boolean isDarkForeground = ColorBlendUtils.colorDistance(foregroundColor, Color.WHITE) <= (NightModeFilter.isNightModeActive() ? 120 : 60);
            if (isDarkForeground) {
                result[0] = ColorBlendUtils.multiplyAlpha(foregroundColor, 0.6f);
                result[1] = lighterForeground;
            } else {
                result[0] = foregroundColor;
                result[1] = lighterForeground;
            }
        } else if (isCustomSkin()) {
            if (isLightForeground) {
                result[0] = ColorBlendUtils.multiplyAlpha(foregroundColor, 0.6f);
                result[1] = lighterForeground;
            } else {
                result[0] = foregroundColor;
                result[1] = lighterForeground;
            }
        }
        return result;
    }

    /**
     * Three states built from the base color, the base at 0.7, and background at 0.4 composited
     * over the base at 0.7.
     */
    @Override
    public ColorStateList getTripleStateColorList() {
        return ColorBlendUtils.createSelectedEnabledColorStateList(
                getItemHeight(), getItemWidth(),
                ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.4f), getItemWidth())
        );
    }

    @Override
    public ColorStateList getProgressBackgroundTint() {
        int baseColor = getForegroundColor();
        return ColorBlendUtils.createEnabledColorStateList(ColorBlendUtils.multiplyAlpha(baseColor, 0.3f), ColorBlendUtils.multiplyAlpha(baseColor, 0.3f));
    }

    @Override
    public ColorStateList getProgressTint() {
        int baseColor = getForegroundColor();
        return ColorBlendUtils.createEnabledColorStateList(baseColor, ColorBlendUtils.multiplyAlpha(baseColor, 0.3f));
    }

    /**
     * The corner radius rounds half up: minScale 1.5 gives 1.5 × 6 + 0.5 = 9.5, truncated to 9.
     * Skin colors with HSV value below 0.2 are dimmed again: the fill to 0.7 alpha and the border,
     * already at 0.5, by another 0.5.
     */
    @Override
    public StateListDrawable getSendButtonBackground() {
        int baseColor = getSkinColor();
        int borderColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.5f);
        int cornerRadius = (int) (ScreenScaler.getMinScale() * 6.0 + 0.5);
        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);
        if (hsv[2] < 0.2f) {
            baseColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(baseColor, 0.7f);
            borderColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(borderColor, 0.5f);
        }
        return DrawableFactory.createColorSelector(baseColor, borderColor, (float) cornerRadius);
    }

    @Override
    public ColorStateList getPressedTextColorList() {
        int overlayColor = NightModeFilter.tintColor(getBackgroundColor());
        return DrawableFactory.createPressedSelectedColorList(overlayColor, overlayColor);
    }

    /**
     * Tints two copies of the bitmap, the skin color for normal and the base at 0.7 for pressed,
     * each copy made by BitmapHelper.tintBitmap.
     */
    @Override
    public StateListDrawable getTintedDrawable(Bitmap bitmap) {
        int tintColor = getSkinColor();
        int tintAltColor = getToolbarBackgroundColor();
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, tintColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, tintAltColor));
        return ColorBlendUtils.createPressedSelector(normalDrawable, pressedDrawable);
    }

    /**
     * Border is the night-tinted base at 0.3 alpha; shadow blends black at 0.3 with that border.
     * Radius rounds half up, so minScale 1.0 gives 16.5, truncated to 16.
     */
    @Override
    public StateListDrawable getCheckedDrawable() {
        int baseColor = getItemHeight();
        int tintedColor = NightModeFilter.tintColor(baseColor);
        int borderColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(tintedColor, 0.3f);
        int shadowColor = ColorBlendUtils.blendColors(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(Color.BLACK, 0.3f), borderColor);
        int cornerRadius = (int) (ScreenScaler.getMinScale() * 16.0 + 0.5);
        return DrawableFactory.createColorSelector(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(borderColor, 0.4f), shadowColor, (float) cornerRadius);
    }

    @Override
    public ColorStateList getTextTint() {
        int normalColor = getSkinColor();
        return DrawableFactory.createPressedSelectedColorList(normalColor, normalColor);
    }

    /**
     * Both states are tinted with the skin color, so pressed looks the same as normal.
     */
    @Override
    public StateListDrawable createCloseDrawable(Bitmap bitmap) {
        int tintColor = getSkinColor();
        int tintAltColor = getSkinColor();
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, tintColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, tintAltColor));
        return ColorBlendUtils.createPressedSelector(normalDrawable, pressedDrawable);
    }

    /**
     * Base color through the night filter at 0.3 alpha; getTopDividerColor returns the same value.
     */
    @Override
    public int getPressedBackgroundColor() {
        int baseColor = getBaseColorValue();
        int tintedColor = NightModeFilter.tintColor(baseColor);
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(tintedColor, 0.3f);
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
    public int getMenuShadowColor() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(NightModeFilter.tintColor(getSkinColor()), 0.4f);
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
        return DrawableFactory.createPressedSelectedColorList(getHighlightColorValue(), getHighlightColorValue());
    }

    @Override
    public int getMenuTextColor() {
        int tintColor = getDividerColorValue();
        return tintColor;
    }

    /**
     * Normal and pressed are both tinted with the highlight color; createMoreDrawable delegates
     * here.
     */
    @Override
    public StateListDrawable createIconStateDrawable(Bitmap bitmap) {
        int tintColor = getHighlightColorValue();
        int tintAltColor = getHighlightColorValue();
        BitmapDrawable normalDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, tintColor));
        BitmapDrawable pressedDrawable = new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, tintAltColor));
        return ColorBlendUtils.createPressedSelector(normalDrawable, pressedDrawable);
    }

    /**
     * Returns a color despite the name: the background color at 0.9 alpha.
     */
    @Override
    public int getMaxIconHeight() {
        int overlayColor = getBackgroundColor();
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(overlayColor, 0.9f);
    }

    @Override
    public StateListDrawable createMoreDrawable(Bitmap bitmap) {
        return createIconStateDrawable(bitmap);
    }

    @Override
    public int getBottomBarColor() {
        int overlayColor = getBackgroundColor();
        return ColorUtils.compositeColors(0x0D000000, overlayColor);
    }

    @Override
    public int getListBackgroundColor() {
        return getBackgroundColor();
    }

    @Override
    public int getBalloonTextColor() {
        return getBackgroundColor();
    }

    @Override
    public int getTitleBarColor() {
        int baseColor = getItemWidth();
        return ColorUtils.compositeColors(0x33FFFFFF, baseColor);
    }

    @Override
    public int getCheckedColor() {
        return getBackgroundColor();
    }

    @Override
    public int getBoardBackgroundColor() {
        int baseColor = getItemWidth();
        return ColorUtils.compositeColors(0x33FFFFFF, baseColor);
    }

    @Override
    public int getVoiceBoardBgColor() {
        int overlayColor = getBackgroundColor();
        return ColorBlendUtils.multiplyAlpha(overlayColor, 0.3f);
    }

    @Override
    public int getIndicatorPressedColor() {
        int overlayColor = getBackgroundColor();
        return ColorBlendUtils.multiplyAlpha(overlayColor, 0.3f);
    }

    @Override
    public ColorStateList getInverseColorStateList() {
        int overlayColor = getBackgroundColor();
        return ColorBlendUtils.createEnabledColorStateList(overlayColor, overlayColor);
    }

    @Override
    public ColorStateList getInverseGrayColorStateList() {
        int overlayColor = getBackgroundColor();
        return ColorBlendUtils.createEnabledColorStateList(overlayColor, overlayColor);
    }

    /**
     * Three key states: background at 0.2 composited over the base at 0.7, a second layer of a
     * fixed translucent color over that, and background at 0.7 over the base at 0.7; each is then
     * multiplied by 0.8 alpha. getSpaceBgColors repeats this computation.
     */
    @Override
    public int[] getKeyBackgroundColors() {
        int result[] = new int[3];
        int overlayColor = getBackgroundColor();
        int overlayAlpha = ColorBlendUtils.multiplyAlpha(overlayColor, 0.2f);
        int composite1 = ColorUtils.compositeColors(overlayAlpha, getItemWidth());
        result[0] = ColorBlendUtils.multiplyAlpha(composite1, 0.8f);
        result[1] = ColorBlendUtils.multiplyAlpha(ColorUtils.compositeColors(0x1A000000, composite1), 0.8f);
        overlayAlpha = ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.7f);
        result[2] = ColorBlendUtils.multiplyAlpha(ColorUtils.compositeColors(overlayAlpha, getItemWidth()), 0.8f);
        return result;
    }

    @Override
    public int[] getSpaceBgColors() {
        int result[] = new int[3];
        int overlayColor = getBackgroundColor();
        int overlayAlpha = ColorBlendUtils.multiplyAlpha(overlayColor, 0.2f);
        int composite1 = ColorUtils.compositeColors(overlayAlpha, getItemWidth());
        result[0] = ColorBlendUtils.multiplyAlpha(composite1, 0.8f);
        result[1] = ColorBlendUtils.multiplyAlpha(ColorUtils.compositeColors(0x1A000000, composite1), 0.8f);
        overlayAlpha = ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.7f);
        result[2] = ColorBlendUtils.multiplyAlpha(ColorUtils.compositeColors(overlayAlpha, getItemWidth()), 0.8f);
        return result;
    }

    @Override
    public int[] getKeyTopColors() {
        int overlayColor = getBackgroundColor();
        int result[] = new int[]{
                ColorBlendUtils.multiplyAlpha(overlayColor, 0.5f),
                ColorBlendUtils.multiplyAlpha(overlayColor, 0.5f),
                ColorBlendUtils.multiplyAlpha(overlayColor, 0.3f)
        };
        return result;
    }

    @Override
    public int[] getKeyIconColors() {
        int overlayColor = getBackgroundColor();
        return new int[]{overlayColor, ColorBlendUtils.multiplyAlpha(overlayColor, 0.5f), ColorBlendUtils.multiplyAlpha(overlayColor, 0.3f)};
    }

    @Override
    public int[] getTipColors() {
        int faintColor = getItemWidth();
        return new int[]{faintColor, ColorBlendUtils.multiplyAlpha(faintColor, 0.5f), 0};
    }

    /**
     * Composites the base at 0.7 (faded again by 0.2) over the background at 0.7. The pressed
     * state adds a fixed translucent layer on top. The radius is truncated: density 2.625 gives
     * 63.0. The pressed drawable fills the second and third slots.
     */
    @Override
    public Drawable getModeButtonBackground(float density) {
        int faintColor = getItemWidth();
        int overlayColor = getBackgroundColor();
        int overlayAlpha = ColorBlendUtils.multiplyAlpha(faintColor, 0.2f);
        int overlayLight = ColorBlendUtils.multiplyAlpha(overlayColor, 0.7f);
        int blended = ColorUtils.compositeColors(overlayAlpha, overlayLight);
        int shadowBlended = ColorUtils.compositeColors(0x1A000000, blended);
        float cornerRadiusPx = (int) (density * 24.0f);
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRect(blended, cornerRadiusPx);
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRect(shadowBlended, cornerRadiusPx);
        return DrawableFactory.createPressedEnabledSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    @Override
    public int[] getTabTextColors() {
        int faintColor = getItemWidth();
        return new int[]{faintColor, ColorBlendUtils.multiplyAlpha(faintColor, 0.7f), 0};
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
     * Forces the alpha of the base-at-0.7 color back to 255, giving the opaque base color.
     */
    @Override
    public int getButtonNormalColor() {
        return ColorBlendUtils.setAlpha(getItemWidth(), 255);
    }

    @Override
    public int getTitlePressedColor() {
        return ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.6f);
    }

    /**
     * Every corner uses the same x/y radius pair scaled by 40: imgSize 2 and imgWidth 1.5 give 80
     * and 60. Pressed composites the background at 0.2 over the base at 0.7, and a separate radii
     * array is built for it.
     */
    @Override
    public Drawable createRecordButtonBackground(float imgSize, float imgWidth) {
        int faintColor = getItemWidth();
        float width = imgSize * 40.0f;
        float height = imgWidth * 40.0f;
        float radii[] = new float[]{
                width, height,
                width, height,
                width, height,
                width, height
        };
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRectRadii(faintColor, radii);

        int overlayColor = getBackgroundColor();
        int overlayAlpha = ColorBlendUtils.multiplyAlpha(overlayColor, 0.2f);
        int overlayLight = getItemWidth();
        int overlayBlended = ColorUtils.compositeColors(overlayAlpha, overlayLight);

        float radii1[] = new float[]{
                width, height,
                width, height,
                width, height,
                width, height
        };
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRectRadii(overlayBlended, radii1);
        return DrawableFactory.createPressedSelectedCheckedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getTopBarColor() {
        return getBackgroundColor();
    }

    @Override
    public ColorStateList getCheckedTint() {
        int baseColor = getItemHeight();
        int faintColor = getItemWidth();
        return ColorBlendUtils.createSelectedColorStateList(baseColor, faintColor);
    }

    @Override
    public int getDeleteBarColor() {
        int alphaWhite = ColorBlendUtils.multiplyAlpha(Color.WHITE, 0.2f);
        int overlayColor = getBackgroundColor();
        return ColorUtils.compositeColors(alphaWhite, overlayColor);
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
        int overlayColor = getBackgroundColor();
        int alphaOverlay = ColorBlendUtils.multiplyAlpha(overlayColor, 0.2f);
        int faintColor = getItemWidth();
        return ColorUtils.compositeColors(alphaOverlay, faintColor);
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

    /**
     * Only the first two slots are set; the third stays 0 from the array default.
     * getStopButtonColors follows the same pattern.
     */
    @Override
    public int[] getButtonColors() {
        int result[] = new int[3];
        int faintColor = getItemWidth();
        result[0] = faintColor;
        int overlayColor = getBackgroundColor();
        int alphaOverlay = ColorBlendUtils.multiplyAlpha(overlayColor, 0.2f);
        int faintColorCopy = getItemWidth();
        result[1] = ColorUtils.compositeColors(alphaOverlay, faintColorCopy);
        return result;
    }

    @Override
    public int getBalloonBackgroundColor() {
        return getBackgroundColor();
    }

    @Override
    public int[] getStopButtonColors() {
        int result[] = new int[3];
        int faintColor = getItemWidth();
        result[0] = faintColor;
        result[1] = ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.5f);
        return result;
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
     * Three shades of the base at 0.7: plain, with the background at 0.2 over it, and with the
     * background at 0.5 over it.
     */
    @Override
    public int[] getActionIconColors() {
        int faintColor = getItemWidth();
        int overlayColor = getBackgroundColor();
        int overlayAlpha = ColorBlendUtils.multiplyAlpha(overlayColor, 0.2f);
        int faintColorCopy = getItemWidth();
        return new int[]{
                faintColor,
                ColorUtils.compositeColors(overlayAlpha, faintColorCopy),
                ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.5f), getItemWidth())
        };
    }

    /**
     * The radius is density times 10 without truncation. Normal fills the base-at-0.7 color at 0.1
     * over the background at 0.9; pressed uses 0.3 over the same background and fills both
     * remaining slots.
     */
    @Override
    public Drawable getCardBackground(float density) {
        int faintColor = getItemWidth();
        int overlayColor = getBackgroundColor();
        int overlayAlpha = ColorBlendUtils.multiplyAlpha(faintColor, 0.1f);
        int overlayLight = ColorBlendUtils.multiplyAlpha(overlayColor, 0.9f);
        int overlayBlended = ColorUtils.compositeColors(overlayAlpha, overlayLight);
        float cornerRadiusPx = density * 10.0f;
        GradientDrawable normalDrawable = DrawableFactory.createRoundedRect(overlayBlended, cornerRadiusPx);
        GradientDrawable pressedDrawable = DrawableFactory.createRoundedRect(
                ColorUtils.compositeColors(ColorBlendUtils.multiplyAlpha(getItemWidth(), 0.3f), ColorBlendUtils.multiplyAlpha(getBackgroundColor(), 0.9f)),
                cornerRadiusPx
        );
        return DrawableFactory.createPressedSelectedSelector(normalDrawable, pressedDrawable, pressedDrawable);
    }

    /**
     * Bitmaps are 100 by 48 dp with a 24 dp radius, half the height, so the ends are fully round:
     * density 3 gives 300 by 144 px with radius 72. The pressed bitmap is drawn with the
     * background at 0.2 over the base at 0.7.
     */
    @Override
    public Drawable getItemSelectedBackground(float density) {
        int faintColor = getItemWidth();
        float cornerRadiusPx = 24.0f * density;
        int width1 = (int) (100.0f * density);
        int height1 = (int) (density * 48.0f);
        Bitmap bitmap1 = BitmapHelper.createRoundRectBitmap(faintColor, cornerRadiusPx, width1, height1);
        Drawable normalDrawable = BitmapHelper.createGravityDrawable(context, bitmap1, getItemWidth(), Gravity.CENTER);
        Bitmap bitmap2 = BitmapHelper.createRoundRectBitmap(getItemWidth(), cornerRadiusPx, width1, height1);
        int overlayColor = getBackgroundColor();
        int overlayAlpha = ColorBlendUtils.multiplyAlpha(overlayColor, 0.2f);
        int faintColorCopy = getItemWidth();
        Drawable pressedDrawable = BitmapHelper.createGravityDrawable(
                context,
                bitmap2,
                ColorUtils.compositeColors(overlayAlpha, faintColorCopy),
                Gravity.CENTER
        );
        return DrawableFactory.createPressedSelector(normalDrawable, pressedDrawable);
    }

    @Override
    public int getPrimaryButtonTextColor() {
        return getBackgroundColor();
    }

    @Override
    public int getRadius() {
        return ColorBlendUtils.multiplyAlpha(getSkinColor(), 0.5f);
    }

    /**
     * Base at 0.7, full base, and 0 in the last slot.
     */
    @Override
    public int[] getArrowColors() {
        int faintColor = getItemWidth();
        int primaryBase = getItemHeight();
        return new int[]{faintColor, primaryBase, 0};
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

    /**
     * Clears the cached portrait color so the next getBackgroundColor call reads
     * toolbar_portrait.png again.
     */
    @Override
    public void reset() {
        cachedPortraitColor = 0;
    }
}

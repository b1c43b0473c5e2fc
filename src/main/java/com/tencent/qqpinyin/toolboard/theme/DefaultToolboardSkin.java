/*
 * Supplies the built-in toolboard look. Nearly every getter passes a fixed color constant, or a
 * color read from resources, through NightModeFilter.tintColor, and the drawable builders combine
 * those tinted colors with DrawableFactory, ColorBlendUtils and BitmapHelper into rounded shapes
 * and state selectors. The constructor picks an icon asset folder from the screen's base
 * resolution and stores the paths in static fields that every instance shares. getIconBitmap
 * decodes the current icon once into cachedBitmap. The gift icon is decoded again on every call
 * while GiftEventManager reports an active event, and reset clears both the path and the cache.
 * Apart from that one bitmap nothing is cached, so each call reflects whatever NightModeFilter
 * returns at that moment.
 */
package com.tencent.qqpinyin.toolboard.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.handwrite.HandwriteBitmapUtils;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.notifymessage.NotifyMessageStore;
import com.tencent.qqpinyin.screenstyle.QQAutoShadowLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.data.api.ColorSource;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.io.IOException;

/**
 * 默认工具栏皮肤。
 */
public class DefaultToolboardSkin implements ToolboardSkin, BoardBitmapSource {

    /**
     * Static, so each construction rewrites it for all instances. getGiftBitmap,
     * getDefaultIconPath and reset read it.
     */
    private static String defaultIconPath;
    /**
     * Public and static. The constructor sets it next to defaultIconPath, and both bitmap getters
     * read it whenever a gift event is active.
     */
    public static String giftIconPath;
    /**
     * The asset path that getIconBitmap decodes into cachedBitmap. It is public and static, so
     * code outside this class can assign it, and reset sets it back to defaultIconPath.
     */
    public static String currentIconPath;

    private Context context;
    private ColorSource skin;
    /**
     * Holds the decoded icon at its asset size, not scaled. Each getIconBitmap call scales from
     * it, so requests for different sizes share one decode. In this class only reset sets it back
     * to null.
     */
    private Bitmap cachedBitmap = null;

    /**
     * The skin config is read once here. The icon paths are also fixed here and are not checked
     * again if the screen density changes after construction.
     */
    public DefaultToolboardSkin(Context context) {
        this.context = context;
        skin = SkinManager.getInstance().getSkinConfig();
        // Pick the icon assets by screen resolution
        if (com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.getBaseResolution(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.getScreenDensity(this.context)) <= 720) {
            // The comparison is inclusive: a base resolution of exactly 720 still takes the xdpi
            // folder, and 721 or more takes xxdpi.
            defaultIconPath = "skin_configer/default_skin/xdpi/default_user_icon.png";
            giftIconPath = "skin_configer/default_skin/xdpi/default_user_icon_gift.png";
        } else {
            defaultIconPath = "skin_configer/default_skin/xxdpi/default_user_icon.png";
            giftIconPath = "skin_configer/default_skin/xxdpi/default_user_icon_gift.png";
        }
        // The current icon starts as the default. getIconBitmap decodes whatever path this holds on
        // its first non-gift call.
        currentIconPath = defaultIconPath;
    }

    /**
     * Returns the static value, so it reflects the instance constructed most recently, not
     * necessarily this one.
     */
    public String getDefaultIconPath() {
        return defaultIconPath;
    }

    /**
     * Can differ from getDefaultIconPath once outside code assigns the public static field.
     * Assigning it does not clear cachedBitmap.
     */
    public String getCurrentIconPath() {
        return currentIconPath;
    }

    @Override
    public Bitmap getGiftBitmap(float size) {
        // Nothing is cached on this path: each call opens and decodes the asset again. The gift or
        // default file is chosen by whether a gift event is active at the moment of the call.
        try {
            if (GiftEventManager.getInstance().isActive())
                return BitmapFactory.decodeStream(context.getAssets().open(giftIconPath));
            return BitmapFactory.decodeStream(context.getAssets().open(getDefaultIconPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Bitmap getIconBitmap(float size) {
        try {
            // The gift branch bypasses cachedBitmap and decodes on every call. The unread count is
            // checked each time to decide whether the message badge is drawn. Because the cache is
            // left alone, the earlier cached icon comes back once the event ends.
            if (GiftEventManager.getInstance().isActive()) {
                // Badge the gift icon while there are unread messages
                if (NotifyMessageStore.getInstance(context).countUnread(false) > 0)
                    return BitmapHelper.addMessageBadge(BitmapFactory.decodeStream(context.getAssets().open(giftIconPath)), true);
                // Reached while a gift event is active and no message is unread. It returns the
                // same asset without a badge.
                return BitmapFactory.decodeStream(context.getAssets().open(giftIconPath));
            }

            // Decoded only when the cache is empty. After that, a later change to currentIconPath
            // has no effect until reset clears the cache.
            if (cachedBitmap == null) {
                cachedBitmap = BitmapFactory.decodeStream(context.getAssets().open(getCurrentIconPath()));
            }
            Bitmap bitmap = cachedBitmap;
            // Both sides take size cast to int, which truncates. A size of 47.9 gives a 47 by 47
            // bitmap. The cached original keeps its asset size for the next call.
            bitmap = HandwriteBitmapUtils.scaleBitmap(bitmap, (int) size, (int) size);
            // The avatar badge is drawn on the scaled bitmap, so its placement follows the
            // requested size, not the asset size.
            return BitmapHelper.addAvatarBadge(bitmap, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getAccentColor() {
        // The same constant feeds many getters below, including title, track, primary, theme,
        // checked and the accent slots of several arrays. Changing the accent means changing each
        // of those places.
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int getIconPressedColor() {
        return NightModeFilter.tintColor(1721146534);
    }

    @Override
    public Drawable createBackground(int width, int height, int color, ImageManager imageManager) {
        // Builds a new flat fill from getBackgroundColor on every call. The background depends
        // only on that color.
        return new ColorDrawable(getBackgroundColor());
    }

    @Override
    public int getNormalColor() {
        // Resource colors are looked up on each call and then tinted. getIconColor reads the same
        // resource, so the two stay equal.
        return NightModeFilter.tintColor(context.getResources().getColor(R.color.expression_top_tab_tv_unsel));
    }

    @Override
    public int getTabColor() {
        return NightModeFilter.tintColor(context.getResources().getColor(R.color.expression_top_tab_tv_sel));
    }

    @Override
    public int getBottomLineColor() {
        // getDividerColor reads the same resource through the same tint.
        return NightModeFilter.tintColor(context.getResources().getColor(R.color.express_line));
    }

    @Override
    public int getEmptyTextColor() {
        return NightModeFilter.tintColor(context.getResources().getColor(R.color.empty_recent_normal));
    }

    @Override
    public Drawable getTabItemBackground() {
        // Alpha is applied with withAlpha at 0.3 before tinting. The pressed value fills the first
        // two states of the drawable, and whiteColor fills the third.
        int whiteColor = NightModeFilter.tintColor(-1);
        int pressed = NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(-3354409, 0.3f));
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createColorStateDrawable(pressed, pressed, whiteColor);
    }

    @Override
    public int getIconColor() {
        return NightModeFilter.tintColor(context.getResources().getColor(R.color.expression_top_tab_tv_unsel));
    }

    @Override
    public int getDividerColor() {
        return NightModeFilter.tintColor(context.getResources().getColor(R.color.express_line));
    }

    @Override
    public ColorStateList getTabColorStateList() {
        // Both colors come from the resource-backed getters. The factory receives the unselected
        // color first and the selected color second.
        int selectedColor = getTabColor();
        int unselectedColor = getNormalColor();
        return DrawableFactory.createPressedSelectedColorList(unselectedColor, selectedColor);
    }

    @Override
    public Drawable getMoreDrawable() {
        Drawable emojiCate = null;
        try {
            // The asset is handed to ExpressionBitmapCache together with ScreenScaler's minimum
            // scale and a 48 by 48 base size.
            float scale = ScreenScaler.getMinScale();
            String emojiCatePath = "expression/emoji_cate/" + "face_store" + ".png";
            Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().getAssets().open(emojiCatePath));
            Bitmap scaled = ExpressionBitmapCache.scaleBitmapToSize(bitmap, scale, 48, 48);
            // The scaler can return the very same object. Recycling only when the two differ keeps
            // alive the bitmap that the new drawable wraps.
            if (bitmap != scaled) {
                BitmapHelper.recycleBitmap(bitmap);
            }
            emojiCate = new BitmapDrawable(context.getResources(), scaled);
            // The night filter is set on the drawable, not on the bitmap, so it is the filter in
            // force at the time of this call.
            emojiCate.setColorFilter(NightModeFilter.getColorFilter());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return emojiCate;
    }

    @Override
    public ColorStateList getTextColorList() {
        // Normal and pressed entries come from two separate constants, each tinted on its own, and
        // a new list is built on each call.
        int normalColor = NightModeFilter.tintColor(-12828600);
        int pressedColor = NightModeFilter.tintColor(2134655048);
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.createColorStateList(normalColor, pressedColor);
    }

    @Override
    public ColorStateList getTextColors() {
        // The normal and active lists are the same as the button list. A change to
        // getTextColorList changes all three.
        return getTextColorList();
    }

    /**
     * A new list is built on each call, as getTextColors does, so callers never share one
     * instance.
     */
    @Override
    public ColorStateList getActiveColorStateList() {
        return getTextColorList();
    }

    @Override
    public Drawable getContainerBackground() {
        // Each call loads the resource and sets the current night filter on it. getFontDrawable
        // and getKeyBackground follow the same two steps with other drawables.
        Drawable background = context.getResources().getDrawable(R.drawable.panel_font_iv_bg);
        background.setColorFilter(NightModeFilter.getColorFilter());
        return background;
    }

    public Drawable getFontDrawable() {
        Drawable background = context.getResources().getDrawable(R.drawable.panel_font_tv_bg);
        background.setColorFilter(NightModeFilter.getColorFilter());
        return background;
    }

    @Override
    public Drawable getDefaultButtonStyle() {
        // The default button style is the font background from getFontDrawable, filter included.
        return getFontDrawable();
    }

    @Override
    public int getTitleColor() {
        // Uses the same constant and tint as getAccentColor.
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int getSecondaryTextColor() {
        return NightModeFilter.tintColor(-6906714);
    }

    @Override
    public int getLoadingColor() {
        // The loading indicator shares getSecondaryTextColor, so changing one changes both.
        return getSecondaryTextColor();
    }

    @Override
    public int getTitleTextColor() {
        return NightModeFilter.tintColor(-12302259);
    }

    @Override
    public int getHighlightTextColor() {
        return NightModeFilter.tintColor(-14316547);
    }

    @Override
    public int getHintTextColor() {
        // Uses the same constant as getTitleTextColor.
        return NightModeFilter.tintColor(-12302259);
    }

    @Override
    public int getItemTextColor() {
        return NightModeFilter.tintColor(context.getResources().getColor(R.color.phrease_list_item_text_color));
    }

    @Override
    public int getButtonTextColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public int getTrackOnColor() {
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int getMagicVoiceGradientStartColor() {
        // The accent is blended with a second constant by ColorBlendUtils.compositeOver first. The
        // tint is then applied to the blended result, not to each input.
        return NightModeFilter.tintColor(ColorBlendUtils.compositeOver(-13395457, 436207616));
    }

    @Override
    public int getMarkIconColor() {
        return NightModeFilter.tintColor(-13421773);
    }

    @Override
    public int getColor() {
        return NightModeFilter.tintColor(-12828600);
    }

    @Override
    public int getIconHeight() {
        // Returns the accent constant tinted, the same value as getPrimaryColor.
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public Drawable getKeyBackground() {
        Drawable background = context.getResources().getDrawable(R.drawable.panel_utility_button_bg_style);
        background.setColorFilter(NightModeFilter.getColorFilter());
        return background;
    }

    @Override
    public int getPrimaryColor() {
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int getItemWidth() {
        // Returns a tinted color constant. getSkinColor, getInactiveColor and getBaseColor all
        // reach this method, so a change here moves all four.
        return NightModeFilter.tintColor(-10065288);
    }

    @Override
    public int getSkinColor() {
        return getItemWidth();
    }

    @Override
    public int getItemHeight() {
        // Delegates to getPrimaryColor. getBackIcon passes this value as its second color.
        return getPrimaryColor();
    }

    @Override
    public int getToolbarBackgroundColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public int getTextColor() {
        return NightModeFilter.tintColor(-12828600);
    }

    @Override
    public int getOverlayColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public int[] getVoiceBoardTextColors() {
        // A new two-entry array is built on each call, so a caller that changes it does not affect
        // other callers.
        return new int[]{
            NightModeFilter.tintColor(-13738497),
            NightModeFilter.tintColor(-13395457)
        };
    }

    @Override
    public int getCancelTextColor() {
        return NightModeFilter.tintColor(-12828600);
    }

    @Override
    public int getBalloonMoreTextColor() {
        return NightModeFilter.tintColor(-11974327);
    }

    @Override
    public int getTabLineColor() {
        return NightModeFilter.tintColor(2144129239);
    }

    @Override
    public Typeface getTypeface() {
        // Looked up by name on each call. No tint applies to a typeface.
        return TypefaceManager.getTypeface("QSIcon");
    }

    @Override
    public int getForegroundColor() {
        return NightModeFilter.tintColor(-12828600);
    }

    @Override
    public int getIconWidth() {
        // Returns the same tinted text constant as getTextColor.
        return NightModeFilter.tintColor(-12828600);
    }

    @Override
    public int getBackgroundColor() {
        // Also the source of the flat fill built by createBackground.
        return NightModeFilter.tintColor(-591622);
    }

    @Override
    public int getWarningColor() {
        return NightModeFilter.tintColor(-42496);
    }

    @Override
    public Drawable getListBackground(float density) {
        // The corner radius scales with density: a density of 3 gives 12. The stroke is the gray
        // constant at half alpha, tinted afterward, with a width of 1 passed as is.
        return DrawableFactory.createRoundedRectWithStroke(
                NightModeFilter.tintColor(-1),
                density * 4.0f,
                NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(-6906714, 0.5f)),
                1);
    }

    @Override
    public Drawable getItemBackground(float density) {
        // Same shape as getListBackground, but the fill is a color composited with white before
        // tinting.
        return DrawableFactory.createRoundedRectWithStroke(
                NightModeFilter.tintColor(ColorBlendUtils.compositeOver(-1, 2144129239)),
                density * 4.0f,
                NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(-6906714, 0.5f)),
                1);
    }

    @Override
    public Drawable getDetailLeftBackground(float density) {
        // The normal state's color has an alpha byte of zero, so nothing is drawn. Pressed and
        // selected share one rounded shape. The radius is truncated, so a density of 2.625 gives
        // 15.75, then 15.
        ColorDrawable normal = new ColorDrawable(0x00FFFFFF);
        ShapeDrawable pressed = DrawableFactory.createRoundRect(
                NightModeFilter.tintColor(0xFFF0F0F5),
                (int)(density * 6.0f));
        return DrawableFactory.createPressedSelectedSelector(normal, pressed, pressed);
    }

    @Override
    public Drawable getDetailRightBackground(float density) {
        // Same three states as getDetailLeftBackground, but the pressed fill is a plain
        // ColorDrawable with no rounded corners.
        ColorDrawable normal = new ColorDrawable(0x00FFFFFF);
        ColorDrawable pressed = new ColorDrawable(NightModeFilter.tintColor(0xFFF0F0F5));
        return DrawableFactory.createPressedSelectedSelector(normal, pressed, pressed);
    }

    @Override
    public int getToolbarTextColor() {
        return NightModeFilter.tintColor(-12828600);
    }

    @Override
    public int getBalloonBorderColor() {
        return NightModeFilter.tintColor(-4209199);
    }

    @Override
    public int getNavigationBarColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public int getItemBackgroundColor() {
        return NightModeFilter.tintColor(-3024930);
    }

    @Override
    public int getListBackgroundColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public int getPrimaryTextColor() {
        return NightModeFilter.tintColor(-12828600);
    }

    @Override
    public int getSelectedTextColor() {
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int getLineColor() {
        return NightModeFilter.tintColor(-3354409);
    }

    @Override
    public ColorStateList getSelectedTextColorList() {
        int selectedColor = NightModeFilter.tintColor(-12828600);
        int normalColor = NightModeFilter.tintColor(-1);
        return ColorBlendUtils.createSelectedColorStateList(normalColor, selectedColor);
    }

    @Override
    public int getVolumeColor() {
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int getBarBackgroundColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public int getToolbarDividerColor() {
        return NightModeFilter.tintColor(-4209199);
    }

    @Override
    public int getInactiveColor() {
        return getSkinColor();
    }

    @Override
    public Drawable getBackIcon(float density) {
        // The close icon is built from one resource with getSkinColor and getItemHeight as its two
        // colors, the density, and a 60 by 60 base size.
        return BitmapHelper.createScaledStatefulDrawable(context, R.drawable.toolbar_left_close,
                getSkinColor(), getItemHeight(), density, 60, 60);
    }

    @Override
    public Drawable getButtonBackground(float density) {
        // The radius is 26 times density, so a density of 2 gives 52. Both shapes share the radius
        // and stroke and differ only in fill. The normal drawable fills the first and third
        // selector slots.
        int normalColor = NightModeFilter.tintColor(-329478);
        float radius = density * 26.0f;
        Drawable normal = DrawableFactory.createRoundedRectWithStroke(
                normalColor,
                radius,
                NightModeFilter.tintColor(-1718182746),
                1);
        Drawable pressed = DrawableFactory.createRoundedRectWithStroke(
                NightModeFilter.tintColor(1301716134),
                radius,
                NightModeFilter.tintColor(-1718182746),
                1);
        return DrawableFactory.createPressedSelectedSelector(normal, pressed, normal);
    }

    @Override
    public int getBaseColor() {
        return getSkinColor();
    }

    @Override
    public ColorStateList getPressedColorList() {
        int selectedColor = NightModeFilter.tintColor(-13395457);
        // The tint is applied first and the alpha is halved afterward, so the pressed entry is the
        // tinted accent at half its alpha. getSecondaryColor does these two steps in the other
        // order.
        int pressedColor = ColorBlendUtils.multiplyAlpha(NightModeFilter.tintColor(-13395457), 0.5f);
        return ColorBlendUtils.createPressedColorStateList(selectedColor, pressedColor);
    }

    @Override
    public int getArrowColor() {
        return NightModeFilter.tintColor(-6906714);
    }

    @Override
    public int getHighlightColor() {
        return NightModeFilter.tintColor(-16743169);
    }

    @Override
    public void applyAddButtonStyle(QQAutoShadowLayout shadowLayout, View contentView,
                                   ImageView imageView, float scale) {
        // Shadow sizes scale with the argument, while the shadow color is used untinted. A scale
        // of 2 gives a radius of 32, a distance of 12 and a corner radius of 188.
        shadowLayout.setShadowColor(1077123583);
        shadowLayout.setShadowAngle(90f);
        shadowLayout.setShadowRadius(16 * scale);
        shadowLayout.setShadowDistance(6 * scale);
        int normalColor = NightModeFilter.tintColor(-13395457);
        float radius = scale * 94.0f;
        Drawable bg = DrawableFactory.createPressedSelector(
                DrawableFactory.createRoundedRect(normalColor, radius),
                DrawableFactory.createRoundedRect(NightModeFilter.tintColor(-13727259), radius));
        DeprecatedViewHelper.setBackground(contentView, bg);
        // The icon filter is a fixed value with no night tint, unlike the background set just
        // above.
        imageView.setColorFilter(0xFFFFFFFF);
    }

    @Override
    public ColorStateList getZoomOutColors() {
        // Each entry is tinted first and its alpha scaled afterward, 0.8 for enabled and 0.3 for
        // disabled.
        int enabledColor = ColorBlendUtils.multiplyAlpha(NightModeFilter.tintColor(-6906714), 0.8f);
        int disabledColor = ColorBlendUtils.multiplyAlpha(NightModeFilter.tintColor(-6906714), 0.3f);
        return ColorBlendUtils.createEnabledColorStateList(enabledColor, disabledColor);
    }

    @Override
    public ColorStateList getZoomInColors() {
        int enabledColor = NightModeFilter.tintColor(-12828600);
        // The disabled entry is the same tinted color with its alpha scaled by 0.3.
        int semiEnabled = ColorBlendUtils.multiplyAlpha(enabledColor, 0.3f);
        return ColorBlendUtils.createEnabledColorStateList(enabledColor, semiEnabled);
    }

    @Override
    public ColorStateList getSegmentColorStateList() {
        int enabledColor = NightModeFilter.tintColor(-13395457);
        int semiEnabled = ColorBlendUtils.multiplyAlpha(enabledColor, 0.3f);
        // The same enabled and 0.3-alpha pattern as getZoomInColors, built on the accent constant.
        return ColorBlendUtils.createEnabledColorStateList(enabledColor, semiEnabled);
    }

    @Override
    public int getSwitchTextColor() {
        return NightModeFilter.tintColor(-12828600);
    }

    @Override
    public Drawable getTipBackground() {
        int grayColor = NightModeFilter.tintColor(-6906714);
        // The stroke is the tinted gray at 0.4 alpha, scaled after tinting. The corner radius is
        // the literal 6.0, with no density factor.
        return DrawableFactory.createRoundedRectWithStroke(NightModeFilter.tintColor(-1), 6.0f,
                ColorBlendUtils.multiplyAlpha(grayColor, 0.4f), 1);
    }

    @Override
    public int getActiveColor() {
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int getPressedColor() {
        // The alpha is scaled after the tint, so the 0.4 factor applies to whatever tintColor
        // returns.
        return ColorBlendUtils.multiplyAlpha(NightModeFilter.tintColor(-6906714), 0.4f);
    }

    @Override
    public int getThemeColor() {
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int getTipIconColor() {
        return NightModeFilter.tintColor(-6906714);
    }

    @Override
    public Drawable getThumbDrawable() {
        float scale = ScreenScaler.getMinScale();
        // The thumb is decoded from a resource using ScreenScaler's minimum scale and a 45 by 48
        // base size.
        return BitmapHelper.decodeResourceDrawable(context, R.drawable.ic_sound_switch_default, scale, 45, 48);
    }

    @Override
    public ColorStateList getProgressBackgroundTint() {
        int enabledColor = NightModeFilter.tintColor(-6906714);
        // The list's enabled entry is the tinted gray at 0.6 alpha and the disabled entry is the
        // same gray at 0.3. The full-alpha color is not placed in the list.
        int enabledDisabled = ColorBlendUtils.multiplyAlpha(enabledColor, 0.6f);
        int disabledColor = ColorBlendUtils.multiplyAlpha(enabledColor, 0.3f);
        return ColorBlendUtils.createEnabledColorStateList(enabledDisabled, disabledColor);
    }

    @Override
    public ColorStateList getProgressTint() {
        int enabledColor = NightModeFilter.tintColor(-13395457);
        int disabledColor = NightModeFilter.tintColor(-4465668);
        return ColorBlendUtils.createEnabledColorStateList(enabledColor, disabledColor);
    }

    @Override
    public StateListDrawable getSendButtonBackground() {
        int normalColor = NightModeFilter.tintColor(-13395457);
        int pressedColor = NightModeFilter.tintColor(-13727259);
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number. A
        // minimum scale of 1.25 gives 7.5 + 0.5 = 8, and 1.1 gives 7.1, which becomes 7.
        int size = (int) (ScreenScaler.getMinScale() * 6.0 + 0.5);
        return DrawableFactory.createColorSelector(normalColor, pressedColor, size);
    }

    @Override
    public ColorStateList getPressedTextColorList() {
        int focusedColor = NightModeFilter.tintColor(-1);
        // The same tinted color goes into both slots of the list.
        return DrawableFactory.createPressedSelectedColorList(focusedColor, focusedColor);
    }

    @Override
    public StateListDrawable createCloseDrawable(Bitmap bitmap) {
        // Two tinted copies of the one input bitmap are made, gray for the first selector argument
        // and accent for the second.
        int grayColor = NightModeFilter.tintColor(-6906714);
        int accentColor = NightModeFilter.tintColor(-13395457);
        return ColorBlendUtils.createPressedSelector(
            new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, grayColor)),
            new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, accentColor)));
    }

    @Override
    public StateListDrawable getCheckedDrawable() {
        int borderColor = NightModeFilter.tintColor(-3354409);
        // Holds the same tinted value as borderColor. Only the border copy gets the 0.4 alpha
        // through withAlpha.
        int fillColor3 = NightModeFilter.tintColor(-3354409);
        // Rounded like getSendButtonBackground: a minimum scale of 1.5 gives 24 + 0.5 = 24.5,
        // which becomes 24.
        int cornerRadius = (int) (ScreenScaler.getMinScale() * 16.0 + 0.5);
        return DrawableFactory.createColorSelector(
            com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(borderColor, 0.4f),
            fillColor3,
            cornerRadius
        );
    }

    @Override
    public ColorStateList getTextTint() {
        int accentColor = NightModeFilter.tintColor(-12828600);
        // One tinted color fills both slots, as in getPressedTextColorList.
        return DrawableFactory.createPressedSelectedColorList(accentColor, accentColor);
    }

    @Override
    public StateListDrawable getTintedDrawable(Bitmap bitmap) {
        int normalColor = NightModeFilter.tintColor(-12828600);
        // Both tints use the same constant, so the two bitmap copies get equal color values.
        int pressedColor = NightModeFilter.tintColor(-12828600);
        return ColorBlendUtils.createPressedSelector(
            new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, normalColor)),
            new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor)));
    }

    @Override
    public int getPressedBackgroundColor() {
        // Alpha 0.4 is applied with withAlpha after tinting. getMenuShadowColor computes the same
        // value by the same steps.
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(NightModeFilter.tintColor(-6906714), 0.4f);
    }

    @Override
    public int getTopDividerColor() {
        return NightModeFilter.tintColor(-4209199);
    }

    @Override
    public int getMoreTextColor() {
        return NightModeFilter.tintColor(-10065288);
    }

    @Override
    public int getMenuShadowColor() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(NightModeFilter.tintColor(-6906714), 0.4f);
    }

    @Override
    public int getMenuShadowRadius() {
        // The same steps as getMenuShadowColor, with a factor of 0.6 instead of 0.4.
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(NightModeFilter.tintColor(-6906714), 0.6f);
    }

    @Override
    public int getMenuBackgroundColor() {
        return NightModeFilter.tintColor(-6906714);
    }

    @Override
    public ColorStateList getIconTint() {
        int normalColor = NightModeFilter.tintColor(-6906714);
        int pressedColor = NightModeFilter.tintColor(-10065288);
        // Normal and pressed entries come from two different gray constants, each tinted
        // separately.
        return DrawableFactory.createPressedSelectedColorList(normalColor, pressedColor);
    }

    @Override
    public int getMenuTextColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public StateListDrawable createIconStateDrawable(Bitmap bitmap) {
        // The same two-copy pattern as createCloseDrawable, using the constant from getItemWidth
        // and the accent.
        int normalColor = NightModeFilter.tintColor(-10065288);
        int pressedColor = NightModeFilter.tintColor(-13395457);
        return ColorBlendUtils.createPressedSelector(
            new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, normalColor)),
            new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor)));
    }

    @Override
    public StateListDrawable createMoreDrawable(Bitmap bitmap) {
        int pressedColor = NightModeFilter.tintColor(-6906714);
        int selectedColor = NightModeFilter.tintColor(-10065288);
        return ColorBlendUtils.createPressedSelector(
            new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, pressedColor)),
            new BitmapDrawable(BitmapHelper.tintBitmap(bitmap, selectedColor)));
    }

    @Override
    public int getBottomBarColor() {
        return NightModeFilter.tintColor(0xFFF0F0F5);
    }

    @Override
    public int getTopTipSmallColor() {
        return NightModeFilter.tintColor(-6906714);
    }

    @Override
    public int getBalloonTextColor() {
        return NightModeFilter.tintColor(-12828600);
    }

    @Override
    public int getTitleBarColor() {
        return NightModeFilter.tintColor(-419430401);
    }

    @Override
    public int[] getDeleteIconColors() {
        // The array has three slots but only two are set. The third stays 0, as every new Java int
        // array entry does. getRetryButtonColors, getTipColors, getButtonColors,
        // getStopButtonColors and getArrowColors follow the same rule.
        int[] colors = new int[3];
        colors[0] = NightModeFilter.tintColor(-10065288);
        colors[1] = NightModeFilter.tintColor(-13395457);
        return colors;
    }

    @Override
    public int getCheckedColor() {
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int[] getRetryButtonColors() {
        int[] colors = new int[3];
        colors[0] = NightModeFilter.tintColor(-13395457);
        // The second entry reuses the pressed constant from applyAddButtonStyle and
        // getSendButtonBackground.
        colors[1] = NightModeFilter.tintColor(-13727259);
        return colors;
    }

    @Override
    public int getBoardBackgroundColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public int getVoiceBoardBgColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public int getIndicatorPressedColor() {
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public ColorStateList getInverseColorStateList() {
        return ColorBlendUtils.createEnabledColorStateList(NightModeFilter.tintColor(-1),
                NightModeFilter.tintColor(-12828600));
    }

    @Override
    public ColorStateList getInverseGrayColorStateList() {
        return ColorBlendUtils.createEnabledColorStateList(NightModeFilter.tintColor(-1),
                NightModeFilter.tintColor(-6906714));
    }

    @Override
    public int[] getKeyBackgroundColors() {
        // Each call builds a new three-entry array, and the index order is what callers rely on.
        // The other fixed-array getters below follow this pattern.
        return new int[]{
            NightModeFilter.tintColor(-4274734),
            NightModeFilter.tintColor(-6248522),
            NightModeFilter.tintColor(-2104599)
        };
    }

    @Override
    public int[] getSpaceBgColors() {
        return new int[]{
            NightModeFilter.tintColor(-1),
            NightModeFilter.tintColor(-4603698),
            NightModeFilter.tintColor(-1)
        };
    }

    @Override
    public int[] getKeyTopColors() {
        return new int[]{
            NightModeFilter.tintColor(-6906714),
            NightModeFilter.tintColor(-1),
            NightModeFilter.tintColor(1301716134)
        };
    }

    @Override
    public int[] getKeyIconColors() {
        return new int[]{
            NightModeFilter.tintColor(-12828600),
            NightModeFilter.tintColor(-1),
            NightModeFilter.tintColor(1295794248)
        };
    }

    @Override
    public int[] getTipColors() {
        int[] colors = new int[3];
        colors[0] = NightModeFilter.tintColor(-10065288);
        colors[1] = NightModeFilter.tintColor(-13395457);
        return colors;
    }

    @Override
    public Drawable getModeButtonBackground(float scale) {
        int normalColor = NightModeFilter.tintColor(-1);
        // ColorUtils.compositeColors draws its first argument over its second, here a constant
        // over the tinted one. The radius is truncated before being stored as a float: a scale of
        // 1.3 gives 31.2, then 31.
        int nightColor = ColorUtils.compositeColors(520093696, NightModeFilter.tintColor(446078118));
        float radius = (int) (scale * 24.0f);
        GradientDrawable defaultState = DrawableFactory.createRoundedRectWithStroke(
            normalColor, radius, 1721146534, 1);
        GradientDrawable nightState = DrawableFactory.createRoundedRectWithStroke(
            nightColor, radius, 1721146534, 1);
        // defaultState fills the first selector slot and nightState the other two. The stroke
        // color in both shapes is passed without tinting.
        return DrawableFactory.createPressedEnabledSelector(
            defaultState, nightState, nightState);
    }

    @Override
    public int[] getTabTextColors() {
        return new int[]{
            NightModeFilter.tintColor(-12828600),
            NightModeFilter.tintColor(-13395457),
            NightModeFilter.tintColor(-12828600)
        };
    }

    @Override
    public int getLongTextColor() {
        return NightModeFilter.tintColor(-10065288);
    }

    @Override
    public int getSubtitleColor() {
        return NightModeFilter.tintColor(-6906714);
    }

    @Override
    public int getButtonNormalColor() {
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int getTitlePressedColor() {
        return NightModeFilter.tintColor(-1718182746);
    }

    @Override
    public Drawable createRecordButtonBackground(float scaleX, float scaleY) {
        int startColor = NightModeFilter.tintColor(-7837441);
        int endColor = NightModeFilter.tintColor(-13395457);
        // Eight radii form four x/y corner pairs. A scaleX of 2 and scaleY of 1.5 give a 520 by
        // 120 size with corner pairs of 80 and 60.
        float width = 260.0f * scaleX;
        float height = 80.0f * scaleY;
        float[] radii = new float[8];
        float radiusX = scaleX * 40.0f;
        radii[0] = radiusX;
        float radiusY = 40.0f * scaleY;
        radii[1] = radiusY;
        radii[2] = radiusX;
        radii[3] = radiusY;
        radii[4] = radiusX;
        radii[5] = radiusY;
        radii[6] = radiusX;
        radii[7] = radiusY;
        // The pressed gradient gets its own new array with the same values instead of sharing
        // radii, and its own pair of tinted start and end colors.
        return DrawableFactory.createPressedSelector(
            DrawableFactory.createGradientRoundRectRadii(startColor, endColor, width, height, radii),
            DrawableFactory.createGradientRoundRectRadii(NightModeFilter.tintColor(-8757787),
                NightModeFilter.tintColor(-13792795), width, height,
                new float[]{radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY}));
    }

    @Override
    public int getTopBarColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public ColorStateList getCheckedTint() {
        // The accent is passed first and the constant from getItemWidth second.
        return ColorBlendUtils.createSelectedColorStateList(NightModeFilter.tintColor(-13395457),
                NightModeFilter.tintColor(-10065288));
    }

    @Override
    public int getDeleteBarColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public int getButtonPressedColor() {
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int getSecondaryColor() {
        // Here alpha is scaled before tinting, the opposite order from getPressedColor and
        // getZoomOutColors.
        return NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(-13395457, 0.6f));
    }

    @Override
    public int getScreenHeight() {
        return NightModeFilter.tintColor(-11091201);
    }

    @Override
    public int getScreenWidth() {
        return NightModeFilter.tintColor(-16727041);
    }

    @Override
    public int getBalloonSelectedBgColor() {
        return NightModeFilter.tintColor(-13395457);
    }

    @Override
    public int getTopBarBackground() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public int getTopTipColor() {
        return NightModeFilter.tintColor(-10065288);
    }

    @Override
    public int[] getButtonColors() {
        int[] colors = new int[3];
        colors[0] = NightModeFilter.tintColor(-13395457);
        // The second entry halves the accent's alpha before tinting. The third slot keeps its
        // default value.
        colors[1] = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(-13395457, 0.5f));
        return colors;
    }

    @Override
    public int getBalloonBackgroundColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public int[] getStopButtonColors() {
        int[] colors = new int[3];
        colors[0] = NightModeFilter.tintColor(-13395457);
        // The second entry is a stop-specific constant, tinted like the first.
        colors[1] = NightModeFilter.tintColor(-12678426);
        return colors;
    }

    @Override
    public int getTopLineColor() {
        return NightModeFilter.tintColor(-4143926);
    }

    @Override
    public int getTipTextColor() {
        return NightModeFilter.tintColor(-6906714);
    }

    @Override
    public int getCategoryTextColor() {
        return NightModeFilter.tintColor(-10065288);
    }

    @Override
    public int[] getActionIconColors() {
        return new int[]{
            NightModeFilter.tintColor(-10065288),
            NightModeFilter.tintColor(-13395457),
            NightModeFilter.tintColor(-3354409)
        };
    }

    @Override
    public Drawable getCardBackground(float density) {
        int normalColor = NightModeFilter.tintColor(-1);
        float radius = density * 10.0f;
        // The radius is 10 times density, so a density of 3 gives 30. The pressed fill is the
        // tinted line gray at 0.3 alpha composited over the tinted normal color, giving one
        // blended color.
        return DrawableFactory.createPressedSelector(
            DrawableFactory.createRoundedRect(normalColor, radius),
            DrawableFactory.createRoundedRect(
                ColorUtils.compositeColors(NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(-3354409, 0.3f)),
                    NightModeFilter.tintColor(-1)),
                radius));
    }

    @Override
    public Drawable getItemSelectedBackground(float density) {
        int normalColor = NightModeFilter.tintColor(-12936195);
        float radius = 24.0f * density;
        // Width and height are truncated to int. A density of 2.75 gives 275 by 132, with a radius
        // of 66.
        int width = (int) (100.0f * density);
        int height = (int) (density * 48.0f);
        Bitmap bitmap = BitmapHelper.createRoundRectBitmap(normalColor, radius, width, height);
        // Both bitmaps are filled with the same tinted constant. The normal and pressed drawables
        // differ only in the color passed to createGravityDrawable.
        Drawable normal = BitmapHelper.createGravityDrawable(context, bitmap, NightModeFilter.tintColor(-12936195), 17);
        Bitmap pressedBitmap = BitmapHelper.createRoundRectBitmap(NightModeFilter.tintColor(-12936195), radius, width, height);
        return DrawableFactory.createPressedSelector(normal,
            BitmapHelper.createGravityDrawable(context, pressedBitmap, NightModeFilter.tintColor(-13792795), 17));
    }

    @Override
    public int getPrimaryButtonTextColor() {
        return NightModeFilter.tintColor(-1);
    }

    @Override
    public int[] getArrowColors() {
        int[] colors = new int[3];
        colors[0] = NightModeFilter.tintColor(-6906714);
        colors[1] = NightModeFilter.tintColor(-13395457);
        return colors;
    }

    @Override
    public int[] getFloatSwitchColors() {
        return new int[]{
            NightModeFilter.tintColor(-13395457),
            NightModeFilter.tintColor(-6906714)
        };
    }

    @Override
    public ColorStateList getTripleStateColorList() {
        // The three tinted colors are passed in the order accent, text, gray.
        return ColorBlendUtils.createTripleStateColorList(NightModeFilter.tintColor(-13395457),
                NightModeFilter.tintColor(-12828600), NightModeFilter.tintColor(-6906714));
    }

    @Override
    public int getDisableColor() {
        return NightModeFilter.tintColor(-2762789);
    }

    @Override
    public boolean isRemoteSkin() {
        // Together with isCustomSkin and isLightSkin returning false and isDefaultTheme returning
        // true, these fixed flags describe the built-in skin to callers.
        return false;
    }

    @Override
    public int getMaxIconHeight() {
        // Returned as a constant without NightModeFilter, unlike most getters here.
        return -16777216;
    }

    @Override
    public int getVoiceNavigationBarColor() {
        // This method and getRadius return zero with no tint.
        return 0;
    }

    @Override
    public int getRadius() {
        return 0;
    }

    @Override
    public boolean isCustomSkin() {
        return false;
    }

    @Override
    public boolean isLightSkin() {
        return false;
    }

    @Override
    public boolean isDefaultTheme() {
        return true;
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
        // Zero, the same as getCustomPaddingTop.
        return 0;
    }

    @Override
    public void reset() {
        // Restores the path and drops the cache, so the next non-gift getIconBitmap call decodes
        // again. currentIconPath is static and changes for every instance, while cachedBitmap is
        // cleared only on this one.
        currentIconPath = defaultIconPath;
        cachedBitmap = null;
    }
}

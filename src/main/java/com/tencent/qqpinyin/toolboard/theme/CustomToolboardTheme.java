/*
 * Supplies toolboard colors, drawables, bitmaps and an icon typeface from the current skin style
 * held by the SkinManager singleton. The style is read again on every call rather than cached.
 * Most colors are the skin's text or accent color, some faded through SkinStyleUtils.withAlpha.
 * Values based on the background go through resolveBackgroundColor, which swaps a near-black skin
 * background for a fixed color. That helper also writes the static darkBackground flag, which
 * isShadowEnabled and getRoundedBackground read without recomputing it, so their results depend on
 * an earlier background lookup by any instance.
 */
package com.tencent.qqpinyin.toolboard.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skin.style.SkinConfigItem;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.FontPanel;
import com.tencent.qqpinyin.toolboard.UtilityPanel;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.ColorUtils;

import java.io.IOException;

public final class CustomToolboardTheme implements ToolboardStyle, ToolboardBitmapProvider {
    private Context context;
    /**
     * Shared by all instances and set only by resolveBackgroundColor: true when the skin
     * background was judged near black. It starts false, so readers see false until some
     * background lookup has run.
     */
    private static boolean darkBackground;

    /**
     * Fails with IOException when SkinManager has no skin style, since most getters dereference
     * it; the check runs only here, not on each later call.
     */
    public CustomToolboardTheme(Context context) throws IOException {
        if (SkinManager.getInstance().getSkinStyle()==null){
            throw new IOException("config not found.");
        }
        this.context = context;
    }

    @Override
    public final int getMainColor() {
        // Text color passed through withAlpha with factor 0.5.
        return SkinStyleUtils.withAlpha(SkinManager.getInstance().getSkinStyle().getTextColor(), 0.5f);
    }

    @Override
    public final int getActiveColor() {
        // Returns 0, which as an ARGB int is Color.TRANSPARENT.
        return 0;
    }

    @Override
    public final Drawable getSkinBackground(ResourceProvider provider) {
        Bitmap background = SkinManager.getInstance().getSkinStyle().getBackgroundBitmap(provider);
        Drawable drawable = null;
        // A skin with no background bitmap, or whose bitmap was already recycled, falls through to
        // the ColorDrawable branch below.
        if (background != null && !background.isRecycled()) {
            // Tints the bitmap with the resolved background at factor 0.8; calling
            // resolveBackgroundColor here also refreshes darkBackground.
            int fillColor = SkinStyleUtils.withAlpha(resolveBackgroundColor(), 0.8f);
            Bitmap filledBg = BitmapDrawableUtils.tintBitmap(background, fillColor);
            drawable = new BitmapDrawable(context.getResources(), filledBg);
        }
        // Only the bitmap-based drawable gets the night color filter; the plain color fallback is
        // returned without it.
        if (drawable != null) {
            drawable.setColorFilter(NightMode.getColorFilter());
        } else {
            drawable = new ColorDrawable(resolveBackgroundColor());
        }
        return drawable;
    }

    @Override
    public final int getBackgroundColor() {
        // Returns the skin's text color, not its background; getDefaultColor, getPanelTintColor,
        // getLinkColor, getStoreAddIcon and getShadeColor build on this value.
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getShadeColor() {
        // Text color passed through withAlpha with factor 0.25.
        int backgroundColor = getBackgroundColor();
        return SkinStyleUtils.withAlpha(backgroundColor, 0.25f);
    }

    @Override
    public final int getPanelTintColor() {
        int fillColor = getBackgroundColor();
        return fillColor;
    }

    @Override
    public final int getDefaultColor() {
        return getBackgroundColor();
    }

    @Override
    public final Drawable getExpressionBackground() {
        Drawable d = context.getResources().getDrawable(R.drawable.panel_expression_bg);
        d.setColorFilter(NightMode.getColorFilter());
        return d;
    }

    @Override
    public final int getNoneColor() {
        return 0;
    }

    @Override
    public final Drawable getTabBackground() {
        // The same faded text color (factor 0.4) is passed as both of the first two arguments,
        // with 0 as the third.
        int color = SkinStyleUtils.withAlpha(SkinManager.getInstance().getSkinStyle().getTextColor(), 0.4f);
        Drawable d = SkinStyleUtils.createButtonBackground(color, color, 0);
        return d;
    }

    @Override
    public final Drawable getStoreAddIcon() {
        int backgroundColor = getBackgroundColor();
        Context context = this.context;
        // Decodes a fresh copy of the icon, tints it with the text color and recycles the decoded
        // source once tintBitmap has returned, so the drawable wraps only the tinted result.
        Bitmap storeAdd = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_exp_store_add);
        Bitmap tinted = BitmapDrawableUtils.tintBitmap(storeAdd, backgroundColor);
        storeAdd.recycle();
        Drawable drawable = new BitmapDrawable(context.getResources(), tinted);
        return drawable;
    }

    @Override
    public final int getSelectedTextColor() {
        // Selected, pressed, muted, key, shaded, frame and skin-primary colors all read the skin's
        // accent color.
        return SkinManager.getInstance().getSkinStyle().getAccentColor();
    }

    @Override
    public final int getNormalTextColor() {
        // Many getters below return this raw text color unchanged, for example getTextColor,
        // getFillColor and getRippleColor.
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getLineColor() {
        // Resolved background at factor 0.92, then adjusted for night mode; this gives the same
        // value as getPanelColor.
        return NightMode.applyToColor(SkinStyleUtils.withAlpha(resolveBackgroundColor(), 0.92f));
    }

    @Override
    public final int getTranslucentColor() {
        // The order differs from getShadeColor: night mode is applied to the text color first, and
        // alpha factor 0.25 is applied after it.
        return SkinStyleUtils.withAlpha(NightMode.applyToColor(getBackgroundColor()), 0.25f);
    }

    @Override
    public final ColorStateList getButtonTextColor() {
        // Combines the text color with the accent color from getShadedColor into a
        // pressed/selected state list through DrawableFactory.
        int accent = getShadedColor();
        return DrawableFactory.createPressedSelectedColorList(getBackgroundColor(), accent);
    }

    @Override
    public final ColorStateList getTextColorStates() {
        int primary = SkinManager.getInstance().getSkinStyle().getTextColor();
        // The disabled state uses the text color at factor 0.3, and the enabled state uses it
        // unchanged.
        int disabled = SkinStyleUtils.withAlpha(primary, 0.3f);
        return SkinStyleUtils.createEnabledColorList(primary, disabled);
    }

    @Override
    public final ColorStateList getSecondaryTextColorStates() {
        return getTextColorStates();
    }
    @Override
    public final ColorStateList getTintColorStates() {
        int primary = SkinManager.getInstance().getSkinStyle().getTextColor();
        // Both states share the text color, so enabled and disabled items tint alike.
        int disabled = primary;
        return SkinStyleUtils.createEnabledColorList(primary, disabled);
    }

    @Override
    public final int getCheckedColor() {
        int skinBackground = SkinManager.getInstance().getSkinStyle().getTextColor();
        // Derives a color contrasting with the skin text color through
        // SkinStyleUtils.getContrastColor.
        return SkinStyleUtils.getContrastColor(skinBackground);
    }

    @Override
    public final Drawable getToolbarBackground() {
        // As an ARGB int, -1 is 0xFFFFFFFF, the same int as Color.WHITE, so both colors are
        // night-adjusted white.
        return FontPanel.createBackground(NightMode.applyToColor(-1), NightMode.applyToColor(-1), this.context);
    }

    @Override
    public final Drawable getRoundDrawable() {
        int fillColor = NightMode.applyToColor(resolveBackgroundColor());
        // A 2 dp corner radius is converted to pixels for this context; getFrameDrawable and
        // getBorderDrawable return the same kind of drawable, built fresh on each call.
        return SkinStyleUtils.createRoundRectBackground((float) SkinStyleUtils.dpToPx(this.context, 2.0f), fillColor);
    }

    @Override
    public final Drawable getFrameDrawable() {
        return getRoundDrawable();
    }

    @Override
    public final Drawable getBorderDrawable() {
        return getRoundDrawable();
    }

    @Override
    public final Bitmap getDefaultAvatar() {
        AssetManager assets = context.getAssets();
        Bitmap bitmap = null;
        try {
            // An active gift event picks the gift asset, otherwise the default user icon is used.
            // If opening the asset throws IOException, the trace is printed and bitmap stays null,
            // and the non-gift branch below still passes that null to addCircleBackground.
            if (GiftEventManager.getInstance().isActive()) {
                bitmap = BitmapFactory.decodeStream(assets.open("skin_configer/no_login_gift.png"));
            } else {
                bitmap = BitmapFactory.decodeStream(assets.open("skin_configer/other_skin/default_user_icon.png"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 仅在非活动模式下添加背景
        if (!GiftEventManager.getInstance().isActive()) {
            return BitmapUtils.addCircleBackground(bitmap, NightMode.applyToColor(resolveBackgroundColor()));
        }
        return bitmap;
    }

    /**
     * Same flow as getDefaultAvatar, using the toolbar-sized assets.
     */
    @Override
    public final Bitmap getUserIconToolbarBitmap() {
        AssetManager assets = context.getAssets();
        Bitmap bitmap = null;
        try {
            if (GiftEventManager.getInstance().isActive()) {
                bitmap = BitmapFactory.decodeStream(assets.open("skin_configer/no_login_gift_toolbar.png"));
            } else {
                bitmap = BitmapFactory.decodeStream(assets.open("skin_configer/other_skin/default_user_icon_toolbar.png"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 仅在非活动模式下添加背景
        if (!GiftEventManager.getInstance().isActive()) {
            return BitmapUtils.addCircleBackground(bitmap, NightMode.applyToColor(resolveBackgroundColor()));
        }
        return bitmap;
    }

    @Override
    public final int getSkinPrimaryColor() {
        return SkinManager.getInstance().getSkinStyle().getAccentColor();
    }

    @Override
    public final int getInactiveTextColor() {
        // Text color at factor 0.8; getHintTextColor returns this same value.
        return SkinStyleUtils.withAlpha(SkinManager.getInstance().getSkinStyle().getTextColor(), 0.8f);
    }

    @Override
    public final int getHintTextColor() {
        int backgroundColor = getInactiveTextColor();
        return backgroundColor;
    }

    @Override
    public final int getBoardTitleColor() {
        return getSkinPrimaryColor();
    }

    @Override
    public final int getTextColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getPressedTextColor() {
        return SkinManager.getInstance().getSkinStyle().getAccentColor();
    }

    @Override
    public final int getDividerColor() {
        // The divider uses factor 0.3 and the secondary border factor 0.2, both applied to the
        // text color.
        return SkinStyleUtils.withAlpha(SkinManager.getInstance().getSkinStyle().getTextColor(), 0.3f);
    }

    @Override
    public final int getSecondaryBorderColor() {
        return SkinStyleUtils.withAlpha(SkinManager.getInstance().getSkinStyle().getTextColor(), 0.2f);
    }

    @Override
    public final int getAccentTintColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getContentColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getDimmedContentColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getCoverColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getFadedColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getMutedColor() {
        return SkinManager.getInstance().getSkinStyle().getAccentColor();
    }

    @Override
    public final Drawable getRoundedBackground() {
        int color = getFadedColor();
        // Reads darkBackground as left by the most recent resolveBackgroundColor call; this method
        // doesn't call it, since getFadedColor is just the text color. The border is black on a
        // near-black skin and night-adjusted white otherwise, and the radius is 5 dp.
        int border = darkBackground ? Color.BLACK : NightMode.applyToColor(Color.WHITE);
        int dpValue = SkinStyleUtils.dpToPx(context, 5.0f);
        return UtilityPanel.createButtonBackground(color, border, dpValue);
    }

    @Override
    public final int resolveColor(int index) {
        // The index is ignored, so every index yields the accent color.
        return SkinManager.getInstance().getSkinStyle().getAccentColor();
    }

    @Override
    public final int getFrameColor() {
        return SkinManager.getInstance().getSkinStyle().getAccentColor();
    }

    @Override
    public final int getIconNormalColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getKeyColor() {
        return SkinManager.getInstance().getSkinStyle().getAccentColor();
    }

    @Override
    public final int getShadedColor() {
        return SkinManager.getInstance().getSkinStyle().getAccentColor();
    }

    @Override
    public final int getPanelColorSource() {
        // The only getter that reads the skin's secondary color.
        return SkinManager.getInstance().getSkinStyle().getSecondaryColor();
    }

    @Override
    public final boolean isShadowEnabled() {
        // Reflects darkBackground without recomputing it, so it stays false until a
        // background-based getter has run on some instance.
        return darkBackground;
    }

    @Override
    public final int getSurfaceColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getPressedTintColor() {
        return getKeyColor();
    }

    @Override
    public final int getPortraitColor() {
        // Same value as getTransparentColor: the resolved background, adjusted for night mode.
        return NightMode.applyToColor(resolveBackgroundColor());
    }

    @Override
    public final int getPanelColor() {
        int baseBackground = resolveBackgroundColor();
        int panelColor = SkinStyleUtils.withAlpha(baseBackground, 0.92f);
        return NightMode.applyToColor(panelColor);
    }

    @Override
    public final int getTextTintColor() {
        return getSurfaceColor();
    }

    @Override
    public final int getStrokeColor() {
        return getKeyColor();
    }

    @Override
    public final int getFillColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getTrackColor() {
        int fill = SkinManager.getInstance().getSkinStyle().getTextColor();
        // Text color at factor 0.6.
        return SkinStyleUtils.withAlpha(fill, 0.6f);
    }

    @Override
    public final int getSelectedItemColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getIndicatorColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getIconPressedColor() {
        int primary = SkinManager.getInstance().getSkinStyle().getTextColor();
        return SkinStyleUtils.withAlpha(primary, 0.3f);
    }

    @Override
    public final Typeface getIconTypeface() {
        // Looks up the icon font under the name "QSIcon" from TypefaceManager; the night theme
        // asks for the same name.
        return TypefaceManager.getTypeface("QSIcon");
    }

    @Override
    public final int getOutlineColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getRippleColor() {
        return SkinManager.getInstance().getSkinStyle().getTextColor();
    }

    @Override
    public final int getTransparentColor() {
        return NightMode.applyToColor(resolveBackgroundColor());
    }

    @Override
    public final int getShadowColor() {
        // Casts the skin style to SkinConfigItem, so a style of any other type throws
        // ClassCastException here.
        return ((SkinConfigItem) SkinManager.getInstance().getSkinStyle()).getColorValue();
    }

    @Override
    public final int getLinkColor() {
        int backgroundColor = getBackgroundColor();
        return backgroundColor;
    }

    @Override
    public final int getHighlightTipColor() {
        return getShadedColor();
    }

    @Override
    public final int getNewTipColor() {
        // A fixed color adjusted for night mode; unlike most getters here, it does not depend on
        // the skin.
        return NightMode.applyToColor(0xFF454545);
    }

    @Override
    public final int getWarningColor() {
        return getNormalTextColor();
    }

    @Override
    public final Drawable getNormalIndicator() {
        int color = NightMode.applyToColor(0x99FDFDFD);
        // The radius is computed from the application context rather than this.context; both
        // indicators share the 2 dp radius and differ only in color.
        int radius = SkinStyleUtils.dpToPx(QQPYInputMethodApplication.getAppContext(), 2.0f);
        Drawable indicator = DrawableFactory.createRoundedRect(color, radius);
        return indicator;
    }

    @Override
    public final Drawable getPressedIndicator() {
        int color = NightMode.applyToColor(0x99E4E4E4);
        int radius = SkinStyleUtils.dpToPx(QQPYInputMethodApplication.getAppContext(), 2.0f);
        Drawable indicator = DrawableFactory.createRoundedRect(color, radius);
        return indicator;
    }

    @Override
    public final int getTintColor() {
        return getSelectedTextColor();
    }

    // Uses the skin background unless it is too close to black, then falls back to a grey and marks it dark.
    private static int resolveBackgroundColor() {
        // The check is strict, so a distance of exactly 60.0 from black counts as dark. Each call
        // rewrites the static flag, so the instance that called last decides isShadowEnabled and
        // the border in getRoundedBackground for all instances.
        int backgroundColor = SkinManager.getInstance().getSkinStyle().getBackgroundColor();
        if (ColorUtils.colorDistance(backgroundColor, Color.BLACK) > 60.0) {
            darkBackground = false;
        }
        else{
            darkBackground = true;
            backgroundColor = 0xFF5A5A5A;
        }
        return backgroundColor;
    }


}

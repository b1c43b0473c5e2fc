/*
 * Supplies a fixed night-style toolboard palette that never reads the skin style. Each color is a
 * constant or a color resource, mostly passed through NightMode.applyToColor. Each drawable loaded
 * or built here, apart from the flat background and the indicators, gets NightMode's color filter
 * before it is returned. The constructor's Context serves resources and assets, while the
 * indicators use the application context. Unlike the custom theme it keeps no static state.
 */
package com.tencent.qqpinyin.toolboard.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapUtils;

import java.io.IOException;

public final class NightToolboardTheme implements ToolboardStyle, ToolboardBitmapProvider {
    private Context context;

    /**
     * Unlike the custom theme, construction needs no skin style and cannot fail.
     */
    public NightToolboardTheme(Context context) {
        this.context = context;
    }

    @Override
    public final int getMainColor() {
        return NightMode.applyToColor(0xFF2D313A);
    }

    @Override
    public final int getActiveColor() {
        return NightMode.applyToColor(0xFF3F4551);
    }

    @Override
    public final Drawable getSkinBackground(ResourceProvider provider) {
        // The provider argument is not used; the background is a flat color, the same constant
        // that getActiveColor and getTransparentColor return.
        return new ColorDrawable(NightMode.applyToColor(0xFF3F4551));
    }

    @Override
    public final int getBackgroundColor() {
        // Reads the color resource through the constructor's context and adjusts it for night
        // mode. getNormalTextColor reads the same resource, and getDefaultColor and
        // getButtonTextColor build on this value.
        return NightMode.applyToColor(context.getResources().getColor(R.color.yan_text_night_skin_color));
    }

    @Override
    public final int getShadeColor() {
        // Same resource as getTranslucentColor.
        return NightMode.applyToColor(context.getResources().getColor(R.color.express_night_skin_line));
    }

    @Override
    public final int getPanelTintColor() {
        return NightMode.applyToColor(context.getResources().getColor(R.color.empty_recent_night));
    }

    @Override
    public final int getDefaultColor() {
        return getBackgroundColor();
    }

    @Override
    public final Drawable getExpressionBackground() {
        Drawable d = context.getResources().getDrawable(R.drawable.panel_expression_bg_night);
        d.setColorFilter(NightMode.getColorFilter());
        return d;
    }

    @Override
    public final int getNoneColor() {
        return NightMode.applyToColor(context.getResources().getColor(R.color.exp_top_tab_sel_bg_night));
    }

    @Override
    public final Drawable getTabBackground() {
        // Both colors are constants taken at alpha factor 0.8. normalColor fills the first two
        // arguments and pressedColor the third, and the whole drawable then gets the night color
        // filter.
        int normalColor = SkinStyleUtils.withAlpha(0xFF4C535F, 0.8f);
        int pressedColor = SkinStyleUtils.withAlpha(0xFF3E4450, 0.8f);
        Drawable d = SkinStyleUtils.createButtonBackground(normalColor, normalColor, pressedColor);
        d.setColorFilter(NightMode.getColorFilter());
        return d;
    }

    @Override
    public final Drawable getStoreAddIcon() {
        // Unlike the custom theme, the icon is not tinted; only the night color filter is set on
        // it.
        Drawable storeAdd = context.getResources().getDrawable(R.drawable.ic_exp_store_add);
        storeAdd.setColorFilter(NightMode.getColorFilter());
        return storeAdd;
    }

    @Override
    public final int getSelectedTextColor() {
        // Selected text reads its own resource, unlike the fixed constants used by most getters
        // below.
        return NightMode.applyToColor(context.getResources().getColor(R.color.expression_recommend_tab_tv_sel));
    }

    @Override
    public final int getNormalTextColor() {
        return NightMode.applyToColor(context.getResources().getColor(R.color.yan_text_night_skin_color));
    }

    @Override
    public final int getLineColor() {
        return NightMode.applyToColor(0xFF323742);
    }

    @Override
    public final int getTranslucentColor() {
        return NightMode.applyToColor(context.getResources().getColor(R.color.express_night_skin_line));
    }

    @Override
    public final ColorStateList getButtonTextColor() {
        int accent = getShadedColor();
        // Pairs the night text resource color with the expression_top_tab_tv_sel resource color
        // returned by getShadedColor.
        return DrawableFactory.createPressedSelectedColorList(getBackgroundColor(), accent);
    }

    @Override
    public final ColorStateList getTextColorStates() {
        int primary = NightMode.applyToColor(0xFFBAC1CF);
        // The disabled color differs from the enabled one only in its alpha byte, 0x7F against
        // 0xFF, and both are adjusted for night mode. getSecondaryTextColorStates and
        // getTintColorStates return this same list.
        int disabled = NightMode.applyToColor(0x7FBAC1CF);
        return SkinStyleUtils.createEnabledColorList(primary, disabled);
    }

    @Override
    public final ColorStateList getSecondaryTextColorStates() {
        return getTextColorStates();
    }
    @Override
    public final ColorStateList getTintColorStates() {
        return getTextColorStates();
    }

    @Override
    public final int getCheckedColor() {
        // A constant given as a signed decimal ARGB int.
        return NightMode.applyToColor(-3156253);
    }

    @Override
    public final Drawable getToolbarBackground() {
        Drawable d = context.getResources().getDrawable(R.drawable.panel_font_iv_bg_night);
        d.setColorFilter(NightMode.getColorFilter());
        return d;
    }

    @Override
    public final Drawable getRoundDrawable() {
        // getFrameDrawable and getBorderDrawable both delegate here.
        Drawable d = context.getResources().getDrawable(R.drawable.panel_font_tv_bg_night);
        d.setColorFilter(NightMode.getColorFilter());
        return d;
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
            // The gift asset is returned unchanged, while the default icon from the default_skin
            // folder is wrapped by addShadowBorder. If the asset fails to open, the trace is
            // printed and null is returned.
            if (GiftEventManager.getInstance().isActive()) {
                bitmap = BitmapFactory.decodeStream(assets.open("skin_configer/no_login_gift.png"));
            } else {
                bitmap = BitmapUtils.addShadowBorder(BitmapFactory.decodeStream(assets.open("skin_configer/default_skin/default_user_icon.png")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same rules as getDefaultAvatar, using the toolbar-sized assets.
     */
    @Override
    public final Bitmap getUserIconToolbarBitmap() {
        AssetManager assets = context.getAssets();
        Bitmap bitmap = null;
        try {
            if (GiftEventManager.getInstance().isActive()) {
                bitmap = BitmapFactory.decodeStream(assets.open("skin_configer/no_login_gift_toolbar.png"));
            } else {
                bitmap = BitmapUtils.addShadowBorder(BitmapFactory.decodeStream(assets.open("skin_configer/default_skin/default_user_icon_toolbar.png")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public final int getSkinPrimaryColor() {
        return NightMode.applyToColor(0xFF41A6F4);
    }

    @Override
    public final int getInactiveTextColor() {
        // getInactiveTextColor, getHintTextColor, getTextColor, getAccentTintColor,
        // getDimmedContentColor, getLinkColor, getNewTipColor and getWarningColor all return this
        // night-adjusted constant.
        return NightMode.applyToColor(0xFFBBC3D0);
    }

    @Override
    public final int getHintTextColor() {
        return NightMode.applyToColor(0xFFBBC3D0);
    }

    @Override
    public final int getBoardTitleColor() {
        return NightMode.applyToColor(0xFF41A6F4);
    }

    @Override
    public final int getTextColor() {
        return NightMode.applyToColor(0xFFBBC3D0);
    }

    @Override
    public final int getPressedTextColor() {
        return NightMode.applyToColor(0xFF258BFD);
    }

    @Override
    public final int getAccentTintColor() {
        return NightMode.applyToColor(0xFFBBC3D0);
    }

    @Override
    public final int getContentColor() {
        return NightMode.applyToColor(0xFF2A8EEC);
    }

    @Override
    public final int getCoverColor() {
        return NightMode.applyToColor(0xFF41A6F4);
    }

    @Override
    public final int getDividerColor() {
        return NightMode.applyToColor(0xFF2D313A);
    }

    @Override
    public final int getSecondaryBorderColor() {
        return NightMode.applyToColor(0xFF4F5766);
    }

    @Override
    public final int getDimmedContentColor() {
        return NightMode.applyToColor(0xFFBBC3D0);
    }

    @Override
    public final int getFadedColor() {
        return NightMode.applyToColor(0xFFE1E4E7);
    }

    @Override
    public final int getMutedColor() {
        return NightMode.applyToColor(0xFF47A3FF);
    }

    @Override
    public final Drawable getRoundedBackground() {
        Drawable d = context.getResources().getDrawable(R.drawable.panel_utility_button_bg_style_night);
        d.setColorFilter(NightMode.getColorFilter());
        return d;
    }

    @Override
    public final int resolveColor(int index) {
        // The index is ignored, and 0 is returned for any index.
        return 0;
    }

    @Override
    public final int getFrameColor() {
        return NightMode.applyToColor(0xFF41A6F4);
    }

    @Override
    public final int getIconNormalColor() {
        return NightMode.applyToColor(0xFF383E48);
    }

    @Override
    public final int getKeyColor() {
        return NightMode.applyToColor(0xFF47A3FF);
    }

    @Override
    public final int getPanelColorSource() {
        return NightMode.applyToColor(0xFFE1E4E7);
    }

    @Override
    public final int getShadedColor() {
        return NightMode.applyToColor(context.getResources().getColor(R.color.expression_top_tab_tv_sel));
    }

    @Override
    public final boolean isShadowEnabled() {
        // Fixed at true, whereas the custom theme reports its dark-background flag.
        return true;
    }

    @Override
    public final int getSurfaceColor() {
        return NightMode.applyToColor(0xFFE1E4E7);
    }

    @Override
    public final int getPressedTintColor() {
        return NightMode.applyToColor(0xFF47A3FF);
    }

    @Override
    public final int getPortraitColor() {
        // Returns 0, the transparent ARGB int, rather than a night-adjusted color.
        return 0;
    }

    @Override
    public final int getPanelColor() {
        return NightMode.applyToColor(0xFF323742);
    }

    @Override
    public final int getTextTintColor() {
        return NightMode.applyToColor(0xFFE1E4E7);
    }

    @Override
    public final int getStrokeColor() {
        return NightMode.applyToColor(0xFF47A3FF);
    }

    @Override
    public final int getFillColor() {
        return NightMode.applyToColor(0xFFE1E4E7);
    }

    @Override
    public final int getTrackColor() {
        int fill = NightMode.applyToColor(0xFFE1E4E7);
        // A night-adjusted constant at alpha factor 0.6, the same factor the custom theme applies
        // to its text color.
        return SkinStyleUtils.withAlpha(fill, 0.6f);
    }

    @Override
    public final int getSelectedItemColor() {
        return NightMode.applyToColor(0xFFBAC1CF);
    }

    @Override
    public final int getIndicatorColor() {
        return NightMode.applyToColor(0xFFBAC1CF);
    }

    @Override
    public final int getIconPressedColor() {
        return NightMode.applyToColor(0xFF2D313A);
    }

    @Override
    public final Typeface getIconTypeface() {
        return TypefaceManager.getTypeface("QSIcon");
    }

    @Override
    public final int getOutlineColor() {
        return NightMode.applyToColor(0xFFBAC1CF);
    }

    @Override
    public final int getRippleColor() {
        return NightMode.applyToColor(0xFFBAC1CF);
    }

    @Override
    public final int getTransparentColor() {
        return NightMode.applyToColor(0xFF3F4551);
    }

    @Override
    public final int getShadowColor() {
        // The only non-zero color here returned without NightMode.applyToColor, so it stays the
        // same whether or not night mode is on.
        return 0xFF268BE8;
    }

    @Override
    public final int getLinkColor() {
        return NightMode.applyToColor(0xFFBBC3D0);
    }

    @Override
    public final int getHighlightTipColor() {
        return NightMode.applyToColor(0xFF3399FF);
    }

    @Override
    public final int getNewTipColor() {
        return NightMode.applyToColor(0xFFBBC3D0);
    }

    @Override
    public final int getWarningColor() {
        return NightMode.applyToColor(0xFFBBC3D0);
    }

    @Override
    public final Drawable getNormalIndicator() {
        int color = NightMode.applyToColor(0xFF323742);
        // The radius is 2 dp measured with the application context; the pressed indicator uses the
        // same radius with a different color.
        int radius = SkinStyleUtils.dpToPx(QQPYInputMethodApplication.getAppContext(), 2.0f);
        return DrawableFactory.createRoundedRect(color, radius);
    }

    @Override
    public final Drawable getPressedIndicator() {
        int color = NightMode.applyToColor(0xFF2C3039);
        int radius = SkinStyleUtils.dpToPx(QQPYInputMethodApplication.getAppContext(), 2.0f);
        return DrawableFactory.createRoundedRect(color, radius);
    }

    @Override
    public final int getTintColor() {
        // getTintColor and getHighlightTipColor return the same night-adjusted constant.
        return NightMode.applyToColor(0xFF3399FF);
    }
}

/*
 * Supplies the toolboard's colors, drawables, color state lists and avatar bitmaps from the
 * current custom skin. The constructor takes the skin config from SkinManager, failing with
 * IOException when there is none, and keeps its settings. Most getters start from
 * getSkinTintColor, the settings' text color, either directly or with an alpha applied.
 * isCustomSkin and isSpecialSkin, both read from the settings' shadow mode, choose among toolbar
 * color, text color and fixed colors passed through NightMode. The only mutable state is
 * cachedPortraitColor, filled by getPortraitColor from a sampled image.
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

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.config.SkinConfig;
import com.tencent.qqpinyin.custom_skin.SkinSettings;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.FontPanel;
import com.tencent.qqpinyin.toolboard.UtilityPanel;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.ColorUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.io.File;
import java.io.IOException;

public final class SkinToolboardStyle implements ToolboardStyle, ToolboardBitmapProvider {
	private SkinConfig skinConfig;
	/**
	 * Checked for null by isCustomSkin, isSpecialSkin, getSkinTintColor, getCheckedColor and
	 * getShadowColor, which fall back when it is null.
	 */
	private SkinSettings skin;
	private Context context;
	/**
	 * Zero means not sampled yet; getPortraitColor stores the raw sampled color here, before night
	 * mode is applied.
	 */
	private int cachedPortraitColor;

	/**
	 * Failing here keeps skinConfig non-null for the object's whole life, because no other method
	 * assigns it; getSelectedTextColor and getNormalTextColor still check it.
	 */
	public SkinToolboardStyle(Context context) throws IOException {
		this.skinConfig = SkinManager.getInstance().getCustomSkin();
		if (this.skinConfig == null)
			throw new IOException("config not found!! ");
		this.skin = this.skinConfig.getSettings();
		this.context = context;
	}

	/**
	 * Decodes one of two asset images depending on whether the gift event is active. On
	 * IOException the trace is printed and the result stays null. Outside the event the bitmap
	 * then goes through BitmapHelper.roundCorners with 0 before being returned.
	 */
	@Override
	public final Bitmap getDefaultAvatar() {
		Object icon = null;
		try {
			Object decoded;
			if (GiftEventManager.getInstance().isActive())
				decoded = BitmapFactory.decodeStream(this.context
						.getAssets().open("skin_configer/no_login_gift.png"));
			else
				decoded = BitmapFactory
						.decodeStream(this.context.getAssets().open(
								"skin_configer/other_skin/default_user_icon.png"));
			icon = decoded;
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (!GiftEventManager.getInstance().isActive())
			icon = BitmapHelper.roundCorners((Bitmap) icon, 0);

		return (Bitmap) icon;
	}

	/**
	 * Same flow as getDefaultAvatar, using the toolbar variants of the two asset images.
	 */
	@Override
	public final Bitmap getUserIconToolbarBitmap() {
		Object icon = null;
		try {
			Object decoded;
			if (GiftEventManager.getInstance().isActive())
				decoded = BitmapFactory.decodeStream(this.context
						.getAssets().open(
								"skin_configer/no_login_gift_toolbar.png"));
			else
				decoded = BitmapFactory
						.decodeStream(this.context
								.getAssets()
								.open("skin_configer/other_skin/default_user_icon_toolbar.png"));

			icon = decoded;
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (!GiftEventManager.getInstance().isActive())
			icon = BitmapHelper.roundCorners((Bitmap) icon, 0);

		return (Bitmap) icon;
	}

	/**
	 * True when settings exist and the shadow mode is anything but 1, so mode 1 and missing
	 * settings both count as the non-custom case.
	 */
	private boolean isCustomSkin() {
		boolean flag = false;
		if ((this.skin != null) && (this.skin.getShadowMode() != 1))
			flag = true;
		return flag;
	}

	/**
	 * True only for shadow modes 12 and 13, and false when settings are missing. Since neither
	 * mode is 1, a special skin is always also custom.
	 */
	private boolean isSpecialSkin() {
		boolean flag = false;
		if (this.skin != null) {
			if (this.skin.getShadowMode() != 12) {
				int i = this.skin.getShadowMode();
				if (i == 13)
					flag = true;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Special skins give the text color and other custom skins the toolbar color. Non-custom skins
	 * blend the tint color with black at alpha 0.6 through ColorBlendUtils.
	 */
	private int resolveTabColor() {
		NightMode.applyToColor(-1);
		if (isCustomSkin())
			if (isSpecialSkin()) {
				return this.skin.getTextColor();
			} else {
				return this.skin.getToolbarColor();
			}
		else {
			int mainColor = getSkinTintColor();
			return ColorBlendUtils.blendColors(mainColor, SkinStyleUtils.withAlpha(
					Color.BLACK, 0.6f));
		}
	}

	@Override
	public final int getMainColor() {
		NightMode.applyToColor(Color.WHITE);
		return getSkinTintColor();
	}

	/**
	 * Modes 12 and 13 give the settings' text color. Modes 1, 10, 11 and every other mode give the
	 * toolbar color, so the listed cases share the default result.
	 */
	@Override
	public final int getActiveColor() {
		int i = this.skin.getShadowMode();
		int j;
		switch (i) {
		case 1:
		case 10:
		case 11:
			j = this.skin.getToolbarColor();
			break;
		case 12:
		case 13:
			j = this.skin.getTextColor();
			break;
		default:
			j = this.skin.getToolbarColor();
			break;
		}

		return j;
	}

	/**
	 * Modes 10, 12 and 13 get a flat ColorDrawable of getActiveColor, so mode 10 shows the toolbar
	 * color and modes 12 and 13 the text color. Other modes get a bitmap: modes 1 and 11 use the
	 * keyboard background from ImageUtil, the rest the skin background from BitmapUtils, and the
	 * result is wrapped by NightMode.applyToDrawable.
	 */
	@Override
	public final Drawable getSkinBackground(
			ResourceProvider provider) {
		Bitmap bitmap = null;
		int i;
		if ((this.skin.getShadowMode() == 12) || (this.skin.getShadowMode() == 10)
				|| (this.skin.getShadowMode() == 13))
			i = 1;
		else
			i = 0;

		if (i == 0) {
			if ((this.skin.getShadowMode() == 1) || (this.skin.getShadowMode() == 11))
				bitmap = com.tencent.qqpinyin.util.ImageUtil.getKeyBoardBG(this.context);
			else
				bitmap = BitmapUtils.getSkinBackgroundBitmap(this.context);

			BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

			return NightMode.applyToDrawable(bitmapDrawable);
		} else {
			return new ColorDrawable(getActiveColor());
		}
	}

	/**
	 * Most getters start here: the settings' text color, or the fixed fallback when settings are
	 * null, so callers need no null check on skin of their own.
	 */
	private int getSkinTintColor() {
		int color = -16777216;
		if (this.skin != null) {
			color = this.skin.getTextColor();
		}

		return color;
	}

	@Override
	public final int getCoverColor() {
		return getSkinTintColor();
	}

	/**
	 * Same value as getTranslucentColor: the tint color at alpha 0.25.
	 */
	@Override
	public final int getShadeColor() {
		return SkinStyleUtils.withAlpha(getSkinTintColor(), 0.25f);
	}

	@Override
	public final int getPanelTintColor() {
		return getSkinTintColor();
	}

	@Override
	public final int getDefaultColor() {
		return getSkinTintColor();
	}

	/**
	 * The resource drawable gets NightMode's color filter rather than a skin color, so this
	 * background does not follow the skin's colors.
	 */
	@Override
	public final Drawable getExpressionBackground() {
		Drawable drawable = this.context.getResources().getDrawable(
				R.drawable.panel_expression_bg);
		drawable.setColorFilter(NightMode.getColorFilter());
		return drawable;
	}

	@Override
	public final int getNoneColor() {
		return 0;
	}

	/**
	 * Custom skins get a button background built from one color passed twice with 0. For special
	 * skins that color is getActiveColor, which for modes 12 and 13 is the text color; other
	 * custom skins use the toolbar color. Non-custom skins get the tab resource drawable with
	 * NightMode's color filter.
	 */
	@Override
	public final Drawable getTabBackground() {
		int color;
		if (isCustomSkin()) {
			if (isSpecialSkin()) {
				color = getActiveColor();
			} else {
				color = this.skin.getToolbarColor();
			}

			Drawable buttonBackground = SkinStyleUtils.createButtonBackground(
					color, color, 0);

			return buttonBackground;
		} else {
			Drawable tabBackground = this.context.getResources().getDrawable(
					R.drawable.exp_board_tab_custom_bg);
			tabBackground.setColorFilter(NightMode.getColorFilter());
			return tabBackground;
		}
	}

	/**
	 * Returns the config's panel style as a color; the NightMode fallback would be used only if
	 * skinConfig were null, which the constructor prevents.
	 */
	@Override
	public final int getSelectedTextColor() {
		int fallback = NightMode.applyToColor(-1);
		int color;
		if (this.skinConfig != null) {
			color = this.skinConfig.getPanelStyle();
		} else {
			color = fallback;
		}

		return color;
	}

	/**
	 * Like getSelectedTextColor, but the non-null case yields the tint color.
	 */
	@Override
	public final int getNormalTextColor() {
		int fallback = NightMode.applyToColor(-1);
		int color;
		if (this.skinConfig != null) {
			color = getSkinTintColor();
		} else {
			color = fallback;
		}

		return color;
	}

	/**
	 * The outcome depends only on isCustomSkin. Custom skins end with NightMode-adjusted -1 at
	 * alpha 0.25490198. Others end with NightMode-adjusted -394243 at that alpha, since j takes
	 * that value in their branch.
	 */
	@Override
	public final int getLineColor() {
		int i = NightMode.applyToColor(-394243);
		int j;
		if (isCustomSkin()) {
			if (isSpecialSkin()) {
				j = this.skin.getTextColor();
			} else {
				j = this.skin.getToolbarColor();
			}

		} else {
			j = i;
		}

		if (isCustomSkin())
			i = ColorUtils.withAlpha(NightMode.applyToColor(-1), 0.25490198f);
		else
			i = ColorUtils.withAlpha(j, 0.25490198f);

		return i;
	}

	/**
	 * Special skins give the text color and other custom skins the toolbar color. Non-custom skins
	 * give NightMode-adjusted -394243 at alpha 0.25. Shared by getPortraitColor and
	 * getPanelColorSource.
	 */
	private int resolveSkinColor() {
		int i = NightMode.applyToColor(SkinStyleUtils.withAlpha(-394243, 0.25f));
		int j;
		if (isCustomSkin()) {
			if (isSpecialSkin()) {
				j = this.skin.getTextColor();
			} else {
				j = this.skin.getToolbarColor();
			}

		} else {
			j = i;
		}

		return j;
	}

	@Override
	public final int getTranslucentColor() {
		return SkinStyleUtils.withAlpha(getSkinTintColor(), 0.25f);
	}

	/**
	 * Custom skins get the three-state list from buildColorStateList around the tint. Others get
	 * SkinStyleUtils' enabled list of the tint and the tint at alpha 0.8.
	 * getSecondaryTextColorStates builds the same list.
	 */
	@Override
	public final ColorStateList getTextColorStates() {
		ColorStateList states;
		if (isCustomSkin()) {
			states = buildColorStateList(getSkinTintColor());
		} else {
			states = SkinStyleUtils.createEnabledColorList(
					getSkinTintColor(),
					SkinStyleUtils.withAlpha(getSkinTintColor(), 0.8f));
		}

		return states;
	}

	@Override
	public final ColorStateList getSecondaryTextColorStates() {
		ColorStateList states;
		if (isCustomSkin()) {
			states = buildColorStateList(getSkinTintColor());
		} else {
			states = SkinStyleUtils.createEnabledColorList(
					getSkinTintColor(),
					SkinStyleUtils.withAlpha(getSkinTintColor(), 0.8f));

		}
		return states;
	}

	/**
	 * Unlike the text lists, custom skins start from the tint at alpha 0.8, and non-custom skins
	 * pass the plain tint for both entries.
	 */
	@Override
	public final ColorStateList getTintColorStates() {
		ColorStateList states;
		if (isCustomSkin()) {
			states = buildColorStateList(SkinStyleUtils.withAlpha(
					getSkinTintColor(), 0.8f));
		} else {
			states = SkinStyleUtils.createEnabledColorList(
					getSkinTintColor(), getSkinTintColor());

		}

		return states;
	}

	/**
	 * Mode 1 gives SkinStyleUtils' contrast color for the tint. Other modes give the text color
	 * for 12 and 13 and the toolbar color otherwise.
	 */
	@Override
	public final int getCheckedColor() {
		NightMode.applyToColor(-1);
		int i = 0;
		if ((this.skin != null) && (this.skin.getShadowMode() == 1))
			i = 1;

		int color;
		if (i != 0) {
			color = SkinStyleUtils.getContrastColor(getSkinTintColor());
		} else {
			if (isSpecialSkin()) {
				color = this.skin.getTextColor();
			} else {
				color = this.skin.getToolbarColor();

			}
		}

		return color;
	}

	// States: pressed, enabled, disabled
	private ColorStateList buildColorStateList(int color) {
		// ColorStateList takes the first row that matches, so the pressed row must stay first; the
		// other two rows also exclude pressed.
		int[][] stateSets = { { 16842919 }, { -16842919, 16842910 },
				{
						-16842919,
						-16842910 } };
		// The pressed color comes from the skin, not the argument: text color for special skins,
		// toolbar color otherwise. Enabled uses the argument, and disabled uses it at alpha 0.6.
		int i = this.skin.getTextColor();
		if (!isSpecialSkin()) {
			i = this.skin.getToolbarColor();
		}

		int[] colors = { i, color,
				SkinStyleUtils.withAlpha(color, 0.6f) };
		return new ColorStateList(stateSets, colors);
	}

	/**
	 * A round rect in the tint color, using 2 dp converted to pixels through this.context.
	 * getFrameDrawable and getBorderDrawable both delegate here.
	 */
	@Override
	public final Drawable getRoundDrawable() {
		int i = getSkinTintColor();
		Context ctx = this.context;
		return SkinStyleUtils.createRoundRectBackground((float) SkinStyleUtils.dpToPx(
				ctx, 2.0f), i);
	}

	@Override
	public final Drawable getFrameDrawable() {
		return getRoundDrawable();
	}

	@Override
	public final Drawable getBorderDrawable() {
		return getRoundDrawable();
	}

	/**
	 * Custom skins pass the tint color; others pass NightMode-adjusted -1 at alpha 0.8.
	 * FontPanel.createBackground receives the same color twice.
	 */
	@Override
	public final Drawable getToolbarBackground() {
		NightMode.applyToColor(-1);
		int color;
		if (isCustomSkin()) {
			color = getSkinTintColor();
		} else {
			color = NightMode.applyToColor(SkinStyleUtils.withAlpha(
					-1, 0.8f));
		}

		return FontPanel.createBackground(color, color, this.context);
	}

	/**
	 * Panel style, swapped for the night toolbar color only when the skin is custom and the config
	 * reports special mode. That mode is the config's own flag, not isSpecialSkin's shadow-mode
	 * test.
	 */
	@Override
	public final int getSkinPrimaryColor() {
		int i = this.skinConfig.getPanelStyle();
		if ((isCustomSkin()) && (this.skinConfig.isSpecialMode()))
			i = this.skinConfig.getNightToolbarColor();

		return i;
	}

	/**
	 * Custom skins get the panel style at alpha 0.8; others get NightMode-adjusted -7631989 at
	 * alpha 0.8. getHintTextColor delegates here.
	 */
	@Override
	public final int getInactiveTextColor() {
		int fallback = NightMode.applyToColor(SkinStyleUtils.withAlpha(-7631989, 0.8f));
		int j;
		if (isCustomSkin()) {
			j = SkinStyleUtils.withAlpha(this.skinConfig.getPanelStyle(), 0.8f);
		} else {
			j = fallback;
		}

		return j;
	}

	@Override
	public final int getHintTextColor() {
		return getInactiveTextColor();
	}

	@Override
	public final int getTextColor() {
		return getSkinTintColor();
	}

	@Override
	public final int getBoardTitleColor() {
		return getSkinPrimaryColor();
	}

	/**
	 * Only special skins differ, taking the toolbar color; every other case returns the tint
	 * color.
	 */
	@Override
	public final int getPressedTextColor() {
		int j;
		NightMode.applyToColor(-1);
		if (isCustomSkin()) {
			if (isSpecialSkin()) {
				j = this.skin.getToolbarColor();
			} else {
				j = getSkinTintColor();

			}
		} else {
			j = getSkinTintColor();

		}

		return j;
	}

	/**
	 * Special skins give the plain tint and other custom skins the tint at alpha 0.4. Non-custom
	 * skins give NightMode-adjusted -7631989 at alpha 0.8, matching getInactiveTextColor's
	 * fallback.
	 */
	@Override
	public final int getDividerColor() {
		int i = 0;
		NightMode.applyToColor(-1);
		if (isCustomSkin()) {
			if (isSpecialSkin()) {
				i = getSkinTintColor();
			} else {
				i = SkinStyleUtils.withAlpha(getSkinTintColor(), 0.4f);

			}
		} else {
			i = NightMode.applyToColor(SkinStyleUtils.withAlpha(-7631989, 0.8f));

		}

		return i;
	}

	@Override
	public final int getSecondaryBorderColor() {
		return SkinStyleUtils.withAlpha(this.skinConfig.getPanelStyle(), 0.8f);
	}

	/**
	 * Special skins take the config's highlight color and other custom skins its night toolbar
	 * color. Non-custom skins take SkinStyleUtils' contrast color for the panel style.
	 */
	@Override
	public final int getAccentTintColor() {
		int i;
		NightMode.applyToColor(-1);
		if (isCustomSkin())
			if (isSpecialSkin()) {
				i = this.skinConfig.getHighlightColor();
			} else {
				i = this.skinConfig.getNightToolbarColor();
			}
		else {
			i = SkinStyleUtils.getContrastColor(this.skinConfig.getPanelStyle());
		}
		return i;

	}

	/**
	 * Panel style for custom skins, NightMode-adjusted -1 otherwise; getDimmedContentColor applies
	 * alpha 0.6 to this.
	 */
	@Override
	public final int getContentColor() {
		int i;
		if (isCustomSkin())
			i = this.skinConfig.getPanelStyle();
		else
			i = NightMode.applyToColor(-1);

		return i;
	}

	@Override
	public final int getDimmedContentColor() {
		return SkinStyleUtils.withAlpha(getContentColor(), 0.6f);
	}

	@Override
	public final int getBackgroundColor() {
		return getSkinTintColor();
	}

	/**
	 * Non-custom skins return the argument unchanged, while custom skins replace it with the tint
	 * color. With shadow mode 1 a passed color comes back as is; with mode 12 it becomes the text
	 * color.
	 */
	@Override
	public final int resolveColor(int color) {
		int i = color;
		if (isCustomSkin())
			i = getSkinTintColor();

		return i;
	}

	/**
	 * Same pattern as resolveColor, with NightMode-adjusted -12302259 as the non-custom value.
	 */
	@Override
	public final int getFrameColor() {
		int i = NightMode.applyToColor(-12302259);
		if (isCustomSkin())
			i = getSkinTintColor();

		return i;
	}

	/**
	 * Non-custom skins get NightMode-adjusted -3881788. Custom skins get the tint at alpha 0.7,
	 * the same as getShadedColor.
	 */
	@Override
	public final int getIconNormalColor() {
		int i = NightMode.applyToColor(-12302259);
		int j = NightMode.applyToColor(-3881788);
		if (isCustomSkin())
			j = SkinStyleUtils.withAlpha(getSkinTintColor(), 0.7f);

		return j;
	}

	/**
	 * Passes the tint color for both arguments of the pressed/selected list.
	 */
	@Override
	public final ColorStateList getButtonTextColor() {
		int i = getSkinTintColor();
		int j = getSkinTintColor();
		return DrawableFactory.createPressedSelectedColorList(j, i);
	}

	/**
	 * The source bitmap is recycled right after tinting, so tintBitmap has to return a separate
	 * bitmap; the drawable wraps only the tinted one.
	 */
	@Override
	public final Drawable getStoreAddIcon() {
		int i = getSkinTintColor();
		Bitmap source = BitmapFactory.decodeResource(this.context
				.getResources(), R.drawable.ic_exp_store_add);
		Bitmap tinted = BitmapDrawableUtils.tintBitmap(source, i);
		source.recycle();
		Drawable bitmapDrawable = new BitmapDrawable(this.context
				.getResources(), tinted);

		return bitmapDrawable;
	}

	/**
	 * Raw panel style, with no custom-skin or night-mode adjustment.
	 */
	@Override
	public final int getKeyColor() {
		return this.skinConfig.getPanelStyle();
	}

	@Override
	public final int getMutedColor() {
		return getSkinTintColor();
	}

	@Override
	public final int getFadedColor() {
		return SkinStyleUtils.withAlpha(getSkinTintColor(), 0.6f);
	}

	/**
	 * UtilityPanel builds it from the tint color, NightMode-adjusted -1, and 5 dp converted to
	 * pixels.
	 */
	@Override
	public final Drawable getRoundedBackground() {
		int i = getSkinTintColor();
		Context ctx = this.context;
		return UtilityPanel
				.createButtonBackground(
						i,
						NightMode
								.applyToColor(-1),
						SkinStyleUtils.dpToPx(ctx, 5.0f));
	}

	/**
	 * getPressedTintColor and getTextTintColor both return getShadedColor, the tint at alpha 0.7.
	 */
	@Override
	public final int getPressedTintColor() {
		return getShadedColor();
	}

	@Override
	public final int getPanelColor() {
		return getSkinTintColor();
	}

	@Override
	public final int getTextTintColor() {
		return getShadedColor();
	}

	/**
	 * Fixed false for every skin.
	 */
	@Override
	public final boolean isShadowEnabled() {
		return false;
	}

	@Override
	public final int getSurfaceColor() {
		return getSkinTintColor();
	}

	@Override
	public final int getStrokeColor() {
		return getSkinTintColor();
	}

	@Override
	public final int getFillColor() {
		return getSkinTintColor();
	}

	/**
	 * Same value as getFadedColor: the tint at alpha 0.6.
	 */
	@Override
	public final int getTrackColor() {
		return SkinStyleUtils.withAlpha(getSkinTintColor(), 0.6f);
	}

	@Override
	public final int getSelectedItemColor() {
		return resolveTabColor();
	}

	/**
	 * Gives the same value as getSelectedItemColor: custom skins call resolveTabColor, and the
	 * non-custom branch repeats its black blend inline.
	 */
	@Override
	public final int getIndicatorColor() {
		NightMode.applyToColor(-1);
		int i;
		int mainColor;
		if (isCustomSkin()) {
			i = resolveTabColor();
		} else {
			mainColor = getSkinTintColor();
			i = ColorBlendUtils.blendColors(mainColor, SkinStyleUtils.withAlpha(
					Color.BLACK, 0.6f));
		}

		return i;
	}

	/**
	 * Custom skins get the plain tint and non-custom skins the tint at alpha 0.4.
	 */
	@Override
	public final int getIconPressedColor() {
		NightMode.applyToColor(-1);
		int i;
		if (isCustomSkin()) {
			i = getSkinTintColor();
		} else {
			i = SkinStyleUtils.withAlpha(getSkinTintColor(), 0.4f);
		}

		return i;
	}

	@Override
	public final Typeface getIconTypeface() {
		return TypefaceManager.getTypeface("QSIcon");
	}

	@Override
	public final int getOutlineColor() {
		return getSkinTintColor();
	}

	@Override
	public final int getRippleColor() {
		return getSkinTintColor();
	}

	@Override
	public final int getTransparentColor() {
		return 0;
	}

	/**
	 * Candidate color from the settings, with the same fallback as getSkinTintColor when settings
	 * are null.
	 */
	@Override
	public final int getShadowColor() {
		int i = -16777216;
		if (this.skin != null) {
			i = this.skin.getCandidateColor();
		}

		return i;
	}

	@Override
	public final int getLinkColor() {
		return getSkinTintColor();
	}

	/**
	 * Fixed color passed through NightMode, independent of the skin, as are getWarningColor and
	 * getHighlightTipColor.
	 */
	@Override
	public final int getNewTipColor() {
		return NightMode.applyToColor(-13395457);
	}

	@Override
	public final int getWarningColor() {
		return NightMode.applyToColor(-12237499);
	}

	/**
	 * Converts 2 dp with the application context from QQPYInputMethodApplication rather than
	 * this.context. getPressedIndicator differs only in its fixed color.
	 */
	@Override
	public final Drawable getNormalIndicator() {
		int i = NightMode.applyToColor(-1711407619);
		Context appContext = QQPYInputMethodApplication.getAppContext();
		return DrawableFactory.createRoundedRect(i,
				SkinStyleUtils.dpToPx(appContext, 2.0f));
	}

	@Override
	public final Drawable getPressedIndicator() {
		int i = NightMode.applyToColor(-1713052444);
		Context appContext = QQPYInputMethodApplication.getAppContext();
		return DrawableFactory.createRoundedRect(i,
				SkinStyleUtils.dpToPx(appContext, 2.0f));
	}

	@Override
	public final int getTintColor() {
		return getSkinTintColor();
	}

	@Override
	public final int getHighlightTipColor() {
		return NightMode.applyToColor(-10377219);
	}

	/**
	 * Custom skins use resolveSkinColor. Otherwise the image path is the app data directory, then
	 * the skin_file_folder string, then the file name. If decoding fails, nothing is cached and
	 * getShadedColor is returned, so later calls retry the file.
	 */
	@Override
	public final int getPortraitColor() {
		int i;
		if (isCustomSkin()) {
			i = resolveSkinColor();
		} else {
			// Sample the top 20 rows of the toolbar image once and cache the color
			if (this.cachedPortraitColor == 0) {
				String dataDir = this.context.getApplicationInfo().dataDir;
				Context ctx = this.context;
				String skinFolder = ctx.getString(R.string.skin_file_folder);
				String path = dataDir + skinFolder + File.separator
						+ "toolbar_portrait.png";
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap == null) {
					return getShadedColor();
				}

				Rect sampleRect = new Rect(0, 0, bitmap.getWidth(), 20);
				this.cachedPortraitColor = ColorUtils.dominantColor(bitmap,
						sampleRect);
			}
			// NightMode is applied on each call rather than before caching, so the cached raw
			// color still follows later night-mode changes.
			i = NightMode.applyToColor(this.cachedPortraitColor);

		}

		return i;
	}

	@Override
	public final int getPanelColorSource() {
		return resolveSkinColor();
	}

	/**
	 * Tint at alpha 0.7. It is also the fallback for getPortraitColor and the value behind
	 * getPressedTintColor and getTextTintColor.
	 */
	@Override
	public final int getShadedColor() {
		return SkinStyleUtils.withAlpha(getSkinTintColor(), 0.7f);
	}
}

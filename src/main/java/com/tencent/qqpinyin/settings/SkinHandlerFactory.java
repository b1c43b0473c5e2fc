package com.tencent.qqpinyin.settings;

import android.content.Context;

import com.tencent.qqpinyin.skin.ini.config.CustomSkin;

/**
 * Builds the engine for a stored skin.
 */
public final class SkinHandlerFactory {
	/**
	 * The engine SkinManager installs and loads a stored skin with, built fresh on each call:
	 * theme packages (types 7 and 8) get ThemeSkinManager, which reads their theme ini; every
	 * other skin gets CustomSkin, which lays the skin's own files over the default ones.
	 */
	public static SkinInstaller create(Context context, SkinInfo skinInfo) {
		if (skinInfo.skinType == 7 || skinInfo.skinType == 8) {
			return new ThemeSkinManager(context, skinInfo);
		}
		return new CustomSkin(context, skinInfo);
	}
}

package com.tencent.qqpinyin.settings;

import android.content.Context;

import com.tencent.qqpinyin.skin.ini.config.CustomSkin;

/**
 * Holds one handler at a time and returns it again when the skin id matches the last request,
 * whatever the skinType or context.
 */
public final class SkinHandlerFactory {
	private static SkinHandler instance;
	/**
	 * -1 means nothing cached yet, so the first call always builds a handler.
	 */
	private static long lastSkinId = -1;

	public static synchronized SkinHandler create(Context context, SkinData skinData) {
		if (lastSkinId == skinData.id) {
			return instance;
		}
		
		SkinHandler handler = null;

		switch (skinData.skinType) {
		case 0:
			handler = new StandardSkinHandler(context, skinData);
			break;
		case 4:
		case 5:
		case 6:
			handler = new CustomSkinHandler(context, skinData);
			break;
		case 7:
		case 8:
			handler = new SkinSettings(context, skinData);
			break;
		case 9:
		case 10:
			handler = new ExtendedSkinHandler(context, skinData);
			break;
		default:
			// Unknown types give null. That null is cached under the id, so repeat calls with that
			// id also return null.
			break;
		}
		instance = handler;
		lastSkinId = skinData.id;
		return handler;
	}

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

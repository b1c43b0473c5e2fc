package com.tencent.qqpinyin.settings;

import android.content.Context;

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
}

/*
 * Holds static flags for whether the checked skins include the default skin, the night skin or a
 * custom skin; refreshSkinFlags recomputes them from the skin manager's list, and the getters
 * return the last result.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;

import java.util.List;

public final class SkinPanelState {

	public static boolean defaultSkinFound = false;
	public static boolean nightSkinFound = false;
	public static boolean customSkinFound = false;

	public static boolean isNightSkin() {
		return nightSkinFound;
	}

	public static boolean isDefaultSkin() {
		return defaultSkinFound;
	}

	public static boolean hasCustomSkin() {
		return customSkinFound;
	}

	/**
	 * Forgets the checked skins until the next refreshSkinFlags.
	 */
	public static void reset() {
		defaultSkinFound = false;
		nightSkinFound = false;
		customSkinFound = false;
	}

	public static void refreshSkinFlags() {
		// Clearing first means a null skin list leaves every flag false rather than stale.
		defaultSkinFound = false;
		nightSkinFound = false;
		customSkinFound = false;
		Context context = QQPYInputMethodApplication.getContext();
		SkinManager skinManager = SkinManager.getInstance(context);
		List<SkinInfo> skinList = skinManager.getSkinList();
		if (skinList != null) {
			String[] skinIds = context.getResources().getStringArray(R.array.skin_id_array);
			long defaultSkinId = 1L;
			long nightSkinId = 2L;
			// The ids are the first two resource array entries, or 1 and 2 when it has fewer; a
			// non-numeric entry makes parseLong throw.
			if ((skinIds != null) && (skinIds.length >= 2)) {
				defaultSkinId = Long.parseLong(skinIds[0]);
				nightSkinId = Long.parseLong(skinIds[1]);
			}
			for (SkinInfo skinData : skinList) {
				if (skinData.checked) {
					// The else-if order counts a skin that matches the default or night id only
					// once; custom ids run from 101 to 999.
					if (skinData.skinId == defaultSkinId) {
						defaultSkinFound = true;
					} else if (skinData.skinId == nightSkinId) {
						nightSkinFound = true;
					} else if ((skinData.skinId > 100L) && (skinData.skinId < 1000L)) {
						customSkinFound = true;
					}
				}
			}
		}
	}
}

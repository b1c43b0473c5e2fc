/*
 * Holds integer ids for tool boards and setting entries, plus cached flags for which built-in or
 * user skin is selected. The flags come from scanning SkinManager's skin list. They are rebuilt
 * only by refrush, which clears them and rescans, and the accessors just return the cached values.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;

import java.util.List;

/**
 * 工具板中使用到的所有常量
 */
public final class ToolboardConst {
	/***************************************************************************
	 * ToolBoard
	 **************************************************************************/
	public static final int SETTING_TOOL_BOARD = 1;
	public static final int KEYBOARD_SWITCH_BOARD = 2;
	public static final int PHRASE_BOARD = 3;
	public static final int UTILITY_BOARD = 4;

	public static final int VOICE_BOARD = 5;

	public static final int SKIN_SWITCH_BOARD = 6;

	public static final int TRA2SIM_BOARD = 7;
	public static final int WORD_DICT = 8;
	public static final int MORE_SETTING_BOARD = 9;
	public static final int SINGLE_HAND_MODE = 10;
	public static final int KEYBOARD_HEIGHT = 11;
	/**
	 * SoundBoard passes this id to its base class.
	 */
	public static final int SOUND_BOARD = 12;
	public static final int EXPRESSION_BOARD = 13;
	// 候选字初高级字集字体
	public static final int CAND_FONTS = 14;
	
	
	// 工具板跳设置程序相关
	public static final int ACTIVITY_SETTING = 102;
    public static final int MY_SETTING = 101;
	public static final int NEICE = 100;
	public static final int EMPTY_BUTTON = 99;

	/**
	 * All false until refrush runs; SoundBoard reads isNightSkin to choose its layout.
	 */
	public static boolean isDefaultSkin = false;
	public static boolean isNightSkin = false;
	public static boolean isUserDefinedSkin = false;

	/**
	 * The default and night ids start at 1 and 2 and are replaced by the first two entries of
	 * inner_skin_ids when at least two exist. A checked skin with an id from 101 to 999 counts as
	 * user-defined. Every checked skin is examined, and a null list leaves all flags false.
	 */
	private static void getSkinInfo() {
		Context context = QQPYInputMethodApplication.getApplictionContext();
		SkinManager skinManager = SkinManager.getInstance(context);
		List<SkinInfo> list = skinManager.getSkinList();
		if (list != null) {
			long defaultSkinId = 1;
			long nightSkinId = 2;
			String[] ids = context.getResources().getStringArray(
					R.array.inner_skin_ids);
			if (ids != null && ids.length >= 2) {
				// Long.parseLong throws NumberFormatException on a non-numeric entry.
				defaultSkinId = Long.parseLong(ids[0]);
				nightSkinId = Long.parseLong(ids[1]);
			}
			SkinInfo skin = null;
			for (int i = 0; i < list.size(); i++) {
				skin = list.get(i);
				if (skin.checked) {
					if (skin.skinId == defaultSkinId) {
						isDefaultSkin = true;
					} else if (skin.skinId == nightSkinId) {
						isNightSkin = true;
					} else if (skin.skinId > 100 && skin.skinId < 1000) {
						isUserDefinedSkin = true;
					}
				}
			}
		}
	}

	public static boolean isDefaultSkin() {
		return isDefaultSkin;
	}

	public static boolean isNightSkin() {
		return isNightSkin;
	}

	public static boolean isUserDefinedSkin() {
		return isUserDefinedSkin;
	}

	/**
	 * The reset comes first because getSkinInfo only ever sets flags to true.
	 */
	public static void refrush() {
		isDefaultSkin = false;
		isNightSkin = false;
		isUserDefinedSkin = false;
		getSkinInfo();
	}
}

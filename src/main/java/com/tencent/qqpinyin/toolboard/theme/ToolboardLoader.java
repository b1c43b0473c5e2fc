/*
 * Builds the sorted list of toolbar items from an INI asset. For each name in BOARD_TYPES that
 * exists as a section, an item is read from that section and an icon from the section named by the
 * item's style. The list is then sorted by each item's order.
 */
package com.tencent.qqpinyin.toolboard.theme;

import android.content.Context;

import com.tencent.qqpinyin.toolboard.model.ToolboardIcon;
import com.tencent.qqpinyin.toolboard.model.ToolboardItem;
import com.tencent.qqpinyin.util.IniEditor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ToolboardLoader {
	/**
	 * Sections are probed in this order, and a section missing from this array is never loaded.
	 * Because the sort is stable, array order only settles ties in order.
	 */
	public static final String[] BOARD_TYPES = { "KEYBOARD_SWITCH",
			"PHRASE_BOARD", "UTILITY_BOARD", "VOICE_BOARD", "SKIN_SWITCH",
			"CAND_FONTS", "EXPRESSION_BOARD", "WORD_DICT", "TRA2SIM_BOARD",
			"KEYBOARD_HEIGHT", "SOUND_BOARD", "MORE_SETTING_BOARD",
			"ADJUST_TOOL_BAR", "SINGLE_HAND_MODE", "CLIP_BOARD",
			"ONLINE_VOICE_BOARD", "KEYBOARD_HW", "NIGHT_MODE",
			"KEYBOARD_WANGZHE" };
	private Context context;

	public ToolboardLoader(Context context) {
		this.context = context;
	}

	/**
	 * Parses the asset as UTF-8 with IniEditor(false) and builds a new list each call;
	 * synchronized, so concurrent calls on one loader run one at a time.
	 */
	public final synchronized List<ToolboardItem> loadItems(String assetName) throws IOException {
		InputStream stream = this.context.getAssets().open(
				assetName);
		IniEditor editor = new IniEditor(false);
		editor.load(stream, "UTF-8");
		ArrayList items = new ArrayList();
		String[] boardTypes = BOARD_TYPES;
		int count = boardTypes.length;
		// The loop ends only through the j >= count branch, which sorts and returns.
		for (int j = 0;; j++) {
			if (j >= count) {
				Collections.sort(items);
				return items;
			}
			String section = boardTypes[j];
			if (!editor.hasSection(section))
				continue;
			ToolboardItem item = new ToolboardItem();
			item.load(editor, section);
			String style = item.getStyle();
			ToolboardIcon icon = new ToolboardIcon();
			icon.load(editor, style);
			item.setIcon(icon);
			items.add(item);
		}
	}
}

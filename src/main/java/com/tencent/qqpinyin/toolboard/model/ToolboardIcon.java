/*
 * Reads one icon's settings from a named INI section. The icon_char list becomes a two-slot array
 * of display strings, while text and icon_name are kept as read. The getters expose these values
 * after load.
 */
package com.tencent.qqpinyin.toolboard.model;

import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.AppUtils;

public final class ToolboardIcon {
	private String iconName;
	private String text;
	private String[] chars;

	public final void load(IniEditor editor, String section) {
		String charValue = editor.get(section, "icon_char");
		String textValue = editor.get(section, "text");
		String iconNameValue = editor.get(section, "icon_name");
		if (charValue != null) {
			String[] parts = charValue.split(",");
			// With a single part the second slot stays null. Without an icon_char key this array
			// is never created, so getChars returns null for a fresh icon.
			this.chars = new String[2];
			// "0x"-prefixed entries are character codes, others are used as is
			for (int i = 0; i < parts.length; i++)
				if (parts[i].startsWith("0x"))
					this.chars[i] = String.valueOf((char) AppUtils.decodeIntOrZero(parts[i]));
				else
					this.chars[i] = parts[i];
		}
		this.text = textValue;
		this.iconName = iconNameValue;
	}

	public final String[] getChars() {
		return this.chars;
	}

	public final String getText() {
		return this.text;
	}

	public final String getIconName() {
		return this.iconName;
	}
}

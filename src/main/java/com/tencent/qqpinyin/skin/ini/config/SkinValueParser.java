/*
 * Static helpers turning ini strings into layout triplets, color ints and SkinKeyInfo records,
 * shared by the ini config classes.
 */
package com.tencent.qqpinyin.skin.ini.config;

import android.text.TextUtils;

import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

public abstract class SkinValueParser {
	public static int[] parseLayout(String value) {
		if (TextUtils.isEmpty(value)) {
			// Both branches yield three elements, which callers rely on when indexing 1 and 2. For
			// example, "5,10" gives {5,10,1}, and a non-numeric part takes that position's
			// default.
			return new int[] { 0, 1, 1 };
		}
		String[] values = value.split(",");
		int[] result = new int[] {
				UiUtils.parseIntOrDefault(values[0], 0),
				values.length > 1 ? UiUtils.parseIntOrDefault(values[1], 1) : 1,
				values.length > 2 ? UiUtils.parseIntOrDefault(values[2], 1) : 1 };
		return result;
	}

	public static int parseColor(String value) {
		if(TextUtils.isEmpty(value)) {
			// Empty or null gives 0 instead of going to the hex parser.
			return 0;
		}
		return ColorBlendUtils.parseHexColor(value);
	}

	public static SkinKeyInfo parseKeyInfo(IniEditor ini, String sectionName) {
		SkinKeyInfo keyInfo = new SkinKeyInfo();
		String key = null;
		// The image option is looked up in the order key_name, pic, image_name, imagename; a
		// section with none gives null, not an empty record.
		if (ini.hasOption(sectionName, "key_name"))
			key = "key_name";
		else if (ini.hasOption(sectionName, "pic"))
			key = "pic";
		else if (ini.hasOption(sectionName, "image_name"))
			key = "image_name";
		else if (ini.hasOption(sectionName, "imagename"))
			key = "imagename";
		else
			return null;

		keyInfo.keyName = ini.get(sectionName, key);
		keyInfo.horizontalLayout = SkinValueParser.parseLayout(ini.get(sectionName, "layout_horizontal"));
		keyInfo.verticalLayout = SkinValueParser.parseLayout(ini.get(sectionName, "layout_vertical"));
		keyInfo.foreName = ini.get(sectionName, "fore_name");
		keyInfo.titleHidden = ini.get(sectionName, "title_name_hide");

		return keyInfo;
	}
}

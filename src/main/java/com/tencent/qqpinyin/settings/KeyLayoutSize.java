/*
 * Decodes a packed layout setting into two byte values: the stored keyboard type picks the pinyin
 * setting (1) or the English one (2), and a zero setting or any other type yields primary 2,
 * secondary 1.
 */
package com.tencent.qqpinyin.settings;

/**
 * A KeyLayoutSize holds the two layout values decoded from a packed layout setting.
 *
 */
public class KeyLayoutSize {

	private int primary = 0;
	private int secondary = 0;

	public KeyLayoutSize(int p, int s) {
		primary = p;
		secondary = s;
	}

	public int getPrimary() {
		return primary;
	}

	public int getSecondary() {
		return secondary;
	}

	public static KeyLayoutSize fromSettings(SettingsManager manager) {
		return fromSettingsType(manager, manager.getLastActivityKeyboardType());
	}

	public static KeyLayoutSize fromSettingsType(SettingsManager manager,
			int layoutType) {
		int setting = 0;
		switch (layoutType) {
		case 1:
			setting = manager.getLastSoftPinyinMethod();
			break;
		case 2:
			setting = manager.getLastSoftEnglishMethod();
			break;
		}

		int p = 2, s = 1;
		if (setting != 0) {
			// Bits 8–15 become primary and bits 0–7 secondary, e.g. 0x0302 gives primary 3,
			// secondary 2.
			p = (setting & 0xff00) >> 8;
			s = setting & 0xff;
		}
		return new KeyLayoutSize(p, s);
	}

}

/*
 * Splits the input method saved for a keyboard type into a high byte and a low byte, with a fixed
 * pair when nothing is saved.
 */
package com.tencent.qqpinyin.settings;

public final class BytePair {
	private int high = 0;
	private int low = 0;

	private BytePair(int high, int low) {
		this.high = high;
		this.low = low;
	}

	public int getHigh() {
		return high;
	}

	public int getLow() {
		return low;
	}

	public static BytePair of(SettingsManager setting) {
		return ofType(setting, setting.getLastActivityKeyboardType());
	}

	public static BytePair ofType(SettingsManager setting, int keyboardType) {
		int type = 0;
		switch (keyboardType) {
		case 1:
			type = setting.getLastSoftPinyinMethod();
			break;

		case 2:
			type = setting.getLastSoftEnglishMethod();
			break;

		default:
			break;
		}
		int first = 0;
		int second = 0;
		// Zero, which is also what keyboard types other than 1 and 2 produce, yields the pair (2,
		// 1).
		if (type == 0) {
			first = 2;
			second = 1;
		} else {
			// high byte and low byte of the stored value
			first = (type & 0xff00) >> 8;
			// For example, 0x0305 gives (3, 5).
			second = type & 0x00ff;
		}

		return new BytePair(first, second);
	}
}

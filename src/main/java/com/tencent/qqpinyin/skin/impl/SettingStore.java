/*
 * Holds integer settings in an array indexed by setting type; the slide type starts as hold, the
 * click interval as 50 and every other setting as 0, and a type past the end reads as -1.
 */
package com.tencent.qqpinyin.skin.impl;

import com.tencent.qqpinyin.skin.interfaces.IQSSetting;

/**
 * 设置
 */
public class SettingStore implements IQSSetting {
	// field
	private int[] values;
	private int count;

	public SettingStore() {
		this.count = QSSettingType.QS_SETTING_COUNT.value;
		values = new int[count];
		values[QSSettingType.QS_SETTING_SLIDE_TYPE.value] = QSSlideType.QS_SLIDE_HOLD.value;
		values[QSSettingType.QS_SETTING_CLICK_INTERVAL.value] = 50;
	}

	@Override
	public int getSetting(QSSettingType type) {
		if (type.value < count && values != null) {
			return values[type.value];
		}
		return -1;
	}

}

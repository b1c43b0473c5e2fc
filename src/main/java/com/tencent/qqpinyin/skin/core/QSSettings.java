/*
 * Holds integer settings in an array indexed by QSSettingType values. It starts with the hold
 * slide type and a click interval of 50; every other setting reads 0.
 */
package com.tencent.qqpinyin.skin.core;

import com.tencent.qqpinyin.skin.interfaces.IQSSetting;

public final class QSSettings implements IQSSetting {
    private int settingCount;
    private int[] values;

    public QSSettings() {
        settingCount = QSSettingType.QS_SETTING_COUNT.value;
        values = new int[settingCount];
        values[QSSettingType.QS_SETTING_SLIDE_TYPE.value] = QSSlideType.QS_SLIDE_HOLD.value;
        values[QSSettingType.QS_SETTING_CLICK_INTERVAL.value] = 50;
    }

    @Override
    public final int getSetting(QSSettingType key) {
        // Keys at or past the count give -1.
        if (key.value >= settingCount || values == null) return -1;
        return values[key.value];
    }
}

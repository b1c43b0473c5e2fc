package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;

import android.preference.CheckBoxPreference;

import com.tencent.qqpinyin.PreferenceRows;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingActivityTest {

    @Test
    public void balloonHintRowTogglesTheSetting() {
        KeyboardSettingActivity activity = Robolectric.buildActivity(KeyboardSettingActivity.class).setup().get();
        SettingsManager settings = SettingsManager.getInstance();
        boolean before = settings.isBallonHint();

        CheckBoxPreference row = (CheckBoxPreference) PreferenceRows.click(activity,
                R.string.input_set_press_key_ballon_hint_set_key);
        assertEquals(!before, settings.isBallonHint());
        assertEquals(!before, row.isChecked());
    }
}

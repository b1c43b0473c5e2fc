package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;

import com.tencent.qqpinyin.PreferenceRows;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputSettingActivityTest {

    @Test
    public void correctionRowTogglesTheSettingAndFuzzyRowOpensItsScreen() {
        InputSettingActivity activity = Robolectric.buildActivity(InputSettingActivity.class).setup().get();
        SettingsManager settings = SettingsManager.getInstance();
        boolean before = settings.getPinyinCorrection();

        CheckBoxPreference row = (CheckBoxPreference) PreferenceRows.click(activity,
                R.string.input_set_pinyin_correction_set_key);
        assertEquals(!before, settings.getPinyinCorrection());
        assertEquals(!before, row.isChecked());

        PreferenceRows.click(activity, R.string.input_set_fuzzy_set_key);
        assertEquals(FuzzySettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

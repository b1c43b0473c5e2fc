/*
 * Checks two rows of the keyboard settings screen: the balloon hint checkbox flips both the stored
 * setting and its own tick, and the toolbar row starts ToolbarActivity. The privacy agreement is
 * saved before each test.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;

import com.tencent.qqpinyin.PreferenceRows;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.toolbar.ToolbarActivity;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingActivityTest {

    /** Without the agreement the look-and-feel rows are held back. */
    @Before
    public void agree() {
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
    }

    @Test
    public void balloonHintRowTogglesTheSetting() {
        KeyboardSettingActivity activity = Robolectric.buildActivity(KeyboardSettingActivity.class).setup().get();
        SettingsManager settings = SettingsManager.getInstance();
        // Reading the current value lets the test expect its opposite, whatever earlier tests left
        // stored.
        boolean before = settings.isBallonHint();

        CheckBoxPreference row = (CheckBoxPreference) PreferenceRows.click(activity,
                R.string.input_set_press_key_ballon_hint_set_key);
        // Checking both the setting and the row shows that one click updates the stored value and
        // the visible tick together.
        assertEquals(!before, settings.isBallonHint());
        assertEquals(!before, row.isChecked());
    }

    @Test
    public void toolbarRowOpensTheToolbarScreen() {
        KeyboardSettingActivity activity = Robolectric.buildActivity(KeyboardSettingActivity.class).setup().get();

        PreferenceRows.click(activity, R.string.input_set_toolbar_set_key);
        // Only the started component is checked; the toolbar screen itself is never built.
        assertEquals(ToolbarActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

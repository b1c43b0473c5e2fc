/*
 * Checks that the wubi pinyin-mixed input and five-code commit options exclude each other. Turning
 * either one on through its row turns the other off, both in SettingsManager and on the other
 * row's checkbox. A local helper clicks a row by its key through the list view itself.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputSettingActivityWubiTest {

    /**
     * Finds the row whose preference key matches the string resource, clicks it through
     * performItemClick with a newly built view, and returns it as a checkbox preference. Each item
     * it reaches is cast to Preference, and it throws an AssertionError when no row has the key.
     */
    private static CheckBoxPreference tap(InputSettingActivity a, int keyRes) {
        ListView list = a.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference p = (Preference) adapter.getItem(i);
            if (a.getString(keyRes).equals(p.getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return (CheckBoxPreference) p;
            }
        }
        throw new AssertionError(a.getString(keyRes) + " not listed");
    }

    @Test
    public void wubiPinyinMixingAndFiveCodeCommitTurnEachOtherOff() {
        SettingsManager settings = SettingsManager.getInstance();
        // Starting with mixing off and five-code on means the first tap must switch both settings.
        settings.setWubiPinyinMixed(false);
        settings.setWubiFiveCodeOnScreen(true);
        InputSettingActivity a = Robolectric.buildActivity(InputSettingActivity.class).setup().get();

        CheckBoxPreference mixed = tap(a, R.string.input_set_wubi_pinyin_mixed_input_set_key);
        assertTrue(settings.isWubiPinyinMixed() && mixed.isChecked());
        assertFalse(settings.isWubiFiveCodeOnScreen());

        CheckBoxPreference fiveCode = tap(a, R.string.input_set_wubi_five_code_set_key);
        assertTrue(settings.isWubiFiveCodeOnScreen() && fiveCode.isChecked());
        // Both the setting and the earlier row object are checked, so the screen must also untick
        // the other row, not only change the stored value.
        assertFalse(settings.isWubiPinyinMixed() || mixed.isChecked());
    }
}

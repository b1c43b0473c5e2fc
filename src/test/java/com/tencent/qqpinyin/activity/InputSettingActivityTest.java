/*
 * Drives the input settings screen row by row through PreferenceRows.click and checks what each
 * row does. Rows write toggles to SettingsManager and start the fuzzy pinyin and English website
 * list screens. The shuangpin scheme is chosen from a dialog and stored on pause, and the doutu
 * sticker row adds and removes a toolbar item. Values in SettingsManager outlive each test, so the
 * tests either set a known starting value or save and restore what they change.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import com.tencent.qqpinyin.PreferenceRows;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InputSettingActivityTest {

    @Test
    public void correctionRowTogglesTheSettingAndFuzzyRowOpensItsScreen() {
        InputSettingActivity activity = Robolectric.buildActivity(InputSettingActivity.class).setup().get();
        SettingsManager settings = SettingsManager.getInstance();
        // The click toggles whatever value is stored, so the expected result is the opposite of
        // this value and not a fixed one.
        boolean before = settings.getPinyinCorrection();

        // The clicked row comes back as its preference, so the test can check both the stored
        // value and the checkbox state.
        CheckBoxPreference row = (CheckBoxPreference) PreferenceRows.click(activity,
                R.string.input_set_pinyin_correction_set_key);
        assertEquals(!before, settings.getPinyinCorrection());
        assertEquals(!before, row.isChecked());

        PreferenceRows.click(activity, R.string.input_set_fuzzy_set_key);
        assertEquals(FuzzySettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void englishRowsStoreUpperCaseAndOpenTheWebsiteList() {
        InputSettingActivity activity = Robolectric.buildActivity(InputSettingActivity.class).setup().get();
        SettingsManager settings = SettingsManager.getInstance();
        // Forcing the flag off first means a single click must produce true.
        settings.setEnglishUpperCaseEnabled(false);

        PreferenceRows.click(activity, R.string.input_enlish_upper_case_set_key);
        assertTrue(settings.isEnglishUpperCaseEnabled());

        PreferenceRows.click(activity, R.string.input_set_english_url_set_key);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebSiteMgrActivity.class.getName(), started.getComponent().getClassName());
        // Building the website list from the captured intent shows that the started screen opens
        // and has its list.
        WebSiteMgrActivity sites = Robolectric.buildActivity(WebSiteMgrActivity.class, started).setup().get();
        assertNotNull(sites.getListView());
    }

    @Test
    public void shuangpinSchemeChosenInTheDialogIsStoredOnLeaving() {
        SettingsManager settings = SettingsManager.getInstance();
        // Storing 0 sets up the no-scheme case that the dialog check below relies on.
        settings.setShuangpinMethod(0);
        ActivityController<InputSettingActivity> controller =
                Robolectric.buildActivity(InputSettingActivity.class).setup();

        PreferenceRows.click(controller.get(), R.string.input_set_shuangpin_set_key);
        ListView schemes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // With no scheme stored the list shows the default, 6 (third entry); the fifth is 8.
        assertEquals(2, schemes.getCheckedItemPosition());
        schemes.performItemClick(null, 4, schemes.getItemIdAtPosition(4));
        // The dialog's click handling runs on the main looper, so the looper must be idled before
        // the pause that stores the scheme.
        ShadowLooper.idleMainLooper();
        controller.pause();

        assertEquals(8, settings.getShuangpinMethod());
    }

    @Test
    public void pinningTheStickerBoardKeepsOneSettingsEntryOnTheToolbar() {
        // The agreement is saved before the screen is built, so the screen is created in the
        // agreed state.
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), true, false);
        // The settings outlive this test, so the keyboard tests after it get the toolbar back.
        SettingsManager settings = SettingsManager.getInstance();
        // Both toolbar values are kept so the finally block can put the toolbar back exactly as it
        // was.
        long low = settings.getToolBarValueLong(), high = settings.getToolBarExtendValue();
        try {
            // The toolbar holds the settings entry (1) and the expression board (13).
            ToolBarConfig.saveItemIds(new ArrayList<>(Arrays.asList(13)), -1);
            InputSettingActivity activity = Robolectric.buildActivity(InputSettingActivity.class).setup().get();

            PreferenceRows.click(activity, R.string.input_set_stick_crazy_doutu_key);
            // Pinning puts item 24 after 13, and the settings entry 1 stays a single entry instead
            // of being added twice.
            assertEquals(Arrays.asList(1, 13, 24), ToolBarConfig.loadSelectedIds());
            PreferenceRows.click(activity, R.string.input_set_stick_crazy_doutu_key);
            // A second click unpins the board, leaving the toolbar as it was set up.
            assertEquals(Arrays.asList(1, 13), ToolBarConfig.loadSelectedIds());
        } finally {
            settings.setToolBarValueLong(low);
            settings.setToolBarExtendValue(high);
        }
    }
}

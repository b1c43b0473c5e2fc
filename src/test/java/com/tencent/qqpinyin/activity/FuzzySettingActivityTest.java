/*
 * Checks that ticking a row on the fuzzy pinyin screen is written to the stored fuzzy flags when
 * the screen pauses, and that a newly built screen shows that row ticked again.
 */
package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.tencent.qqpinyin.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FuzzySettingActivityTest {

    @Test
    public void tickedPairIsStoredOnLeavingAndShownAgain() {
        SettingsManager settings = SettingsManager.getInstance();
        // Clearing every flag first means the single click below must give exactly 0x10, not 0x10
        // combined with bits left by earlier tests.
        settings.setFuzzySetting(0);
        ActivityController<FuzzySettingActivity> controller =
                Robolectric.buildActivity(FuzzySettingActivity.class).setup();
        ListView list = controller.get().getListView();

        // The first row, z = zh, is the 0x10 flag.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        // The flag is read only after pause, so the screen is expected to store the ticks on
        // leaving rather than on each click.
        controller.pause();
        assertEquals(0x10L, settings.getFuzzySetting());

        // A second, separate activity reads the stored value back, so its first row must start out
        // ticked.
        ListView again = Robolectric.buildActivity(FuzzySettingActivity.class).setup().get().getListView();
        assertTrue(again.isItemChecked(0));
    }
}

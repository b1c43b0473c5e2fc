package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;

import com.tencent.qqpinyin.PreferenceRows;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HandwriteSettingActivityTest {

    @Test
    public void recognizeModeChosenInTheDialogIsStoredOnLeaving() {
        SettingsManager settings = SettingsManager.getInstance();
        settings.setHwRecognizePort(3);
        ActivityController<HandwriteSettingActivity> controller =
                Robolectric.buildActivity(HandwriteSettingActivity.class).setup();
        assertEquals("Overlapping", controller.get().getPreferenceScreen()
                .findPreference(controller.get().getString(R.string.hw_recognize_mode_port_key)).getSummary());

        PreferenceRows.click(controller.get(), R.string.hw_recognize_mode_port_key);
        ListView modes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Modes 1 single, 3 overlapping, 4 line by line, 5 free writing.
        modes.performItemClick(null, 3, modes.getItemIdAtPosition(3));
        ShadowLooper.idleMainLooper();
        controller.pause();

        assertEquals(5, settings.getHwRecognizePort());
    }
}

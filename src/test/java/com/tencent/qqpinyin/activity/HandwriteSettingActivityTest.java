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
    public void paintStyleChosenInTheDialogIsStoredOnLeaving() {
        SettingsManager settings = SettingsManager.getInstance();
        settings.setHwPaintStyle(0);
        ActivityController<HandwriteSettingActivity> controller =
                Robolectric.buildActivity(HandwriteSettingActivity.class).setup();

        PreferenceRows.click(controller.get(), R.string.hw_paint_style_key);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 2, choices.getItemIdAtPosition(2));
        ShadowLooper.idleMainLooper();
        controller.pause();

        assertEquals(2, settings.getHwPaintStyle());
    }
}

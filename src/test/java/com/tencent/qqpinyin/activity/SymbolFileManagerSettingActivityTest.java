package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import com.tencent.qqpinyin.PreferenceRows;
import com.tencent.qqpinyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SymbolFileManagerSettingActivityTest {

    @Test
    public void symbolsAreExportedIntoAFolderMadeForThem() throws InterruptedException {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        SymbolFileManagerSettingActivity activity =
                Robolectric.buildActivity(SymbolFileManagerSettingActivity.class).setup().get();

        PreferenceRows.click(activity, R.string.input_set_symbol_file_manager_export_set_key);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(String.format(activity.getString(R.string.export_symbol_success_msg), "symbol_android.txt",
                activity.getString(R.string.sdcard_data_path)),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}

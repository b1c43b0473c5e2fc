package com.tencent.qqpinyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.tencent.qqpinyin.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CateDictActivityTest {

    @Test
    public void failedCatalogueDownloadIsReportedAndNoWorkerDies() throws InterruptedException {
        final List<Throwable> died = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            CateDictActivity activity = Robolectric.buildActivity(CateDictActivity.class).setup().get();
            activity.findViewById(R.id.cate_dict_download).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The example catalogue server is not reached; the task reports the failure.
            for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == progress; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            Thread.sleep(100);

            assertEquals(activity.getString(R.string.download_category_dict_fail_message),
                    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            assertTrue(died.toString(), died.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

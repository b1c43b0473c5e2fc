/*
 * Checks the data-sync service. Starting it schedules one job, and running that job's work with
 * the all action removes a patch file left in the temp folder. The same run asks the server for a
 * patch at the kept version; the server offers none, so the version stays 0.
 */
package com.tencent.qqpinyin.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.StorageUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SyncDataIntentServiceTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * The sync job drops a stale patch and asks the patch list for its patch at the version it
     * has; the list holds none, so it downloads none and keeps the version.
     */
    @Test
    public void syncJobDropsTheStalePatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncDataIntentService.start(app);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one job is pending after start.
        assertEquals(1, scheduler.getAllPendingJobs().size());

        // Creates an empty patch file under the storage root's temp path, the file the test
        // expects the service to remove.
        File patch = new File(StorageUtil.getStorageRoot() + app.getString(R.string.sdcard_temp_path), "qqpinyin.patch");
        patch.getParentFile().mkdirs();
        new FileOutputStream(patch).close();
        // Robolectric creates the service and onHandleWork is called directly, so the work runs
        // synchronously within the test.
        SyncDataIntentService service = Robolectric.buildService(SyncDataIntentService.class).create().get();
        service.onHandleWork(new Intent(app, SyncDataIntentService.class)
                .setAction("com.tencent.qqpinyin.tinker.service.action.ALL"));
        assertFalse(patch.exists());
        // Stays 0 because no patch was offered.
        assertEquals(0, SettingsManager.getInstance().getVersionSetting("tinker_version"));
        List<JSONObject> asked = server.store().list("athena");
        // The server records each request; the first one names the update and carries version 0.
        assertEquals("QQInput_Tinker_Update", asked.get(0).getString("name"));
        assertEquals(0, asked.get(0).getInt("version"));
    }
}

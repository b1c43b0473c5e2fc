/*
 * Tests JsonClassLogger's saving and upload. Entries logged under one key gather into a JSON array
 * for that key, and save writes all keys to json_class.log in the app's data dir. The first test
 * shows that a second save within the same 60000 ms interval leaves the file as it was. The second
 * test saves one entry and resets the static report singletons and the last report time. It then
 * starts the keyboard and waits for the background jobs to delete the log, after which the
 * StandInRule server must list the pingback upload as taken.
 */
package com.tencent.qqpinyin.pingback.jsonclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.qqpinyin.BackgroundJobs;
import com.tencent.qqpinyin.RunningKeyboard;
import com.tencent.qqpinyin.pingback.action.JsonLogger;
import com.tencent.qqpinyin.report.sogou.ReportManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class JsonClassContentProviderTest {

    @Rule
    public final StandInRule server = new StandInRule();

    @Test
    public void loggedEntriesAreGroupedByKeyAndSavedOncePerInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonClassLogger logger = new JsonClassLogger();
        logger.initContext(app);
        logger.log("exp", new JSONObject("{\"id\":1}"));
        logger.log("exp", new JSONObject("{\"id\":2}"));
        logger.log("font", new JSONObject("{\"n\":\"a\"}"));
        // The first save writes: exp holds two entries in the order they were logged, and font
        // holds one.
        logger.save(60000);

        File log = new File(app.getApplicationInfo().dataDir, "json_class.log");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(log.toPath()), "UTF-8"));
        assertEquals(2, saved.getJSONArray("exp").length());
        assertEquals(2, saved.getJSONArray("exp").getJSONObject(1).getInt("id"));
        assertEquals(1, saved.getJSONArray("font").length());

        logger.log("exp", new JSONObject("{\"id\":3}"));
        // This save falls within the same 60000 ms interval, so the file still has two exp
        // entries.
        logger.save(60000);
        saved = new JSONObject(new String(Files.readAllBytes(log.toPath()), "UTF-8"));
        assertEquals(2, saved.getJSONArray("exp").length());
    }

    /**
     * The keyboard's first start of the day sends the day's report; the saved JSON-class log then
     * goes to the pingback server, which takes it, and only then is it cleared.
     */
    @Test
    public void theDailyReportOfTheRunningKeyboardUploadsTheSavedLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyStateUtils.saveAgreeInputProtocol(app, true, false);
        // A new process: no report scheduler or logger kept from an earlier test's application.
        ReflectionHelpers.setStaticField(ReportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(JsonLogger.JsonLoggerHolder.class, "INSTANCE", null);
        // A last report time of 0 makes the keyboard's start count as the first of the day, so the
        // daily report is due.
        SettingsManager.getInstance().setDataReportTime(0L);
        JsonClassLogger logger = new JsonClassLogger();
        logger.initContext(app);
        logger.log("exp", new JSONObject("{\"id\":7}"));
        // With an interval of 0 the save writes at once, so the log exists before the keyboard
        // starts.
        logger.save(0);
        File log = new File(app.getApplicationInfo().dataDir, "json_class.log");
        assertTrue(log.exists());

        // The keyboard reports 3 s after its start.
        RunningKeyboard.start();
        // The log is only cleared after the upload is taken, so its deletion ends the wait; the
        // lines below check both the deletion and the server's record.
        BackgroundJobs.idleUntil(Duration.ofMillis(500), () -> !log.exists());
        assertFalse(log.exists());
        assertTrue(server.store().taken().contains("collect.example/q"));
    }
}

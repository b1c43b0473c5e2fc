package com.tencent.qqpinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.tencent.qqpinyin.activity.ExceptionTipsActivity;
import com.tencent.qqpinyin.log.CrashHandler;
import com.tencent.qqpinyin.util.StorageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    /**
     * Robolectric only records a started service, so the recorded intent is turned into a real
     * create and start, and the join waits for the background upload before anything is asserted.
     */
    private static void upload(Application app, File zip) throws InterruptedException {
        CrashHandler.startUploadService(app, zip.getAbsolutePath());
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
        join("crashZipUpload");
    }

    /** A crash zip stays while the upload server can't be reached, and goes once a server took it. */
    @Test
    public void crashZipIsDeletedOnlyAfterAnUpload() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getFilesDir(), "crash-1.zip");
        FileOutputStream out = new FileOutputStream(zip);
        // Four bytes are written, which is what the size 4 in the stored report checks.
        out.write(new byte[] {'P', 'K', 3, 4});
        out.close();
        upload(app, zip);
        assertTrue(zip.exists());

        // The second upload of the same zip runs with the server up; the report names the file
        // under crashes/.
        List<JSONObject> held = withServer(() -> upload(app, zip), "crashZipUpload");
        assertFalse(zip.exists());
        assertEquals("crashes/crash-1.zip", held.get(0).getString("file"));
        assertEquals(4, held.get(0).getInt("size"));
    }

    /** After a crash the service waits for the tips screen's "send"; then it posts the Java logs. */
    @Test
    public void sendOnTheTipsScreenUploadsTheLogs() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        // External storage must read as mounted before the log path is built from the storage
        // root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new File(StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/java/trace.log");
        log.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(log);
        out.write("boom at Keyboard.java:12".getBytes("UTF-8"));
        out.close();
        Robolectric.buildService(CoreService.class, new Intent(CoreService.ACTION).setClass(app, CoreService.class))
                .create().startCommand(0, 1);
        ExceptionTipsActivity tips = Robolectric.buildActivity(ExceptionTipsActivity.class).setup().get();

        List<JSONObject> held = withServer(() -> {
            tips.findViewById(R.id.send_ok).performClick();
            // The click's posted work runs here, inside the job, while the server is still up.
            shadowOf(Looper.getMainLooper()).idle();
        }, "crashLogUpload");
        assertTrue(held.get(0).getString("txt").contains("boom at Keyboard.java:12"));
    }

    /**
     * Unlike Runnable, this lets the test lambdas throw checked exceptions.
     */
    interface Job {
        void run() throws Exception;
    }

    /** Runs the job with the stand-in server up and returns the crash reports it then holds. */
    private static List<JSONObject> withServer(Job job, String thread) throws Throwable {
        StandInRule server = new StandInRule();
        // Calling evaluate at once runs the job and the join inside the rule, so the upload ends
        // before the server stops.
        server.apply(new Statement() {
            @Override
            public void evaluate() throws Throwable {
                job.run();
                join(thread);
            }
        }, Description.EMPTY).evaluate();
        return server.store().list("crashes");
    }

    /**
     * Threads are matched by name, each waited on for up to 60 s; if none is alive, for example
     * because the upload already ended, this returns at once.
     */
    private static void join(String thread) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (thread.equals(t.getName())) {
                t.join(60000);
            }
        }
    }
}

package com.tencent.qqpinyin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.qqpinyin.activity.ExceptionTipsActivity;
import com.tencent.qqpinyin.log.CrashHandler;
import com.tencent.qqpinyin.task.CrashLogUploadTask;
import com.tencent.qqpinyin.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    private static void upload(Application app, File zip) throws InterruptedException {
        CrashHandler.startUploadService(app, zip.getAbsolutePath());
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
        join("crashZipUpload");
    }

    /** A crash zip stays while the upload server can't be reached, and goes once a server took it. */
    @Test
    public void crashZipIsDeletedOnlyAfterAnUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getFilesDir(), "crash-1.zip");
        new FileOutputStream(zip).close();
        upload(app, zip);
        assertTrue(zip.exists());

        String body = withLocalServer(() -> upload(app, zip), "crashZipUpload");
        assertFalse(zip.exists());
        assertTrue(body.contains("filename=\"crash-1.zip\""));
    }

    /** After a crash the service waits for the tips screen's "send"; then it posts the Java logs. */
    @Test
    public void sendOnTheTipsScreenUploadsTheLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new File(StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/java/trace.log");
        log.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(log);
        out.write("boom at Keyboard.java:12".getBytes("UTF-8"));
        out.close();
        Robolectric.buildService(CoreService.class, new Intent(CoreService.ACTION).setClass(app, CoreService.class))
                .create().startCommand(0, 1);
        ExceptionTipsActivity tips = Robolectric.buildActivity(ExceptionTipsActivity.class).setup().get();

        String body = withLocalServer(() -> {
            tips.findViewById(R.id.send_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }, "crashLogUpload");
        assertTrue(URLDecoder.decode(body, "ISO-8859-1").contains("boom at Keyboard.java:12"));
    }

    interface Job {
        void run() throws Exception;
    }

    /** Runs the job with the upload address on a local server and returns the body it got. */
    private static String withLocalServer(Job job, String thread) throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = CrashLogUploadTask.crashUploadUrl;
        CrashLogUploadTask.crashUploadUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        try {
            job.run();
            join(thread);
        } finally {
            CrashLogUploadTask.crashUploadUrl = url;
            server.stop(0);
        }
        return body.toString("UTF-8");
    }

    private static void join(String thread) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (thread.equals(t.getName())) {
                t.join(60000);
            }
        }
    }
}

package com.tencent.qqpinyin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.tencent.qqpinyin.log.CrashHandler;
import com.tencent.qqpinyin.task.CrashLogUploadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    private static void upload(Application app, File zip) throws InterruptedException {
        CrashHandler.startUploadService(app, zip.getAbsolutePath());
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("crashZipUpload".equals(t.getName())) {
                t.join(60000);
            }
        }
    }

    /** A crash zip stays while the upload server can't be reached, and goes once a server took it. */
    @Test
    public void crashZipIsDeletedOnlyAfterAnUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getFilesDir(), "crash-1.zip");
        new FileOutputStream(zip).close();
        upload(app, zip);
        assertTrue(zip.exists());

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
            upload(app, zip);
        } finally {
            CrashLogUploadTask.crashUploadUrl = url;
            server.stop(0);
        }
        assertFalse(zip.exists());
        assertTrue(body.toString("UTF-8").contains("filename=\"crash-1.zip\""));
    }
}

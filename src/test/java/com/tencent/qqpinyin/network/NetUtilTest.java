package com.tencent.qqpinyin.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    @Test
    public void updateFileIsSavedInTheFilesDir() throws Exception {
        final byte[] body = "update package".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // built; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.apk", exchange -> {
            // The length sent equals the body's byte count, so the client gets a fixed
            // Content-Length rather than a chunked reply.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk";
            int ret = NetUtil.getNetUtil(context).downLoadUpdateFile(url, "update.apk",
                    new Handler(Looper.getMainLooper()));
            assertEquals(1, ret);
            assertArrayEquals(body, Files.readAllBytes(new File(context.getFilesDir(), "update.apk").toPath()));
        } finally {
            // stop(0) closes the server at once, even when the download or an assertion throws.
            server.stop(0);
        }
    }
}

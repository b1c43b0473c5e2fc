/*
 * Starts a JDK HttpServer on a free loopback port, points AdUrlUtils.pingUrl at its /track context
 * and checks the method and URI the handler recorded.
 */
package com.tencent.qqpinyin.skinstore.database;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdUrlUtilsTest {

    /** An ad tracking url is reported to its server with a GET. */
    @Test
    public void pingUrlSendsTheTrackingRequest() throws Exception {
        // With capacity 1, offer drops any extra request instead of blocking the server thread.
        final BlockingQueue<String> heard = new ArrayBlockingQueue<>(1);
        // Port 0 takes a free port, read back through getAddress().
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/track", exchange -> {
            heard.offer(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Status 204 with a length of -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        host.start();
        try {
            AdUrlUtils.pingUrl("http://127.0.0.1:" + host.getAddress().getPort() + "/track?ad=12");
            // The ten-second poll also covers a ping sent from another thread; a timeout yields
            // null and fails the assert.
            assertEquals("GET /track?ad=12", heard.poll(10, TimeUnit.SECONDS));
        } finally {
            // stop(0) releases the port at once, even when the assert fails.
            host.stop(0);
        }
    }
}

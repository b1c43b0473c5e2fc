/*
 * Runs as a background task that makes at most two GET requests through fetch: first a small JSON
 * document, then, only when its version beats the stored one, the list at its "url", which is
 * written whole to EasterManager.pathXmlPath before message 0 goes out. Storing the new version is
 * left to whoever receives arg1; run itself never updates SettingsManager. The finished flag is
 * set in a finally block, so it is set on every way out of run, including the early return and any
 * caught exception.
 */
package com.tencent.qqpinyin.easter;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.BaseTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the easter egg list's version. When it is newer than the stored one, the
 * list is downloaded to EasterManager.pathXmlPath and message 0 reports the new version in arg1.
 * Nothing is reported when the list is current or a step fails.
 */
public class GuessWordTask extends BaseTask {

    static final String VERSION_URL = "https://config.ime.example/input/android/easter/version";

    public GuessWordTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void run() {
        try {
            // The body is decoded as UTF-8. A non-200 reply or a body that is not JSON throws, is
            // caught below, and leaves the stored list untouched.
            JSONObject json = new JSONObject(new String(fetch(VERSION_URL), "UTF-8"));
            int version = json.optInt("version");
            String listUrl = json.optString("url");
            // Equal versions count as current: with a stored version of 3, a server version of 3
            // returns here and 4 goes on. An empty url also stops here.
            if (version <= SettingsManager.getInstance().getEasterVersion() || listUrl.length() == 0) {
                return;
            }
            byte[] list = fetch(listUrl);
            File file = new File(EasterManager.pathXmlPath);
            // The result of mkdirs is ignored. If the directory still cannot be made,
            // FileOutputStream throws and the catch below handles it.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // The stream is closed in finally, so it is released even when write fails.
            try {
                out.write(list);
            } finally {
                out.close();
            }
            // The file is fully written and closed before the message is sent, so the receiver
            // finds the complete list on disk.
            message.what = 0;
            message.arg1 = version;
            dispatchMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs after the catch as well, so a failed check still marks the task done.
            finished = true;
        }
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both limits are 15 seconds. A timeout throws out of fetch and ends run through its
        // catch.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // Any status other than 200, including other 2xx codes, becomes an IOException, and no
            // body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The body is read in 4096-byte chunks until end of stream and is held entirely in
            // memory.
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // The connection is released in finally, on success and on every exception path.
            conn.disconnect();
        }
    }
}

/*
 * Sends tracking requests in the background. Each URL is submitted to TaskExecutor as its own
 * task, optionally rewritten by an AdUrlMapper, and requested with redirects followed and the skin
 * store user agent. Responses and errors are discarded, so callers get no feedback on whether a
 * ping arrived.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.toolbar.ad.AdUrlMapper;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;

public class UrlPinger {
    private static void pingUrl(final String url, final AdUrlMapper mapper) {
        // Null or empty URLs are dropped before anything is submitted.
        if (!TextUtils.isEmpty(url)) {
            TaskExecutor.submit(new Runnable() {
                public void run() {
                    HttpURLConnection connection = null;

                    try {
                        // The mapper runs inside the task, so URL mapping happens off the calling
                        // thread.
                        String requestUrl = mapper != null ? mapper.map(url) : url;
                        Request request = new Request(QQPYInputMethodApplication.getApplictionContext(), requestUrl);
                        // Retries are turned off for this request.
                        request.setRetryEnabled(false);
                        connection = HttpConnector.openConnection(request, null);
                        connection.setInstanceFollowRedirects(true);
                        String userAgent = SkinStoreManager.getUserAgent(QQPYInputMethodApplication.getApplictionContext());
                        connection.setRequestProperty("User-agent", userAgent);
                        // getResponseCode sends the request and waits for the status. The body is
                        // never read, and the connection is disconnected in finally.
                        connection.getResponseCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            try {
                                connection.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }
            });
        }
    }

    public static void pingUrl(String url) {
        pingUrl(url, (AdUrlMapper)null);
    }

    public static void pingUrls(List<String> urls) {
        pingUrls(urls, (AdUrlMapper)null);
    }

    public static void pingUrls(List<String> urls, AdUrlMapper mapper) {
        // An empty list does nothing. Each entry goes through the single-URL path, so empty
        // entries are skipped one by one.
        if (!CollectionUtils.isEmpty(urls)) {
            Iterator<String> iterator = urls.iterator();

            while(iterator.hasNext()) {
                String url = iterator.next();
                pingUrl(url, mapper);
            }

        }
    }
}

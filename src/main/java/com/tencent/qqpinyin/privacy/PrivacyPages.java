/*
 * Keeps downloaded copies of the app's policy pages and maps bundled asset URLs to the best copy
 * to show. prefetchPages refreshes each page in the background. It downloads a page into the app
 * data folder only when requestHead's value differs from the one stored in preferences.
 * resolveLocalUrl swaps a known asset URL for the downloaded file when that file has content, and
 * resolveRemoteUrl swaps it for the page's web address. Unknown URLs pass through both unchanged.
 */
package com.tencent.qqpinyin.privacy;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.PrefUtils;

import java.io.File;
import java.util.Map;

public class PrivacyPages {

    /**
     * Keyed by bundled asset URL; each value is the file name inside the app data folder that
     * prefetchPages writes to. The asset key patrner.html maps to partner.html.
     */
    private static final Map<String, String> LOCAL_FILE_NAMES;
    /**
     * Same keys as LOCAL_FILE_NAMES, giving the web address for each bundled page.
     */
    private static final Map<String, String> REMOTE_URLS;

    static {
        LOCAL_FILE_NAMES = new ArrayMap<>(6);
        LOCAL_FILE_NAMES.put("file:///android_asset/agreement.html", "agreement.html");
        LOCAL_FILE_NAMES.put("file:///android_asset/private.html", "private.html");
        LOCAL_FILE_NAMES.put("file:///android_asset/child.html", "child.html");
        LOCAL_FILE_NAMES.put("file:///android_asset/patrner.html", "partner.html");
        LOCAL_FILE_NAMES.put("file:///android_asset/privatesimple.html", "privatesimple.html");
        LOCAL_FILE_NAMES.put("file:///android_asset/collectedinfolist.html", "collectedinfolist.html");

        REMOTE_URLS = new ArrayMap<>(6);
        REMOTE_URLS.put("file:///android_asset/agreement.html", "https://ime-docs.example/static/agreement.html");
        REMOTE_URLS.put("file:///android_asset/private.html", "https://ime-docs.example/static/private.html");
        REMOTE_URLS.put("file:///android_asset/child.html", "https://ime-docs.example/static/child.html");
        REMOTE_URLS.put("file:///android_asset/patrner.html", "https://ime-docs.example/static/patrner.html");
        REMOTE_URLS.put("file:///android_asset/privatesimple.html", "https://ime-docs.example/static/privatesimple.html");
        REMOTE_URLS.put("file:///android_asset/collectedinfolist.html", "https://ime-docs.example/static/collectedinfolist.html");
    }

    public static void prefetchPages(Context context) {
        // Network calls run on the task executor, and the six pages are fetched one after another;
        // an empty result for one page only skips that page.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Each call pairs a page address with its preference key, a fixed per-page default
                // stored value, and the local file name that resolveLocalUrl later looks up.
                downloadPage(context, "https://ime-docs.example/static/agreement.html", "privacy_url_agreement", "6180a6a8-8304", "agreement.html");
                downloadPage(context, "https://ime-docs.example/static/child.html", "privacy_url_child", "61776d37-5391", "child.html");
                downloadPage(context, "https://ime-docs.example/static/patrner.html", "privacy_url_partner", "5ea688e1-235e", "partner.html");
                downloadPage(context, "https://ime-docs.example/static/private.html", "privacy_url_private", "6304c424-ba6f", "private.html");
                downloadPage(context, "https://ime-docs.example/static/privatesimple.html", "privacy_url_private_simple", "6304c424-32ad", "privatesimple.html");
                downloadPage(context, "https://ime-docs.example/static/collectedinfolist.html", "privacy_url_collected_info_list", "63087121-2ca2", "collectedinfolist.html");
            }
        });
    }

    private static void downloadPage(Context context, String pageUrl, String prefKey, String prefDefValue, String localFileName) {
        // An empty result skips the page and leaves any earlier download and stored value as they
        // are.
        String newPageEtag = HttpConnector.requestHead(context, pageUrl);
        if (TextUtils.isEmpty(newPageEtag)) {
            return;
        }
        String oldPageEtag = PrefUtils.getString(context, prefKey, prefDefValue);
        // A matching value means the local copy is current, so no download happens; before any
        // save, the comparison is against the default.
        if (newPageEtag.equals(oldPageEtag)) {
            return;
        }
        String pagePath = FileUtils.getAppDataDir(context) + File.separator + localFileName;
        String downloadContent = HttpConnector.requestFile(context, pageUrl, pagePath);
        // The new value is stored only when the download returned content, so an empty download is
        // retried on the next prefetch.
        if (!TextUtils.isEmpty(downloadContent)) {
            PrefUtils.putString(context, prefKey, newPageEtag);
        }
    }

    public static String resolveLocalUrl(Context context, String originUrl) {
        String fileName = LOCAL_FILE_NAMES.get(originUrl);
        if (TextUtils.isEmpty(fileName)) {
            return originUrl;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtils.getAppDataDir(context))
                .append(File.separator)
                .append(fileName);
        // A missing or zero-length file falls back to the bundled asset URL.
        if (com.tencent.qqpinyin.skinstore.helper.FileUtils.isNonEmptyFile(sb.toString())) {
            String localUrl = "file://" + sb.toString();
            return localUrl;
        }
        return originUrl;
    }

    public static String resolveRemoteUrl(String originUrl) {
        // Only the six bundled asset URLs map; anything else is returned as given.
        String remoteUrl = REMOTE_URLS.get(originUrl);
        if (TextUtils.isEmpty(remoteUrl)) {
            return originUrl;
        }
        return remoteUrl;
    }

}

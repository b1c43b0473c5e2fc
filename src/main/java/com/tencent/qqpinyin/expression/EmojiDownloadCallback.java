/*
 * Handles a recommended-emoji update response. It acts only when the response version differs from
 * the stored one, and in that case it stores the title. With no URL, the version is marked current
 * and new at once. Otherwise it queues an uncached download of the archive into the recommended
 * emoji directory and hands the file to EmojiZipHandler, which decides which version gets
 * recorded.
 */
package com.tencent.qqpinyin.expression;

import android.text.TextUtils;

import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.FileResultHandler;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.Request;

import java.io.File;

final class EmojiDownloadCallback extends HttpCallback {
    final EmojiManager manager;

    EmojiDownloadCallback(EmojiManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(Object t) {
        EmojiManager.EmojiDownloadData data = (EmojiManager.EmojiDownloadData) t;
        super.onSuccess(data);
        // check version
        if (data == null)
            return;
        long verLocal = SettingsManager.getInstance().getUpdateRecommendEmojiVer();
        // Any difference counts as new, not only a higher number, so a lower server version also
        // starts an update.
        if ((data != null) && (data.version != verLocal)) {
            // new version: without a url it is taken as current, else the archive is fetched
            SettingsManager.getInstance().setEmojiRecommendTitle(data.title);
            String url = data.url;
            // An empty or null URL means there is nothing to fetch, so the response version is
            // taken as current straight away.
            if (TextUtils.isEmpty(url)) {
                SettingsManager.getInstance().setUpdateRecommendEmojiVer(data.version);
                SettingsManager.getInstance().setUpdateRecommendEmojiNew(true);
                SettingsManager.getInstance().hasPendingWrites(16);
            } else {
                Request request = new Request<>(url);
                request.addHeader("Cache-Control", "no-cache");
                request.url = url;
                request.fromCache = false;
                String dirPath = SkinHostExpressionManager.getRecommendEmojiDir();
                File dir = new File(dirPath);
                // The directory is created first because the handler writes emoji.zip directly
                // inside it.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The handler gets the download data so the version is stored only after the
                // archive has been processed.
                FileResultHandler handler = new EmojiZipHandler(manager, dirPath, data);
                handler.setFilePath(dirPath + "emoji.zip");
                request.fromCache = false;
                request.callback = handler;
                RequestManager.getInstance().addRequest(request);
            }
        }
    }
}

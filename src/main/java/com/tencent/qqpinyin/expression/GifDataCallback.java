/*
 * Handles the reply of a GIF expression network request: processInBackground writes any received
 * categories into manager.expDb, and onSuccess saves a newer version number and marks manager for
 * refresh. With notify set, it broadcasts a data-change intent on success or shows a network-error
 * toast on error.
 */
package com.tencent.qqpinyin.expression;

import android.content.Intent;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.util.SkinToastManager;

/**
 * 表情网络请求
 */
final class GifDataCallback extends HttpCallback {
    final GifExpManager manager;
    /**
     * When false, no broadcast or toast is produced; only stored state changes.
     */
    final boolean notify;

    GifDataCallback(GifExpManager manager, boolean notify) {
        this.manager = manager;
        this.notify = notify;
    }

    @Override
    public final void onSuccess(Object data) {
        GifExpManager.GifData gifData = (GifExpManager.GifData) data;
        if (gifData != null) {
            long currVer = SettingsManager.getInstance().getGifPicUpdateVersion();
            // Only a strictly larger version is saved, e.g. stored 5 and received 5 leaves
            // settings untouched.
            if (gifData.version > currVer) {
                SettingsManager.getInstance().setGifPicUpdateVersion(gifData.version);
                SettingsManager.getInstance().hasPendingWrites(16);
            }
            if (ListUtils.isNotEmpty(gifData.categories)) {
                // A null or empty category list leaves both the refresh flag and the broadcast
                // alone.
                manager.needsRefresh = true;
                if (notify) {
                    Intent i = new Intent("com.tencent.qqpinyin.exp_data_change");
                    i.putExtra("boardID", 4);
                    manager.context.sendBroadcast(i);
                }
            }
        }
    }

    @Override
    public final Object processInBackground(Object data) throws AppException {
        GifExpManager.GifData gifData = (GifExpManager.GifData) data;
        // Stored GIFs stay unchanged when the reply carries no categories.
        if (gifData != null && ListUtils.isNotEmpty(gifData.categories)) {
            manager.expDb.replaceThirdGifs(gifData.categories);
        }
        return (GifExpManager.GifData) super.processInBackground(gifData);
    }

    @Override
    public final void onFinish() {
        super.onFinish();
    }

    @Override
    public final void onError(AppException e) {
        // Errors stay silent unless notify is set.
        if (notify) {
            String msg = manager.context.getResources().getString(R.string.network_error_message);
            SkinToastManager.getInstance(manager.skinHost).showToast(msg, Toast.LENGTH_SHORT);
        }
    }
}

/*
 * Handles the response to an argot update request. When the server version is higher than the
 * stored one, it saves the items to the argot database, copies each name, key and value into
 * EmojiCache, and then stores the new version.
 */
package com.tencent.qqpinyin.expression;

import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.util.ListUtils;

final class EmojiArgotCallback extends HttpCallback {
    final EmojiManager manager;

    EmojiArgotCallback(EmojiManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(Object t) {
        EmojiManager.EmojiArgotData data = (EmojiManager.EmojiArgotData) t;
        super.onSuccess(data);
        // check version
        if (data == null)
            return;
        long verLocal = SettingsManager.getInstance().getUpdateEmojiArgotVer();
        if (data.version > verLocal) {
            // If the save fails, the method returns before the version is stored, so a later
            // response carrying the same version is applied again.
            if (!manager.argotDb.saveArgots(data.items))
                return;
            if (ListUtils.isNotEmpty(data.items)) {
                for (EmojiManager.EmojiArgotItem item : data.items) {
                    EmojiCache.putMapping(item.name, item.key, item.value);
                }
            }
            SettingsManager.getInstance().setUpdateEmojiArgotVer(data.version);
            SettingsManager.getInstance().hasPendingWrites(16);
        }

    }
}

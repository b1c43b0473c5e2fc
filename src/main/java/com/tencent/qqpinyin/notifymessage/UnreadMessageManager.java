package com.tencent.qqpinyin.notifymessage;

import android.content.Context;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.app.api.host.service.AppOpenStateStore;

/**
 * Publishes the message center's unread count to the host app's shared state, where the home
 * screen reads it for its message badge.
 */
public class UnreadMessageManager {

    private static UnreadMessageManager instance;

    public static synchronized UnreadMessageManager getInstance() {
        if (instance == null) {
            instance = new UnreadMessageManager();
        }
        return instance;
    }

    public void refresh() {
        Context context = QQPYInputMethodApplication.getApplictionContext();
        int unread = NotifyMessageStore.getInstance(context).countUnread(false);
        AppOpenStateStore.getInstance(context).setUnreadMessageCount(unread);
    }
}

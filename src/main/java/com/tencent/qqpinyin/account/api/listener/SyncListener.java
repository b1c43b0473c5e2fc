package com.tencent.qqpinyin.account.api.listener;

/**
 * Told when the account's synced data changes: the user's icon, or the data reloaded from the
 * account store.
 */
public interface SyncListener {
    void onSync();
}

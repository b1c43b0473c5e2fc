package com.tencent.qqpinyin.account.api.listener;

/**
 * Told when the signed-in user's profile changes.
 */
public interface ProfileChangeListener {
    void onProfileChanged();
}

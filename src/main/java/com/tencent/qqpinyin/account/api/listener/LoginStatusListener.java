package com.tencent.qqpinyin.account.api.listener;

/**
 * Told when a user signs in or out, or another user takes over.
 */
public interface LoginStatusListener {
    void onLoginStatusChanged();
}

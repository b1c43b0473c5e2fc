package com.tencent.qqpinyin.account.api;

/**
 * Callback used after the operation finished.
 */

public interface LoginCallback {
    /**
     * Success carries no data; failure reports an error code and a message.
     */
    void onBindSuccess();
    void onBindFail(int errorCode, String errorMsg);
}

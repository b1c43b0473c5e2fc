package com.tencent.qqpinyin.account.api;

/**
 * Callback used after the operation finished.
 */

public interface LoginCallback {
    /**
     * Success carries no data; failure reports an error code and a message.
     */
    void onSuccess2();
    void onFail2(int errorCode, String errorMsg);
}

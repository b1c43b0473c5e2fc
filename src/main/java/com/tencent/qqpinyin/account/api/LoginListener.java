package com.tencent.qqpinyin.account.api;

/**
 * 登录侦听接口
 */
public interface LoginListener {
    /**
     * 处理登录成功后的操作
     */
    void handleLoginSuccess();

    /**
     * 处理登录失败
     */
    void handleLoginError(int errorCode, String errorMsg);
}

/*
 * Two-callback interface: handleLoginError receives an int code, handleLoginSuccess takes no
 * arguments.
 */
package com.tencent.qqpinyin.util;

public interface IPassportLoginCallback {
    void handleLoginError(int i);

    void handleLoginSuccess();
}

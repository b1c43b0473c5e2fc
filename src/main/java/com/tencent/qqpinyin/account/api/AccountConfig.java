package com.tencent.qqpinyin.account.api;

/**
 * Account related configuration.
 */

public interface AccountConfig {
    /**
     * Getter and setter for the same integer login state.
     */
    int getLoginState();

    void setLoginState(int loginState);

    /**
     * The signed-in account's level.
     */
    int getLevel();
}

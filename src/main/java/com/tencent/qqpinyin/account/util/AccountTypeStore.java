package com.tencent.qqpinyin.account.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqpinyin.account.api.AccountConfig;
import com.tencent.qqpinyin.account.login.AccountManager;

/**
 * The account configuration: the login state, kept in preferences (0 logged out, 1 QQ, 2
 * WeChat, 3 Weibo, 4 phone, 5 carrier one-tap), and the account's level.
 */
public class AccountTypeStore implements AccountConfig {

    private static final String PREFS_NAME = "account_type";
    private static final String KEY_LOGIN_STATE = "login_state";

    private final Context context;
    private final SharedPreferences prefs;

    public AccountTypeStore(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int getLoginState() {
        return prefs.getInt(KEY_LOGIN_STATE, 0);
    }

    @Override
    public void setLoginState(int loginState) {
        prefs.edit().putInt(KEY_LOGIN_STATE, loginState).apply();
    }

    /**
     * The signed-in account's level; 0 when it has none or it is no number.
     */
    @Override
    public int getLevel() {
        String level = AccountManager.getInstance(context).getAccountInfo().getLevel();
        try {
            return level == null ? 0 : (int) Float.parseFloat(level.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

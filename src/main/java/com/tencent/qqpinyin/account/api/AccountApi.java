/*
 * Declares the account service that other modules call: login, binding, logout, user-icon download
 * and data syncs, plus the user details inherited from UserInfo. Holder resolves the
 * implementation once through RouterBus at the path account/api, calls init on it with the first
 * context given, and caches it.
 */
package com.tencent.qqpinyin.account.api;

import android.content.Context;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.account.api.listener.LoginStatusListener;
import com.tencent.qqpinyin.account.api.listener.SyncListener;

public interface AccountApi extends UserInfo {
    void init(Context context);

    void login(LoginListener otherListener);
    void bind(LoginCallback otherCallback);
    void bind(int bindType, LoginCallback otherCallback);

    void logout();

    AccountConfig getAccountConfig();

    void downloadUserIcon();

    void registerLoginStatusChangeListener(LoginStatusListener listener);

    void registerUserIconChangeListener(SyncListener listener);

    boolean requestUpdateQQUserInfo();

    boolean requestUpdateSogouData();

    long syncUserCommitWordsCounts();

    String getBgImg();

    String getQQUserInfoRequestParam();

    void setUidForOldVersionData(String uid);

    // Provide simple wrapper outside the module.
    class Holder {
        private static AccountApi instance;

        public static AccountApi getInstance(Context context) {
            if (instance == null) {
                synchronized (Holder.class) {
                    if (instance == null) {
                        // The service is initialised before it is stored, and later calls reuse it
                        // whatever context they pass.
                        AccountApi api = (AccountApi) RouterBus.getInstance().build("account/api").navigation();
                        api.init(context);
                        instance = api;
                    }
                }
            }
            return instance;
        }
    }
}

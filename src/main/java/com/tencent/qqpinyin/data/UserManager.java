package com.tencent.qqpinyin.data;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.settings.SettingsManager;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Process-wide holder of the cached user, created lazily on first getInstance.
 */
@Deprecated
public class UserManager {
    private static User currentUser;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private volatile static UserManager instance;
    private Context appContext;

    ConcurrentLinkedQueue<Handler> pendingHandlers = new ConcurrentLinkedQueue<Handler>();
    ConcurrentLinkedQueue<Handler> handlers = new ConcurrentLinkedQueue<Handler>();

    public static interface StateCallback {
        public void onState(int state);
    }

    StateCallback stateCallback = new StateCallback() {

        @Override
        public void onState(int state) {
            // Drains until the queue is empty, so handlers queued during the drain are also sent
            // the state, each exactly once.
            while (!pendingHandlers.isEmpty()) {
                Handler handler = pendingHandlers.poll();
                handler.sendEmptyMessage(state);
            }
            notifying = false;
        }
    };
    boolean notifying = false;
    boolean ready = false;

    private UserManager() {
        appContext = QQPYInputMethodApplication.getApplictionContext();
        currentUser = SettingsManager.getInstance().getUserInfo();
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the user only while AccountApi reports a login; otherwise null even if a user is
     * cached.
     */
    public User getLoggedInUser() {
        return getCurrentUser();
    }

    /**
     * "" when not logged in.
     */
    public String getUserId() {
        User user = getCurrentUser();
        if (user != null) {
            return user.getUserId();
        }
        return "";
    }

    /**
     * The user's getters read the account that sign-in stores (AccountApi), so while it reports a
     * login there is always a user, also when none was stored under the old "UserInfo" setting.
     */
    public User getCurrentUser() {
        if (AccountApi.Holder.getInstance(appContext).isLogin()) {
            if (currentUser == null) {
                currentUser = new User();
            }
            return currentUser;
        }
        return null;
    }

    /**
     * Drops the cached user; the account itself is signed out through AccountApi.
     */
    public void logout() {
        currentUser = null;
        onLogout();
    }

    public void onLogout() {
    }

    /**
     * A null handler still starts a drain. While a drain is running, the handler is only queued
     * and picked up by that drain.
     */
    public void addHandler(Handler handler) {
        if (handler != null) {
            pendingHandlers.add(handler);
        }
        //已经在通知过程中
        if (notifying) {
            return;
        }
        notifying = true;
        stateCallback.onState(16);
    }

    /**
     * Stores the cached user, with the changes made to it, as the user info of the settings.
     */
    public void saveUser() {
        SettingsManager.getInstance().setUserInfo(currentUser);
        SettingsManager.getInstance().hasPendingWrites(0x10);
    }

    public void downloadIcon(boolean server, Handler handler) {
        AccountApi.Holder.getInstance(appContext).downloadUserIcon();
    }
}

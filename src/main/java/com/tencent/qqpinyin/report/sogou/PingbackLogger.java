/*
 * Static front over the application-wide pingback logger, plus a first-install mode that logs each
 * key at most once. logEvent, logEventMap and logKeyValue forward straight to the logger, and
 * logUserInfo collects account fields on a background task. initFirstInstall turns the mode on
 * only for a fresh install. Each logOnce call then pushes a two-minute deadline forward, and when
 * it expires the ResetHandler calls reset, which turns the mode off and forgets the seen keys.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.AccountConfig;
import com.tencent.qqpinyin.app.api.host.service.AppOpenStateStore;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.task.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

public class PingbackLogger {

    public static void logEvent(String... keys) {
        CClassPingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(keys);
    }

    public static void logEventMap(Map<String, String> tags) {
        CClassPingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).logWithKeyValue(tags);
    }

    public static void logKeyValue(String key, String value) {
        CClassPingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).logWithKeyValue(key, value);
    }

    public static void logUserInfo() {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                AccountApi accountApi = AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext());
                AccountConfig accountConfig = accountApi.getAccountConfig();

                // 用户没登录，只发登陆状态的log
                if(!accountApi.isLogin()) {
                    Map<String, String> tags = new HashMap<String, String>();
                    tags.put("c36", "" + accountConfig.getLoginState());
                    PingbackLogger.logEventMap(tags);
                    return;
                }

                String gender = "" + accountApi.getGender();
                String age = accountApi.getBirthday();

                Map<String, String> tags = new HashMap<String, String>();
                tags.put("c36", "" + accountConfig.getLoginState());
                tags.put("c37", gender);
                // Only reached when logged in; an empty birthday is sent as "0" so c38 is never
                // blank.
                tags.put("c38", TextUtils.isEmpty(age) ? "0" : age);
                PingbackLogger.logEventMap(tags);
            }
        });
    }

    private static boolean enabled = false;
    private static ResetHandler resetHandler = null;

    /**
     * The ResetHandler is created with the no-argument constructor, so it binds to the calling
     * thread's Looper and this must be called on a thread that has one.
     */
    public static void initFirstInstall() {
        if (isFirstInstall()) {
            enabled = true;
            resetHandler = new ResetHandler();
            scheduleReset();
        }
        // Cleared on every call, so only the first call after a qualifying install enables the
        // mode.
        AppOpenStateStore.getInstance(QQPYInputMethodApplication.getApplictionContext()).putBoolean("first_install_record", false);
    }

    private static boolean isFirstInstall() {
        Context context = QQPYInputMethodApplication.getApplictionContext();
        // All three must hold: first app open, the stored flag still at its default true, and an
        // isOverwriteInstall value other than 2.
        return AppOpenStateStore.getInstance(context).getFirstOpenApp()
                && AppOpenStateStore.getInstance(context).getBoolean("first_install_record", true)
                && AppOpenStateStore.getInstance(context).getInt("isOverwriteInstall") != 2;
    }

    /**
     * Runs from the handler when the deadline passes, or when called directly; cancelling the
     * pending message stops a second reset from firing later.
     */
    public static void reset() {
        enabled = false;
        loggedKeys.clear();
        cancelReset();
    }

    private static Map<String, String> loggedKeys = new HashMap<String, String>();

    public static void logOnce(String key) {
        if(!enabled) return;

        // Logged only if unseen since the last reset; the stored "1" is just a marker.
        if (loggedKeys.get(key) == null) {
            logEvent(key);
        }
        loggedKeys.put(key, "1");
        // Restarts the 120000 ms countdown on every call, so the mode ends two minutes after the
        // last logOnce.
        scheduleReset();
    }

    private static void cancelReset() {
        if (resetHandler != null) {
            resetHandler.removeMessages(0);
        }
    }

    /**
     * A no-op unless initFirstInstall created the handler; removing first keeps at most one
     * pending message.
     */
    private static void scheduleReset() {
        if (resetHandler != null) {
            resetHandler.removeMessages(0);
            resetHandler.sendEmptyMessageDelayed(0, 120000);
        }
    }

    private static class ResetHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            reset();
        }
    }
}

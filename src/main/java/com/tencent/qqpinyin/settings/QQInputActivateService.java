/*
 * Waits on the IntentService worker thread until an input method from this app's package is
 * enabled. It then opens the guide dialog with the original intent's download id, data Uri and
 * extras, marking the dialog as opened from the system settings. A one-time pingback key is logged
 * after the guide is started. Stopping the service while it is polling ends the work before the
 * guide or the log.
 */
package com.tencent.qqpinyin.settings;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.tencent.qqpinyin.activity.GuideDialogActivity;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;

import java.util.List;

/**
 * 用来检测用户是否在系统设置中启用了输入法
 */
public class QQInputActivateService extends IntentService {

    /**
     * Volatile because onDestroy sets it on the main thread while the polling loop reads it on the
     * worker thread.
     */
    private volatile boolean destroyed = false;

    public QQInputActivateService() {
        super("QQInputActivateService");
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Polls the enabled input methods every 100 ms until one from this package appears, or
        // until the service is stopped, which ends it without opening the guide. This runs on the
        // IntentService worker thread. Any exception from the lookup ends polling with the flag
        // still false.
        boolean isQQInputEnabled = false;
        try {
            String packageName = getPackageName();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            while (!isQQInputEnabled) {
                if (destroyed) {
                    return;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupted sleep is printed and polling continues.
                    e.printStackTrace();
                }
                List<InputMethodInfo> enabledInputMethods = inputMethodManager.getEnabledInputMethodList();
                for (InputMethodInfo inputMethodInfo : enabledInputMethods) {
                    if (inputMethodInfo.getPackageName().equals(packageName)) {
                        isQQInputEnabled = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached once the input method is found or the lookup threw, but not after the destroyed
        // return.
        if (intent != null) {
            String downloadId = intent.getStringExtra("exp_download_id");
            Uri uri = intent.getData();
            // Reuses the original extras, or a new Bundle if there are none, and adds the
            // system-settings flag.
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("is_from_system_setting", true);
            GuideDialogActivity.start(this, downloadId, uri, bundle);
        }
        // Logged even when the intent is null and no guide was shown.
        PingbackLogger.logOnce("c41");

    }
}

/*
 * Base preference screen that picks a light theme, can start a home-key watcher, and closes itself
 * once the default input method is no longer this app. onCreate sets the theme, starts the watcher
 * when IsInitHomeListener allows it, and registers an input-method-change receiver. onDestroy
 * undoes both steps, asking IsInitHomeListener again. Saving and restoring state are wrapped so
 * that exceptions from the default handling are only logged.
 */
package com.tencent.qqpinyin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceActivity;

import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.DeviceProfile;

/**
 * 设置页基类：监听输入法切换，当前输入法不再是本输入法时关闭页面
 */
public class CustomTitleBarPrefActivity extends PreferenceActivity {
    /**
     * Created and started only when IsInitHomeListener returns true, and stopped in onDestroy if
     * it is still watching.
     */
    private HomeKeyWatcher mHomeWatcher;

    /**
     * Input-method-change receiver, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate builds the window. One device brand on
        // KitKat or later gets Holo Light instead of the device default.
        if ("Meizu".equalsIgnoreCase(DeviceProfile.Holder.get(getApplicationContext()).getBrand()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTheme(android.R.style.Theme_Holo_Light);
        } else {
            setTheme(android.R.style.Theme_DeviceDefault_Light);//接近手机原生主题
        }
        super.onCreate(savedInstanceState);
        if (IsInitHomeListener()) {
            initHomeListener();
        }
        initStopInputMethodListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Exceptions thrown while the base class saves state are printed and swallowed, so they do
        // not crash the screen.
        try {
            super.onSaveInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            super.onRestoreInstanceState(savedInstanceState, persistentState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHomeListener() {
        mHomeWatcher = new HomeKeyWatcher(this);
        mHomeWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomePressed() {
            }

            @Override
            public void onHomeLongPressed() {
            }

        });
        mHomeWatcher.startWatch();
    }

    private void initStopInputMethodListener() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_INPUT_METHOD_CHANGED.equals(intent.getAction())) {
                    // The broadcast only says that some input method changed. The default is
                    // checked again here, and the page closes only when it is no longer this app.
                    if (!AppPackageUtil.isDefaultInputMethod(context)) {
                        //已切换到其他输入法，关闭页面
                        finish();
                    }
                }
            }
        };
        registerReceiver(receiver, filter);
    }

    private void removeStopInputMethodListener() {
        if (receiver != null) unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        removeStopInputMethodListener();
        // A subclass that returns false here also skips the stop, so this method must give the
        // same answer it gave in onCreate.
        if (IsInitHomeListener()) {
            if (mHomeWatcher != null && mHomeWatcher.isWatching()) {
                mHomeWatcher.stopWatch();
            }
        }
        super.onDestroy();
    }

    /**
     * Override this to return false and the home-key watcher is never created.
     */
    protected boolean IsInitHomeListener() {
        return true;
    }
}

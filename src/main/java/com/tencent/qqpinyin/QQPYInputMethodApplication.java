package com.tencent.qqpinyin;

import android.app.Application;
import android.content.Context;

/**
 * The process' Application: holds the application context that the rest of the code reads statically.
 */
public class QQPYInputMethodApplication extends Application {
    public static QQPYInputMethodApplication instance;
    public static Context appContext;
    private static boolean fromNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }

    public static QQPYInputMethodApplication getInstance() {
        return instance;
    }

    public static Context getApplictionContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context a() {
        return appContext;
    }

    public static void setFromNotification(boolean from) {
        fromNotification = from;
    }

    public static boolean isFromNotification() {
        return fromNotification;
    }
}

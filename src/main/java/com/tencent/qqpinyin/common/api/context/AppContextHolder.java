package com.tencent.qqpinyin.common.api.context;

import android.content.Context;

import com.tencent.qqpinyin.QQPYInputMethodApplication;

/**
 * Hands the application context to code that has none of its own at hand.
 */
public final class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public static AppContextHolder get() {
        return INSTANCE;
    }

    /** The application's context. */
    public Context getContext() {
        return QQPYInputMethodApplication.getApplictionContext();
    }
}

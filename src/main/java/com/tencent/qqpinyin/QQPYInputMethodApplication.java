package com.tencent.qqpinyin;

import android.app.Application;
import android.content.Context;

import com.evrovan.bu.permission.AppContext;
import com.evrovan.modulebus.routerbus.RouterBus;
import com.evrovan.prefs.ContextHolder;
import com.tencent.qqpinyin.bitmap2.cache.BitmapMemoryCache;
import com.tencent.qqpinyin.expression.ExpImageCache;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.log.CrashHandler;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

/**
 * The process' Application: holds the application context that the rest of the code reads
 * statically, and hands it at start to the holders that the libraries read (preferences,
 * permissions, the router); it loads the privacy state, installs the crash handler and sets the
 * store screens' default loading, retry and empty layouts.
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
        ContextHolder.setContext(appContext);
        AppContext.setAppContext(appContext);
        RouterBus.getInstance().init(appContext);
        PrivacyStateUtils.registerPrivacyListener(appContext, null);
        CrashHandler.getInstance().install(appContext);
        LoadingAndRetryManager.setDefaultLayouts();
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

    public static void setFromNotification(boolean from) {
        fromNotification = from;
    }

    public static boolean isFromNotification() {
        return fromNotification;
    }

    /**
     * Drops the decoded skin bitmaps held for the whole process; they are decoded again when next
     * drawn.
     */
    public static void clearBitmapCache() {
        BitmapMemoryCache.getInstance().clear();
        ExpressionBitmapCache.getInstance().clearCache();
        ExpImageCache.getInstance().clearCache();
    }
}

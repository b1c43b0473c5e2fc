package com.evrovan.speech.utils;

import android.content.Context;
import android.os.Message;

/**
 * Holds the speech SDK's application context and runs its background work on AppExecutor.
 */
public final class AppUtil {
    private static final AppUtil INSTANCE = new AppUtil();

    private volatile Context mAppContext;

    private AppUtil() {
    }

    public static AppUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mAppContext = context == null ? null : context.getApplicationContext();
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public void execute(Runnable runnable) {
        AppExecutor.getInstance().execute(runnable);
    }

    public void destroy() {
        AppExecutor.getInstance().shutdown();
    }

    /**
     * Receives messages addressed to an SDK component.
     */
    public interface MessageReceiver {
        void onReceivedMsg(Message message);
    }
}

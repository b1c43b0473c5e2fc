package com.tencent.qqpinyin.app.api.pingback;

import android.content.Context;

import com.tencent.qqpinyin.api.pingback.PingbackInterfaceImpl;

/**
 * Gives other processes the common head of every pingback request.
 */
public interface PingbackInterface {

    void initContext(Context context);

    /** The common request parameters that start each pingback line. */
    String getHead();

    /**
     * Hands out the one instance, set up with the application context on first use.
     */
    final class InstanceHolder {
        private static PingbackInterface sInstance;

        private InstanceHolder() {
        }

        public static synchronized PingbackInterface getInstance(Context context) {
            if (sInstance == null) {
                PingbackInterface instance = new PingbackInterfaceImpl();
                Context app = context.getApplicationContext();
                instance.initContext(app != null ? app : context);
                sInstance = instance;
            }
            return sInstance;
        }
    }
}

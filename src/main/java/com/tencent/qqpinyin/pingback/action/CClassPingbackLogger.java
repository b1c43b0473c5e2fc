/*
 * Declares a key logger whose one shared implementation is looked up by router path and cached.
 * Callers reach it through getInstance, and the context given on the first call is passed to
 * initContext before the instance is stored for anyone else.
 */
package com.tencent.qqpinyin.pingback.action;

import android.content.Context;

import com.evrovan.modulebus.routerbus.RouterBus;

import java.util.Map;

public interface CClassPingbackLogger {

    /**
     * The shared logger, built by CClassPingbackLoggerHolder on the first call.
     */
    static CClassPingbackLogger getInstance(Context context) {
        return CClassPingbackLoggerHolder.getInstance(context);
    }

    void log(final String... keys);

    void logWithKeyValue(final String key, final String value);

    void logWithKeyValue(final Map<String, String> keyValue);

    class CClassPingbackLoggerHolder {
        private static CClassPingbackLogger INSTANCE;

        public static CClassPingbackLogger getInstance(Context context) {

            if (INSTANCE == null) {
                synchronized (CClassPingbackLoggerHolder.class) {
                    if (INSTANCE == null) {

                        CClassPingbackLogger logger = (CClassPingbackLogger) RouterBus.getInstance().build("pingback/ICClassLogger").navigation();
                        // The first caller's context is kept; later getInstance calls ignore their
                        // argument.
                        logger.initContext(context);
                        INSTANCE = logger;
                    }
                }
            }

            return INSTANCE;
        }
    }

    void initContext(Context applicationContext);
}

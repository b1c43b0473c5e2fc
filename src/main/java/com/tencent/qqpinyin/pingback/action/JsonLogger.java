/*
 * Declares a logger that saves and uploads JSON records. Its holder resolves the implementation
 * once by router path, gives it the application context rather than the caller's, and caches it
 * for every later call.
 */
package com.tencent.qqpinyin.pingback.action;

import android.content.Context;

import com.evrovan.modulebus.routerbus.RouterBus;

public interface JsonLogger {


    void initContext(Context applicationContext);

    void save(long time);

    void upload();

    class JsonLoggerHolder {
        private static JsonLogger INSTANCE;

        public static JsonLogger getInstance(Context context) {
            if (INSTANCE == null) {
                synchronized (JsonLoggerHolder.class) {
                    if (INSTANCE == null) {
                        INSTANCE = (JsonLogger) RouterBus.getInstance().build("pingback/JsonClassLogger").navigation();
                        INSTANCE.initContext(context.getApplicationContext());
                    }
                }
            }

            return INSTANCE;
        }
    }
}

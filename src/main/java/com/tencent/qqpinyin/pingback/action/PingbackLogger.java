package com.tencent.qqpinyin.pingback.action;

import android.content.Context;

import com.evrovan.modulebus.routerbus.RouterBus;

import java.util.Map;

public interface PingbackLogger {
    /**
     * The shared logger, built by PingbackLoggerHolder on the first call.
     */
    static PingbackLogger getInstance(Context context) {
        return PingbackLoggerHolder.getInstance(context);
    }

    void init(Context context);

    void logClickData();

    void logClickCand(String ssid);

    boolean saveLogSyncIntervalTime( long time);

    boolean saveLog();

    String getReportContext();

    void log(final String action);

    void log(final String action, final int num);

    /**
     * Key-value events are not counted here: they are handed on to the C-class logger, which sends
     * them at once.
     */
    void logWithKeyValue(final String key, final String value);

    void logWithKeyValue(final Map<String, String> keyValue);

    void reset();

    void resetClickData();

    void clear();

    class PingbackLoggerHolder {
        private static PingbackLogger INSTANCE;

        public static PingbackLogger getInstance(Context context) {

            // Lazy single instance: the first caller's context is passed to init, and the router
            // path "pingback/BClassLogger" picks the implementation. The creation step runs once,
            // under the class lock.
            if (INSTANCE == null) {
                synchronized (PingbackLoggerHolder.class) {
                    if (INSTANCE == null) {

                        INSTANCE = (PingbackLogger) RouterBus.getInstance().build("pingback/BClassLogger").navigation();
                        INSTANCE.init(context);
                    }
                }
            }

            return INSTANCE;
        }
    }
}

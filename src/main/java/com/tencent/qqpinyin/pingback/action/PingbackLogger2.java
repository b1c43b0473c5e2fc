package com.tencent.qqpinyin.pingback.action;

import android.content.Context;

import com.evrovan.modulebus.routerbus.RouterBus;

import java.util.Map;

public interface PingbackLogger2 {

    /**
     * The shared logger, built by PingbackLogger2Holder on the first call.
     */
    static PingbackLogger2 getInstance(Context context) {
        return PingbackLogger2Holder.getInstance(context);
    }

    void log(final String... keys);

    void logWithKeyValue(final String key, final String value);

    void logWithKeyValue(final Map<String, String> keyValue);

    class PingbackLogger2Holder {
        private static PingbackLogger2 INSTANCE;

        public static PingbackLogger2 getInstance(Context context) {

            if (INSTANCE == null) {
                synchronized (PingbackLogger2Holder.class) {
                    if (INSTANCE == null) {

                        // The instance is built and given the first caller's context in a local
                        // before it is stored, so INSTANCE is set only after initContext has run.
                        PingbackLogger2 b = (PingbackLogger2) RouterBus.getInstance().build("pingback/ICClassLogger").navigation();
                        b.initContext(context);
                        INSTANCE = b;
                    }
                }
            }

            return INSTANCE;
        }
    }

    void initContext(Context applicationContext);
}

package com.evrovan.modulebus;

import android.util.Log;

/**
 * Log output of the module bus.
 */
public class LogKit {

    public static void log(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}

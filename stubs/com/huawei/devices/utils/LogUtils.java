// Stand-in for the vendor haptics kit's log helper; it writes to the system log.
package com.huawei.devices.utils;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

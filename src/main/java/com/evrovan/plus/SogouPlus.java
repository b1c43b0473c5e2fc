package com.evrovan.plus;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.evrovan.plus.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the plus statistics library. Its report server is not part of this build, so page
 * visits and caught exceptions are written to the log instead of being uploaded.
 */
public class SogouPlus {

    private static final String TAG = "SogouPlus";

    /** From this Android version (10) on, the device uuid is built from the OAID. */
    public static final int UUID_VERSION = Build.VERSION_CODES.Q;

    public static DeviceConfigs configs = DeviceConfigs.get();

    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static synchronized void onResume(Activity activity) {
        resumedAt.put(activity.getClass().getName(), SystemClock.elapsedRealtime());
    }

    /** Logs how long the page was in the foreground since its onResume. */
    public static synchronized void onPause(Activity activity) {
        String page = activity.getClass().getName();
        Long start = resumedAt.remove(page);
        if (start != null) {
            LogUtils.d(TAG, "page " + page + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void onException(Exception e) {
        LogUtils.i(TAG, "exception: " + Log.getStackTraceString(e));
    }
}

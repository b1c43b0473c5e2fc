// Stand-in for the privacy monitor's device-information wrappers: each reads the value it names
// and hands it on.
package com.evrovan.qmethod.pandoraex.monitor;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfoMonitor {

    /** A secure setting, such as the default input method or the Android id. */
    public static String getString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }

    public static String getModel() {
        return Build.MODEL;
    }
}

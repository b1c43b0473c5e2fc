package com.evrovan.passportsdk.util;

import android.content.Context;

/**
 * Looks up an app string by resource name, so the host app can override the SDK's messages.
 */
public class ResourceUtil {

    /**
     * Returns defaultValue when the context is null or the app has no string of that name.
     */
    public static String getString(Context context, String name, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : defaultValue;
    }
}

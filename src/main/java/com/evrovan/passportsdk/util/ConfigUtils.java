package com.evrovan.passportsdk.util;

import android.text.TextUtils;

/**
 * Checks the ids an SDK manager is built with.
 */
public class ConfigUtils {

    /**
     * Throws IllegalArgumentException naming the argument when its value is null or empty.
     */
    public static void checkArgs(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }
}

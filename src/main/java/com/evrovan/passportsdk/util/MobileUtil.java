/*
 * Gives a per-installation id: the first call makes a random UUID and stores it, and later calls
 * return the stored value. The method is synchronized so two threads calling at once cannot make
 * and store two different ids.
 */
package com.evrovan.passportsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The instance id that identifies this installation to the passport server: made once and kept.
 */
public class MobileUtil {

    /**
     * The same file name PreferenceUtil uses, so the id lives beside the sign-in state under its
     * own key.
     */
    private static final String PREFS_NAME = "passport_sdk";
    private static final String KEY_INSTANCE_ID = "instance_id";

    public static synchronized String getInstanceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String instanceId = prefs.getString(KEY_INSTANCE_ID, null);
        if (instanceId == null) {
            // With the dashes removed the id is 32 hex characters.
            instanceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_INSTANCE_ID, instanceId).apply();
        }
        return instanceId;
    }
}

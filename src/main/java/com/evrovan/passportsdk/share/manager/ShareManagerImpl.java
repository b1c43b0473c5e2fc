package com.evrovan.passportsdk.share.manager;

import android.content.Context;

/**
 * Common part of the share providers.
 */
public abstract class ShareManagerImpl implements IShareManager {

    private static final String PREFS_NAME = "passport_share";

    /**
     * Records the provider and time of the last share that succeeded.
     */
    protected void markShareSuccess(Context context, String provider) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("last_share_provider", provider)
                .putLong("last_share_time", System.currentTimeMillis())
                .apply();
    }
}

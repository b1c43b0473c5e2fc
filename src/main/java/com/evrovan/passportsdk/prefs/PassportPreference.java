package com.evrovan.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Share state of the passport SDK: the app id shared with, and whether a share is under way.
 */
public class PassportPreference {

    private static final String PREFS_NAME = "passport_share";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_SHARE_STATE = "share_state";

    private final SharedPreferences prefs;

    public PassportPreference(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveAppId(String appId) {
        prefs.edit().putString(KEY_APP_ID, appId).apply();
    }

    public void saveShareState(int state) {
        prefs.edit().putInt(KEY_SHARE_STATE, state).apply();
    }

    public void clearShareState() {
        prefs.edit().remove(KEY_SHARE_STATE).apply();
    }
}

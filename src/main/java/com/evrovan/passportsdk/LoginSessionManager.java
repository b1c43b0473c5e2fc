package com.evrovan.passportsdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Keeps the signed-in user's session answer from the passport server.
 */
public class LoginSessionManager {

    private static final String PREFS_NAME = "passport_session";
    private static final String KEY_USER_INFO = "user_info";

    private static LoginSessionManager instance;

    private final SharedPreferences prefs;

    private LoginSessionManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LoginSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginSessionManager(context);
        }
        return instance;
    }

    /**
     * With merge false the stored session is replaced; with merge true the new keys are written
     * over the stored ones and the others stay.
     */
    public synchronized void saveUserInfo(JSONObject userInfo, boolean merge) {
        JSONObject toSave = userInfo;
        if (merge) {
            toSave = getUserInfo();
            Iterator<String> keys = userInfo.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    toSave.put(key, userInfo.get(key));
                }
            } catch (JSONException e) {
                toSave = userInfo;
            }
        }
        prefs.edit().putString(KEY_USER_INFO, toSave.toString()).apply();
    }

    /**
     * The stored session, or an empty object when there is none.
     */
    private synchronized JSONObject getUserInfo() {
        String stored = prefs.getString(KEY_USER_INFO, null);
        if (stored != null) {
            try {
                return new JSONObject(stored);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    public synchronized void clearUserInfo() {
        prefs.edit().remove(KEY_USER_INFO).apply();
    }
}

package com.tencent.qqpinyin.app.api.host.service;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.api.provider.AppApiContentProvider;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.toolboard.ToolboardConst;
import com.tencent.qqpinyin.urihandler.UriHandler;
import com.tencent.qqpinyin.urihandler.UriHandlerFactory;

/**
 * The host app's shared state as the other processes see it: values kept by the keyboard's data
 * provider ({@link AppApiContentProvider}), read and written through its content URIs, and the few
 * host actions (vibrating, opening the in-app browser, following a deep link).
 */
public class AppOpenStateStore {

    private static final String KEY_FIRST_OPEN_APP = "first_open_app";
    private static final String KEY_UNREAD_MESSAGE_COUNT = "unread_message_count";
    private static final String KEY_VOICE_PACKAGE_SEARCH_TAG = "voice_package_search_tag";
    private static final String KEY_CORE_MIJI_ENABLED = "pref_core_miji_enabled";
    private static final String KEY_DB_GLOBAL_VERSION = "db_global_version";
    private static final String KEY_OLD_USER_INFO = "old_user_info";
    private static final String FUNC_EXP_AVAILABLE_COUNT = "getExpAvailableCount";
    private static final long VIBRATE_MS = 30;

    private static AppOpenStateStore sInstance;

    private final Context mContext;

    private AppOpenStateStore(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public static synchronized AppOpenStateStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppOpenStateStore(context);
        }
        return sInstance;
    }

    // ---- values in the data provider ----

    /** The extras the provider answers for the URI, or null when it cannot be reached. */
    private Bundle query(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            return cursor == null ? null : cursor.getExtras();
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void insert(Uri base, String key, ContentValues values) {
        try {
            mContext.getContentResolver().insert(Uri.withAppendedPath(base, key), values);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        Bundle bundle = query(Uri.withAppendedPath(AppApiContentProvider.SP_BOOLEAN_URI, key));
        return bundle != null && bundle.containsKey(key) ? bundle.getBoolean(key) : defValue;
    }

    public void putBoolean(String key, boolean value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        insert(AppApiContentProvider.SP_BOOLEAN_URI, key, values);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    private int getInt(String key, int defValue) {
        Bundle bundle = query(Uri.withAppendedPath(AppApiContentProvider.SP_INT_URI, key));
        return bundle != null && bundle.containsKey(key) ? bundle.getInt(key) : defValue;
    }

    private void putInt(String key, int value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        insert(AppApiContentProvider.SP_INT_URI, key, values);
    }

    private String getString(String key, String defValue) {
        Bundle bundle = query(Uri.withAppendedPath(AppApiContentProvider.SP_STRING_URI, key));
        return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : defValue;
    }

    private void putString(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        insert(AppApiContentProvider.SP_STRING_URI, key, values);
    }

    /** True until the app has been opened once and {@link #setFirstOpenApp(boolean)} cleared it. */
    public boolean getFirstOpenApp() {
        return getBoolean(KEY_FIRST_OPEN_APP, true);
    }

    public void setFirstOpenApp(boolean value) {
        putBoolean(KEY_FIRST_OPEN_APP, value);
    }

    public void setUnreadMessageCount(int count) {
        putInt(KEY_UNREAD_MESSAGE_COUNT, count);
    }

    public String getVoicePackageSearchTag() {
        return getString(KEY_VOICE_PACKAGE_SEARCH_TAG, "");
    }

    public void setVoicePackageSearchTag(String tag) {
        putString(KEY_VOICE_PACKAGE_SEARCH_TAG, tag);
    }

    public boolean getCoreMijiEnabled() {
        return getBoolean(KEY_CORE_MIJI_ENABLED, false);
    }

    /** The schema version for the databases the other processes keep; at least 1. */
    public int getDbGlobalVersion() {
        return Math.max(1, getInt(KEY_DB_GLOBAL_VERSION, 1));
    }

    /** The account kept by an older version, as JSON, or null when there is none. */
    public String getOldUserInfo() {
        return getString(KEY_OLD_USER_INFO, null);
    }

    public void cleanOldUserInfo() {
        try {
            mContext.getContentResolver().delete(
                    Uri.withAppendedPath(AppApiContentProvider.SP_STRING_URI, KEY_OLD_USER_INFO),
                    KEY_OLD_USER_INFO, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** How many more expressions the favourites can take. */
    public int getExpAvailableCount() {
        Bundle bundle = query(Uri.withAppendedPath(AppApiContentProvider.FUNC_URI, FUNC_EXP_AVAILABLE_COUNT));
        return bundle == null ? 0 : bundle.getInt(FUNC_EXP_AVAILABLE_COUNT, 0);
    }

    /** Shows the red dot on the keyboard toolbar's voice entry. */
    public void setToolbarVoiceIconRed() {
        Bundle extras = new Bundle();
        extras.putInt("id", ToolboardConst.VOICE_BOARD);
        extras.putBoolean("value", true);
        try {
            mContext.getContentResolver().call(AppApiContentProvider.CALL_URI, "set_toolbar_red_dot", null, extras);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // ---- host actions ----

    public void vibrate() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    public void openQQBrowserActivity(Context context, BoardEventBean bean, boolean isNet) {
        QQBrowserActivity.startWithBoard(context, bean, isNet);
    }

    public void openQQBrowserActivityBundle(Context context, Bundle bundle) {
        Intent intent = new Intent(context, QQBrowserActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The handler for a voice package link, or null when the context is no activity. */
    public UriHandler VoicePackageJsLinkHome(Uri uri, Context context) {
        return context instanceof Activity ? UriHandlerFactory.create(uri, (Activity) context) : null;
    }

    /**
     * Follows a deep link from a web page: handled in place from an activity, else opened as a new
     * task by whatever app takes the link.
     */
    public void jsStartFromDlink(Uri uri, int match, Context context) {
        UriHandler handler = VoicePackageJsLinkHome(uri, context);
        if (handler != null) {
            handler.handle();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(mContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}

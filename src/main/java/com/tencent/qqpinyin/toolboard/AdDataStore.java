package com.tencent.qqpinyin.toolboard;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.toolboard.bean.SettingBoardAd;

import java.util.List;

/**
 * Process-wide singleton created lazily through double-checked locking on a volatile field.
 */
public class AdDataStore {
    private Context appContext;

    private ToolboardDbHelper dbHelper;

    private static volatile AdDataStore instance = null;

    private AdDataStore() {

    }

    private AdDataStore(Context context) {
        // Keeps the application context so no shorter-lived context is held.
        appContext = context.getApplicationContext();
        // A change to this version number calls the helper's upgrade or downgrade hook, and both
        // leave the data as it is.
        dbHelper = new ToolboardDbHelper(appContext, "toolboard_ad.db", null, 3028);
    }

    public static AdDataStore getInstance(Context context) {
        if (instance == null) {
            synchronized (AdDataStore.class) {
                if (instance == null) {
                    instance = new AdDataStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sets show = 1 for the given id. Failures are printed and swallowed, and the database is
     * closed in finally even when opening failed and db is still null.
     */
    public void markAdShown(int id) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            String[] wheres = new String[]{String.valueOf(id)};
            values.put("show", 1);
            db.update("toolboard_ad", values,
                    "id" + "= ?", wheres);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeDatabase(db);
        }
    }

    public void clear() {

    }

    public List<SettingBoardAd> getAds() {
        return null;
    }
}

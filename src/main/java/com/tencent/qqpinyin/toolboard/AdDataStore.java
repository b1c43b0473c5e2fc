/*
 * Keeps the toolboard ads in a local SQLite table behind one shared instance. getAds() returns the
 * ads whose start/end window covers the current time, and markAdShown() records that an ad's tip
 * was displayed. refresh() deletes expired rows and clear() deletes all rows. The four data
 * methods each open the database through ToolboardDbHelper, run one statement, and pass the handle
 * to SkinDatabase.closeDatabase in finally. Errors are printed and swallowed, so callers get no
 * exception, and getAds() may then return a partial or empty list. Times are whole seconds since
 * the epoch.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.toolboard.bean.SettingBoardAd;

import java.util.ArrayList;
import java.util.List;

public class AdDataStore {
    private Context appContext;

    private ToolboardDbHelper dbHelper;

    /**
     * volatile so that a thread which sees a non-null instance in getInstance() also sees its
     * fully set fields.
     */
    private static volatile AdDataStore instance = null;

    private AdDataStore() {

    }

    /**
     * Stores the application context, so the long-lived singleton does not keep the caller's
     * context. The helper opens toolboard_ad.db at version 3028; changing that number calls the
     * helper's empty onUpgrade or onDowngrade, so existing rows and columns stay as they are.
     */
    private AdDataStore(Context context) {
        appContext = context.getApplicationContext();
        dbHelper = new ToolboardDbHelper(appContext, "toolboard_ad.db", null, 3028);
    }

    /**
     * Double-checked locking: only the first call creates the store, under the class lock. Later
     * calls return the same object and ignore their context argument.
     */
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

    public void markAdShown(int id) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            String[] wheres = new String[]{String.valueOf(id)};
            // Sets show to 1 on the row with this id, which later getAds() calls report as
            // hasShown. An unknown id updates no row and raises nothing.
            values.put("show", 1);
            db.update("toolboard_ad", values,
                    "id" + "= ?", wheres);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeDatabase(db);
        }
    }

    /**
     * Drops the ads whose time span has ended, so the store holds only ads that can still run.
     * No ad server is asked for new ones: the ad service is not part of this build.
     */
    public void refresh() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Rows whose end_time is NULL or 0 never expire. Example at now=1000: a row ending at
            // 999 is deleted, and one ending at 1000 stays.
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            db.delete("toolboard_ad", "end_time IS NOT NULL AND end_time != 0 AND end_time < ?",
                    new String[]{now});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeDatabase(db);
        }
    }

    public void clear() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete("toolboard_ad", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeDatabase(db);
        }
    }

    /**
     * The ads whose time span holds the present moment (a span end of 0 means open-ended).
     */
    public List<SettingBoardAd> getAds() {
        List<SettingBoardAd> ads = new ArrayList<SettingBoardAd>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Both placeholders take the same second. Example at now=1000: start 900 with end 0 is
            // returned, start 1100 is not yet due, and end 999 has passed. NULL on either bound
            // leaves that side open. Rows come in ascending id order, which decides which ad
            // SettingBoardAdapter takes for each position.
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            cursor = db.query("toolboard_ad", null,
                    "(start_time IS NULL OR start_time <= ?) AND (end_time IS NULL OR end_time = 0 OR end_time >= ?)",
                    new String[]{now, now}, null, null, "id");
            while (cursor.moveToNext()) {
                SettingBoardAd ad = new SettingBoardAd();
                // Columns are read by name and must match the names created in
                // ToolboardDbHelper.onCreate; the desc column is stored but not read here.
                ad.id = cursor.getInt(cursor.getColumnIndex("id"));
                ad.position = cursor.getInt(cursor.getColumnIndex("position"));
                ad.name = cursor.getString(cursor.getColumnIndex("name"));
                ad.iconUrl = cursor.getString(cursor.getColumnIndex("icon"));
                ad.title = cursor.getString(cursor.getColumnIndex("title"));
                ad.url = cursor.getString(cursor.getColumnIndex("link"));
                ad.shareFlag = cursor.getInt(cursor.getColumnIndex("share"));
                ad.shareTitle = cursor.getString(cursor.getColumnIndex("share_title"));
                ad.shareSummary = cursor.getString(cursor.getColumnIndex("share_desc"));
                ad.hasShown = cursor.getInt(cursor.getColumnIndex("show"));
                ad.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                ad.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                ads.add(ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database handle, also when the loop threw.
            if (cursor != null) {
                cursor.close();
            }
            SkinDatabase.closeDatabase(db);
        }
        return ads;
    }
}

/*
 * Manages a capped list of favourite text strings in one table of a separate database, through a
 * lazily created process-wide instance. addFavorites and removeFavorites change rows inside
 * transactions. loadFavorites returns the rows newest-id-first, wrapped as a payload. Each method
 * closes the database it opened before returning.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qqpinyin.data.TextPayload;
import com.tencent.qqpinyin.database.SkinDao;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class YanFavoriteManager {

    /**
     * volatile makes double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile YanFavoriteManager instance;
    private Context context;
    private YanFavoriteDbHelper dbHelper;

    /**
     * The application context is kept so the singleton doesn't hold an Activity. If the first
     * caller passes null, dbHelper stays null for the life of the process.
     */
    private YanFavoriteManager(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
            dbHelper = new YanFavoriteDbHelper(this.context, "yan_favorite.db", null, 3028);
        }
    }

    /**
     * Only the first call's context is used; later arguments are ignored.
     */
    public static YanFavoriteManager getInstance(Context context) {
        if (instance == null) {
            synchronized (YanFavoriteManager.class) {
                if (instance == null) {
                    instance = new YanFavoriteManager(context);
                }
            }
        }
        return instance;
    }

    public YanFavoriteDbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Counts every row by querying the whole table. Any failure is reported as 0.
     */
    private int countFavorites() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("yan_favorite", null, null, null, null, null, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            SkinDao.closeQuietly(cursor);
            SkinDao.closeQuietly((Closeable) db);
        }
    }

    /**
     * Rejects the whole list when the current count plus the list size would exceed 300. For
     * example, 299 stored plus 2 gives 301, so it returns false and nothing changes, even if the
     * strings are already stored.
     */
    public boolean addFavorites(List<String> yanList) {
        if (yanList == null || yanList.isEmpty() || countFavorites() + yanList.size() > 300) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // 先移除
            for (String s : yanList) {
                db.delete("yan_favorite", "yan_content = ?", new String[]{s});
            }
            // 再增加
            for (String s : yanList) {
                ContentValues values = new ContentValues();
                values.put("yan_content", s);
                db.insert("yan_favorite", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            SkinDao.endTransactionQuietly(db);
            SkinDao.closeQuietly((Closeable) db);
        }
        return true;
    }

    public void removeFavorites(List<String> yanList) {
        if (yanList == null || yanList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String s : yanList) {
                db.delete("yan_favorite", "yan_content = ?", new String[]{s});
            }
            db.setTransactionSuccessful();
        } finally {
            SkinDao.endTransactionQuietly(db);
            SkinDao.closeQuietly((Closeable) db);
        }
    }

    /**
     * The first item is always "+", followed by the stored strings with larger yan_id first. On
     * any failure the payload still returns with only "+".
     */
    public TextPayload loadFavorites() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        TextPayload payload = new TextPayload();
        payload.setText("收藏");
        payload.setExtra("1");
        List<String> result = new ArrayList<String>();
        result.add("+");
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("yan_favorite", null, null, null, null, null, "yan_id desc");
            int index;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                index = cursor.getColumnIndex("yan_content");
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    result.add(cursor.getString(index));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDao.closeQuietly(cursor);
            SkinDao.closeQuietly((Closeable) db);
        }
        payload.setItems(result);
        return payload;
    }
}

/*
 * Keeps a capped list of favorite text entries in the yan_favorite table and reads them back as an
 * ItemGroup. Callers share one instance from getInstance. Each public method opens a database from
 * the shared YanFavoriteDbHelper, does its work and closes it again through the SkinDatabase
 * helpers. saveFavorites and removeFavorites run their deletes and inserts inside one transaction,
 * so an exception midway rolls back the whole batch.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qqpinyin.data.ItemGroup;
import com.tencent.qqpinyin.dbutil.SkinDatabase;

import java.util.ArrayList;
import java.util.List;

public class YanFavoriteStore {

    private static volatile YanFavoriteStore instance;
    private YanFavoriteDbHelper dbHelper;
    private Context appContext;

    /**
     * The application context is kept rather than the one passed in; with a null context, dbHelper
     * stays null.
     */
    public YanFavoriteStore(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            dbHelper = new YanFavoriteDbHelper(appContext, "yan_favorite.db", null, 3028);
        }
    }

    /**
     * This is double-checked locking on the volatile field. Only the context from the first call
     * builds the instance, and later context arguments are ignored.
     */
    public static YanFavoriteStore getInstance(Context context) {
        if (instance == null) {
            synchronized (YanFavoriteStore.class) {
                if (instance == null) {
                    instance = new YanFavoriteStore(context);
                }
            }
        }
        return instance;
    }

    public YanFavoriteDbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Counts rows by querying every column and taking the cursor's row count; any exception gives
     * 0.
     */
    private int countFavorites() {
        Cursor c = null;
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("yan_favorite", null, null, null, null, null, null);
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeCursor(c);
            SkinDatabase.closeDatabase(db);
        }
        return count;
    }

    public boolean saveFavorites(List<String> favorites) {
        if (favorites == null || favorites.isEmpty()) {
            return false;
        }
        // Rows that this batch will delete and re-insert still count toward the cap of 300. For
        // example, with 295 rows stored, a batch of 6 is rejected whole even if all 6 already
        // exist.
        if (countFavorites() + favorites.size() > 300) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            // Remove existing copies first so re-added entries move to the end
            for (String string : favorites) {
                db.delete("yan_favorite", "yan_content = ?", new String[]{string});
            }
            // The deletes have all run before any insert, so a string listed twice in the batch is
            // inserted twice and leaves two rows.
            for (String string : favorites) {

                ContentValues values = new ContentValues();
                values.put("yan_content", string);
                db.insert("yan_favorite", null, values);
            }

            db.setTransactionSuccessful();
        } finally {
            SkinDatabase.endTransactionSafely(db);
            SkinDatabase.closeDatabase(db);
        }
        return true;
    }

    public void removeFavorites(List<String> favorites) {
        if (favorites == null || favorites.isEmpty()) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            for (String string : favorites) {
                db.delete("yan_favorite", "yan_content = ?", new String[]{string});
            }
            db.setTransactionSuccessful();
        } finally {
            SkinDatabase.endTransactionSafely(db);
            SkinDatabase.closeDatabase(db);
        }
    }

    /**
     * The first item is always "+", followed by the stored entries in whatever order the query
     * returns, since no ordering column is given. If there are no rows or the query fails, the
     * group holds only "+".
     */
    public ItemGroup getFavorites() {
        ItemGroup group = new ItemGroup();
        group.setTitle("");
        group.setSummary("1");

        List<String> items = new ArrayList<String>();
        items.add("+");

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("yan_favorite", null, null, null, null, null, "");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int idFav = c.getColumnIndex("yan_content");

                c.moveToFirst();
                for (; !c.isAfterLast(); c.moveToNext()) {
                    String fav = c.getString(idFav);
                    items.add(fav);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeCursor(c);
            SkinDatabase.closeDatabase(db);
        }

        group.setItems(items);
        return group;
    }
}

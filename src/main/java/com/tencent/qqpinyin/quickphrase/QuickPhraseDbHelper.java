/*
 * Creates and opens the local quick-phrase SQLite database "QuickPhrase2.db". On first creation,
 * onCreate builds these tables: Main and Main_Default for categories, lock, red-dot, DIY, package
 * and share-info, plus one detail table whose name is "Detail_" followed by a tag. Main_Default
 * gets a single seeded row whose server_id 1 matches the Detail_1 table created with it.
 * getWritableDatabase falls back to opening an existing file directly when the normal open fails,
 * and clearDiyData empties the DIY table through that path.
 */
package com.tencent.qqpinyin.quickphrase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class QuickPhraseDbHelper extends SQLiteOpenHelper {
    /**
     * Kept so getWritableDatabase can locate the database file when the normal open fails.
     */
    Context context;

    public QuickPhraseDbHelper(Context context) {
        super(context, "QuickPhrase2.db", null, 3028);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All steps share one try, so an exception skips the tables after it. The exception is
        // only printed and never reaches the code that opened the database.
        try {
            createMainTable(db);
            createMainDefaultTable(db);
            createLockTable(db);
            createRedDotTable(db);
            createDiyTable(db);
            createPackageTable(db);
            createShareInfoTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

    }


    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (Exception ioe) {
            // Fall back to opening the existing file directly
            final File dbFile = context.getDatabasePath("QuickPhrase2.db");
            // With no file on disk there is nothing to fall back to, so the original exception is
            // rethrown.
            if (!dbFile.exists()) {
                throw ioe;
            } else {
                // Opens the file without the helper, so onCreate and the version checks are
                // skipped. OPEN_READWRITE is zero, so this flag alone still gives a read-write
                // handle.
                return SQLiteDatabase.openDatabase(
                        dbFile.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private static void createMainTable(SQLiteDatabase db) {
        String sql = "create table if not exists Main"
                + " (server_id text primary key "
                + ", name text"
                + ", version integer"
                + ",red_dot integer,logo_url text,feature text,user_id text,order_value integer)";
        db.execSQL(sql);
    }

    private static void createMainDefaultTable(SQLiteDatabase db) {
        String sql = "create table if not exists Main_Default"
                + " (server_id text primary key "
                + ", name text"
                + ", version integer"
                + ",red_dot integer,logo_url text,feature text,user_id text,order_value integer)";
        db.execSQL(sql);
        ContentValues values = new ContentValues();
        // Seeded row: server_id 1 (stored in a text column), version 0, order_value -1, and
        // user_id as the text "null" rather than SQL NULL.
        values.put("server_id", 1);
        values.put("version", 0);
        values.put("name", "我的");
        values.put("order_value", -1);
        values.put("user_id", "null");
        db.insert("Main_Default", null, values);
        // The tag "1" matches the seeded server_id, so the table is named Detail_1.
        createDetailTable(db, "1");
    }

    private static void createDetailTable(SQLiteDatabase db, String tag) {
        // The tag is pasted into the table name, so it must form a valid identifier. Unlike Main,
        // server_id here is an integer key and version is text.
        String sql = "create table if not exists Detail_" + tag + " (server_id integer primary key "
                + " , parent_server_id integer"
                + ", locked integer"
                + ", name text"
                + ", version text"
                + ", type integer"
                + ", author text"
                + ", time integer"
                + ", order_value integer)";

        db.execSQL(sql);
    }

    private static void createLockTable(SQLiteDatabase db) {
        String sql = "create table if not exists LOCK"
                + " (theme_server_id integer primary key autoincrement"
                + ", lock integer)";
        db.execSQL(sql);
    }

    private static void createRedDotTable(SQLiteDatabase db) {
        String sql = "create table if not exists RedDot"
                + " (cate_server_id integer primary key "
                + ", time integer )";
        db.execSQL(sql);
    }

    private void createDiyTable(SQLiteDatabase db) {
        // Any existing DIY table is dropped first, so its rows never survive a call to onCreate.
        String sql = "DROP TABLE if exists DIY";
        db.execSQL(sql);

        sql = "create table if not exists DIY"
                + " (id text primary key"
                + ", name text"
                + ", parent_id integer"
                + ", sort integer"
                + ", time integer"
                + ", version integer)";
        db.execSQL(sql);
    }

    /**
     * Manually clear all diy data in database.
     */
    public static void clearDiyData(Context context) {
        // A new helper is built on each call, and its getWritableDatabase may return a directly
        // opened file.
        final QuickPhraseDbHelper helper = new QuickPhraseDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            // Removes every row but keeps the table, unlike the DROP in createDiyTable.
            db.execSQL("DELETE FROM DIY");
        }
    }

    private void createPackageTable(SQLiteDatabase db) {
        String sql = "create table if not exists Package"
                + " (package text primary key "
                + ", cate_tag text"
                + ", is_show integer)";
        db.execSQL(sql);
    }

    private void createShareInfoTable(SQLiteDatabase db) {
        String sql = "create table if not exists ShareInfo"
                + " (id integer primary key autoincrement"
                + ", string text "
                + ", type integer"
                + ", parent integer)";
        db.execSQL(sql);
    }
}

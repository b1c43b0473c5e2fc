/*
 * Creates the single table, toolboard_ad, that AdDataStore reads and writes. start_time and
 * end_time hold epoch seconds and may be NULL, which AdDataStore treats as an open bound.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Ad table creation.
 */
public class ToolboardDbHelper extends SQLiteOpenHelper {
    public ToolboardDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. position defaults to 1 and show to 0,
        // so a new ad counts as not yet shown.
        db.execSQL("CREATE TABLE " +
                "toolboard_ad" + " (" +
                "id" + " INTEGER PRIMARY KEY," +
                "position" + " INTEGER DEFAULT 1," +
                "name" + " TEXT," +
                "icon" + " TEXT," +
                "title" + " TEXT," +
                "desc" + " TEXT," +
                "link" + " TEXT," +
                "share" + " INTEGER DEFAULT 0," +
                "share_title" + " TEXT," +
                "share_desc" + " TEXT," +
                "show" + " INTEGER DEFAULT 0," +
                "start_time" + " INTEGER," +
                "end_time" + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //跨版本时会调用
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //默认实现会抛出异常，这里忽略降级
    }
}

/*
 * Creates the quick-phrase tag schema: a history table of tag names with an update time, and a hot
 * table holding a tag id, name and type, each keyed by an autoincrement id. Both version callbacks
 * are empty.
 */
package com.tencent.qqpinyin.skinstore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuickPhraseDbHelper extends SQLiteOpenHelper {
    public QuickPhraseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //历史标签
        String CREATE_HISTORY_TIME_TABLE = "CREATE TABLE IF NOT EXISTS "
                + "quick_phrase_history_tag" + " (id integer primary key autoincrement,"
                + " name text,"
                + " update_time integer)";
        db.execSQL(CREATE_HISTORY_TIME_TABLE);

        //热门标签
        String CREATE_HOT_TIME_TABLE = "CREATE TABLE IF NOT EXISTS "
                + "quick_phrase_hot_tag" + " (id integer primary key autoincrement,"
                + " tag_id text,"
                + " name text,"
                + " type text)";
        db.execSQL(CREATE_HOT_TIME_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

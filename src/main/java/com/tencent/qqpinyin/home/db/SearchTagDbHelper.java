package com.tencent.qqpinyin.home.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the voice package search tag tables: the hot tags from the server (tag_id, name, type) and
 * the user's recent searches (name, update_time). Both only cache, so a version change rebuilds
 * them empty.
 */
public class SearchTagDbHelper extends SQLiteOpenHelper {

    public SearchTagDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table voice_package_hot_tag (id integer primary key autoincrement,"
                + " tag_id text, name text, type text)");
        db.execSQL("create table voice_package_history_tag (id integer primary key autoincrement,"
                + " name text, update_time integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        rebuild(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        rebuild(db);
    }

    private void rebuild(SQLiteDatabase db) {
        db.execSQL("drop table if exists voice_package_hot_tag");
        db.execSQL("drop table if exists voice_package_history_tag");
        onCreate(db);
    }
}

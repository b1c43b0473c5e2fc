/*
 * Opens the skin tag database and creates two tables on its first creation: DIY tags keyed by an
 * autoincrement tag_id, and all tags with display type, color and icon. Upgrades and downgrades
 * run no code, so the schema stays as first created.
 */
package com.tencent.qqpinyin.skinstore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SkinDatabaseHelper extends SQLiteOpenHelper {

    public SkinDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSkinTagTableSql = "create table " + "skin_diy_tag" +
                " (tag_id integer primary key autoincrement," +
                " tag_name text," +
                " tag_type integer," +
                " update_time integer)";
        db.execSQL(createSkinTagTableSql);
        String createAllTagTableSql = "create table " + "skin_all_tag" +
                " (id integer primary key autoincrement," +
                " tag_id integer," +
                " show_type integer," +
                " name text," +
                " color text," +
                " icon text)";
        db.execSQL(createAllTagTableSql);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

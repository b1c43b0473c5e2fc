/*
 * Defines a one-table SQLite schema for favorite text entries, which onCreate builds once. The
 * upgrade and downgrade callbacks are empty, so opening the file at any other version leaves the
 * existing table unchanged.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class YanFavoriteDbHelper extends SQLiteOpenHelper {
    public YanFavoriteDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // yan_id autoincrements, so rows keep their insertion order by id; yan_order is 0 whenever
        // an insert does not supply it.
        String s = "create table " + "yan_favorite" +
                " (" +
                "yan_id" +
                " integer primary key autoincrement, " +
                "yan_order" +
                " integer default 0, " +
                "yan_content" +
                " text" +
                ")";
        db.execSQL(s);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

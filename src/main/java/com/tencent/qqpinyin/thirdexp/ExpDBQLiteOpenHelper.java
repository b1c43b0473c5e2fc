/*
 * Opens the database, building exp_table from ExpDbManager's SQL when the file is new and
 * migrating older files on upgrade.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExpDBQLiteOpenHelper extends SQLiteOpenHelper
{

    public ExpDBQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
     }

    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(ExpDbManager.createExpTableSql("exp_table"));
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only databases at version 1628 or below get the qqPkgId column; existing rows take the
        // default 0.
        if (oldVersion<=1628)
        {
            db.execSQL("ALTER TABLE exp_table ADD COLUMN qqPkgId INTEGER DEFAULT 0");
        }
    }

}

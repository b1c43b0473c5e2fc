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

    /**
     * Creates the full current schema, qqPkgId included, on a first install.
     */
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(ExpDBHelper.getCreateTableSql(ExpDBHelper.TABLE_EXP_NAME));
    }

    /**
     * Only databases at version 1628 or below lack qqPkgId. Existing rows get 0 through DEFAULT.
     * Later upgrades change nothing.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (oldVersion<=1628)
        {
            db.execSQL("ALTER TABLE "+ExpDBHelper.TABLE_EXP_NAME+" ADD COLUMN "+ExpDBHelper.qqPkgId+" INTEGER DEFAULT 0");
        }
    }

}

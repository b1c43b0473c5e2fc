/*
 * Creates and upgrades the expression-package database: exp_table with its index, plus the item
 * table, whose SQL comes from ExpDbManager. onUpgrade adds columns in separate threshold steps, so
 * an old database runs every step it is behind on, in order. onDowngrade instead empties both
 * tables and keeps the schema.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 表情字库数据库帮助类
 */

public class ExpDbHelper extends SQLiteOpenHelper {
    public ExpDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ExpDbManager.createExpTableSql("exp_table"));
        db.execSQL(ExpDbManager.createExpIndexSql());
        db.execSQL(ExpDbManager.createExpItemTableSql());
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each check is separate, not else-if. For example, oldVersion 1628 runs all four blocks,
        // 1900 runs only the last two, and 2119 runs only the last. Thresholds mix <= and <, so
        // keep each one exact when adding steps. New columns get DEFAULT 0 or NULL for existing
        // rows.
        if (oldVersion <= 1628) {
            db.execSQL("ALTER TABLE exp_table ADD COLUMN qqPkgId INTEGER DEFAULT 0");
        }
        if (oldVersion <= 1898) {
            // Only this ALTER is guarded. If it fails, for example because the column already
            // exists, the error is printed and the rest of the block still runs. A SQLException
            // from any other ALTER propagates out of onUpgrade.
            try {
                db.execSQL("ALTER TABLE exp_table ADD COLUMN expVersion TEXT");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            db.execSQL("ALTER TABLE exp_table ADD COLUMN apkSize INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN apkDownloadUrl TEXT");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN apkDescImgUrls TEXT");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN expType INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN apkPackageName TEXT");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN apkPackageVersion TEXT");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN extras TEXT");
            // The index and item table are created here so that databases older than this step
            // gain them along with the new columns.
            db.execSQL(ExpDbManager.createExpIndexSql());
            db.execSQL(ExpDbManager.createExpItemTableSql());
        }
        if (oldVersion < 1931) {
            db.execSQL("ALTER TABLE exp_table ADD COLUMN isOneKeySend INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN isVIP INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN isNeedLogin INTEGER DEFAULT 0");
        }
        if (oldVersion <= 2119) {
            db.execSQL("ALTER TABLE exp_table ADD COLUMN downloadType INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN expIsShare INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN expShareIconUrl TEXT");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN expShareTitle TEXT");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN expShareText TEXT");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN expSharePic TEXT");
            db.execSQL("ALTER TABLE exp_table ADD COLUMN expShareUrl TEXT");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows are deleted but no columns are dropped, so the lower version opens a schema that
        // may contain extra columns. Overriding also prevents SQLiteOpenHelper's default exception
        // on downgrade.
        if (newVersion < oldVersion) {//从高版本降级到低版本
            //降级时清空表数据
            db.delete("exp_table", null, null);
            db.delete("exp_item_table", null, null);
        }
    }
}

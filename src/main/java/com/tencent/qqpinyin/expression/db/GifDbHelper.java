/*
 * Creates an SQLite database with two tables, third_gif and recent_gif, that have the same columns
 * and are keyed by the exp_id text column; the caller chooses the file name. The upgrade and
 * downgrade hooks are empty, so a version change leaves the existing tables as they are.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class GifDbHelper extends SQLiteOpenHelper {

    public GifDbHelper(Context context, String dbName) {
        // The schema version is fixed at 3000; a file created under any other version goes to
        // onUpgrade or onDowngrade, and both do nothing.
        super(context, dbName, null, 3000);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table ").append("third_gif");
        builder.append(" (");
        builder.append("exp_id text primary key,exp_cate_id text, exp_cate_name text, exp_thumb_url text, exp_origin_url text, exp_local_path text, exp_source text, exp_store_type integer default 0, exp_save_time integer default 0");
        builder.append(")");
        db.execSQL(builder.toString());

        StringBuilder builder2 = new StringBuilder();
        builder2.append("create table ").append("recent_gif");
        builder2.append(" (");
        builder2.append("exp_id text primary key,exp_cate_id text, exp_cate_name text, exp_thumb_url text, exp_origin_url text, exp_local_path text, exp_source text, exp_store_type integer default 0, exp_save_time integer default 0");
        builder2.append(")");
        db.execSQL(builder2.toString());

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * An empty override replaces SQLiteOpenHelper's default downgrade behaviour, which throws an
     * exception.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

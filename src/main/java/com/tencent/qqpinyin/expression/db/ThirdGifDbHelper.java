/*
 * Creates third_gif and recent_gif, two SQLite tables with the same columns, each keyed by a text
 * exp_id and holding category, thumbnail and origin URLs, a local path, a source, a store type and
 * a save time. Name and version come from the caller; upgrades and downgrades change nothing.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ThirdGifDbHelper extends SQLiteOpenHelper {
    public ThirdGifDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // exp_id as primary key makes a second row with the same id conflict, so each id appears
        // at most once per table; store type and save time are 0 when an insert leaves them out.
        sql.append("create table ").append("third_gif").append(" (").
                append("exp_id").append(" text primary key,").
                append("exp_cate_id").append(" text, ").
                append("exp_cate_name").append(" text, ").
                append("exp_thumb_url").append(" text, ").
                append("exp_origin_url").append(" text, ").
                append("exp_local_path").append(" text, ").
                append("exp_source").append(" text, ").
                append("exp_store_type").append(" integer default 0, ").
                append("exp_save_time").append(" integer default 0)");
        db.execSQL(sql.toString());

        sql.setLength(0);
        // Same columns as third_gif, so a row written to one table fits the other unchanged.
        sql.append("create table ").append("recent_gif").append(" (").
                append("exp_id").append(" text primary key,").
                append("exp_cate_id").append(" text, ").
                append("exp_cate_name").append(" text, ").
                append("exp_thumb_url").append(" text, ").
                append("exp_origin_url").append(" text, ").
                append("exp_local_path").append(" text, ").
                append("exp_source").append(" text, ").
                append("exp_store_type").append(" integer default 0, ").
                append("exp_save_time").append(" integer default 0)");
        db.execSQL(sql.toString());
    }

    /**
     * Empty bodies: a version change neither alters nor drops either table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}

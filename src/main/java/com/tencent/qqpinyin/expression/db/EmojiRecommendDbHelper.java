/*
 * Opens the recommended-emoji SQLite database and creates its emoji_recommend table the first time
 * the database is created. It only defines the schema and has no query or write methods of its
 * own.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推荐表情库管理工具类
 */
public final class EmojiRecommendDbHelper extends SQLiteOpenHelper {

    public EmojiRecommendDbHelper(Context context, String dbName) {
        super(context, dbName, null, 3000);
    }

    /**
     * 创建表
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // isVisible is stored as text rather than integer, and fromType becomes 0 when an insert
        // leaves it out.
        StringBuilder sqlSb = new StringBuilder();
        sqlSb.append("create table emoji_recommend")
                .append(" (")
                .append("emoji_id").append("  integer primary key autoincrement, ")
                .append("unicode").append("  text, ")
                .append("softBankCode").append(" text, ")
                .append("picName").append(" text, ")
                .append("isVisible").append(" text, ")
                .append("fromType").append(" integer default 0")
                .append(")");
        db.execSQL(sqlSb.toString());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The empty upgrade and downgrade bodies leave an existing table unchanged whatever version
     * the file carries, and they keep the default downgrade from throwing.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

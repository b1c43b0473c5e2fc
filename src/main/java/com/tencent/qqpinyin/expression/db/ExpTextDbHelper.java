/*
 * Creates the two tables of an SQLite database whose name and version come from the caller.
 * exp_text has one row per text entry: coordinates, sizes, length limits, colors, shadow, hint,
 * input type and ordering fields. exp_text_temp holds version, size, download type, a zip URL and
 * a picture list. Only onCreate builds tables; upgrades and downgrades leave the schema as it is.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExpTextDbHelper extends SQLiteOpenHelper {
    public ExpTextDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table ").append("exp_text");
        builder.append(" (");
        // A plain integer primary key lets callers supply their own ids; when none is given and
        // the largest id was deleted, SQLite may hand that id out again.
        builder.append("id").append(" integer primary key,");
        builder.append("x").append(" integer,");
        builder.append("y").append(" integer,");
        builder.append("textSize").append(" integer,");
        builder.append("maxSize").append(" integer,");
        builder.append("maxLength").append(" integer,");
        builder.append("minLength").append(" integer,");
        builder.append("content").append(" text,");
        builder.append("gravity").append(" integer,");
        builder.append("imageName").append(" text,");
        builder.append("name").append(" integer,");
        builder.append("textColor").append(" text,");
        builder.append("shadowColor").append(" text,");
        builder.append("shadowSize").append(" integer,");
        builder.append("hint").append(" text,");
        builder.append("inputType").append(" integer,");
        builder.append("x1").append(" integer,");
        builder.append("y1").append(" integer,");
        builder.append("vertical").append(" integer,");
        builder.append("expOrder").append(" integer,");
        builder.append("fromType").append(" integer,");
        builder.append("contents").append(" text)");

        sqLiteDatabase.execSQL(builder.toString());
        
        // Clears the builder so the second statement is built from scratch.
        builder.setLength(0);
        builder.append("create table ").append("exp_text_temp");
        builder.append(" (");
        // AUTOINCREMENT here means SQLite never reuses the id of a deleted row.
        builder.append("id").append(" integer primary key autoincrement,");
        builder.append("expVersion").append(" integer,");
        builder.append("expSize").append(" integer,");
        builder.append("downloadType").append(" integer,");
        builder.append("expZipUrl").append(" text,");
        builder.append("picList").append(" text)");
        
        sqLiteDatabase.execSQL(builder.toString());
    }

    /**
     * With an empty body, raising the version adds nothing to an existing file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}

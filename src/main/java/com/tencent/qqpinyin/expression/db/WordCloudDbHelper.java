/*
 * Creates and migrates the SQLite schema for word-cloud templates and fonts through the
 * SQLiteOpenHelper callbacks. onCreate builds both tables in their latest shape. onUpgrade adds
 * the template columns that each later schema version introduced, so a database opened at an older
 * version ends up with the same template columns as a fresh one.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WordCloudDbHelper extends SQLiteOpenHelper {
    public WordCloudDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This statement already holds every column that onUpgrade adds, and a fresh database runs
        // only onCreate, so a new column must be added both here and in an upgrade step.
        String s = "create table " + "word_cloud_template" + " ("
                + "temp_id" + "  integer primary key, "
                + "temp_words" + "  text, "
                + "temp_default_color_id" + " integer, "
                + "temp_order" + " integer, "
                + "temp_font_id" + " integer default -1, "
                + "temp_default_word" + " text, "
                + "local_word" + " text, "
                + "local_font_id" + " integer, "
                + "local_color_id" + " integer, "
                + "temp_pic_path" + " text, "
                + "temp_pic_url" + " text )";
        db.execSQL(s);

        String s1 = "create table " + "word_cloud_font" + " ("
                + "font_id" + "  integer primary key, "
                + "font_name" + "  text, "
                + "font_pic_url" + "  text, "
                + "font_order" + " integer)";
        db.execSQL(s1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block tests oldVersion on its own rather than with else. A version 1 database
        // therefore gets the version 2, 3 and 4 columns in that order in one pass, while a version
        // 3 database gets only the version 4 columns.
        if (oldVersion < 2) {
            String alter = "ALTER TABLE " + "word_cloud_template"
                    + " ADD COLUMN " + "temp_pic_path" + " text";
            db.execSQL(alter);
        }

        if (oldVersion < 3) {
            String alter1 = "ALTER TABLE " + "word_cloud_template"
                    + " ADD COLUMN " + "temp_font_id" + " integer default -1";
            db.execSQL(alter1);

            String alter2 = "ALTER TABLE " + "word_cloud_template"
                    + " ADD COLUMN " + "temp_default_word" + " text";
            db.execSQL(alter2);
        }

        if (oldVersion < 4) {
            String alter1 = "ALTER TABLE " + "word_cloud_template"
                    + " ADD COLUMN " + "local_word" + " text";
            db.execSQL(alter1);

            String alter2 = "ALTER TABLE " + "word_cloud_template"
                    + " ADD COLUMN " + "local_font_id" + " integer";
            db.execSQL(alter2);

            String alter3 = "ALTER TABLE " + "word_cloud_template"
                    + " ADD COLUMN " + "local_color_id" + " integer";
            db.execSQL(alter3);

        }
    }

    /**
     * With this empty override, opening with a lower version than the stored one keeps the schema
     * as it is, instead of the base class throwing.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

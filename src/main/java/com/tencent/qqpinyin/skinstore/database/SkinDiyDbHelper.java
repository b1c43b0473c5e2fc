/*
 * Defines the SQLite schema behind SkinDiyDataManager. onCreate builds one table per item type
 * (background, key, font, sound, animation) plus a download version table keyed by id and type.
 * The item tables share the same columns in differing order, with real_id as an autoincrement key
 * that fixes the order rows come back in. onUpgrade only adds the animation table for databases
 * below version 3011, through the same method onCreate uses, so fresh and upgraded databases end
 * with the same animation table. Downgrades change nothing.
 */
package com.tencent.qqpinyin.skinstore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SkinDiyDbHelper extends SQLiteOpenHelper {

    public SkinDiyDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // databases older than version 3011 have no animation table
        if (i < 3011) {
            // CREATE TABLE IF NOT EXISTS makes this harmless if the table is already there; no
            // other table is changed on upgrade.
            createAnimationTable(db);
        }
    }

    private void createAnimationTable(SQLiteDatabase db) {
        // show_type separates group header rows (1) from item rows (0), and is_local holds an
        // item's sound flag.
        String CREATE_ANIMATION_TABLE = "CREATE TABLE IF NOT EXISTS "
                + "skin_diy_animation" + " (real_id integer primary key autoincrement,"
                + " id integer,"
                + " name text,"
                + " icon text,"
                + " tag text,"
                + " version text,"
                + " zip_url text,"
                + " zip_path text,"
                + " flag_type integer default 0,"
                + " flag_start_time text,"
                + " flag_end_time text,"
                + " title text,"
                + " color text,"
                + " is_local integer default 0,"
                + " show_type integer default 0)";
        db.execSQL(CREATE_ANIMATION_TABLE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order differs between tables but the names match, which is all SkinDiyDataManager
        // needs since it reads columns by name.
        String CREATE_BG_TIME_TABLE = "CREATE TABLE IF NOT EXISTS "
                + "skin_diy_bg" + " (real_id integer primary key autoincrement,"
                + " id integer,"
                + " name text,"
                + " icon text,"
                + " tag text,"
                + " version text,"
                + " zip_url text,"
                + " zip_path text,"
                + " flag_type integer default 0,"
                + " flag_start_time text,"
                + " flag_end_time text,"
                + " title text,"
                + " color text,"
                + " is_local integer default 0,"
                + " show_type integer default 0)";
        db.execSQL(CREATE_BG_TIME_TABLE);

        String CREATE_KEY_TIME_TABLE = "CREATE TABLE IF NOT EXISTS "
                + "skin_diy_key" + " (real_id integer primary key autoincrement,"
                + " id integer,"
                + " name text,"
                + " icon text,"
                + " tag text,"
                + " version text,"
                + " zip_url text,"
                + " zip_path text,"
                + " is_local integer default 0,"
                + " show_type integer default 0,"
                + " flag_type integer default 0,"
                + " flag_start_time text,"
                + " flag_end_time text,"
                + " title text,"
                + " color text)";
        db.execSQL(CREATE_KEY_TIME_TABLE);

        String CREATE_FONT_TIME_TABLE = "CREATE TABLE IF NOT EXISTS "
                + "skin_diy_font" + " (real_id integer primary key autoincrement,"
                + " id integer,"
                + " name text,"
                + " icon text,"
                + " tag text,"
                + " version text,"
                + " zip_url text,"
                + " zip_path text,"
                + " flag_type integer default 0,"
                + " flag_start_time text,"
                + " flag_end_time text,"
                + " title text,"
                + " color text,"
                + " is_local integer default 0,"
                + " show_type integer default 0)";
        db.execSQL(CREATE_FONT_TIME_TABLE);

        String CREATE_SOUND_TIME_TABLE = "CREATE TABLE IF NOT EXISTS "
                + "skin_diy_sound" + " (real_id integer primary key autoincrement,"
                + " id integer,"
                + " name text,"
                + " icon text,"
                + " tag text,"
                + " version text,"
                + " zip_url text,"
                + " zip_path text,"
                + " is_local integer default 0,"
                + " show_type integer default 0,"
                + " flag_type integer default 0,"
                + " flag_start_time text,"
                + " flag_end_time text,"
                + " title text,"
                + " color text)";
        db.execSQL(CREATE_SOUND_TIME_TABLE);

        // The composite key allows one version per (id, type) pair, which replace in
        // SkinDiyDataManager overwrites.
        String CREATE_DOWNLOAD_TABLE = "CREATE TABLE IF NOT EXISTS "
                + "skin_diy_download"
                + "(id integer,"
                + " type integer,"
                + " version integer,"
                + " PRIMARY KEY(id,type)"
                + ")";
        db.execSQL(CREATE_DOWNLOAD_TABLE);
        // Built through the same method onUpgrade calls.
        createAnimationTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

/*
 * Opens the font database and, on first creation, creates font_table from SQL supplied by
 * FontDBHelper; onUpgrade does nothing, so a version bump leaves the existing table unchanged.
 */
package com.tencent.qqpinyin.thirdfont;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FontQLiteOpenHelper extends SQLiteOpenHelper{

	public FontQLiteOpenHelper(Context context, String name,
							   SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = FontDBHelper.getCreateTableSql("font_table");
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}

/*
 * Opens the font SQLite database: on first creation it runs the CREATE TABLE statement that
 * FontDatabase builds for "font_table", and it leaves the schema as it is on upgrade or downgrade.
 */
package com.tencent.qqpinyin.thirdfont;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FontDbHelper extends SQLiteOpenHelper {

	public FontDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String str = FontDatabase.buildCreateTableSql("font_table");
		db.execSQL(str);
	}

	/**
	 * The empty override replaces SQLiteOpenHelper's default downgrade behaviour, which throws.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}

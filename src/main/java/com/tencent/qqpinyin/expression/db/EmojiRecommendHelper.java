/*
 * Creates the emoji_recommend table that EmojiRecommendDao reads and writes, with an autoincrement
 * emoji_id and a fromType column that defaults to 0.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EmojiRecommendHelper extends SQLiteOpenHelper {
	public EmojiRecommendHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createRecommendTable="create table "+ "emoji_recommend"
				+" ("
				+"emoji_id"+" "+" integer primary key autoincrement, "
				+"unicode"+ " "+" text, "
				+"softBankCode"+" text, "
				+"picName"+" text, "
				+"isVisible"+" text, "
				+"fromType"+" integer default 0)";
		db.execSQL(createRecommendTable);
	}

	/**
	 * Both version callbacks do nothing, so the table first created stays as it is whatever
	 * version the helper is opened with.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}

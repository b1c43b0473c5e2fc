/*
 * Keeps emoji argot entries in a single SQLite table and converts them to and from
 * EmojiManager.EmojiArgotItem objects, each holding a name, a key and a value. loadAll reads every
 * row through readArgots on a readable database. saveAll replaces the whole table with a new list
 * inside one transaction, then passes the rows it replaced to EmojiRepository.removeEmojiList.
 * Both public methods are synchronized on the helper, so a load cannot run in the middle of a save
 * made through the same instance.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiArgotHelper extends SQLiteOpenHelper {
	public EmojiArgotHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// argot_id is an autoincrement key that nothing here reads; no other column is unique, so
		// several rows may share the same name.
		String createArgotTable="create table "+ "emoji_argot"
				+" ("
				+"argot_id"+" "+" integer primary key autoincrement, "
				+"argot_name"+ " "+" text, "
				+"argot_key"+" text, "
				+"argot_value"+" text )";
		db.execSQL(createArgotTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int i1) {}

	/**
	 * An empty override replaces SQLiteOpenHelper's default, which throws on a version downgrade,
	 * so a lower version number opens the existing table unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public synchronized List<EmojiManager.EmojiArgotItem> loadAll(){
		List<EmojiManager.EmojiArgotItem> result = new ArrayList<>();
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			result = readArgots(db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SkinDatabase.closeDatabase(db);
		}
		// If opening the database throws, the exception is logged and the empty list created first
		// is returned.
		return result;
	}

	private List<EmojiManager.EmojiArgotItem> readArgots(SQLiteDatabase db) {
		List<EmojiManager.EmojiArgotItem> result = new ArrayList<>();
		if (db == null) {
			return result;
		}
		Cursor cursor = null;
		try {
			String table = "emoji_argot";
			String[] columns = null;
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			cursor = db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy);
			if (cursor != null && cursor.getCount() > 0) {
				int nameColumn=cursor.getColumnIndex("argot_name");
				int unicodeColumn=cursor.getColumnIndex("argot_key");
				int softBankColumn=cursor.getColumnIndex("argot_value");

				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					EmojiManager.EmojiArgotItem item=new EmojiManager.EmojiArgotItem();
					String name=cursor.getString(nameColumn);
					String unicode=cursor.getString(unicodeColumn);
					String softBank=cursor.getString(softBankColumn);
					// Rows with a null or empty name are skipped, while the key and value are
					// copied as stored, possibly null; the variables named unicode and softBank
					// hold argot_key and argot_value.
					if(!TextUtils.isEmpty(name)){
						item.name=name;
						item.unicodeKey=unicode;
						item.value=softBank;
						result.add(item);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SkinDatabase.closeCursor(cursor);
		}
		return result;
	}

	public synchronized boolean saveAll(List<EmojiManager.EmojiArgotItem> items) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			//-----------------清除旧列表
			List<EmojiManager.EmojiArgotItem> oldList=readArgots(db);
			db.delete("emoji_argot", null, null);
			//-----------------插入新的
			if (CollectionUtils.isNotEmpty(items)) {
				for (EmojiManager.EmojiArgotItem item : items) {
					ContentValues values = new ContentValues();
					values.put("argot_name", item.name);
					values.put("argot_key", item.unicodeKey);
					values.put("argot_value", item.value);
					db.insert("emoji_argot", null, values);
				}
			}
			// Runs inside the open transaction, so if it throws, setTransactionSuccessful is
			// skipped, neither the delete nor the inserts are committed, and false is returned.
			EmojiRepository.removeEmojiList(oldList);

			db.setTransactionSuccessful();
			result=true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SkinDatabase.endTransactionSafely(db);
			SkinDatabase.closeDatabase(db);
		}
		return result;
	}
}

/*
 * Stores recommended emoji as PhraseItem rows in the emoji_recommend table and reads them back,
 * through a single process-wide instance. saveAll replaces the table's contents in one
 * transaction, clearAll empties it, and loadAll maps each row back to a PhraseItem, dropping
 * picture entries whose file is missing. toContentValues and the column reads in loadAll use the
 * same field mapping: text to unicode, display to softBankCode, code to picName, hint to isVisible
 * and order to fromType.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmojiRecommendDao {
    private Context context;
    private EmojiRecommendHelper dbHelper;

	public EmojiRecommendDao(Context context){
		if(context!=null){
			// Only the application context is kept, so the long-lived instance does not hold on to
			// the caller's possibly short-lived context.
			this.context=context.getApplicationContext();
			String dbName="emoji_recommend.db";
			// EmojiRecommendHelper's upgrade and downgrade callbacks do nothing, so changing this
			// number leaves an existing table as it is.
			int dbVersion=3028;
			dbHelper=new EmojiRecommendHelper(this.context,dbName,null,dbVersion);
		}
	}

	private static volatile EmojiRecommendDao sInstance;

	/**
	 * Double-checked locking on a volatile field: only the first call creates the instance, and
	 * the context passed on any later call is ignored.
	 */
	public static EmojiRecommendDao getInstance(Context context){
		EmojiRecommendDao instance=sInstance;
		if(instance==null){
			synchronized(EmojiRecommendDao.class){
				instance=sInstance;
				if(instance==null){
					instance=new EmojiRecommendDao(context);
					sInstance=instance;
				}
			}
		}
		return instance;
	}

    public boolean saveAll(List<PhraseItem> list){
		boolean result=false;
		// A null or empty list returns false without touching the table, so the existing rows
		// stay; clearAll is the way to empty it.
		if (CollectionUtils.isEmpty(list)) {
			return result;
		}
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			db.delete("emoji_recommend", null, null);
			for(PhraseItem item:list){
				ContentValues values= toContentValues(item);
				// toContentValues returns null only for a null item, so null entries in the list
				// are skipped rather than inserted.
				if(values!=null){
					db.insert("emoji_recommend", null, values);
				}
			}
			db.setTransactionSuccessful();
			result=true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			SkinDatabase.endTransactionSafely(db);
			SkinDatabase.closeDatabase(db);
		}
		return result;
	}

	public void clearAll(){
    	SQLiteDatabase db=null;
    	try{
    		db=dbHelper.getWritableDatabase();
    		db.delete("emoji_recommend", null, null);
    	}
    	catch(Exception e){
			e.printStackTrace();
		}
    	finally{
    		SkinDatabase.closeDatabase(db);
    	}
	}

	public List<PhraseItem> loadAll() {
    	List<PhraseItem> result=new ArrayList<>();
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			db=dbHelper.getReadableDatabase();
			String table="emoji_recommend";
			cursor=db.query(table, null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int unicodeColumn=cursor.getColumnIndex("unicode");
				int softBankCodeColumn=cursor.getColumnIndex("softBankCode");
				int picNameColumn=cursor.getColumnIndex("picName");
				int isVisibleColumn=cursor.getColumnIndex("isVisible");
				int fromTypeColumn=cursor.getColumnIndex("fromType");
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					PhraseItem item= new PhraseItem();
					item.text = cursor.getString(unicodeColumn);
					item.display=cursor.getString(softBankCodeColumn);
					item.code=cursor.getString(picNameColumn);
					item.hint=cursor.getString(isVisibleColumn);
					// fromType is read as an int; rows inserted without it hold the column default
					// of 0.
					item.order=cursor.getInt(fromTypeColumn);
					// Picture-based entries are kept only if their image file exists
					boolean isValid=true;
					// Example: a row with fromType 1 and picName "a.png" is checked at
					// getExpFolder() followed directly by "a.png", with no separator added; rows
					// with any other fromType are kept without a file check.
					if(item.order==1){
						String path=ExpressionInputController.getExpFolder()+item.code;
						isValid=(new File(path)).exists();
					}
					if(isValid){
						result.add(item);
					}
					cursor.moveToNext();
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			SkinDatabase.closeCursor(cursor);
			SkinDatabase.closeDatabase(db);
		}
		return result;
	}

    private ContentValues toContentValues(PhraseItem item){
		if(item==null){
			return null;
		}
		ContentValues values=new ContentValues();
		values.put("unicode", item.text);
		values.put("softBankCode",item.display);
		values.put("picName",item.code);
		values.put("isVisible",item.hint);
		values.put("fromType",item.order);
		return values;
	}
}

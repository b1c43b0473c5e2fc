/*
 * Exposes the yan_favorite table through a content provider for inserts only, since query and
 * getType return null and update and delete return 0. Each insert first removes rows whose
 * yan_content equals the new value, so that content is left with only the new row.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class YanFavoriteProvider extends ContentProvider {
	private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
	private YanFavoriteDbHelper dbHelper;

	static {
		URI_MATCHER.addURI("com.tencent.qqinput.yanfavoriteprovider", "yanfavorite", 1);
		URI_MATCHER.addURI("com.tencent.qqinput.yanfavoriteprovider", "yanfavorite/#", 2);
	}

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.tencent.qqinput.yanfavoriteprovider/yanfavorite");

	@Override
	public boolean onCreate() {
		dbHelper = YanFavoriteStore.getInstance(getContext()).getDbHelper();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri arg0) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Drop any existing entry with the same content so it is re-added as the newest
		db.delete("yan_favorite", "yan_content = ?", new String[]{contentValues.getAsString("yan_content")});
		// insert returns -1 on failure, which yields null with no change notified; on success the
		// new id is appended to the caller's URI, not to CONTENT_URI.
		long id = db.insert("yan_favorite", null, contentValues);
		if (id > -1) {
			Uri insertUri = ContentUris.withAppendedId(uri, id);
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String where, String[] wherePars) {
		return 0;
	}

	@Override
	public int delete(Uri uri,String where,String[] whereArgs){
		return 0;
	}
}

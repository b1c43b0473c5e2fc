/*
 * Exposes the third_favorite table, held by the helper that FavoriteExpManager supplies, as a
 * content provider. insert builds an ExpItem from the given picture URL and item id and writes it
 * with replace. query passes the caller's projection and selection straight to the table. delete
 * removes rows by item URI, by selection or, when given neither, removes the newest row. Inserts
 * and deletes notify the content resolver.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpinyin.thirdexp.ExpItem;

public class ThirdFavoriteProvider extends ContentProvider {
	/**
	 * Code 1 matches the collection path and code 2 matches a single row with a numeric id; any
	 * other URI yields -1.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
	private ExpressionDbHelper dbHelper;

	static {
		URI_MATCHER.addURI("com.tencent.qqinput.thirdfavoriteprovider", "thirdfavorite", 1);
		URI_MATCHER.addURI("com.tencent.qqinput.thirdfavoriteprovider", "thirdfavorite/#", 2);
	}

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.tencent.qqinput.thirdfavoriteprovider/thirdfavorite");

	@Override
	public boolean onCreate() {
		dbHelper = FavoriteExpManager.getInstance(getContext()).getDbHelper();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("third_favorite",
				projection, selection, selectionArgs, null, null, null);
		return cursor;
	}

	@Override
	public String getType(Uri arg0) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		String url = contentValues
				.getAsString("exp_pic_url");
		String exeId = contentValues
				.getAsString("exp_item_id");

		String expText=contentValues.getAsString("exp_pic_text");
		// A missing or empty exp_pic_url returns null before any database work, while the item id
		// and text may be absent.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		ExpItem expItem = FavoriteExpManager.createExpItem(getContext(), url,
				exeId);
		if (expItem == null) {
			return null;
		}
		if (!TextUtils.isEmpty(exeId)) {
			expItem.expItemId = exeId;
		}
		expItem.expPicText=expText;

		long id=-1;
		if(expItem!=null){
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			ContentValues cv=FavoriteExpManager.toContentValues(expItem);
			FavoriteExpManager.putCreateTime(cv, expItem);
			// replace inserts the row, or on a constraint conflict removes the clashing row first;
			// it returns -1 on failure, which falls through to a null result.
			id=db.replace("third_favorite", null, cv);
		}

		if (id > -1) {
			Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, id);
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
		// An item URI deletes that row; without a selection, remove the most recently added entry
		if (URI_MATCHER.match(uri) == 2) {
			where = "exp_id = ?" + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
			// Example: the URI thirdfavorite/7 with where "name = ?" and args {"x"} becomes
			// "exp_id = ? AND (name = ?)" with args {"7", "x"}; the id is bound first because its
			// placeholder comes first.
			String[] args = new String[whereArgs == null ? 1 : whereArgs.length + 1];
			args[0] = String.valueOf(ContentUris.parseId(uri));
			if (whereArgs != null) {
				System.arraycopy(whereArgs, 0, args, 1, whereArgs.length);
			}
			whereArgs = args;
		} else if (where == null) {
			where = "exp_id = ( select max(exp_id) from third_favorite)";
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.delete("third_favorite", where,
				whereArgs);
		// The change is reported on the URI the caller passed, even when no rows were removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}

/*
 * Serves rows of the "kefeedback_phone" table in "kefeedback.db" through a content provider.
 * "kefeedbacks" addresses the table and "kefeedbacks/<number>" one row by its id. Insert always
 * targets the table whatever the URI, while the other calls narrow to the id when one is given.
 * Each write notifies observers of the affected URI.
 */
package com.tencent.qqpinyin.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 意见反馈ContentProvider
 *
 */
public class KeyEasterProvider extends ContentProvider {

    public static final Uri CONTENT_URI =  Uri.parse("content://com.tencent.qqinput.keyeasterprovider/kefeedbacks");
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    static {
        URI_MATCHER.addURI("com.tencent.qqinput.keyeasterprovider", "kefeedbacks", 1);
        URI_MATCHER.addURI("com.tencent.qqinput.keyeasterprovider", "kefeedbacks/#", 2);
    }

    private KeyEasterDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // 3028 is the schema version handed to SQLiteOpenHelper; the version stored in the file
        // decides whether onCreate or onUpgrade runs on first open.
        dbHelper = new KeyEasterDbHelper(getContext(), "kefeedback.db", null,
				3028);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Reads also go through getWritableDatabase, which opens or creates the file on first use.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables("kefeedback_phone");
        if (URI_MATCHER.match(uri) == 2) {
            String segment = (String) uri.getPathSegments().get(1);
            // Only numeric ids reach here because of the "#" pattern; this clause is combined with
            // the caller's selection by AND.
            qb.appendWhere("id=" + segment);
        }
        Cursor cursor = qb.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("kefeedback_phone", null, values);
        if (rowId > -1) {
            // On success the returned URI is CONTENT_URI with the row id appended, e.g.
            // ".../kefeedbacks/7". A failed insert yields -1, returns null and sends no
            // notification.
            Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (URI_MATCHER.match(uri) == 2) {
            String segment = (String) uri.getPathSegments().get(1);
            // The caller's selection, if any, is bracketed after the id test, so operators inside
            // it stay confined to that row.
            selection = "id=" + segment + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                    + ')' : "");
        }
        // Replacing null with "1" makes every row match and still returns the number of deleted
        // rows.
        int delCount = db.delete("kefeedback_phone", selection == null ? "1"
                : selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (URI_MATCHER.match(uri) == 2) {
            String segment = (String) uri.getPathSegments().get(1);
            selection = "id=" + segment + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                    + ')' : "");
        }
        // The same null-to-"1" rule as delete applies: with no selection, every row is updated.
        int updateCount = db.update("kefeedback_phone", values, selection == null ? "1"
                : selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private class KeyEasterDbHelper extends SQLiteOpenHelper {

        public KeyEasterDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table kefeedback_phone (id integer primary key autoincrement, contact text, content text, image text, phone_model text, imei text, system_v text, resolution text, version text, network text, channelID text );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

		/**
		 * Left empty so a downgrade leaves the table as it is rather than failing on open.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
		}

    }

}

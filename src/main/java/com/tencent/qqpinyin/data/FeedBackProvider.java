/*
 * Exposes one SQLite table of feedback records through a content provider. A URI ending in
 * "feedbacks" addresses the whole table and "feedbacks/<number>" a single row. Query, update and
 * delete narrow to that row's id, while insert ignores the URI and always writes to the table.
 * Writes notify the content resolver so observers of the URI can reload.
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
public class FeedBackProvider extends ContentProvider {

    public static final Uri CONTENT_URI =  Uri.parse("content://com.tencent.qqinput.feedbackprovider/feedbacks");
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    static {
        URI_MATCHER.addURI("com.tencent.qqinput.feedbackprovider", "feedbacks", 1);
        URI_MATCHER.addURI("com.tencent.qqinput.feedbackprovider", "feedbacks/#", 2);
    }

    private FeedbackDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper compares 3028 with the version stored in the file to decide whether
        // onCreate or onUpgrade runs on first open.
        dbHelper = new FeedbackDbHelper(getContext(), "feedback.db", null,
				3028);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables("feedback_phone");
        if (URI_MATCHER.match(uri) == 2) {
            String segment = (String) uri.getPathSegments().get(1);
            // The "#" pattern only matches digits, so the segment is a numeric id; appendWhere is
            // ANDed with any selection the caller passes.
            qb.appendWhere("id=" + segment);
        }
        Cursor cursor = qb.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("feedback_phone", null, values);
        if (rowId > -1) {
            // A failed insert gives rowId -1, which returns null and sends no notification.
            // Otherwise the new row's URI is CONTENT_URI with the id appended.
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
            // For a single-row URI the id test comes first and the caller's selection is wrapped
            // in parentheses, e.g. "id=5 AND (contact=?)", so an OR inside it cannot reach other
            // rows.
            selection = "id=" + segment + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                    + ')' : "");
        }
        // A null selection becomes "1", which matches every row and still returns how many rows
        // were removed.
        int delCount = db.delete("feedback_phone", selection == null ? "1"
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
        int updateCount = db.update("feedback_phone", values, selection == null ? "1"
                : selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private class FeedbackDbHelper extends SQLiteOpenHelper {

        public FeedbackDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version) {
            super(context, name, factory, version);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table feedback_phone (id integer primary key autoincrement, contact text, content text, image text, phone_model text, imei text, system_v text, resolution text, version text, network text, channelID text );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

		/**
		 * Left empty so that a file whose stored version is higher keeps its data instead of the
		 * default exception on open.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
		}

    }

}

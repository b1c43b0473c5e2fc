/*
 * Stores pushed messages in one SQLite table keyed by the server's message id and serves them
 * through a collection URI and a row URI ending in a numeric id. For a row URI, withId and
 * withIdArgs put the id condition and its argument in front of the caller's selection, so query,
 * update and delete narrow to one row the same way. Query cursors watch CONTENT_URI, and insert,
 * update and delete notify only when a row changed.
 */
package com.tencent.qqpinyin.notifymessage;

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
 * Holds the message center's messages, one row per server message id, so that the keyboard
 * process that receives the pushes and the screens that list them share one store. Every change
 * is notified on the row's URI, below CONTENT_URI.
 */
public class NotifyMessageProvider extends ContentProvider {

    public static final String AUTHORITY = "com.tencent.qqinput.notifymessageprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/messages");

    static final String TABLE = "notify_message";
    static final String COL_ID = "msg_id";
    static final String COL_TYPE = "type";
    static final String COL_MODE = "mode";
    static final String COL_READ = "read_status";
    static final String COL_CONTENT_TYPE = "content_type";
    static final String COL_TITLE = "title";
    static final String COL_CONTENT = "content";
    static final String COL_H5_NAME = "h5_name";
    static final String COL_H5_URL = "h5_url";
    static final String COL_OPEN_TYPE = "open_type";
    static final String COL_TIME = "time";
    static final String COL_USER = "user_id";

    /**
     * A URI matching neither pattern gets -1, so withId and withIdArgs treat it like the
     * collection and pass the selection through unchanged.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    static {
        URI_MATCHER.addURI(AUTHORITY, "messages", 1);
        URI_MATCHER.addURI(AUTHORITY, "messages/#", 2);
    }

    private MessageDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new MessageDbHelper(getContext());
        return true;
    }

    private static String withId(Uri uri, String selection) {
        if (URI_MATCHER.match(uri) != 2) {
            return selection;
        }
        // The caller's selection is wrapped in parentheses so an OR inside it cannot widen the
        // match past the id: for .../messages/42 and "a OR b" the result is "msg_id = ? AND (a OR
        // b)".
        return COL_ID + " = ?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
    }

    private static String[] withIdArgs(Uri uri, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != 2) {
            return selectionArgs;
        }
        // The id goes first because its ? comes first in withId's clause: .../messages/42 with
        // {"0"} gives {"42", "0"}, and with null it gives {"42"}. The id is bound as text, and
        // SQLite compares it numerically with the INTEGER msg_id column.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE);
        Cursor cursor = qb.query(dbHelper.getReadableDatabase(), projection, withId(uri, selection),
                withIdArgs(uri, selectionArgs), null, null, sortOrder);
        // Registered on the collection URI, which also covers notifications sent for row URIs
        // below it, so a list cursor hears about any single message changing.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    /**
     * A message already stored under the same id is kept as it is, with its read state.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // insertWithOnConflict returns -1 when the id is already stored, so a repeated push
        // returns null and sends no notification.
        if (rowId > -1) {
            // Because msg_id is declared INTEGER PRIMARY KEY, the returned rowid is the message id
            // itself: inserting msg_id 42 yields .../messages/42.
            Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = withId(uri, selection);
        // With no selection on the collection URI, "1" matches every row, so the whole table is
        // cleared and the count still reports how many rows went.
        int count = dbHelper.getWritableDatabase().delete(TABLE, where == null ? "1" : where,
                withIdArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = withId(uri, selection);
        int count = dbHelper.getWritableDatabase().update(TABLE, values, where == null ? "1" : where,
                withIdArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static class MessageDbHelper extends SQLiteOpenHelper {

        MessageDbHelper(Context context) {
            super(context, "notify_message.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // read_status defaults to 0, so a row inserted without it counts as unread in
            // NotifyMessageStore's read_status = 0 filters.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + COL_ID + " INTEGER PRIMARY KEY, "
                    + COL_TYPE + " INTEGER, "
                    + COL_MODE + " INTEGER, "
                    + COL_READ + " INTEGER DEFAULT 0, "
                    + COL_CONTENT_TYPE + " INTEGER, "
                    + COL_TITLE + " TEXT, "
                    + COL_CONTENT + " TEXT, "
                    + COL_H5_NAME + " TEXT, "
                    + COL_H5_URL + " TEXT, "
                    + COL_OPEN_TYPE + " INTEGER, "
                    + COL_TIME + " INTEGER, "
                    + COL_USER + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

/*
 * Serves the clipboard table through a collection URI and a row URI ending in a numeric id, in the
 * same pattern as the message provider. withId and withIdArgs put an id condition in front of the
 * selection for row URIs, query cursors watch CONTENT_URI, and writes notify the URI they were
 * given only when rows changed. Unlike that provider, insert has no conflict rule and getType
 * answers with MIME types.
 */
package com.tencent.qqpinyin.provider;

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
 * Stores clipboard entries, local copies ("local") and synced ones ("cloud"), in one table. The
 * columns are the ones ClipQueryHandler writes and reads: content, serverId, time, upload, type,
 * back_up and stickTime, with id as the row key.
 */
public class ClipBoardProvider extends ContentProvider {

    public static final String AUTHORITY = "com.tencent.qqinput.clipboardprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/clipboard");
    private static final String TABLE = "clipboard";
    /**
     * Unmatched URIs get -1 and are handled like the collection.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    static {
        URI_MATCHER.addURI(AUTHORITY, "clipboard", 1);
        URI_MATCHER.addURI(AUTHORITY, "clipboard/#", 2);
    }

    private ClipDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new ClipDbHelper(getContext());
        return true;
    }

    /**
     * For a row URI the id is added to the caller's selection as a parameter.
     */
    private String withId(Uri uri, String selection) {
        if (URI_MATCHER.match(uri) != 2) {
            return selection;
        }
        // For .../clipboard/7 and "type = ?" this gives "id = ? AND (type = ?)"; the parentheses
        // stop an OR in the caller's text from escaping the id test.
        return "id = ?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
    }

    private String[] withIdArgs(Uri uri, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != 2) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        // The row id fills the first ? and the caller's arguments follow: {"cloud"} becomes {"7",
        // "cloud"}, and null becomes {"7"}.
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE);
        Cursor cursor = qb.query(db, projection, withId(uri, selection),
                withIdArgs(uri, selectionArgs), null, null, sortOrder);
        // Watching the collection URI also catches the row-URI notifications that insert sends, so
        // open lists refresh.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A plain insert: SQLiteDatabase.insert reports a failure, such as a duplicate id in
        // values, as -1, which becomes a null return with no notification.
        long rowId = db.insert(TABLE, null, values);
        if (rowId > -1) {
            // id is INTEGER PRIMARY KEY, so the rowid returned is the entry's id.
            Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = withId(uri, selection);
        // With no selection the clause "1" matches every row, so a bare collection delete empties
        // the table and returns the count.
        int count = db.delete(TABLE, where == null ? "1" : where, withIdArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = withId(uri, selection);
        // Same rule: a bare collection update changes every row.
        int count = db.update(TABLE, values, where == null ? "1" : where, withIdArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Code 1 gets a directory type, code 2 an item type, and any other URI null.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.qqinput.clipboard";
            case 2:
                return "vnd.android.cursor.item/vnd.qqinput.clipboard";
            default:
                return null;
        }
    }

    private static class ClipDbHelper extends SQLiteOpenHelper {

        ClipDbHelper(Context context) {
            // Named clipboard.db at schema version 1; onCreate builds the table when the file is
            // new.
            super(context, "clipboard.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids from being reused after rows are deleted; time, upload and
            // stickTime start at 0 when an insert leaves them out.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "content TEXT, "
                    + "serverId TEXT, "
                    + "time INTEGER DEFAULT 0, "
                    + "upload INTEGER DEFAULT 0, "
                    + "type TEXT, "
                    + "back_up TEXT, "
                    + "stickTime INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

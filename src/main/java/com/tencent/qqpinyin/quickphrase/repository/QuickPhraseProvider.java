/*
 * Exposes the quick-phrase SQLite database through a content provider and maps each URI to a
 * table. A Detail/<code> URI targets table Detail_<code>; every other registered path uses its
 * last segment as the table name. onCreate only builds the helper, and getDatabase opens the
 * database lazily on first use. The execSQL path runs the selection string as raw SQL in query and
 * delete, and it does nothing in insert or update. The loadDB path is rejected everywhere except
 * update, where it only notifies observers.
 */
package com.tencent.qqpinyin.quickphrase.repository;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.qqpinyin.quickphrase.QuickPhraseDbHelper;

import java.util.ArrayList;

public class QuickPhraseProvider extends ContentProvider {

    private static final String AUTHORITY = "com.tencent.qqpinyin.quickphrase.repository.QuickPhraseProvider";
    private static final int Main_Default = 0;
    private static final int Main = 1;
    private static final int Detail = 2;
    private static final int LOCK = 3;
    private static final int RedDot = 4;
    private static final int DIY = 5;
    private static final int Package = 6;
    private static final int ShareInfo = 7;
    private static final int SQLITE_MASTER = 8;
    private static final int execSQL = 9;
    private static final int loadDB = 10;
    /**
     * With NO_MATCH as the root code, an unregistered URI matches -1, and each CRUD method throws
     * IllegalArgumentException for it.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static final Uri execSqlUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" +
            AUTHORITY + '/' + "execSQL");

    /**
     * Its path "call" is not registered with the matcher, so passing callUri to query, insert,
     * delete or update throws.
     */
    public static final Uri callUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" +
            AUTHORITY + '/' + "call");

    public static final Uri loadDbUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" +
            AUTHORITY + '/' + "loadDB");

    static {
        uriMatcher.addURI(AUTHORITY, "Main_Default", Main_Default);
        uriMatcher.addURI(AUTHORITY, "Main", Main);
        // "*" matches exactly one segment of any text, so Detail/abc matches but Detail/a/b does
        // not.
        uriMatcher.addURI(AUTHORITY, "Detail/*", Detail);
        uriMatcher.addURI(AUTHORITY, "LOCK", LOCK);
        uriMatcher.addURI(AUTHORITY, "RedDot", RedDot);
        uriMatcher.addURI(AUTHORITY, "DIY", DIY);
        uriMatcher.addURI(AUTHORITY, "Package", Package);
        uriMatcher.addURI(AUTHORITY, "ShareInfo", ShareInfo);
        uriMatcher.addURI(AUTHORITY, "sqlite_master", SQLITE_MASTER);
        uriMatcher.addURI(AUTHORITY, "execSQL", execSQL);
        uriMatcher.addURI(AUTHORITY, "loadDB", loadDB);
    }

    /**
     * The dbName becomes the table name through the default branch only if it is one of the
     * registered paths; any other name gets NO_MATCH and is rejected.
     */
    public static Uri buildUri(String dbName) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + '/' + dbName);
    }

    public static Uri buildDetailUri(String code) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + '/' + "Detail" + '/' + code);
    }

    @Override
    public boolean onCreate() {
        // Opens no database here, so the cost of opening is paid on the first data call through
        // getDatabase.
        helper = new QuickPhraseDbHelper(getContext());
        return false;
    }

    /**
     * volatile makes the double-checked lazy init in getDatabase publish the fully assigned
     * reference to other threads.
     */
    private volatile SQLiteDatabase database;
    QuickPhraseDbHelper helper;

    /**
     * The check is repeated inside the lock so that two threads racing on first use still open the
     * database once.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            synchronized (this) {
                if (database == null)
                    database = helper.getWritableDatabase();
            }
        }
        return database;
    }


    @Override
    public Cursor query(final Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        String tableName;
        int match = uriMatcher.match(uri);
        switch (match) {
            case UriMatcher.NO_MATCH:
                throw new IllegalArgumentException("UnSupport Uri : " + uri);
            case Detail:
                // The last segment is the code after "Detail/", which is appended to the "Detail_"
                // prefix.
                tableName = "Detail_" + uri.getLastPathSegment();
                cursor = getDatabase().query(tableName, projection, selection, selectionArgs
                        , null, null, sortOrder, null);
                break;
            case execSQL:
                // The selection is executed as a complete SQL statement, and projection, args and
                // sortOrder are ignored; callers get a null cursor back.
                getDatabase().execSQL(selection);
                cursor = null;
                break;
            case loadDB:
                throw new IllegalArgumentException("UnSupport Uri : " + uri);
            default:
                // For example, .../Main queries table "Main", and .../sqlite_master queries
                // SQLite's schema table.
                tableName = uri.getLastPathSegment();
                cursor = getDatabase().query(tableName, projection, selection, selectionArgs
                        , null, null, sortOrder, null);
        }
        return cursor;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        long id;
        String tableName;
        switch (match) {
            case UriMatcher.NO_MATCH:
                throw new IllegalArgumentException("UnSupport Uri : " + uri);
            case Detail:
                tableName = "Detail_" + uri.getLastPathSegment();
                // CONFLICT_REPLACE deletes any row that clashes on a unique key and then inserts,
                // so inserting an existing key acts as an upsert.
                id = getDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case execSQL:
                // No SQL runs for execSQL on insert; the -1 id makes the method return the URI
                // unchanged.
                id = -1;
                break;
            case loadDB:
                throw new IllegalArgumentException("UnSupport Uri : " + uri);
            default:
                tableName = uri.getLastPathSegment();
                id = getDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        // insertWithOnConflict returns -1 on failure, so the caller then gets the bare URI; on
        // success, row 7 of .../Main gives .../Main/7.
        if (id > -1) {
            return ContentUris.withAppendedId(uri, id);
        }
        return uri;
    }

    public void notifyObservers(Context context, Uri uri) {
        context.getContentResolver().notifyChange(uri, null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays -1 for execSQL, because raw SQL reports no affected-row count.
        int count = -1;
        String tableName;
        int match = uriMatcher.match(uri);
        switch (match) {
            case UriMatcher.NO_MATCH:
                throw new IllegalArgumentException("Unknown URL " + uri);
            case Detail:
                tableName = "Detail_" + uri.getLastPathSegment();
                count = getDatabase().delete(tableName, selection, selectionArgs);
                break;
            case execSQL:
                getDatabase().execSQL(selection);
                break;
            case loadDB:
                throw new IllegalArgumentException("Unknown URL " + uri);
            default:
                tableName = uri.getLastPathSegment();
                count = getDatabase().delete(tableName, selection, selectionArgs);

        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = -1;
        String tableName;
        int match = uriMatcher.match(uri);
        switch (match) {
            case UriMatcher.NO_MATCH:
                throw new IllegalArgumentException("Unknown URL " + uri);
            case Detail:
                tableName = "Detail_" + uri.getLastPathSegment();
                count = getDatabase().update(tableName, values, selection, selectionArgs);
                break;
            case execSQL:
                // execSQL is a no-op on update and returns -1.
                break;
            case loadDB:
                // Writes nothing to the database; it only notifies observers registered on the
                // loadDB URI, and the count stays -1.
                notifyObservers(this.getContext(), uri);
                break;
            default:
                tableName = uri.getLastPathSegment();
                count = getDatabase().update(tableName, values, selection, selectionArgs);
        }
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Ignores method, arg and extras, and always answers "boolean_result" = false.
        Bundle bundle = new Bundle();
        boolean status = false;
        bundle.putBoolean("boolean_result", status);
        return bundle;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // super.applyBatch applies each operation through this provider's insert, update and
        // delete, which share this database, so the whole batch runs in one transaction. If any
        // operation throws, setTransactionSuccessful is skipped and endTransaction rolls every
        // change back.
        getDatabase().beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            getDatabase().setTransactionSuccessful();
            return results;
        } finally {
            getDatabase().endTransaction();
        }
    }
}

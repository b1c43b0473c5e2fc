/*
 * Serves SQLite tables from a VoiceDbHelper database to content-resolver callers. For most paths,
 * the last URI segment is used directly as the table name. "package_user/<x>" maps to the table
 * "package_user_<x>", which is passed through VoiceDbHelper.ensurePackageUserTable before each
 * use. "execSQL" runs caller SQL as a raw query, and "NotifyPackageChange" only sends a change
 * notification. The database is opened lazily once and reused by every call, and applyBatch puts a
 * whole batch into one transaction.
 */
package com.tencent.qqpinyin.voice.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.qqpinyin.voice.magicvoice.VoiceDbHelper;

import java.util.ArrayList;

public class MagicVoiceProvider extends ContentProvider {

    /**
     * Used both for the matcher's code 10 entry and for notifyPackageChangeUri, so both are read
     * during static initialisation; a later reassignment does not change the matcher.
     */
    public static String notifyPackageChangeSegment = "NotifyPackageChange";

    private static final UriMatcher uriMatcher;
    public static final Uri VOICE_URI;
    public static final Uri MY_VOICE_URI;
    public static final Uri VOICE_ITEM_URI;
    public static final Uri ITEM_EXTRA_URI;
    public static final Uri CATEGORY_URI;
    public static final Uri FILE_INFO_URI;
    public static final Uri KEYWORD_URI;
    public static final Uri VOICE_STATE_URI;
    public static final Uri CATEGORY_INDEX_URI;
    //only for notify package change
    public static final Uri notifyPackageChangeUri;
    public static final Uri RAW_QUERY_URI;

    static {
        // NO_MATCH makes unregistered paths return -1, which every method below turns into an
        // exception.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 0 is only accepted by query, where "UPDATE_ALL" is used as the table name; insert,
        // delete and update reject it.
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", "UPDATE_ALL", 0);
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", "list", 1);
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", "my_voice", 2);
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", "package_phrase", 3);
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", "package_phrase_info", 4);
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", "package_category", 5);
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", "package_category_info", 6);
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", "keyword", 7);
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", "info", 8);
        // "*" matches any one segment. For example, package_user/42 gives code 9 and the table
        // package_user_42.
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", "package_user/*", 9);
        // Code 10 is only handled by update; query, insert and delete reject it.
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", notifyPackageChangeSegment, 10);
        // Code 11 is only handled by query.
        uriMatcher.addURI("com.tencent.qqpinyin.voice.provider.MagicVoiceProvider", "execSQL", 11);
        VOICE_URI = Uri.parse("content://com.tencent.qqpinyin.voice.provider.MagicVoiceProvider/list");
        MY_VOICE_URI = Uri.parse("content://com.tencent.qqpinyin.voice.provider.MagicVoiceProvider/my_voice");
        VOICE_ITEM_URI = Uri.parse("content://com.tencent.qqpinyin.voice.provider.MagicVoiceProvider/package_phrase");
        ITEM_EXTRA_URI = Uri.parse("content://com.tencent.qqpinyin.voice.provider.MagicVoiceProvider/package_phrase_info");
        CATEGORY_URI = Uri.parse("content://com.tencent.qqpinyin.voice.provider.MagicVoiceProvider/package_category");
        FILE_INFO_URI = Uri.parse("content://com.tencent.qqpinyin.voice.provider.MagicVoiceProvider/package_category_info");
        KEYWORD_URI = Uri.parse("content://com.tencent.qqpinyin.voice.provider.MagicVoiceProvider/keyword");
        VOICE_STATE_URI = Uri.parse("content://com.tencent.qqpinyin.voice.provider.MagicVoiceProvider/info");
        CATEGORY_INDEX_URI = Uri.parse("content://com.tencent.qqpinyin.voice.provider.MagicVoiceProvider/package_user");
        notifyPackageChangeUri = Uri.parse("content://com.tencent.qqpinyin.voice.provider.MagicVoiceProvider/" + notifyPackageChangeSegment);
        RAW_QUERY_URI = Uri.parse("content://com.tencent.qqpinyin.voice.provider.MagicVoiceProvider/execSQL");
    }

    /**
     * Set in onCreate; getDatabase depends on it being set before any request arrives.
     */
    VoiceDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is built here; opening the database waits until the first getDatabase
        // call.
        dbHelper = new VoiceDbHelper(getContext());
        return false;
    }


    /**
     * volatile lets the double-checked lock in getDatabase publish the fully assigned reference to
     * other binder threads.
     */
    private volatile SQLiteDatabase database;

    /**
     * The outer check skips locking once the database is open. The inner check, under the lock,
     * keeps two racing threads from both calling getWritableDatabase.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            synchronized (this) {
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
            }
        }
        return database;
    }

    @Override
    public void attachInfo(android.content.Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                // For example, .../keyword queries the table "keyword"; groupBy, having and limit
                // are passed as null.
                String tableName = uri.getLastPathSegment();
                return getDatabase().query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
            }
            case 9: {
                String tableName = "package_user_" + uri.getLastPathSegment();
                // Called before every use of a package_user_ table, in query, insert, delete and
                // update alike.
                VoiceDbHelper.ensurePackageUserTable(getDatabase(), tableName);
                return getDatabase().query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
            }
            case 11: {
                // selection holds the whole SQL statement and selectionArgs its bind values;
                // projection and sortOrder are not used on this path.
                return getDatabase().rawQuery(selection, selectionArgs);
            }
        }
        // Reached for unmatched URIs and for code 10.
        throw new IllegalArgumentException("UnSupport Uri : " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // -1 is also what insertWithOnConflict returns on failure, so one check below covers both
        // cases.
        long id = -1l;
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                String tableName = uri.getLastPathSegment();
                // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and
                // then inserts, so an insert also works as an upsert.
                id = getDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            }
            case 9: {
                String tableName = "package_user_" + uri.getLastPathSegment();
                VoiceDbHelper.ensurePackageUserTable(getDatabase(), tableName);
                id = getDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // On success the returned URI is the request URI plus the row id, for example
        // .../keyword/17; on failure the result is null.
        if (id > -1) {
            uri = ContentUris.withAppendedId(uri, id);
            return uri;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            {
                String tableName = uri.getLastPathSegment();
                // Returns the number of rows removed; a null selection removes every row of the
                // table.
                return getDatabase().delete(tableName, selection, selectionArgs);
            }
            case 9: {
                String tableName = "package_user_" + uri.getLastPathSegment();
                VoiceDbHelper.ensurePackageUserTable(getDatabase(), tableName);
                return getDatabase().delete(tableName, selection, selectionArgs);
            }
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            {
                String tableName = uri.getLastPathSegment();
                return getDatabase().update(tableName, values, selection, selectionArgs);
            }
            case 9: {
                String tableName = "package_user_" + uri.getLastPathSegment();
                VoiceDbHelper.ensurePackageUserTable(getDatabase(), tableName);
                return getDatabase().update(tableName, values, selection, selectionArgs);
            }
            case 10: {
                // No table is touched; observers of this URI are notified, and the method returns
                // -1 instead of a row count.
                notifyUriChanged(getContext(), uri);
                return -1;
            }
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // super.applyBatch calls this provider's insert, update and delete for each operation.
        // Since all of them use the one cached database, they run inside this transaction.
        getDatabase().beginTransaction();
        try {
            ContentProviderResult[] operationResults = super.applyBatch(operations);
            // Reached only if every operation finished without throwing; an exception skips it, so
            // endTransaction in finally rolls the whole batch back.
            getDatabase().setTransactionSuccessful();
            return operationResults;
        } finally {
            getDatabase().endTransaction();
        }
    }

    public void notifyUriChanged(Context ctx, Uri uri) {
        // A null observer means every registered observer of the URI is told about the change.
        ctx.getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return null;
    }
}

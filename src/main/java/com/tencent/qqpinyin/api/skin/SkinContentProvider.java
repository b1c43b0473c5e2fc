/*
 * Serves skin information to other components through content URIs, and only query returns data.
 * "skin/active" gives the current skin id under "skin_id". "skin/store" gives store statistics,
 * with the selection string choosing which ones. Results travel in a Bundle wrapped in a
 * BundleCursor, the form SkinInterfaceImpl reads back through getExtras. Every other provider
 * operation throws. notifyActiveChanged sends the change notice that observers registered on
 * SKIN_ACTIVE_URI wait for.
 */
package com.tencent.qqpinyin.api.skin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.tencent.qqpinyin.common.api.cursor.BundleCursor;
import com.tencent.qqpinyin.settings.SkinManager;

public class SkinContentProvider extends ContentProvider {
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The codes are 0 "skin", 1 "skin/diy", 2 "skin/active" and 3 "skin/store". Only 2 and 3
        // are acted on in query.
        MATCHER.addURI("com.tencent.qqpinyin.SkinContentProvider", "skin", 0);
        MATCHER.addURI("com.tencent.qqpinyin.SkinContentProvider", "skin/diy", 1);
        MATCHER.addURI("com.tencent.qqpinyin.SkinContentProvider", "skin/active", 2);
        MATCHER.addURI("com.tencent.qqpinyin.SkinContentProvider", "skin/store", 3);
    }

    public static final Uri SKIN_URI = Uri.parse("content://com.tencent.qqpinyin.SkinContentProvider/skin");
    public static final Uri SKIN_DIY_URI = Uri.parse("content://com.tencent.qqpinyin.SkinContentProvider/skin/diy");
    public static final Uri SKIN_ACTIVE_URI = Uri.parse("content://com.tencent.qqpinyin.SkinContentProvider/skin/active");
    public static final Uri SKIN_STORE_URI = Uri.parse("content://com.tencent.qqpinyin.SkinContentProvider/skin/store");

    /**
     * Sends a change notice for SKIN_ACTIVE_URI alone. Callers must invoke it after the active
     * skin changes, or registered observers will not hear of it.
     */
    public static void notifyActiveChanged(Context context){
        context.getContentResolver().notifyChange(SKIN_ACTIVE_URI, null);
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up. Every query reads SkinManager directly.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)){
            // Every URI ends in this default branch, so delete always throws.
            default: throw new UnsupportedOperationException("Not yet implemented");
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)){
            default: throw new UnsupportedOperationException("Not yet implemented");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)){
            default: throw new UnsupportedOperationException("Not yet implemented");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the other methods, query never throws for an unknown URI. Codes 0 and 1, and
        // NO_MATCH, return a cursor with an empty bundle.
        int type = MATCHER.match(uri);
        Bundle bundle = new Bundle();
        switch (type) {
            case 2: {
                long skinId = SkinManager.getInstance().getCurrentSkinId();
                bundle.putLong("skin_id", skinId);
                break;
            }
            case 3: {
                // The selection argument is used as a command name, not as SQL. An unrecognised
                // selection on "skin/store" yields an empty bundle.
                if ("skin_store_unpublish".equals(selection)) {
                    // The nested pair is unpacked into flat keys, with its first value as
                    // "key_size" and its inner pair as "key_preview" and "key_update_time".
                    // SkinInterfaceImpl rebuilds the same pair from these keys.
                    Pair<Integer, Pair<String, String>> pair = SkinManager.getInstance().getSkinStats();
                    bundle.putInt("key_size", pair.first);
                    bundle.putString("key_preview", pair.second.first);
                    bundle.putString("key_update_time", pair.second.second);
                } else if ("skin_store_downloaded".equals(selection)) {
                    // This branch reuses "key_size" and "key_preview", but here the preview comes
                    // straight from the pair's second value.
                    Pair<Integer, String> pair = SkinManager.getInstance().getLastSkinInfo();
                    bundle.putInt("key_size", pair.first);
                    bundle.putString("key_preview", pair.second);
                } else if ("skin_store_downloaded_ids".equals(selection)) {
                    bundle.putStringArrayList("key_skin_ids", SkinManager.getInstance().getSkinNames());
                }
                break;
            }
        }

        return new BundleCursor(bundle);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Like delete, insert and getType, update throws for every URI.
        switch (MATCHER.match(uri)){
            default: throw new UnsupportedOperationException("Not yet implemented");
        }
    }
}

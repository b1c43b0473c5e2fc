/*
 * Lets other components read and write typed settings, and run one named function, over content
 * URIs, and forwards call() to ProviderCallHandler. MATCHER turns each URI into a numeric code,
 * and every CRUD method switches on that code. Reads and writes go to the SettingsStore that
 * onCreate fetches, so no method may run before onCreate. Writes and deletes call notifyUriChanged
 * so that observers of the touched URI hear about it. Results are handed back as a Bundle wrapped
 * in a BundleCursor, not as rows.
 */
package com.tencent.qqpinyin.api.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.qqpinyin.common.api.cursor.BundleCursor;
import com.tencent.qqpinyin.expression.db.FavoriteExpManager;

import java.util.Set;

public class AppApiContentProvider extends ContentProvider {

    private static final String TAG = "AppApiContentProvider";
    /**
     * The codes used by every switch below are 0 "sp", 1 "sp/<number>", 7 "sp/int", 2-6
     * "sp/<type>/<key>" for int, string, long, float and boolean, and 8 "func/<name>". Any other
     * URI gives NO_MATCH, which every method rejects.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.tencent.qqpinyin.api.data_provider", "sp", 0);
        MATCHER.addURI("com.tencent.qqpinyin.api.data_provider", "sp/#", 1);
        MATCHER.addURI("com.tencent.qqpinyin.api.data_provider", "sp/int", 7);
        MATCHER.addURI("com.tencent.qqpinyin.api.data_provider", "sp/int/*", 2);
        MATCHER.addURI("com.tencent.qqpinyin.api.data_provider", "sp/string/*", 3);
        MATCHER.addURI("com.tencent.qqpinyin.api.data_provider", "sp/long/*", 4);
        MATCHER.addURI("com.tencent.qqpinyin.api.data_provider", "sp/float/*", 5);
        MATCHER.addURI("com.tencent.qqpinyin.api.data_provider", "sp/boolean/*", 6);
        MATCHER.addURI("com.tencent.qqpinyin.api.data_provider", "func/*", 8);
    }

    /**
     * CALL_URI has no MATCHER entry. Requests on it reach call(), which dispatches on the method
     * name instead.
     */
    public static final Uri CALL_URI = Uri.parse("content://com.tencent.qqpinyin.api.data_provider/call");
    public static final Uri SP_URI = Uri.parse("content://com.tencent.qqpinyin.api.data_provider/sp");
    public static final Uri SP_INT_URI = Uri.parse("content://com.tencent.qqpinyin.api.data_provider/sp/int");
    public static final Uri SP_STRING_URI = Uri.parse("content://com.tencent.qqpinyin.api.data_provider/sp/string");
    public static final Uri SP_LONG_URI = Uri.parse("content://com.tencent.qqpinyin.api.data_provider/sp/long");
    public static final Uri SP_FLOAT_URI = Uri.parse("content://com.tencent.qqpinyin.api.data_provider/sp/float");
    public static final Uri SP_BOOLEAN_URI = Uri.parse("content://com.tencent.qqpinyin.api.data_provider/sp/boolean");
    public static final Uri FUNC_URI = Uri.parse("content://com.tencent.qqpinyin.api.data_provider/func");

    /**
     * Set only in onCreate from the process-wide SettingsStoreFactory singleton.
     */
    private SettingsStore store;
    /**
     * Passing a null observer to notifyChange means no observer is skipped, so every observer
     * registered on uri, or on a parent that watches descendants, is told.
     */
    public static void notifyUriChanged(Context context, Uri uri){
        context.getContentResolver().notifyChange(uri, null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only codes 1, 3 and 0 are accepted. For codes 1 and 3 the key to remove comes from the
        // selection argument, not from the URI path, and the URI itself is what gets notified.
        switch (MATCHER.match(uri)){
            case 1:
            case 3:
                int result = store.remove(selection);
                notifyUriChanged(getContext(), uri);
                return result;
            /**
             * 删除所有的该类型UIR
             * */
            case 0:
                // The whole-type branch removes nothing itself. It returns store.count() and sends
                // one change notice per key, for example "sp/foo" for key "foo" under SP_URI. If
                // getKeys returns null, no notice is sent.
                int result2 = 0;
                Set<String> keys = store.getKeys();
                result2 = store.count();
                if (keys != null) {
                    for (String key : keys) {
                        Uri sucUri = Uri.withAppendedPath(uri, key);
                        notifyUriChanged(getContext(), sucUri);
                    }
                }
                return result2;
            default:throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Codes 0 and 7 name whole collections (dir), and the rest name single entries (item).
        // Each string must stay in step with the codes registered in MATCHER.
        int type = MATCHER.match(uri);
        switch (type){
            case 0:
                return "vnd.android.cursor.dir/sp";
            case 1:
                return "vnd.android.cursor.item/sp";
            case 2:
                return "vnd.android.cursor.item/sp/int";
            case 3:
                return "vnd.android.cursor.item/sp/string";
            case 4:
                return "vnd.android.cursor.item/sp/long";
            case 5:
                return "vnd.android.cursor.item/sp/float";
            case 6:
                return "vnd.android.cursor.item/sp/boolean";
            case 7:
                return "vnd.android.cursor.dir/sp/int";
            case 8:
                return "vnd.android.cursor.item/func";
            default:throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the typed per-key URIs, codes 2 to 6, can be written. A bare "sp/int" (code 7) or
        // "sp" is rejected. The value must sit in values under the same name as the URI's last
        // segment.
        int type = MATCHER.match(uri);
        String key = uri.getLastPathSegment();
        switch (type){
            case 2:
                // Example: inserting {"foo": 5} into SP_INT_URI + "/foo" matches code 2, so key is
                // "foo", getAsInteger("foo") gives 5, the store saves it, and that URI is
                // notified. If values has no "foo", getAsInteger returns null and unboxing it
                // throws.
                store.putInt(key, values.getAsInteger(key));
                notifyUriChanged(getContext(), uri);
                break;
            case 3:
                store.putString(key, values.getAsString(key));
                notifyUriChanged(getContext(), uri);
                break;
            case 4:
                store.putLong(key, values.getAsLong(key));
                notifyUriChanged(getContext(), uri);
                break;
            case 5:
                store.putFloat(key, values.getAsFloat(key));
                notifyUriChanged(getContext(), uri);
                break;
            case 6:
                store.putBoolean(key, values.getAsBoolean(key));
                notifyUriChanged(getContext(), uri);
                break;
            default: throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // The returned URI is the request URI unchanged, not a new row URI.
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded. The store singleton is created here on
        // first use, with this provider's context.
        store = SettingsStore.SettingsStoreFactory.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A missing key is not an error. The bundle simply stays empty, and callers must check for
        // the key. Code 7 and "sp" (code 0) throw here even though getType accepts them.
        int type = MATCHER.match(uri);
        Bundle bundle = new Bundle();
        String key = uri.getLastPathSegment();
        switch (type){
            case 2:
                // The hasKey check keeps an absent setting out of the bundle, so it is not read
                // back as a default such as 0 or false.
                if(store.hasKey(key)){
                    bundle.putInt(key, store.getInt(key));
                }
                break;
            case 3:
                if(store.hasKey(key)) {
                    bundle.putString(key, store.getString(key));
                }
                break;
            case 4:
                if(store.hasKey(key)){
                    bundle.putLong(key, store.getLong(key));
                }
                break;
            case 5:
                if(store.hasKey(key)){
                    bundle.putFloat(key, store.getFloat(key));
                }
                break;
            case 6:
                if (store.hasKey(key)){
                    bundle.putBoolean(key, store.getBoolean(key));
                }
                break;
            case 8:
                handleFunction(key, bundle);
                break;
            default: throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // The value travels in the Bundle handed to BundleCursor, not in cursor rows. Readers in
        // this document fetch such bundles through getExtras.
        return new BundleCursor(bundle);
    }

    private void handleFunction(String function, Bundle bundle) {
        // Only "getExpAvailableCount" is recognised. It stores the favourite-expression manager's
        // remaining capacity under that same name. Any other name leaves the bundle empty.
        if("getExpAvailableCount".equals(function)){
            bundle.putInt(function, FavoriteExpManager.getInstance(getContext()).getRemainingCapacity());
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are not handled for any URI. Callers must overwrite a value through insert
        // instead.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // call() takes no URI, so it skips MATCHER and sends no change notification.
        return ProviderCallHandler.handleCall(method, arg, extras);
    }

}

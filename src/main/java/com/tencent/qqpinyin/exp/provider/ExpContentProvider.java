/*
 * Keeps everything in one private SharedPreferences file and reaches it through a UriMatcher. The
 * aid list is stored as a JSON string array and the page as a JSON object string. Queries return
 * an empty one-column MatrixCursor whose extras carry the stored JSON, so callers read the extras
 * and never rows. insert and delete are synchronized, so each read-modify-write of a stored value
 * starts from the last one written. Changes to the page notify observers of expAllUri, or of the
 * item uri when a single item is deleted.
 */
package com.tencent.qqpinyin.exp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the expression collection for ExpDataStore: the pending aids (a JSON string list, read
 * from the cursor extras as "key_aid") and the whole page JSON ("key_exp_all", an object with a
 * "pageList" of items). Inserting into collectionUri adds one item ("key_collection") to the page;
 * deleting expAllUri/<id> removes that item, deleting expAllUri clears everything.
 */
public class ExpContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.tencent.qqpinyin.exp.provider";
    public static final Uri aidUri = Uri.parse("content://" + AUTHORITY + "/aid");
    public static final Uri collectionUri = Uri.parse("content://" + AUTHORITY + "/collection");
    public static final Uri expAllUri = Uri.parse("content://" + AUTHORITY + "/exp_all");

    static final String KEY_AID = "key_aid";
    static final String KEY_COLLECTION = "key_collection";
    static final String KEY_EXP_ALL = "key_exp_all";

    /**
     * Match codes for the five URI shapes. Since "*" matches exactly one segment, paths such as
     * aid/x/y match nothing.
     */
    private static final int AID = 1;
    private static final int AID_ITEM = 2;
    private static final int COLLECTION = 3;
    private static final int EXP_ALL = 4;
    private static final int EXP_ITEM = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "aid", AID);
        MATCHER.addURI(AUTHORITY, "aid/*", AID_ITEM);
        MATCHER.addURI(AUTHORITY, "collection", COLLECTION);
        MATCHER.addURI(AUTHORITY, "exp_all", EXP_ALL);
        MATCHER.addURI(AUTHORITY, "exp_all/*", EXP_ITEM);
    }

    private SharedPreferences prefs;

    @Override
    public boolean onCreate() {
        // The platform calls onCreate before any other method, so prefs is set before query,
        // insert or delete use it.
        prefs = getContext().getSharedPreferences("exp_collection", Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The extras bundle is the whole result, and the cursor has no rows.
        Bundle extras = new Bundle();
        switch (MATCHER.match(uri)) {
            case AID:
            case AID_ITEM:
                // An aid item uri also returns the whole list. The segment after "aid/" is not
                // used in a query.
                extras.putString(KEY_AID, new Gson().toJson(readAids()));
                break;
            case EXP_ALL:
            case EXP_ITEM:
                // A page that was never stored puts a null value under KEY_EXP_ALL.
                extras.putString(KEY_EXP_ALL, prefs.getString(KEY_EXP_ALL, null));
                break;
            default:
                // Unknown URIs give null rather than an empty cursor.
                return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        cursor.setExtras(extras);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            // The aid comes from the last path segment, not from values. An aid already present is
            // kept once, but the list is written back anyway.
            case AID_ITEM: {
                String aid = uri.getLastPathSegment();
                List<String> aids = readAids();
                if (!aids.contains(aid)) {
                    aids.add(aid);
                }
                prefs.edit().putString(KEY_AID, new Gson().toJson(aids)).apply();
                break;
            }
            case COLLECTION: {
                // When the value is missing or empty, nothing is stored and null is returned, so
                // update reports 0.
                String json = values == null ? null : values.getAsString(KEY_COLLECTION);
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                JsonObject page = readPage();
                JsonArray list = pageList(page);
                // Malformed JSON makes the parser throw, and that exception leaves insert.
                JsonElement item = new JsonParser().parse(json);
                // Any stored item with the same id is removed first, so re-adding an id replaces
                // it and moves it to the end. For example, [a, b] plus a new a gives [b, a]. An
                // item without an id is appended and removes nothing.
                removeById(list, idOf(item));
                list.add(item);
                prefs.edit().putString(KEY_EXP_ALL, page.toString()).apply();
                notifyChange(expAllUri);
                break;
            }
            case EXP_ALL: {
                // This replaces the whole page string. A missing value puts null, which
                // SharedPreferences treats as removing the key.
                String json = values == null ? null : values.getAsString(KEY_EXP_ALL);
                prefs.edit().putString(KEY_EXP_ALL, json).apply();
                notifyChange(expAllUri);
                break;
            }
            default:
                return null;
        }
        return uri;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case AID_ITEM: {
                List<String> aids = readAids();
                // Returns 1 when the aid was present and 0 otherwise, and the list is rewritten
                // either way.
                int n = aids.remove(uri.getLastPathSegment()) ? 1 : 0;
                prefs.edit().putString(KEY_AID, new Gson().toJson(aids)).apply();
                return n;
            }
            case AID: {
                // Drops only the aid list. The page stays and no observer is notified.
                prefs.edit().remove(KEY_AID).apply();
                return 1;
            }
            case EXP_ALL: {
                // Clearing the page clears the aid list with it.
                prefs.edit().remove(KEY_EXP_ALL).remove(KEY_AID).apply();
                notifyChange(expAllUri);
                return 1;
            }
            case EXP_ITEM: {
                JsonObject page = readPage();
                // Every item with that id is removed, so n can exceed 1 when duplicates were
                // stored. When nothing matched, nothing is written or notified.
                int n = removeById(pageList(page), uri.getLastPathSegment());
                if (n > 0) {
                    prefs.edit().putString(KEY_EXP_ALL, page.toString()).apply();
                    notifyChange(uri);
                }
                return n;
            }
            default:
                return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update follows the insert rules for the same URIs. It returns 1 whenever insert returns
        // the uri, and 0 for anything else, including item deletes.
        return insert(uri, values) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * An empty or missing value gives an empty list. A value that is not a string array is logged,
     * and the list keeps whatever aids were read before the failure.
     */
    private List<String> readAids() {
        List<String> aids = new ArrayList<String>();
        String json = prefs.getString(KEY_AID, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
                    aids.add(e.getAsString());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return aids;
    }

    /**
     * JSON that cannot be read, or that is not an object, falls back to a new empty object, so the
     * next write replaces the bad value.
     */
    private JsonObject readPage() {
        String json = prefs.getString(KEY_EXP_ALL, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JsonElement page = new JsonParser().parse(json);
                if (page.isJsonObject()) {
                    return page.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return new JsonObject();
    }

    /**
     * When pageList is missing or is not an array, a new array is attached, so callers can change
     * the returned array and then save page.
     */
    private static JsonArray pageList(JsonObject page) {
        JsonElement list = page.get("pageList");
        if (list == null || !list.isJsonArray()) {
            list = new JsonArray();
            page.add("pageList", list);
        }
        return list.getAsJsonArray();
    }

    /**
     * Returns null for non-objects, a missing id or a JSON null. A numeric id comes back in string
     * form.
     */
    private static String idOf(JsonElement item) {
        if (item != null && item.isJsonObject()) {
            JsonElement id = item.getAsJsonObject().get("id");
            if (id != null && !id.isJsonNull()) {
                return id.getAsString();
            }
        }
        return null;
    }

    /**
     * Walks from the end so that each removal leaves the indices still to visit unchanged. A null
     * id matches nothing and returns 0.
     */
    private static int removeById(JsonArray list, String id) {
        int n = 0;
        if (id == null) {
            return n;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (id.equals(idOf(list.get(i)))) {
                list.remove(i);
                n++;
            }
        }
        return n;
    }

    private void notifyChange(Uri uri) {
        // With no observer to exclude, every observer registered for the uri is told.
        getContext().getContentResolver().notifyChange(uri, null);
    }
}

/*
 * Provides a single shared store for expression search. The user's search history is kept as one
 * separator-joined string in shared preferences, and a tag list and one expression package record
 * are kept in an SQLite database. addSearchTag, normalizeHistory and clearHistory change the
 * history string; getHistoryTags and getMergedTags turn it into SearchTagItem lists, and
 * getMergedTags mixes it with tags from loadSearchTags. saveSearchTags and saveExpInfo overwrite
 * their table inside a transaction, and the load methods read it back. All four database methods
 * lock on the instance and close the database after each call.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.expression.DouTuManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.helper.PrefsCommitter.EditorCommitter;
import com.tencent.qqpinyin.thirdexp.ExpDao;
import com.tencent.qqpinyin.thirdexp.ExpInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class SearchTagDb {

    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully built
     * object.
     */
    private static volatile SearchTagDb instance;
    /**
     * Used both as the preferences file name and as the key of the history string inside that
     * file.
     */
    private static final String HISTORY_PREF = "history_search_tag";
    private SearchTagDbHelper dbHelper;
    private SharedPreferences prefs;
    private Context context;

    private SearchTagDb() {

    }

    private SearchTagDb(Context context) {
        // Only the application context is kept, so the singleton holds no reference to the
        // caller's own context.
        this.context = context.getApplicationContext();
        dbHelper = new SearchTagDbHelper(this.context, "exp_search_tag.db");
        prefs = this.context.getSharedPreferences(HISTORY_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Puts the tag in front of the search history, dropping an older copy of it
     * and keeping at most 24 entries.
     */
    public final void addSearchTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            String history = prefs.getString(HISTORY_PREF, "");
            StringBuilder builder = new StringBuilder();
            // count includes the new tag. Each kept old entry raises it, and the loop stops before
            // a 25th entry would be added. Example: history "a_-@-_b_-@-_c" with tag "b" gives
            // "b_-@-_a_-@-_c".
            int count = 1;
            builder.append(tag);
            if (!TextUtils.isEmpty(history)) {
                if (history.contains("_-@-_")) {
                    String[] historyArray = history.split("_-@-_");
                    if (historyArray != null && historyArray.length > 0) {
                        for (String item : historyArray) {
                            if (!item.equals(tag)) {
                                count++;
                                if (count > 24) break;
                                builder.append("_-@-_").append(item);
                            }
                        }
                    }
                } else {
                    // A history with no separator is a single entry; it goes after the new tag
                    // unless it equals that tag.
                    if (!history.equals(tag)) {
                        builder.append("_-@-_").append(history);
                    }
                }
            }

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(HISTORY_PREF, builder.toString());
            EditorCommitter.getInstance().commit(edit);
        }
    }

    public final List<DouTuManager.SearchTagItem> getHistoryTags() {
        List<DouTuManager.SearchTagItem> items = new ArrayList<>();
        String history = prefs.getString(HISTORY_PREF, "");
        if (!TextUtils.isEmpty(history)) {
            // Splitting on the separator gives the entries newest first, in the order addSearchTag
            // writes them.
            String[] historyArray = history.split("_-@-_");
            if (historyArray != null && historyArray.length > 0) {
                for (String item : historyArray) {
                    DouTuManager.SearchTagItem tagItem = new DouTuManager.SearchTagItem();
                    tagItem.tag = item;
                    tagItem.enabled = true;
                    items.add(tagItem);
                }

                // An extra item marked hot and top, with a glyph constant as its tag, is added
                // only when there is at least one history entry, so an empty history returns an
                // empty list.
                if (ListUtils.isNotEmpty(items)) {
                    DouTuManager.SearchTagItem tagItem = new DouTuManager.SearchTagItem();
                    tagItem.hot = true;
                    tagItem.isTop = 1;
                    tagItem.tag = SkinStoreConstants.IconGlyphs.iconGlyph16;
                    items.add(tagItem);
                }
            }
        }

        return items;
    }

    /**
     * The first two history tags come first, then up to eight stored tags, then the
     * remaining history tags and stored tags.
     */
    public final List<DouTuManager.SearchTagItem> getMergedTags() {
        List<DouTuManager.SearchTagItem> allTags = new ArrayList<>();
        List<DouTuManager.SearchTagItem> startTags = new ArrayList<>();

        String history = prefs.getString(HISTORY_PREF, "");
        if (!TextUtils.isEmpty(history)) {
            // Example: history h1..h4 and stored tags s1..s10 give h1, h2, s1..s8, then h3, h4,
            // s9, s10.
            int count = 0;
            String[] historyArray = history.split("_-@-_");
            if (historyArray != null && historyArray.length > 0) {
                for (String item : historyArray) {
                    count++;
                    DouTuManager.SearchTagItem tagItem = new DouTuManager.SearchTagItem();
                    tagItem.tag = item;
                    tagItem.enabled = true;
                    if (count <= 2)
                        allTags.add(tagItem);
                    else
                        startTags.add(tagItem);
                }
            }
        }

        // When the history has two entries or fewer, nothing is deferred, so every stored tag goes
        // straight after them, not only the first eight.
        boolean isStartTagEmpty = ListUtils.isEmpty(startTags);

        List<DouTuManager.SearchTagItem> hotTags = loadSearchTags();
        if (ListUtils.isNotEmpty(hotTags)) {
            int count = 0;
            for (DouTuManager.SearchTagItem item : hotTags) {
                count++;
                if (isStartTagEmpty || count <= 8) {
                    // Duplicates are skipped according to List.contains, which depends on how
                    // SearchTagItem defines equality.
                    if (!allTags.contains(item)) allTags.add(item);
                } else {
                    if (!startTags.contains(item)) {
                        startTags.add(item);
                    }
                }
            }
        }

        // Deferred history entries and later stored tags come last, again skipping any item
        // already placed.
        if (ListUtils.isNotEmpty(startTags)) {
            for(DouTuManager.SearchTagItem item : startTags){
                if(!allTags.contains(item)){
                    allTags.add(item);
                }
            }
        }

        return allTags;
    }

    public final void clearHistory() {

        // Clearing the editor removes every key in the history preferences file, not only the
        // history string.
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        EditorCommitter.getInstance().commit(edit);
    }

    /**
     * Rewrites every "@@@" in the stored history to the current separator and leaves an empty
     * history untouched; "@@@" contains no regex metacharacters, so the pattern matches it
     * literally.
     */
    public final void normalizeHistory() {
        String history = prefs.getString(HISTORY_PREF, "");
        if (!TextUtils.isEmpty(history)) {
            Pattern p = Pattern.compile("@@@");
            Matcher m = p.matcher(history);
            history = m.replaceAll("_-@-_");

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(HISTORY_PREF, history);
            EditorCommitter.getInstance().commit(edit);
        }
    }

    /**
     * Double-checked locking creates the instance once; the context argument is used only by the
     * first call that builds it and is ignored after that.
     */
    public static SearchTagDb getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchTagDb.class) {
                if (instance == null) {
                    instance = new SearchTagDb(context);

                }
            }
        }
        return instance;
    }

    /**
     * Owns exp_search_tag.db, which holds the search_tag table and exp_table, whose create
     * statement comes from ExpDao.
     */
    public static final class SearchTagDbHelper extends SQLiteOpenHelper {

        public SearchTagDbHelper(Context context, String dbName) {
            // Version 3000 is passed, so an existing file below that version goes to onUpgrade.
            super(context, dbName, null, 3000);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append("search_tag").append(" (");
            builder.append("id ")
                    .append(" integer primary key autoincrement, ");
            builder.append("tag").append(" TEXT, ");
            builder.append("isTop").append(" integer default 0");
            builder.append(");");
            db.execSQL(builder.toString());

            db.execSQL(ExpDao.createExpTableSql("exp_table"));

        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                                    int newVersion) {

            // Only files older than version 2 get the downloadType column; files at version 2 or
            // later are left unchanged.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE " + "exp_table"
                        + " ADD COLUMN " + "downloadType"
                        + " INTEGER DEFAULT 0");
            }
        }

        /**
         * An empty override replaces SQLiteOpenHelper's default downgrade behaviour, which throws.
         */
        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion,
                                      int newVersion) {

        }
    }

    public final void saveSearchTags(List<DouTuManager.SearchTagItem> searchTags) {
        // A null or empty list returns without touching the table, so the existing tags stay.
        if (!ListUtils.isEmpty(searchTags)) {
            synchronized (this) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    db.beginTransaction();

                    // Deleting all rows and inserting the new ones in a single transaction
                    // replaces the list as one unit. If any step throws, setTransactionSuccessful
                    // is skipped, and ending the transaction rolls it back, which keeps the old
                    // rows.
                    db.delete("search_tag", null, null);
                    for (DouTuManager.SearchTagItem s : searchTags) {
                        ContentValues values = new ContentValues();
                        values.put("tag", s.tag);
                        values.put("isTop", s.isTop);

                        db.insert("search_tag", null,
                                values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.endTransactionQuietly(db);
                    IoUtils.closeQuietly(db);
                }
            }
        }
    }

    public final List<DouTuManager.SearchTagItem> loadSearchTags() {
        List<DouTuManager.SearchTagItem> tags = new ArrayList<>();
        // Locking on the instance puts this read in sequence with the save methods, which share
        // the helper and close the database after each call.
        synchronized (this) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getWritableDatabase();
                cursor = db.query("search_tag", null, null, null,
                        null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    int tagCol = cursor.getColumnIndex("tag");
                    int topCol = cursor.getColumnIndex("isTop");

                    // Rows come back in the table's natural order because the query has no ORDER
                    // BY; each row's tag and isTop become one item.
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        DouTuManager.SearchTagItem item = new DouTuManager.SearchTagItem();
                        item.tag = cursor.getString(tagCol);
                        item.isTop = cursor.getInt(topCol);
                        tags.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(cursor);
                IoUtils.closeQuietly(db);
            }

            // When the table is empty, or the query failed before any row was read, the default
            // tags from resources are returned instead.
            if (ListUtils.size(tags) <= 0) {
                tags.addAll(defaultSearchTags(context));
            }
        }
        return tags;
    }

    public final boolean saveExpInfo(ExpInfo expInfo) {
        boolean result = false;
        if (expInfo != null) {
            synchronized (this) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    db.beginTransaction();

                    // The table holds at most one package, because all rows are cleared before the
                    // new one is inserted.
                    db.delete("exp_table", null, null);

                    ContentValues values = ExpDao.expInfoToValues(expInfo);
                    // If ExpDao returns null, the table is left empty but the method still returns
                    // true, since success depends only on the transaction steps not throwing.
                    if (values != null) {
                        db.insert("exp_table", null, values);
                    }
                    db.setTransactionSuccessful();
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.endTransactionQuietly(db);
                    IoUtils.closeQuietly(db);
                }
            }
        }
        return result;
    }

    public final ExpInfo loadExpInfo() {
        ExpInfo expInfo = null;
        synchronized (this) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("exp_table", null, null, null,
                        null, null, null);
                if (cursor != null) {
                    // Only the first row is read; an empty table or a failed query leaves the
                    // result null.
                    if (cursor.moveToFirst()) {
                        expInfo = ExpDao.cursorToExpInfo(cursor);
                        try {
                            // picList is a JSON array string that is parsed into expItems. A parse
                            // failure is caught here, so the package is still returned, just
                            // without items.
                            if (!TextUtils.isEmpty(expInfo.picList)) {
                                JSONArray id_array = new JSONArray(
                                        expInfo.picList);
                                expInfo.expItems = ExpInfo.parseExpItems(
                                        expInfo.expPkgId, id_array);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(cursor);
                IoUtils.closeQuietly(db);
            }
        }
        return expInfo;
    }

    /** The first three default tags are marked as top. */
    private static List<DouTuManager.SearchTagItem> defaultSearchTags(Context context) {
        List<DouTuManager.SearchTagItem> items = new ArrayList<>();
        // Tags keep the order of the default_exp_search_tags array resource; an empty array gives
        // an empty list.
        String[] defaultTags = context.getResources().getStringArray(R.array.default_exp_search_tags);
        if (defaultTags != null && defaultTags.length > 0) {
            int count = 0;
            for (String item : defaultTags) {
                count++;
                DouTuManager.SearchTagItem tagItem = new DouTuManager.SearchTagItem();
                tagItem.tag = item;
                tagItem.isTop = count <= 3 ? 1 : 0;
                items.add(tagItem);
            }
        }
        return items;
    }

}

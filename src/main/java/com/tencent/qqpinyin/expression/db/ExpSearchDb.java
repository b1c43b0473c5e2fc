/*
 * Keeps the state behind expression search: a newest-first history of searched tags stored as one
 * string in a private SharedPreferences file, and a SQLite database holding the current search-tag
 * list and one saved expression package. getMergedSearchTags combines that history with
 * loadSearchTags, which falls back to a string-array resource when the table yields nothing. One
 * shared instance is reached through getInstance. Each database method locks on it, opens the
 * database and closes it again before returning. Tag saves replace the whole table, and
 * saveExpInfo likewise keeps at most one expression row.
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
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.expression.DouTuManager.SearchTagItem;
import com.tencent.qqpinyin.skinstore.helper.PrefsCommitter.EditorCommitter;
import com.tencent.qqpinyin.thirdexp.ExpDbManager;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class ExpSearchDb {
    private static final String SEARCH_TAG_TABLE_NAME = "search_tag";
    private static final String EXP_TABLE_NAME = "exp_table";

    private static final String FIELD_ID = "id";
    private static final String FIELD_TAG = "tag";
    private static final String FIELD_TOP_CODE = "isTop";

    /**
     * Joins history entries into one preference string; split() reads it as a regular expression,
     * but none of its characters is special outside a character class, so it matches literally.
     */
    private static final String HISTORY_TAG_SEPARATOR = "_-@-_";
    /**
     * Upper bound on stored history entries, counting the tag being added.
     */
    private static final int MAX_HISTORY_TAG_COUNT = 24;

    private SearchExpDbHelper dbHelper;
    private Context context;

    private SharedPreferences prefs;
    private static final String KEY_HISTORY_SEARCH_TAGS = "history_search_tag";

    /**
     * volatile so the unlocked read in getInstance never sees a partly constructed object.
     */
    private static volatile ExpSearchDb instance;

    /**
     * 将搜索tag字符串加入到存储的List中
     *
     * @param tag 搜索的标签
     */
    public void addHistoryTag(String tag) {
        if (TextUtils.isEmpty(tag)) return;

        // The stored value is newest first: the new tag is written at the front and the older
        // entries follow it.
        String historyTag = prefs.getString(KEY_HISTORY_SEARCH_TAGS, "");
        StringBuilder content = new StringBuilder();
        content.append(tag);
        if (!TextUtils.isEmpty(historyTag)) {
            // A single stored tag has no separator and is handled in the else branch.
            if (historyTag.contains(HISTORY_TAG_SEPARATOR)) {
                String[] tags = historyTag.split(HISTORY_TAG_SEPARATOR);
                if (tags != null && tags.length > 0) {
                    // count starts at 1 for the new tag, and each kept older label adds one; the
                    // loop stops once the total would pass 24, so at most 23 older labels survive.
                    // For example, with 24 stored tags, none equal to the new one, the oldest
                    // stored tag is dropped.
                    int count = 1;
                    for (String label : tags) {
                        // Skipping an equal label moves a repeated search to the front instead of
                        // storing it twice; for example, stored "a_-@-_b" plus the tag "b" gives
                        // "b_-@-_a".
                        if (!label.equals(tag)) {
                            count++;
                            if (count > MAX_HISTORY_TAG_COUNT) {
                                break;
                            }
                            content.append(HISTORY_TAG_SEPARATOR);
                            content.append(label);
                        }
                    }
                }
            } else {
                if (!historyTag.equals(tag)) {
                    content.append(HISTORY_TAG_SEPARATOR);
                    content.append(historyTag);
                }
            }
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY_HISTORY_SEARCH_TAGS, content.toString());
        EditorCommitter.getInstance().commit(edit);
    }

    /**
     * 获取历史搜索标签
     *
     * @return 历史搜索标签
     */
    public List<SearchTagItem> getHistoryTags() {
        List<SearchTagItem> list = new ArrayList<>();
        String historyTag = prefs.getString(KEY_HISTORY_SEARCH_TAGS, "");
        if (!TextUtils.isEmpty(historyTag)) {
            String[] tags = historyTag.split(HISTORY_TAG_SEPARATOR);
            if (tags != null && tags.length > 0) {
                for (String label : tags) {
                    SearchTagItem item = new SearchTagItem();
                    item.tag = label;
                    item.enabled = true;
                    list.add(item);
                }
                // After the history entries one more item is appended, with a two-space tag and
                // hot and isTop set; it is added only when at least one history tag exists.
                if (CollectionUtils.isNotEmpty(list)) {
                    SearchTagItem item = new SearchTagItem();
                    item.hot = true;
                    item.enabled = true;
                    item.isTop = 1;
                    item.tag = "  ";
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * 获取合并后的标签
     *
     * @return 合并后的标签
     */
    public List<SearchTagItem> getMergedSearchTags() {
        List<SearchTagItem> list = new ArrayList<>();
        List<SearchTagItem> leftTags = new ArrayList<>();
        String historyTag = prefs.getString(KEY_HISTORY_SEARCH_TAGS, "");
        if (!TextUtils.isEmpty(historyTag)) {
            String[] tags = historyTag.split(HISTORY_TAG_SEPARATOR);
            if (tags != null && tags.length > 0) {
                int count = 0;
                for (String label : tags) {
                    count++;
                    SearchTagItem item = new SearchTagItem();
                    item.tag = label;
                    item.enabled = true;
                    // The two newest history tags lead the result; older ones wait in leftTags and
                    // go near the end.
                    if (count <= 2) {
                        list.add(item);
                    } else {
                        leftTags.add(item);
                    }
                }
            }
        }
        // True when the history holds at most two tags, that is, when nothing was deferred.
        boolean isHistoryTagsEmpty = CollectionUtils.isEmpty(leftTags);
        List<SearchTagItem> searchTags = loadSearchTags();
        if (CollectionUtils.isNotEmpty(searchTags)) {
            int count = 0;
            for (SearchTagItem item : searchTags) {
                count++;
                // When older history was deferred, only the first eight search tags go straight
                // into the result and the rest are deferred behind that history; otherwise all of
                // them go in directly. Example: history h1..h4 and search tags s1..s10 give h1,
                // h2, s1..s8, h3, h4, s9, s10.
                if (!isHistoryTagsEmpty && count > 8) {
                    // contains relies on SearchTagItem's equality, so a tag found both in history
                    // and in the search list is kept once, at its first position.
                    if (!leftTags.contains(item)) {
                        leftTags.add(item);
                    }
                } else {
                    if (!list.contains(item)) {
                        list.add(item);
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(leftTags)) {
            for (SearchTagItem item : leftTags) {
                if (!list.contains(item)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * 清空历史搜索标签
     */
    public void clearHistoryTags() {
        // clear() empties every key in the history_search_tag preferences file, not only
        // KEY_HISTORY_SEARCH_TAGS.
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        EditorCommitter.getInstance().commit(edit);
    }

    /**
     * 把以"@@@"分隔的历史搜索标签改为当前的分隔符
     */
    public void convertHistoryTagSeparator() {
        String historyTag = prefs.getString(KEY_HISTORY_SEARCH_TAGS, "");
        if (!TextUtils.isEmpty(historyTag)) {
            // Replaces every "@@@" occurrence in the stored string; nothing is written when no
            // history is stored.
            String content = Pattern.compile("@@@").matcher(historyTag).replaceAll(HISTORY_TAG_SEPARATOR);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(KEY_HISTORY_SEARCH_TAGS, content);
            EditorCommitter.getInstance().commit(edit);
        }
    }

    /**
     * Double-checked locking: the outer check skips the class lock once the instance exists, and
     * the inner one stops two threads that both saw null from building two instances. Calls after
     * the first ignore their context argument.
     */
    public static ExpSearchDb getInstance(Context context) {
        if(instance == null){
            synchronized (ExpSearchDb.class){
                if(instance == null){
                    instance = new ExpSearchDb(context);
                }
            }
        }
        return instance;
    }

    private ExpSearchDb(Context context) {
        // The application context is kept because the singleton lives as long as the process, so
        // it does not hold on to the caller's Activity or Service.
        this.context = context.getApplicationContext();
        this.dbHelper = new SearchExpDbHelper(this.context, SearchExpDbHelper.DB_NAME, null, SearchExpDbHelper.DB_VERSION);
        this.prefs = this.context.getSharedPreferences("history_search_tag", Context.MODE_PRIVATE);
    }

    private ExpSearchDb() {

    }

    /**
     * Creates and migrates exp_search_tag.db; the version passed to the constructor decides
     * whether onCreate or onUpgrade runs.
     */
    public static class SearchExpDbHelper extends SQLiteOpenHelper {

        public static final String DB_NAME = "exp_search_tag.db";
        /**
         * onUpgrade acts only on stored versions below 2, so a database stored at any version from
         * 2 up to this value opens with no schema change.
         */
        public static final int DB_VERSION = 3028;

        public SearchExpDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder();
            // 创建搜索标签表
            sql.append("CREATE TABLE ").append(SEARCH_TAG_TABLE_NAME).append(" (").
                    append(FIELD_ID).append("  integer primary key autoincrement, ").
                    append(FIELD_TAG).append(" TEXT, ").
                    append(FIELD_TOP_CODE).append(" integer default 0);");
            db.execSQL(sql.toString());

            // 创建表情表
            db.execSQL(ExpDbManager.createExpTableSql(EXP_TABLE_NAME));
        }

        /**
         * The empty override stops SQLiteOpenHelper's default downgrade exception; the file keeps
         * its existing schema and is opened at the lower version.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Databases stored below version 2 get the downloadType column, and their existing
            // rows read it as 0.
            if (oldVersion < 2) {
                // 添加downloadType列
                db.execSQL("ALTER TABLE " + EXP_TABLE_NAME + " ADD COLUMN " + "downloadType" + " INTEGER DEFAULT 0");
            }
        }
    }

    /**
     * 保存搜索标签
     *
     * @param list 搜索标签队列
     */
    public void saveSearchTags(List<SearchTagItem> list) {
        // An empty list returns before any write, so the stored tags are kept rather than cleared.
        if (CollectionUtils.isEmpty(list)) return;

        // Every database method locks on this instance, so one call cannot close the helper's
        // database while another call is still using it.
        synchronized (this) {
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                // The table is cleared and refilled in one transaction. If a step throws,
                // setTransactionSuccessful is skipped, and ending the transaction rolls back the
                // delete along with the inserts.
                database.delete(SEARCH_TAG_TABLE_NAME, null, null);
                ContentValues value;
                for (SearchTagItem item : list) {
                    value = new ContentValues();
                    value.put(FIELD_TAG, item.tag);
                    value.put(FIELD_TOP_CODE, item.isTop);
                    database.insert(SEARCH_TAG_TABLE_NAME, null, value);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SkinDatabase.endTransactionSafely(database);
                SkinDatabase.closeDatabase(database);
            }
        }
    }

    /**
     * 加载所有的搜索标签
     *
     * @return 搜索标签队列
     */
    public List<SearchTagItem> loadSearchTags() {
        List<SearchTagItem> list = new ArrayList<>();
        synchronized (this) {
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                cursor = database.query(SEARCH_TAG_TABLE_NAME, null, null, null, null, null, null);
                // Column indexes are looked up once before the loop; no ORDER BY is requested.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int tagIDX = cursor.getColumnIndex(FIELD_TAG);
                    int isTopIDX = cursor.getColumnIndex(FIELD_TOP_CODE);
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        SearchTagItem item = new SearchTagItem();
                        item.tag = cursor.getString(tagIDX);
                        item.isTop = cursor.getInt(isTopIDX);
                        list.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SkinDatabase.closeCursor(cursor);
                SkinDatabase.closeDatabase(database);
            }
            // Falls back to the resource defaults both when the table is empty and when the query
            // threw, since either leaves the list empty; the defaults are not written to the
            // database.
            if (CollectionUtils.size(list) <= 0) {
                list.addAll(loadDefaultSearchTags(context));
            }
            return list;
        }
    }

    /**
     * 加载默认的搜索标签
     *
     * @param context 上下文
     * @return 搜索标签队列
     */
    private static List<SearchTagItem> loadDefaultSearchTags(Context context) {
        List<SearchTagItem> list = new ArrayList<>();
        String[] tags = context.getResources().getStringArray(R.array.default_exp_search_tags);
        if (tags != null && tags.length > 0) {
            int count = 0;
            for (String str : tags) {
                count++;
                SearchTagItem item = new SearchTagItem();
                item.tag = str;
                // The first three default tags get isTop 1 and the rest 0; for example, five
                // resource entries give 1, 1, 1, 0, 0.
                item.isTop = count <= 3 ? 1 : 0;
                list.add(item);
            }
        }
        return list;
    }


    /**
     * 保存表情数据
     *
     * @param expInfo 表情数据
     * @return 是否保存成功
     */
    public boolean saveExpInfo(ExpInfo expInfo) {
        if (expInfo == null) return false;

        boolean inResult = false;
        synchronized (this) {
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                // Emptying the table first means it holds at most the one package being saved.
                database.delete(EXP_TABLE_NAME, null, null);
                ContentValues values = ExpDbManager.expInfoToValues(expInfo);
                if (values != null) {
                    database.insert(EXP_TABLE_NAME, null, values);
                }
                database.setTransactionSuccessful();
                // Also reached when expInfoToValues returns null; the call then reports true with
                // the table left empty.
                inResult = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SkinDatabase.endTransactionSafely(database);
                SkinDatabase.closeDatabase(database);
            }
        }
        return inResult;
    }

    /**
     * 读取表情数据
     *
     * @return 表情数据
     */
    public ExpInfo loadExpInfo() {
        ExpInfo expInfo = null;
        synchronized (this) {
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getReadableDatabase();
                cursor = database.query(EXP_TABLE_NAME, null, null, null, null, null, null);
                // Only the first row is read, matching the single row saveExpInfo keeps; an empty
                // table or a failing query leaves the result null.
                if (cursor != null && cursor.moveToFirst()) {
                    expInfo = ExpDbManager.cursorToExpInfo(cursor);
                    // picList is parsed as a JSON array into expItems; if parsing throws, the
                    // catch still returns expInfo, only without expItems.
                    if (!TextUtils.isEmpty(expInfo.picList)) {
                        JSONArray jsonArray = new JSONArray(expInfo.picList);
                        expInfo.expItems = ExpInfo.parseExpItems(expInfo.expPkgId, jsonArray);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SkinDatabase.closeCursor(cursor);
                SkinDatabase.closeDatabase(database);
            }
        }
        return expInfo;
    }
}

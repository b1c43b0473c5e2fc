/*
 * Stores quick-phrase search data in a local SQLite database and in preferences. The hot-tag table
 * is replaced as a whole by saveHotTags and read back by getHotTags. The history-tag table is kept
 * by addHistoryTag to at most ten distinct names, which getHistoryTags returns newest first and
 * clearHistoryTags empties. The default search word is kept outside the database as a preference
 * string. One process-wide instance shares a single QuickPhraseDbHelper, and each database method
 * opens the database, does its work and closes it in finally, so callers need no open or close
 * sequence.
 */
package com.tencent.qqpinyin.skinstore.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseSearchTag;
import com.tencent.qqpinyin.skinstore.database.QuickPhraseDbHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.PrefUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 保存快捷短语热词标签和用户历史搜索标签的数据
 */
public class QuickPhraseTagManager {

    private final static String DB_NAME = "quick_phrase_search_tag.db";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile QuickPhraseTagManager instance;
    private QuickPhraseDbHelper dbHelper;
    private Context appContext;

    private QuickPhraseTagManager() {
    }

    private QuickPhraseTagManager(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity passed in by a caller.
        appContext = context.getApplicationContext();
        dbHelper = new QuickPhraseDbHelper(appContext, DB_NAME, null, 3028);
    }

    /**
     * Only the first call's context builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static QuickPhraseTagManager getInstance(Context context) {
        if (instance == null) {
            synchronized (QuickPhraseTagManager.class) {
                if (instance == null) {
                    instance = new QuickPhraseTagManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 保存热门标签
     */
    public void saveHotTags(List<QuickPhraseSearchTag> mList) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The clearing delete and all inserts share one transaction, which is marked
            // successful only after the last insert.
            db.beginTransaction();
            // Every old hot tag is removed first, so a null or empty list leaves the table empty.
            db.delete("quick_phrase_hot_tag", null, null);
            if (CollectionUtils.isNotEmpty(mList)) {
                for (QuickPhraseSearchTag tag : mList) {
                    ContentValues values = new ContentValues();
                    values.put("tag_id", tag.labelId);
                    values.put("name", tag.labelName);
                    values.put("type", tag.labelEffect);
                    db.insert("quick_phrase_hot_tag", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures are only printed, so the caller gets no signal that the save did not
            // happen.
            e.printStackTrace();
        } finally {
            SkinDatabase.endTransactionSafely(db);
            SkinDatabase.closeDatabase(db);
        }
    }

    /**
     * 设置默认搜索词
     */
    public void setDefaultWord(String word) {
        PrefUtils.putString(appContext, "quick_phrase_search_default_word", word);
    }

    /**
     * 获取默认搜索词
     */
    public String getDefaultWord() {
        return PrefUtils.getString(appContext, "quick_phrase_search_default_word");
    }

    /**
     * 保存搜索过的标签(最大10个)
     */
    public void addHistoryTag(String tag) {
        // Null or empty tags are dropped before the database is opened.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // 删除相同的标签
            db.delete("quick_phrase_history_tag", "name = ?", new String[]{tag});
            // The rows are counted after the duplicate is deleted, so a tag searched again does
            // not take two slots.
            cursor = db.query("quick_phrase_history_tag", null, null, null, null, null, null);
            // At or above ten rows, count-10+1 of the oldest rows are deleted, leaving nine before
            // the insert. For example, 12 rows leads to 3 deleted, then 9 remain, then 10 after
            // the insert.
            if (cursor != null && cursor.getCount() > 0 && cursor.getCount() >= 10) {
                // 删除更新时间最久的
                db.execSQL("delete from quick_phrase_history_tag where id in (select id from quick_phrase_history_tag order by update_time asc" + " limit " + (cursor.getCount()-10+1)+ ")");
            }
            ContentValues values = new ContentValues();
            values.put("name", tag);
            // This millisecond timestamp orders both the pruning of the oldest rows here and the
            // newest-first listing in getHistoryTags.
            values.put("update_time", Calendar.getInstance().getTimeInMillis());
            db.insert("quick_phrase_history_tag", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.endTransactionSafely(db);
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(db);
        }
    }

    /**
     * 获取热门标签
     */
    public List<QuickPhraseSearchTag> getHotTags() {
        // Stays null when the table is empty or the read throws, so callers get null rather than
        // an empty list.
        List<QuickPhraseSearchTag> list = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("quick_phrase_hot_tag", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Column indexes are looked up by name, so the result does not depend on the
                    // table's column order.
                    int index_id = cursor.getColumnIndex("tag_id");
                    int index_name = cursor.getColumnIndex("name");
                    int index_type = cursor.getColumnIndex("type");
                    QuickPhraseSearchTag tag = new QuickPhraseSearchTag();
                    tag.labelId = cursor.getString(index_id);
                    tag.labelName = cursor.getString(index_name);
                    tag.labelEffect = cursor.getString(index_type);
                    list.add(tag);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(db);
        }
        return list;
    }

    /**
     * 返回历史标签(最大10个)
     */
    public List<String> getHistoryTags() {
        List<String> list = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Newest first by update_time. Rows with empty names are skipped, so a table holding
            // only such rows yields an empty list instead of null.
            cursor = db.query("quick_phrase_history_tag", null, null, null, null, null, "update_time desc");
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int index_name = cursor.getColumnIndex("name");
                    String name = cursor.getString(index_name);
                    if (!TextUtils.isEmpty(name)) {
                        list.add(name);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(db);
        }
        return list;
    }

    /**
     * 清空历史标签
     */
    public void clearHistoryTags() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A single delete with no transaction; any failure is only printed.
            db.delete("quick_phrase_history_tag", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDatabase.closeDatabase(db);
        }
    }
}

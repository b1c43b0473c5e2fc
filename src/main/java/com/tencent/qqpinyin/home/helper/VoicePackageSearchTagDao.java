/*
 * Stores voice-package search tags in a local SQLite database and passes the current search
 * keyword through RemoteServiceProxy. A single lazily created instance holds a SearchTagDbHelper
 * whose schema version comes from RemoteServiceProxy. Hot tags are replaced as a whole set on each
 * save. History tags are kept as a small, recent-first list of names: adding a name removes any
 * earlier copy and trims the oldest rows. Each method opens its own database handle and closes it
 * in its finally block, so no connection stays open between calls.
 */
package com.tencent.qqpinyin.home.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.home.db.SearchTagDbHelper;
import com.tencent.qqpinyin.home.bean.VoicePackageSearchTag;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VoicePackageSearchTagDao {
    /**
     * Declared volatile so the double-checked locking in getInstance never lets another thread see
     * a half-built instance.
     */
    private static volatile VoicePackageSearchTagDao instance;

    private SearchTagDbHelper dbHelper;
    private Context context;

    private VoicePackageSearchTagDao() {
    }

    /**
     * Keeps only the application context, so holding the singleton does not pin an Activity.
     */
    private VoicePackageSearchTagDao(Context context) {
        this.context = context.getApplicationContext();
        // The database file name is fixed and the schema version is read from RemoteServiceProxy,
        // so changing that global version decides when the helper upgrades the schema.
        this.dbHelper = new SearchTagDbHelper(this.context, "voice_package_search_tag.db", null, RemoteServiceProxy.getInstance(this.context).getDbGlobalVersion());
    }

    /**
     * Only the context from the first call is used; later callers get the same instance whatever
     * context they pass.
     */
    public static VoicePackageSearchTagDao getInstance(Context context) {
        if (instance == null) {
            synchronized (VoicePackageSearchTagDao.class) {
                if (instance == null) {
                    instance = new VoicePackageSearchTagDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Replaces all stored hot tags inside one transaction, so a failed insert rolls back the
     * delete as well. A null or empty list therefore just empties the table.
     */
    public void saveHotTags(List<VoicePackageSearchTag> mTags) {
        SQLiteDatabase db = null;
        try{
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("voice_package_hot_tag", null, null);
            if(CollectionUtils.isNotEmpty(mTags)){
                for(VoicePackageSearchTag searchTag : mTags){
                    ContentValues values = new ContentValues();
                    values.put("tag_id", searchTag.id);
                    values.put("name", searchTag.name);
                    // The bean's effect field is stored in the column named type, and loadHotTags
                    // reads it back from there.
                    values.put("type", searchTag.effect);
                    db.insert("voice_package_hot_tag", null, values);
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // Runs whether or not the body threw; without setTransactionSuccessful having been
            // reached, ending the transaction discards the changes.
            IoUtils.endTransactionQuietly(db);
            IoUtils.close(db);
        }
    }

    /**
     * The keyword is not stored in this database but handed to RemoteServiceProxy, which
     * getSearchKeyword reads back.
     */
    public void setSearchKeyword(String keyword) {
        RemoteServiceProxy.getInstance(context).setVoicePackageSearchTag(keyword);
    }

    public String getSearchKeyword() {
        String result = RemoteServiceProxy.getInstance(context).getVoicePackageSearchTag();
        return result;
    }

    /**
     * Empty or null names are ignored.
     */
    public void addHistoryTag(String tagName) {
        if(TextUtils.isEmpty(tagName)) {
            return;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Removing an existing row with the same name first makes a repeated search move to
            // the newest position instead of being duplicated.
            db.delete("voice_package_history_tag", "name = ?", new String[]{tagName});

            cursor = db.query("voice_package_history_tag", null, null, null, null, null, null);
            // keep at most 10 entries: drop the oldest ones before inserting the new tag
            if(cursor != null && cursor.getCount() > 0 && cursor.getCount() >= 10) {
                // With 12 rows the limit is 12 - 10 + 1 = 3, so the 3 oldest go, leaving 9. With
                // exactly 10 rows one is deleted. After the insert below, the table then holds 10
                // rows.
                db.execSQL("delete from voice_package_history_tag where id in (select id from voice_package_history_tag"
                        + " order by update_time asc limit " + (cursor.getCount() - 10 + 1) + ")");
            }
            ContentValues values = new ContentValues();
            values.put("name", tagName);
            values.put("update_time", Calendar.getInstance().getTimeInMillis());
            db.insert("voice_package_history_tag", null, values);
            db.setTransactionSuccessful();

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            IoUtils.endTransactionQuietly(db);
            IoUtils.close(cursor);
            IoUtils.close(db);
        }
    }

    /**
     * Returns null, not an empty list, when the table is empty or the read fails. Callers must
     * check for null.
     */
    public List<VoicePackageSearchTag> loadHotTags() {
        List<VoicePackageSearchTag> result = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try{
            db = dbHelper.getReadableDatabase();
            cursor = db.query("voice_package_hot_tag", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<>();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    int columnindex_tag_id = cursor.getColumnIndex("tag_id");
                    int columnindex_name = cursor.getColumnIndex("name");
                    int columnindex_effect = cursor.getColumnIndex("type");
                    VoicePackageSearchTag item = new VoicePackageSearchTag();
                    item.id = cursor.getString(columnindex_tag_id);
                    item.name = cursor.getString(columnindex_name);
                    item.effect = cursor.getString(columnindex_effect);
                    result.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            IoUtils.close(cursor);
            IoUtils.close(db);
        }
        return result;
    }

    /**
     * Names come back newest first, ordered by update_time. Empty names are skipped, and null is
     * returned on an empty table or on error.
     */
    public List<String> loadHistoryTags() {
        List<String> result = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("voice_package_history_tag", null, null, null, null, null, "update_time desc");
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<>();
                int nameIndex;
                String name;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    nameIndex = cursor.getColumnIndex("name");
                    name = cursor.getString(nameIndex);
                    if (!TextUtils.isEmpty(name)) {
                        result.add(name);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            IoUtils.close(cursor);
            IoUtils.close(db);
        }
        return result;
    }

    /**
     * Runs without a transaction, so it is a single delete of every history row.
     */
    public void clearHistoryTags() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete("voice_package_history_tag", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(db);
        }
    }
}

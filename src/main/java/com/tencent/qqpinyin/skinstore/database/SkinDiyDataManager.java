/*
 * Stores the skin customization catalogue in SQLite and reads it back. saveAll writes background,
 * key, font, sound and animation groups, types 1 to 5, each into its own table chosen by
 * tableName; the get methods read one table back as a flat list of items. A separate download
 * table records one version per item id and type. All operations share one busy flag: whichever
 * call finds it set returns at once instead of waiting. The instance is a lazily created singleton
 * bound to the application context.
 */
package com.tencent.qqpinyin.skinstore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkinDiyDataManager {

    /**
     * volatile so the double-checked getInstance hands other threads a fully built instance.
     */
    private volatile static SkinDiyDataManager instance = null;

    private Context appContext;
    /**
     * Busy flag for every database call; while set, a query returns null or -1 and a write is
     * skipped.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    private SkinDiyDbHelper dbHelper;

    private SkinDiyDataManager() {

    }

    private SkinDiyDataManager(Context context) {
        // The application context is kept so the singleton holds no Activity; version 3028 is
        // passed on to the helper, whose onUpgrade acts on older stored versions.
        appContext = context.getApplicationContext();
        dbHelper = new SkinDiyDbHelper(appContext, "skin_diy_data.db", null, 3028);
    }

    public static SkinDiyDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SkinDiyDataManager.class) {
                if (instance == null) {
                    instance = new SkinDiyDataManager(context);
                }
            }
        }
        return instance;
    }

    public void saveAll(SkinDIYData result) {
        if (result == null) {
            return;
        }
        // Nothing is written unless backgrounds has entries; any other empty group leaves its
        // table untouched.
        if (CollectionUtils.isEmpty(result.backgrounds)) {
            return;
        }
        // Each save clears the busy flag before returning, so the five saves run one after another
        // without blocking each other.
        saveItems(result.backgrounds, 1);
        saveItems(result.toolbars, 2);
        saveItems(result.fonts, 3);
        saveItems(result.sounds, 4);
        saveItems(result.dynamicEffects, 5);
    }

    public List<SkinDIYData.SkinDIYItem> getBgItems() {
        return queryItems(1);
    }

    public List<SkinDIYData.SkinDIYItem> getKeyItems() {
        return queryItems(2);
    }

    public List<SkinDIYData.SkinDIYItem> getFontItems() {
        return queryItems(3);
    }

    public List<SkinDIYData.SkinDIYItem> getSoundItems() {
        return queryItems(4);
    }

    public List<SkinDIYData.SkinDIYItem> getAnimationItems() {
        return queryItems(5);
    }

    private List<SkinDIYData.SkinDIYItem> queryItems(int type) {
        if (loading.get()) {
            return null;
        }
        loading.set(true);
        SQLiteDatabase wdb = null;
        Cursor cursor = null;
        String tableName = this.tableName(type);
        List<SkinDIYData.SkinDIYItem> resultList = null;
        try {

            wdb = dbHelper.getReadableDatabase();
            cursor = wdb.query(tableName, null, null, null, null, null,
                    "real_id" + " asc");
            if (null != cursor && cursor.getCount() > 0) {
                resultList = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Columns are read by name: title and color fill itemExtra and itemDetail, and
                    // show_type fills itemKind, 1 for a header row and 0 for an item.
                    int itemId = cursor.getColumnIndex("id");
                    int itemName = cursor.getColumnIndex("name");
                    int itemICon = cursor.getColumnIndex("icon");
                    int itemTag = cursor.getColumnIndex("tag");
                    int itemVersion = cursor.getColumnIndex("version");
                    int itemZipUrl = cursor.getColumnIndex("zip_url");
                    int itemSound = cursor.getColumnIndex("is_local");
                    int itemKind = cursor.getColumnIndex("show_type");
                    int itemExtra = cursor.getColumnIndex("title");
                    int itemDetail = cursor.getColumnIndex("color");
                    int flagType = cursor.getColumnIndex("flag_type");
                    int flagStartTime = cursor.getColumnIndex("flag_start_time");
                    int flagEndTime = cursor.getColumnIndex("flag_end_time");


                    SkinDIYData.SkinDIYItem bean = new SkinDIYData.SkinDIYItem();
                    bean.itemId = cursor.getInt(itemId);
                    bean.itemName = cursor.getString(itemName);
                    bean.iconUrl = cursor.getString(itemICon);
                    bean.itemTag = cursor.getString(itemTag);
                    bean.version = cursor.getInt(itemVersion);
                    bean.zipUrl = cursor.getString(itemZipUrl);
                    // is_local holds the soundEnabled flag as 1 or 0.
                    bean.soundEnabled = cursor.getInt(itemSound) == 1;
                    bean.itemKind = cursor.getInt(itemKind);
                    bean.itemExtra = cursor.getString(itemExtra);
                    bean.itemDetail = cursor.getString(itemDetail);
                    bean.flagType = cursor.getInt(flagType);
                    bean.flagStartTime = cursor.getString(flagStartTime);
                    bean.flagEndTime = cursor.getString(flagEndTime);

                    resultList.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // The exception is logged and the list built so far is returned; null means busy, no
            // rows, or a failure before the first row.
            e.printStackTrace();
        } finally {
            // Cleared in finally so a failed query does not keep later calls returning early.
            loading.set(false);
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(wdb);
        }
        return resultList;
    }

    public void saveDownloadVersion(int id, int type, long version) {
        if (loading.get()) {
            return;
        }
        loading.set(true);
        SQLiteDatabase wdb = null;
        try {
            wdb = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("type", type);
            cv.put("version", version);
            // replace works on the primary key (id, type), so a second save for the same pair
            // overwrites its version.
            wdb.replace("skin_diy_download", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loading.set(false);
            SkinDatabase.closeDatabase(wdb);
        }
    }

    public long getDownloadVersion(int id, int type) {
        if (loading.get()) {
            return -1;
        }
        loading.set(true);
        // -1 stands for busy, no stored row or a failed read.
        long version = -1;
        SQLiteDatabase rdb = null;
        Cursor cursor = null;
        try {
            rdb = dbHelper.getReadableDatabase();
            cursor = rdb.query("skin_diy_download",
                    null,
                    "id = ?"
                            + " and " + "type = ?",
                    new String[]{String.valueOf(id), String.valueOf(type)}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int versionColumn = cursor.getColumnIndex("version");
                version = cursor.getLong(versionColumn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loading.set(false);
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(rdb);
        }
        return version;
    }


    private void saveItems(List<SkinDIYData.DIYGroup> result, int type) {
        // Checked before the busy flag, so an empty group neither clears its table nor blocks
        // other calls.
        if (CollectionUtils.isEmpty(result)) {
            return;
        }
        if (loading.get()) {
            return;
        }
        loading.set(true);
        SQLiteDatabase wdb = null;
        try {
            wdb = dbHelper.getWritableDatabase();
            String tableName = this.tableName(type);
            wdb.beginTransaction();
            // The table is emptied and refilled inside one transaction, so once committed it holds
            // exactly the new groups.
            wdb.delete(tableName, null, null);
            for (SkinDIYData.DIYGroup dictCategory : result) {
                // A group without items is dropped entirely, header row included.
                if (CollectionUtils.isEmpty(dictCategory.items)) {
                    continue;
                }
                // key and sound groups also store a header row for the group
                if (type == 2 || type == 4) {
                    ContentValues cv = new ContentValues();
                    // The header row takes the group index as id and show_type 1, leaving name,
                    // icon and the other item columns unset.
                    cv.put("id", dictCategory.index);
                    cv.put("title", dictCategory.title);
                    cv.put("color", dictCategory.color);
                    cv.put("show_type", 1);
                    wdb.insert(tableName, null, cv);
                }
                for (SkinDIYData.SkinDIYItem item : dictCategory.items) {
                    ContentValues cv = new ContentValues();
                    cv.put("id", item.itemId);
                    cv.put("name", item.itemName);
                    cv.put("icon", item.iconUrl);
                    cv.put("tag", item.itemTag);
                    // Stored as a long and read back with getInt in queryItems.
                    cv.put("version", (long) item.version);
                    cv.put("zip_url", item.zipUrl);
                    cv.put("is_local", item.soundEnabled ? 1 : 0);
                    cv.put("show_type", 0);
                    cv.put("flag_type", item.flagType);
                    cv.put("flag_start_time", item.flagStartTime);
                    cv.put("flag_end_time", item.flagEndTime);
                    wdb.insert(tableName, null, cv);
                }

            }
            // Reached only when the delete and every insert succeeded; an exception skips it, so
            // the transaction is not marked successful.
            wdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loading.set(false);
            SkinDatabase.endTransactionSafely(wdb);
            SkinDatabase.closeDatabase(wdb);
        }
    }

    private String tableName(int type) {
        String tableName = "";
        // Any type outside 1 to 5 leaves the table name empty.
        switch (type) {
            case 1:
                tableName = "skin_diy_bg";
                break;
            case 2:
                tableName = "skin_diy_key";
                break;
            case 3:
                tableName = "skin_diy_font";
                break;
            case 4:
                tableName = "skin_diy_sound";
                break;
            case 5:
                tableName = "skin_diy_animation";
        }
        return tableName;
    }
}

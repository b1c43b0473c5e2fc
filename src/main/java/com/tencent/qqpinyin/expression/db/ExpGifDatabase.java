/*
 * Stores expression GIF data in a local SQLite database with two tables: one holds the downloaded
 * third-party categories and their items, the other holds recently used GIFs whose files are
 * copied into a local directory. A single shared instance from getInstance owns the database
 * helper. The data methods open the database, do their work and close it in a finally block.
 * saveThirdGifs replaces the whole category table and realigns the selected index kept in
 * SettingsManager, while getThirdGifs and getThirdCateNames read that table back grouped by
 * category. The recent list is capped by count, drops rows whose files vanished when read, and is
 * fed through addRecentGif.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shared through getInstance; only saveThirdGifs is synchronized, so the other methods can run at
 * the same time as it and as each other.
 */
public class ExpGifDatabase {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile ExpGifDatabase instance;
    private ThirdGifDbHelper dbHelper;
    private Context appContext;
    /**
     * Cap on the recent table checked in insertRecentGif: once 50 or more rows exist, the oldest
     * row and its file are removed before each insert, so a table of 50 rows stays at 50.
     */
    final static int RECENT_EXP_SAVE_COUNT = 50;
    /**
     * Set to true after every addRecentGif call with a non-null item, whether or not the copy and
     * insert succeed; nothing in this class clears it.
     */
    public static boolean needRefresh = true;

    /**
     * Category table that saveThirdGifs rewrites as a whole; its rows are stored with store type
     * 0.
     */
    static final String THIRD_TABLE_NAME = "third_gif";
    public static final String THIRD_EXP_ID_COLUMN_NAME = "exp_id";
    public static final String THIRD_EXP_CATE_ID_COLUMN_NAME = "exp_cate_id";
    public static final String THIRD_EXP_CATE_NAME_COLUMN_NAME = "exp_cate_name";
    public static final String THIRD_EXP_THUMB_URL_COLUMN_NAME = "exp_thumb_url";
    public static final String THIRD_EXP_ORIGIN_URL_COLUMN_NAME = "exp_origin_url";
    public static final String THIRD_EXP_SOURCE_COUNT_COLUMN_NAME = "exp_source";
    public static final String THIRD_EXP_STORE_TYPE_COLUMN_NAME = "exp_store_type";
    public static final String THIRD_EXP_SAVE_TIME_COLUMN_NAME = "exp_save_time";

    /**
     * Recent table written by insertRecentGif with store type 1; its exp_local_path column points
     * at the copy made by copyGifToLocal.
     */
    static final String RECENT_TABLE_NAME = "recent_gif";
    public static final String RECENT_ITEM_EXP_ID_COLUMN_NAME = "exp_id";
    public static final String RECENT_ITEM_CATE_ID_COLUMN_NAME = "exp_cate_id";
    public static final String RECENT_ITEM_CATE_NAME_COLUMN_NAME = "exp_cate_name";
    public static final String RECENT_EXP_SOURCE_COLUMN_NAME = "exp_source";
    public static final String RECENT_EXP_LOCAL_PATH_COLUMN_NAME = "exp_local_path";
    public static final String RECENT_EXP_STORE_TYPE_COLUMN_NAME = "exp_store_type";
    public static final String RECENT_EXP_SAVE_TIME_COLUMN_NAME = "exp_save_time";

    private ExpGifDatabase() {
    }

    /**
     * Keeps the application context so that later directory lookups do not hold on to the caller's
     * context.
     */
    private ExpGifDatabase(Context context) {
        this.appContext = context.getApplicationContext();
        dbHelper = new ThirdGifDbHelper(context, "third_gif.db", null, 3028);
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from building two instances. The context from
     * the first call is the one kept.
     */
    public static ExpGifDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ExpGifDatabase.class) {
                if (instance == null) {
                    instance = new ExpGifDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for a null or empty list or when writing fails, and true once the replacement
     * is marked successful.
     */
    public synchronized boolean saveThirdGifs(List<ExpInfo> expCates) {
        if (CollectionUtils.isEmpty(expCates)) {
            return false;
        }
        //第一步、同步database内数值，获取当前分类对应的index
        List<String> cates = getThirdCateNames();
        String cate = null;
        if (CollectionUtils.isNotEmpty(cates)) {
            int size = CollectionUtils.size(cates);
            // The stored index counts from 1, so 1 is subtracted before it is checked against the
            // names read from the current table; an index of 0 or one past the list leaves cate
            // null and the settings untouched.
            int skinIndex = SettingsManager.getInstance().getSkinIndex() - 1;
            if (skinIndex >= 0 && skinIndex < size) {
                cate = cates.get(skinIndex);
            }
        }
        // The new index is the matching position in the incoming list plus one. Example: stored
        // names [A, B, C] with index 2 select B; if the new names are [C, B], B is found at i = 1
        // and the index becomes 2; if B is missing, the index falls back to 1.
        if (!TextUtils.isEmpty(cate)) {
            boolean exist = false;
            int size = expCates.size();
            for (int i = 0; i < size; i++) {
                ExpInfo expInfo = expCates.get(i);
                if (cate.equals(expInfo.expName)) {
                    SettingsManager.getInstance().setSkinIndex(i + 1);
                    SettingsManager.getInstance().hasPendingWrites(16);
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                SettingsManager.getInstance().setSkinIndex(1);
                SettingsManager.getInstance().hasPendingWrites(16);
            }
        }
        //第二步，删除已有的，并插入获取的数据
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            // The old rows are deleted inside the same transaction as the inserts, so the table is
            // replaced as a whole.
            db.delete(THIRD_TABLE_NAME, null, null);
            for (ExpInfo strings : expCates) {
                // Null categories and categories without items add no rows, so they are absent
                // from later reads.
                if (strings == null || !CollectionUtils.isNotEmpty(strings.expItems)) {
                    continue;
                }

                Iterator<ExpItem> expItemIterator = strings.expItems.iterator();
                while (expItemIterator.hasNext()) {
                    ExpItem item = expItemIterator.next();
                    ContentValues values = new ContentValues();
                    values.put(THIRD_EXP_ID_COLUMN_NAME, item.expItemId);
                    values.put(THIRD_EXP_CATE_ID_COLUMN_NAME, strings.expPkgId);
                    values.put(THIRD_EXP_CATE_NAME_COLUMN_NAME, strings.expName);
                    values.put(THIRD_EXP_THUMB_URL_COLUMN_NAME, item.expPicUrl);
                    values.put(THIRD_EXP_ORIGIN_URL_COLUMN_NAME, item.originUrl);
                    values.put(THIRD_EXP_SOURCE_COUNT_COLUMN_NAME, item.source);
                    values.put(THIRD_EXP_STORE_TYPE_COLUMN_NAME, 0);
                    // Every row gets the current time; the read methods order categories and items
                    // by this column.
                    values.put(THIRD_EXP_SAVE_TIME_COLUMN_NAME, System.currentTimeMillis());
                    db.insert(THIRD_TABLE_NAME, null, values);
                }
            }
            // Reached only after every insert has run; an exception skips it and returns false,
            // and the finally block still ends the transaction and closes the database.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            SkinDatabase.endTransactionSafely(db);
            SkinDatabase.closeDatabase(db);
        }
    }

    /**
     * Builds one ExpInfo per category from the category table, each with its items attached; any
     * exception yields an empty list rather than partial results.
     */
    public List<ExpInfo> getThirdGifs() {
        List<ExpInfo> thirdGifs = new ArrayList<ExpInfo>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Grouping by category id gives one row per category, ordered by save time; the
            // category name is read from that row.
            cursor = db.query(
                    THIRD_TABLE_NAME,
                    null,
                    null,
                    null,
                    THIRD_EXP_CATE_ID_COLUMN_NAME,
                    null,
                    THIRD_EXP_SAVE_TIME_COLUMN_NAME);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int cateIdCloumnIndex = cursor.getColumnIndex(THIRD_EXP_CATE_ID_COLUMN_NAME);
                int cateNameCloumnIndex = cursor.getColumnIndex(THIRD_EXP_CATE_NAME_COLUMN_NAME);
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    ExpInfo expInfo = new ExpInfo();
                    expInfo.expPkgId = cateIdCloumnIndex == -1 ? "" : cursor.getString(cateIdCloumnIndex);
                    expInfo.expName = cateNameCloumnIndex == -1 ? "" : cursor.getString(cateNameCloumnIndex);
                    // Passes the open database along because queryThirdItemsByCate closes only its
                    // own cursor; the database has to stay open until this loop ends.
                    expInfo.expItems = queryThirdItemsByCate(expInfo.expPkgId, db);
                    thirdGifs.add(expInfo);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            thirdGifs = new ArrayList<ExpInfo>();
        } finally {
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(db);
        }
        return thirdGifs;
    }

    /**
     * Lists category names in the same grouped order as getThirdGifs; saveThirdGifs looks up the
     * selected name in this list with the stored skin index.
     */
    public List<String> getThirdCateNames() {
        List<String> cateNames = new ArrayList<String>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    THIRD_TABLE_NAME,
                    null,
                    null,
                    null,
                    THIRD_EXP_CATE_ID_COLUMN_NAME,
                    null,
                    THIRD_EXP_SAVE_TIME_COLUMN_NAME);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int cateNameCloumnIndex = cursor.getColumnIndex(THIRD_EXP_CATE_NAME_COLUMN_NAME);
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String cate = cateNameCloumnIndex == -1 ? "" : cursor.getString(cateNameCloumnIndex);
                    // Empty or missing names are skipped, so this list can be shorter than the
                    // number of categories.
                    if (!TextUtils.isEmpty(cate)) {
                        cateNames.add(cate);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            cateNames = new ArrayList<String>();
        } finally {
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(db);
        }
        return cateNames;
    }

    /**
     * Reads all items of one category id, ordered by save time, from a database the caller owns;
     * only the cursor is closed here. Missing columns become empty strings, and any exception
     * gives an empty list.
     */
    private List<ExpItem> queryThirdItemsByCate(String cate, SQLiteDatabase db) {
        List<ExpItem> items = new ArrayList<ExpItem>();
        String selection = " exp_cate_id = ? ";
        String[] selectionArgs = new String[]{cate};
        Cursor cursor = null;
        try {
            cursor = db.query(
                    THIRD_TABLE_NAME,
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    THIRD_EXP_SAVE_TIME_COLUMN_NAME);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int expIdCloumnIndex = cursor.getColumnIndex(THIRD_EXP_ID_COLUMN_NAME);
                int cateIdCloumnIndex = cursor.getColumnIndex(THIRD_EXP_CATE_ID_COLUMN_NAME);
                int cateNameCloumnIndex = cursor.getColumnIndex(THIRD_EXP_CATE_NAME_COLUMN_NAME);
                int thumbUrlCloumnIndex = cursor.getColumnIndex(THIRD_EXP_THUMB_URL_COLUMN_NAME);
                int originUrlCloumnIndex = cursor.getColumnIndex(THIRD_EXP_ORIGIN_URL_COLUMN_NAME);
                int expSourceCloumnIndex = cursor.getColumnIndex(THIRD_EXP_SOURCE_COUNT_COLUMN_NAME);
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    ExpItem item = new ExpItem();
                    item.expItemId = expIdCloumnIndex == -1 ? "" : cursor.getString(expIdCloumnIndex);
                    item.expPkgId = cateIdCloumnIndex == -1 ? "" : cursor.getString(cateIdCloumnIndex);
                    item.category = cateNameCloumnIndex == -1 ? "" : cursor.getString(cateNameCloumnIndex);
                    item.expPicUrl = thumbUrlCloumnIndex == -1 ? "" : cursor.getString(thumbUrlCloumnIndex);
                    item.originUrl = originUrlCloumnIndex == -1 ? "" : cursor.getString(originUrlCloumnIndex);
                    item.source = expSourceCloumnIndex == -1 ? "" : cursor.getString(expSourceCloumnIndex);
                    items.add(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            items = new ArrayList<ExpItem>();
        } finally {
            SkinDatabase.closeCursor(cursor);
        }
        return items;
    }

    /**
     * Returns recent GIFs newest first, keeping only rows whose local file still exists; rows with
     * an empty path or a missing file are deleted as a side effect.
     */
    public List<ExpItem> getRecentGifs() {
        List<ExpItem> recentExpItems = new ArrayList<ExpItem>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<String> notExistIds = new ArrayList<String>();
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    RECENT_TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    RECENT_EXP_SAVE_TIME_COLUMN_NAME + " desc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int expIdCloumnIndex = cursor.getColumnIndex(RECENT_ITEM_EXP_ID_COLUMN_NAME);
                int cateIdCloumnIndex = cursor.getColumnIndex(RECENT_ITEM_CATE_ID_COLUMN_NAME);
                int cateNameCloumnIndex = cursor.getColumnIndex(RECENT_ITEM_CATE_NAME_COLUMN_NAME);
                int localPathColumnIndex = cursor.getColumnIndex(RECENT_EXP_LOCAL_PATH_COLUMN_NAME);
                int expSourceCloumnIndex = cursor.getColumnIndex(RECENT_EXP_SOURCE_COLUMN_NAME);
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    ExpItem item = new ExpItem();
                    item.expItemId = expIdCloumnIndex == -1 ? "" : cursor.getString(expIdCloumnIndex);
                    // The recent table keeps a single local path, so both the thumbnail and the
                    // origin fields point at the same copied file.
                    item.expPicUrl = localPathColumnIndex == -1 ? "" : cursor.getString(localPathColumnIndex);
                    item.originUrl = localPathColumnIndex == -1 ? "" : cursor.getString(localPathColumnIndex);
                    item.expPkgId = cateIdCloumnIndex == -1 ? "" : cursor.getString(cateIdCloumnIndex);
                    item.category = cateNameCloumnIndex == -1 ? "" : cursor.getString(cateNameCloumnIndex);
                    item.source = expSourceCloumnIndex == -1 ? "" : cursor.getString(expSourceCloumnIndex);

                    if (!TextUtils.isEmpty(item.originUrl) && StorageUtil.fileExists(item.originUrl)) {
                        recentExpItems.add(item);
                    } else {
                        //如果文件不存在，记录该条数据以便删除
                        notExistIds.add(item.expItemId);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            recentExpItems = new ArrayList<ExpItem>();
        } finally {
            // Cleanup runs in finally, so ids gathered before an exception are still deleted even
            // though the returned list is empty in that case.
            SkinDatabase.closeCursor(cursor);
            //删除文件目录为不存在的表情记录
            deleteRecentByIds(notExistIds);
            SkinDatabase.closeDatabase(db);
        }
        return recentExpItems;
    }

    /**
     * Deletes recent rows by id in one transaction on a writable database it requests itself. It
     * has no catch block, so a database exception ends the transaction, closes the database and
     * then reaches the caller.
     */
    private void deleteRecentByIds(List<String> ids) {
        // Null or empty input returns before any database is opened.
        if (!CollectionUtils.isNotEmpty(ids)) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            Iterator<String> iterator = ids.iterator();
            while (iterator.hasNext()) {
                db.delete(
                        RECENT_TABLE_NAME,
                        RECENT_ITEM_EXP_ID_COLUMN_NAME + " = ?",
                        new String[]{iterator.next()});
            }
            db.setTransactionSuccessful();
        } finally {
            SkinDatabase.endTransactionSafely(db);
            SkinDatabase.closeDatabase(db);
        }
    }

    /**
     * Deletes the thumbnail and origin files of each item first, then removes all their rows in
     * one transaction.
     */
    public void removeRecentGifs(List<ExpItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        List<String> itemIds = new ArrayList<String>();
        Iterator<ExpItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ExpItem item = iterator.next();
            itemIds.add(item.expItemId);
            // The try sits inside the loop so that a failed file delete for one item still lets
            // the remaining files and ids be handled.
            try {
                com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(item.expPicUrl);
                com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(item.originUrl);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            Iterator<String> iteratorV2 = itemIds.iterator();
            while (iteratorV2.hasNext()) {
                db.delete(
                        RECENT_TABLE_NAME,
                        RECENT_ITEM_EXP_ID_COLUMN_NAME + " = ?",
                        new String[]{iteratorV2.next()});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            SkinDatabase.endTransactionSafely(db);
            SkinDatabase.closeDatabase(db);
        }
    }

    /**
     * A GIF already in the recent table with a usable file only gets its time refreshed; otherwise
     * it is copied to the recent directory and the copy is inserted. Null input returns without
     * touching needRefresh.
     */
    public void addRecentGif(ExpItem expItem) {
        if (expItem == null) {
            return;
        }
        if (isRecentGifSaved(expItem)) {
            updateRecentTime(expItem);
        } else {
            ExpItem copyItem = copyGifToLocal(expItem);
            // A null copy, caused by unavailable storage, too little space or a failed file copy,
            // leaves the table unchanged.
            if (copyItem != null) {
                insertRecentGif(copyItem);
            }
        }
        needRefresh = true;
    }

    private void insertRecentGif(ExpItem expItem) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Ascending time order puts the oldest row first, and that row is the one dropped when
            // the cap is reached.
            cursor = db.query(
                    RECENT_TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    RECENT_EXP_SAVE_TIME_COLUMN_NAME + " asc");
            // moveToFirst places the cursor on the oldest row before its id and path are read; the
            // delete matches by id, so every row sharing that id is removed.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() >= RECENT_EXP_SAVE_COUNT) {
                int expIdCloumnIndex = cursor.getColumnIndex(RECENT_ITEM_EXP_ID_COLUMN_NAME);
                int localPathCloumnIndex = cursor.getColumnIndex(RECENT_EXP_LOCAL_PATH_COLUMN_NAME);
                String expId = expIdCloumnIndex == -1 ? "" : cursor.getString(expIdCloumnIndex);
                String localPath = localPathCloumnIndex == -1 ? "" : cursor.getString(localPathCloumnIndex);
                db.delete(
                        RECENT_TABLE_NAME,
                        RECENT_ITEM_EXP_ID_COLUMN_NAME + " = ?",
                        new String[]{expId});
                com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(localPath);
            }
            ContentValues values = new ContentValues();
            values.put(RECENT_ITEM_EXP_ID_COLUMN_NAME, expItem.expItemId);
            values.put(RECENT_ITEM_CATE_ID_COLUMN_NAME, expItem.expPkgId);
            values.put(RECENT_ITEM_CATE_NAME_COLUMN_NAME, expItem.category);
            values.put(RECENT_EXP_SOURCE_COLUMN_NAME, expItem.source);
            // The origin copy is preferred as the stored path, with the thumbnail copy used when
            // there is no origin.
            values.put(
                    RECENT_EXP_LOCAL_PATH_COLUMN_NAME,
                    TextUtils.isEmpty(expItem.originUrl) ? expItem.expPicUrl : expItem.originUrl);
            values.put(RECENT_EXP_STORE_TYPE_COLUMN_NAME, 1);
            values.put(RECENT_EXP_SAVE_TIME_COLUMN_NAME, System.currentTimeMillis());
            db.insert(RECENT_TABLE_NAME, null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(db);
        }
    }

    /**
     * Sets the save time of every row with this id to now, which moves it to the front of the
     * newest-first order in getRecentGifs.
     */
    private void updateRecentTime(ExpItem expItem) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(RECENT_EXP_SAVE_TIME_COLUMN_NAME, System.currentTimeMillis());
            db.update(
                    RECENT_TABLE_NAME,
                    values,
                    RECENT_ITEM_EXP_ID_COLUMN_NAME + " = ?",
                    new String[]{expItem.expItemId});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            SkinDatabase.closeDatabase(db);
        }
    }

    /**
     * True only when a row with this id exists and its stored path names an existing, non-empty
     * file; only the first matching row is checked, and an exception counts as not saved.
     */
    private boolean isRecentGifSaved(ExpItem expItem) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    RECENT_TABLE_NAME,
                    null,
                    RECENT_ITEM_EXP_ID_COLUMN_NAME + " = ?",
                    new String[]{expItem.expItemId},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int localPathCloumnIndex = cursor.getColumnIndex(RECENT_EXP_LOCAL_PATH_COLUMN_NAME);
                String localPath = localPathCloumnIndex == -1 ? "" : cursor.getString(localPathCloumnIndex);
                if (!TextUtils.isEmpty(localPath) && StorageUtil.fileExists(localPath) && com.tencent.qqpinyin.skinstore.helper.FileUtils.isNonEmptyFile(localPath)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            SkinDatabase.closeCursor(cursor);
            SkinDatabase.closeDatabase(db);
        }
        return false;
    }

    /**
     * Returns a new item pointing at copies in the recent directory, or null when storage is
     * unavailable or low on space, or when the copy failed.
     */
    private ExpItem copyGifToLocal(ExpItem expItem) {
        if (StorageUtil.isStorageAvailable() == false
                || StorageUtil.hasEnoughSpace() == false) {
            return null;
        }
        String recentDir = getRecentGifDir(appContext);
        ExpItem newItem = new ExpItem();
        boolean copySuccess = false;
        String thumbOldPath = expItem.expPicUrl;
        String originOldPath = expItem.originUrl;
        if (!TextUtils.isEmpty(thumbOldPath)) {
            newItem.expPicUrl = copyFileToDir(
                    recentDir,
                    thumbOldPath,
                    "");
            copySuccess = !TextUtils.isEmpty(newItem.expPicUrl);
        }
        if (!TextUtils.isEmpty(originOldPath)) {
            newItem.originUrl = copyFileToDir(
                    recentDir,
                    originOldPath,
                    "");
            // copySuccess keeps only the result of the last copy attempted, so when an origin path
            // exists its copy alone decides. Example: thumbnail copied but origin failed gives
            // null; no origin and thumbnail copied gives a new item.
            copySuccess = !TextUtils.isEmpty(newItem.originUrl);
        }
        if (copySuccess) {
            // Identity fields are copied as new strings, and null or empty values are stored as
            // empty strings.
            newItem.expPkgId = TextUtils.isEmpty(expItem.expPkgId) ? "" : new String(expItem.expPkgId);
            newItem.category = TextUtils.isEmpty(expItem.category) ? "" : new String(expItem.category);
            newItem.expItemId = TextUtils.isEmpty(expItem.expItemId) ? "" : new String(expItem.expItemId);
            newItem.source = TextUtils.isEmpty(expItem.source) ? "" : new String(expItem.source);
            return newItem;
        } else {
            return null;
        }
    }

    /**
     * Builds the directory from the storage root, the configured relative path and recent_gif_exp,
     * ending with a separator because copyFileToDir appends the file name directly.
     */
    private static String getRecentGifDir(Context context) {
        String relativePath = context.getString(R.string.sdcard_exp_path);
        String absDir = StorageUtil.getStorageRoot() + relativePath + File.separator + "recent_gif_exp" + File.separator;
        // When the directory is missing or empty, it is created along with a .nomedia file, which
        // tells the Android media scanner to skip the folder.
        if (!FileUtils.existsNonEmpty(absDir)) {
            FileUtils.createDirectory(absDir);
            FileUtils.createFileIfAbsent(absDir + File.separator + ".nomedia");
        }
        return absDir;
    }

    /**
     * Copies an existing file into newDir and returns the new path, or null when the source path
     * is empty, the file is absent or the copy fails.
     */
    private static String copyFileToDir(String newDir, String oldPath, String prefix) {
        String newPath;
        if (!TextUtils.isEmpty(oldPath)) {
            File file = new File(oldPath);
            if (file.exists()) {
                String newName = file.getName();
                // A non-empty prefix replaces the base name but keeps the extension: prefix p with
                // x.gif gives p.gif. copyGifToLocal passes an empty prefix, so the original file
                // name is kept.
                if (!TextUtils.isEmpty(prefix)) {
                    newName = prefix + newName.substring(newName.lastIndexOf("."));
                }
                newPath = newDir + newName;
                if (FileUtils.copyFile(oldPath, newPath)) {
                    return newPath;
                }
            }
        }
        return null;
    }
}

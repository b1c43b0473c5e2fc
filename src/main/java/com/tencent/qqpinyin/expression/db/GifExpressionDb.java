/*
 * Stores GIF expressions in a SQLite database with two tables: third_gif, a snapshot of
 * third-party categories and their items that is replaced as a whole, and recent_gif, a capped
 * history whose GIF files are copied to external storage. A lazily created singleton holds the
 * application context and the database helper. Each public method opens its own database handle
 * from the helper and closes it in a finally block through the SkinDao helpers. replaceThirdGifs
 * reads the current category names before it rewrites the table, so the saved bottom-bar category
 * can follow its name to its new position. addRecentGif sets the static needsRefresh flag after it
 * runs.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.database.SkinDao;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.util.FileUtils;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GifExpressionDb {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile GifExpressionDb sInstance;
    private Context appContext;
    private GifDbHelper dbHelper;

    /**
     * Starts true, and addRecentGif sets it true again on every path; nothing in this class clears
     * it.
     */
    public static boolean needsRefresh = true;

    private GifExpressionDb() {
    }

    private GifExpressionDb(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to a
        // shorter-lived context passed in by the caller.
        this.appContext = context.getApplicationContext();
        this.dbHelper = new GifDbHelper(context, "third_gif.db");
    }

    /**
     * The context matters only on the first call that creates the instance; later calls return the
     * existing instance and ignore their argument.
     */
    public static GifExpressionDb getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GifExpressionDb.class) {
                if (sInstance == null) {
                    sInstance = new GifExpressionDb(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized on the instance, so concurrent replacements run one after the other. Returns
     * false for a null or empty list, or when any database step throws.
     */
    public final synchronized boolean replaceThirdGifs(List<ExpInfo> list) {
        if (ListUtils.isEmpty(list)) {
            return false;
        }
        String expName = null;
        // The names come back in the table's current grouped order, and their positions match the
        // 1-based bottom category id held in the settings.
        List<String> expNameList = getCategoryNames();
        if (ListUtils.isNotEmpty(expNameList)) {
            int tempLength = ListUtils.size(expNameList);
            // The stored id is 1-based, so an id of 3 selects index 2, the third name; an id of 0
            // or one past the list leaves expName null and the setting is not touched.
            int defaultId = SettingsManager.getInstance().getGifBottomExpId() - 1;
            if (defaultId >= 0 && defaultId < tempLength) {
                expName = expNameList.get(defaultId);
            }
        }
        // The previously selected name is looked up in the incoming list, and its 1-based position
        // becomes the new id. For example, if "Cats" was third before and is second now, the id
        // becomes 2; if it is missing, the id falls back to 1.
        if (!TextUtils.isEmpty(expName)) {
            boolean isContinue = false;
            int size = 0;
            Iterator<ExpInfo> it = list.iterator();
            while (it.hasNext()) {
                ExpInfo info = it.next();
                size++;
                if (expName.equals(info.expName)) {
                    SettingsManager.getInstance().setGifBottomExpId(size);
                    SettingsManager.getInstance().hasPendingWrites(16);
                    isContinue = true;
                    break;
                }
            }
            if (!isContinue) {
                SettingsManager.getInstance().setGifBottomExpId(1);
                SettingsManager.getInstance().hasPendingWrites(16);
            }
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Deleting every row and inserting the new ones happen in a single transaction. If
            // anything throws, setTransactionSuccessful is skipped and the delete is not
            // committed, so the old snapshot stays.
            db.beginTransaction();
            // Null whereClause and args mean every row in the table is deleted.
            db.delete("third_gif", null, null);
            for (ExpInfo info : list) {
                // Null entries are skipped. A category with no items writes no rows, so it will
                // not come back from getThirdGifInfos or getCategoryNames.
                if (info == null) {
                    continue;
                }
                List<ExpItem> itemList = info.expItems;
                if (ListUtils.isNotEmpty(itemList)) {
                    for (ExpItem item : itemList) {
                        ContentValues values = new ContentValues();
                        values.put("exp_id", item.expItemId);
                        values.put("exp_cate_id", info.expPkgId);
                        values.put("exp_cate_name", info.expName);
                        values.put("exp_thumb_url", item.expPicUrl);// 缩略图片地址
                        values.put("exp_origin_url", item.originUrl); // 原图地址
                        values.put("exp_source", item.source);
                        // Rows in third_gif use store type 0, while addRecentGif writes 1 for
                        // recent_gif rows.
                        values.put("exp_store_type", 0); // 类型：本地存储，第三方存储
                        // The readers sort on this column, so the order of insertion becomes the
                        // order of display. Rows inserted within the same millisecond tie.
                        values.put("exp_save_time", System.currentTimeMillis());
                        db.insert("third_gif", null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The transaction must be ended before the database is closed.
            SkinDao.endTransactionQuietly(db);
            SkinDao.closeQuietly(db);
        }
    }

    /**
     * Builds one ExpInfo per category from a grouped query, then runs a second query for each
     * category's items on the same open database. Returns an empty list, never null, when the
     * table is empty or a query fails.
     */
    public final List<ExpInfo> getThirdGifInfos() {
        List<ExpInfo> expInfoList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();

            // GROUP BY exp_cate_id collapses each category's item rows into one row, which is all
            // that is needed to read its id and name.
            cursor = db.query("third_gif", null, null, null,
                    "exp_cate_id", null, "exp_save_time");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int cateIdIndex = cursor.getColumnIndex("exp_cate_id");
                int cateNameIndex = cursor
                        .getColumnIndex("exp_cate_name");

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ExpInfo expInfo = new ExpInfo();
                    // A missing column yields an empty string instead of an exception from
                    // getString(-1).
                    expInfo.expPkgId = cateIdIndex == -1 ? "" : cursor.getString(cateIdIndex);
                    expInfo.expName = cateNameIndex == -1 ? "" : cursor.getString(cateNameIndex);
                    // The open db is passed in and stays open, because queryItemsByCategory closes
                    // only its own cursor.
                    expInfo.expItems = queryItemsByCategory(expInfo.expPkgId, db);
                    expInfoList.add(expInfo);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through drops everything collected so far instead of returning a
            // partial list.
            expInfoList = new ArrayList<>();
        } finally {
            SkinDao.closeQuietly(cursor);
            SkinDao.closeQuietly(db);
        }
        return expInfoList;
    }

    /**
     * Runs the same grouped query as getThirdGifInfos but keeps only non-empty names. A category
     * stored with an empty name therefore shifts the positions of later names relative to
     * getThirdGifInfos.
     */
    public final List<String> getCategoryNames() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<String> categoryNames = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("third_gif", null, null, null,
                    "exp_cate_id", null, "exp_save_time");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int cateNameIndex = cursor.getColumnIndex("exp_cate_name");

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String cateName = cateNameIndex == -1 ? "" : cursor.getString(cateNameIndex);
                    if (!TextUtils.isEmpty(cateName)) {
                        categoryNames.add(cateName);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            categoryNames = new ArrayList<>();
        } finally {
            SkinDao.closeQuietly(cursor);
            SkinDao.closeQuietly(db);
        }
        return categoryNames;
    }

    /**
     * The caller owns db and must keep it open for the whole call; only the cursor is closed here.
     * Yields an empty list when nothing matches or the query throws.
     */
    private static List<ExpItem> queryItemsByCategory(String cateId, SQLiteDatabase db) {
        List<ExpItem> itemList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String where = "exp_cate_id = ?";
            String[] args = new String[]{cateId};
            cursor = db.query("third_gif", null, where, args,
                    null, null, "exp_save_time");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int idIndex = cursor.getColumnIndex("exp_id");
                int cateIdIndex = cursor.getColumnIndex("exp_cate_id");
                int cateNameIndex = cursor.getColumnIndex("exp_cate_name");
                int thumbUrlIndex = cursor.getColumnIndex("exp_thumb_url");
                int originUrlIndex = cursor.getColumnIndex("exp_origin_url");
                int sourceIndex = cursor.getColumnIndex("exp_source");

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ExpItem item = new ExpItem();
                    item.expItemId = idIndex == -1 ? "" : cursor.getString(idIndex);
                    item.expPkgId = cateIdIndex == -1 ? "" : cursor.getString(cateIdIndex);
                    item.category = cateNameIndex == -1 ? "" : cursor.getString(cateNameIndex);
                    item.expPicUrl = thumbUrlIndex == -1 ? "" : cursor.getString(thumbUrlIndex);
                    item.originUrl = originUrlIndex == -1 ? "" : cursor.getString(originUrlIndex);
                    item.source = sourceIndex == -1 ? "" : cursor.getString(sourceIndex);
                    itemList.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            itemList = new ArrayList<>();
        } finally {
            SkinDao.closeQuietly(cursor);
        }
        return itemList;
    }

    /**
     * Returns the recent GIFs newest first. Rows whose stored local path is empty or rejected by
     * StorageUtils.isValidPath are left out and deleted from the table before the method returns.
     */
    public final List<ExpItem> getRecentGifs() {
        List<ExpItem> expItemList = new ArrayList<>();
        List<String> toDeleteItemIds = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("recent_gif", null, null, null,
                    null, null, "exp_save_time desc");
            toDeleteItemIds = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int idIndex = cursor.getColumnIndex("exp_id");
                int cateIdIndex = cursor.getColumnIndex("exp_cate_id");
                int cateNameIndex = cursor.getColumnIndex("exp_cate_name");
                int filePathIndex = cursor.getColumnIndex("exp_local_path");
                int sourceIndex = cursor.getColumnIndex("exp_source");

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ExpItem item = new ExpItem();
                    item.expItemId = idIndex == -1 ? "" : cursor.getString(idIndex);
                    // recent_gif keeps only one local path per row, so both the thumbnail and the
                    // original fields get that same path.
                    item.expPicUrl = filePathIndex == -1 ? "" : cursor.getString(filePathIndex);
                    item.originUrl = filePathIndex == -1 ? "" : cursor.getString(filePathIndex);
                    item.expPkgId = cateIdIndex == -1 ? "" : cursor.getString(cateIdIndex);
                    item.category = cateNameIndex == -1 ? "" : cursor.getString(cateNameIndex);
                    item.source = sourceIndex == -1 ? "" : cursor.getString(sourceIndex);
                    if (TextUtils.isEmpty(item.originUrl) || !StorageUtils.isValidPath(item.originUrl)) {
                        toDeleteItemIds.add(item.expItemId);
                    } else {
                        expItemList.add(item);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            expItemList = new ArrayList<>();
        } finally {
            SkinDao.closeQuietly(cursor);
            // The cleanup runs in finally, so rows found invalid before an exception are still
            // removed. deleteRecentGifsByIds has no catch, so a failure there propagates to the
            // caller.
            deleteRecentGifsByIds(toDeleteItemIds);
            SkinDao.closeQuietly(db);
        }

        return expItemList;
    }

    /**
     * Deletes the given ids from recent_gif in one transaction, one delete per id. Does nothing
     * for a null or empty list, and lets exceptions propagate.
     */
    private void deleteRecentGifsByIds(List<String> toDeleteItemIds) {
        if (ListUtils.isNotEmpty(toDeleteItemIds)) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                for (String id : toDeleteItemIds) {
                    String where = "exp_id = ?";
                    String[] args = new String[]{id};
                    db.delete("recent_gif", where, args);
                }
                db.setTransactionSuccessful();
            } finally {
                SkinDao.endTransactionQuietly(db);
                SkinDao.closeQuietly(db);
            }
        }
    }

    /**
     * Deletes each item's thumbnail and original files first, then its rows in one transaction. A
     * failed file delete is logged and the item's row is still removed. Items from getRecentGifs
     * carry the same path in both fields.
     */
    public final void removeRecentGifs(List<ExpItem> items) {
        if (ListUtils.isEmpty(items)) {
            return;
        }
        List<String> toDeleteIds = new ArrayList<>();
        for (ExpItem item : items) {
            toDeleteIds.add(item.expItemId);
            try {
                FileUtils.deletePath(item.expPicUrl);
                FileUtils.deletePath(item.originUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (String id : toDeleteIds) {
                String where = "exp_id = ?";
                String[] args = new String[]{id};
                db.delete("recent_gif", where, args);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // This return still runs the finally block, so the transaction is ended and the
            // database closed.
            return;
        } finally {
            SkinDao.endTransactionQuietly(db);
            SkinDao.closeQuietly(db);
        }
    }

    /**
     * If the item is already recorded with a readable GIF file, only its save time is refreshed,
     * which moves it to the front of getRecentGifs. Otherwise its files are copied into the recent
     * directory on external storage, the oldest row is evicted at 50 or more rows, and a new row
     * is inserted.
     */
    public final void addRecentGif(ExpItem item) {
        if (item == null) {
            return;
        }
        if (hasRecentGif(item)) {
            // 之前已经缓存过，更新为最近显示
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("exp_save_time", System.currentTimeMillis());
                String where = "exp_id = ?";
                String[] args = new String[]{item.expItemId};
                db.update("recent_gif", values, where, args);
                // Returning inside try still runs the finally block, which sets needsRefresh.
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                SkinDao.closeQuietly(db);
                needsRefresh = true;
            }
        }

        // 需要复制并更新
        ExpItem localItem = null;
        boolean canCopyFile = false;
        // Without available, writable external storage, localItem stays null and no row is
        // inserted, though needsRefresh is still set at the end.
        if (StorageUtils.isExternalStorageAvailable() && StorageUtils.isWritable()) {
            String partDir = appContext.getString(R.string.sdcard_exp_path);
            // The directory path ends with a separator because copyFileToDir appends the file name
            // directly to it.
            String recentGifDir = StorageUtils.getSdCardPath() + partDir
                    + File.separator + "recent_gif_exp" + File.separator;
            // The directory and its .nomedia marker are created only when the directory is missing
            // or empty.
            if (!com.tencent.qqpinyin.util.FileUtils.existsNonEmpty(recentGifDir)) {
                com.tencent.qqpinyin.util.FileUtils.createDirectory(recentGifDir);
                com.tencent.qqpinyin.util.FileUtils.createFileIfAbsent(recentGifDir + File.separator + ".nomedia");
            }
            localItem = new ExpItem();
            String fileName;
            if (!TextUtils.isEmpty(item.expPicUrl)) { // 缩略图文件路径
                fileName = copyFileToDir(recentGifDir, item.expPicUrl, "");
                localItem.expPicUrl = fileName;
                canCopyFile = !TextUtils.isEmpty(item.expPicUrl);
            }

            // When originUrl is non-empty, this assignment replaces the thumbnail's value of
            // canCopyFile.
            if (!TextUtils.isEmpty(item.originUrl)) {  // GIF原图文件路径
                fileName = copyFileToDir(recentGifDir, item.originUrl, "");
                localItem.originUrl = fileName;
                canCopyFile = !TextUtils.isEmpty(item.originUrl);
            }
            if (canCopyFile) {
                // Null or empty source fields are stored as empty strings.
                localItem.expPkgId = TextUtils.isEmpty(item.expPkgId) ? "" : new String(item.expPkgId);
                localItem.category = TextUtils.isEmpty(item.category) ? "" : new String(item.category);
                localItem.expItemId = TextUtils.isEmpty(item.expItemId) ? "" : new String(item.expItemId);
                localItem.source = TextUtils.isEmpty(item.source) ? "" : new String(item.source);
            } else {
                localItem = null;
            }
        }
        if (localItem != null) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getWritableDatabase();
                cursor = db.query("recent_gif", null, null, null,
                        null, null, "exp_save_time asc");
                // Rows are read oldest first, so the first row is the one evicted. Only one row is
                // removed per call: at 50 rows, the oldest goes and the insert below brings the
                // count back to 50.
                if (cursor != null && cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    if (count >= 50) {
                        int idIndex = cursor.getColumnIndex("exp_id");
                        String expId = idIndex == -1 ? "" : cursor.getString(idIndex);
                        int pathIndex = cursor.getColumnIndex("exp_local_path");
                        String filePath = pathIndex == -1 ? "" : cursor.getString(pathIndex);
                        // 删除文件
                        String where = "exp_id = ?";
                        String[] args = new String[]{expId};
                        db.delete("recent_gif", where, args);

                        // The evicted row's stored path is handed to FileUtils.deleteImagesIn
                        // after its row is deleted.
                        FileUtils.deleteImagesIn(filePath);
                    }
                }

                ContentValues values = new ContentValues();
                values.put("exp_id", localItem.expItemId);
                values.put("exp_cate_id", localItem.expPkgId);
                values.put("exp_cate_name", localItem.category);
                values.put("exp_source", localItem.source);
                String filePath;
                // Only one path is stored: the copied original if there is one, otherwise the
                // copied thumbnail.
                if (!TextUtils.isEmpty(localItem.originUrl)) {
                    filePath = localItem.originUrl;
                } else {
                    filePath = localItem.expPicUrl;
                }
                values.put("exp_local_path", filePath);
                values.put("exp_store_type", 1);
                values.put("exp_save_time", System.currentTimeMillis());
                db.insert("recent_gif", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SkinDao.closeQuietly(cursor);
                SkinDao.closeQuietly(db);
            }
        }
        needsRefresh = true;
    }

    /**
     * Returns true only when a row with the item's id exists and its stored path is non-empty,
     * passes StorageUtils.isValidPath and is a GIF file according to FileUtils.isGifFile.
     * Otherwise, including on any exception, it returns false, and addRecentGif then copies the
     * files and inserts a row even if a row with that id already exists.
     */
    private boolean hasRecentGif(ExpItem item) {
        boolean contains = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            String where = "exp_id = ?";
            String[] args = new String[]{item.expItemId};
            cursor = db.query("recent_gif", null, where, args,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int pathIndex = cursor.getColumnIndex("exp_local_path");
                String filePath = pathIndex == -1 ? "" : cursor.getString(pathIndex);
                if (!TextUtils.isEmpty(filePath) && StorageUtils.isValidPath(filePath)
                        && FileUtils.isGifFile(filePath)) {
                    contains = true;
                } else {
                    contains = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            contains = false;
        } finally {
            SkinDao.closeQuietly(cursor);
            SkinDao.closeQuietly(db);
        }

        return contains;
    }

    /**
     * Copies the file at path into saveDir and returns the new full path. Returns null when path
     * is empty, the file does not exist or the copy fails. A non-empty prefixName renames the copy
     * to that prefix plus the original extension, so "a/smile.gif" with prefix "x" becomes
     * "x.gif"; the callers here pass "", which keeps the original name.
     */
    private static String copyFileToDir(String saveDir, String path, String prefixName) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String fileName = file.getName();
        if (!TextUtils.isEmpty(prefixName)) {
            String suffixName = fileName.substring(fileName.lastIndexOf("."));
            fileName = prefixName + suffixName;
        }
        // saveDir must already end with a separator, as the directory built in addRecentGif does.
        String filePath = saveDir + fileName;
        if (com.tencent.qqpinyin.util.FileUtils.copyFile(path, filePath)) {
            return filePath;
        }
        return null;
    }

}

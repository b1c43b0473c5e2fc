/*
 * Manages the input method's favorite and recommended expressions: image files under the storage
 * root plus rows in the "third_favorite" and "third_recommend" tables of an SQLite database held
 * by one shared instance. Favorites are added by copying the source images into the favorites
 * folder and writing rows in one transaction. They are read back together with entries from
 * ExpInterface, merged in by timestamp. Recommended items arrive as an ExpInfo, optionally with a
 * zip to unpack, and are saved as a full replace or a per-item change set. Reads drop and delete
 * rows whose image files are gone, and the static helpers work on the same favorites folder
 * through ThirdFavoriteProvider.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.exp.api.ExpInterface;
import com.tencent.qqpinyin.exp.api.model.ExpData;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.RequestWrapper;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.DigestUtils;
import com.tencent.qqpinyin.util.DocumentUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavoriteExpManager {
    private ExpressionDbHelper dbHelper;
    private Context context;
    public static boolean isSyncing = false;
    public static boolean isImporting = false;
    public static boolean isDirty = false;
    private volatile static FavoriteExpManager instance;
    private static long lastCopyStamp;

    /**
     * Returns a strictly increasing millisecond stamp so copied files never share a name within
     * the process: if lastCopyStamp is 1000 and the clock still reads 1000, the result is 1001. It
     * is synchronized because concurrent copies would otherwise read the same lastCopyStamp.
     */
    private static synchronized long nextCopyStamp() {
        long now = System.currentTimeMillis();
        lastCopyStamp = now > lastCopyStamp ? now : lastCopyStamp + 1;
        return lastCopyStamp;
    }

    /**
     * Returns an empty string when storage is unavailable, so callers concatenating file names get
     * a relative path. The returned directory has no trailing separator, which toLocalPath relies
     * on because it keeps the leading slash of the file name.
     */
    public static String getRecommendExpDir(Context context) {
        String expDir = "";
        if (StorageUtil.isStorageAvailable()) {
            String bigDir = context.getString(R.string.sdcard_exp_path);
            expDir = StorageUtil.getStorageRoot() + bigDir + File.separator + "recommendExp";

            if (!FileUtils.existsNonEmpty(expDir)) {
                FileUtils.createDirectory(expDir);
            }
            // The .nomedia marker is checked on every call, not only when the directory is first
            // created.
            FileUtils.createFileIfAbsent(expDir + File.separator + ".nomedia");
        }
        return expDir;
    }

    /**
     * Registers an async request whose parsed ExpInfo is delivered to jsonDataParser; nothing is
     * returned here.
     */
    public <T> void fetchRecommendGifs(JsonDataParser<ExpInfo> jsonDataParser, long l) {
        String url = "https://config.example/input/android/hotpic/getRecommendGifExpInfo?q=";
        // The URL doubles as the request tag, so a second call while a request with that tag is
        // held by RequestManager returns without queuing another.
        if (RequestManager.getInstance().hasTag(url)) {
            return;
        }

        List<KeyValue> params = new ArrayList<KeyValue>();

        KeyValue paramVersion = new KeyValue();
        paramVersion.setKey("version");
        paramVersion.setValue(l);

        KeyValue paramDiff = new KeyValue();
        paramDiff.setKey("diff");
        // A version of 0 asks for a full list (diff 0); any other version, for example 12, sends
        // diff 1 so only changes since that version are requested.
        paramDiff.setValue(l == 0 ? 0 : 1);

        params.add(paramVersion);
        params.add(paramDiff);

        RequestWrapper<ExpInfo> wrapper = new RequestWrapper<ExpInfo>(context, url, params);
        wrapper.setTag(url);
        wrapper.setCallback(jsonDataParser);
        RequestManager.getInstance().addRequest(wrapper.getRequest());
    }

    /**
     * Double-checked locking on the volatile instance; the first caller's context fixes the
     * database and application context for the rest of the process, and later context arguments
     * are ignored.
     */
    public static FavoriteExpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FavoriteExpManager.class) {
                if (instance == null) {
                    instance = new FavoriteExpManager(context);
                }
            }
        }
        return instance;
    }

    private FavoriteExpManager() {
    }

    private FavoriteExpManager(Context context) {
        // The application context is kept so the singleton does not hold an Activity.
        this.context = context.getApplicationContext();
        dbHelper = new ExpressionDbHelper(this.context, "third_favorite.db", null, 3028);
    }

    /**
     * Counts favorites by querying every row of third_favorite; a null cursor counts as zero. The
     * cursor and database are closed before returning.
     */
    private int getFavoriteCount() {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor query = readableDatabase.query("third_favorite", null, null, null, null, null, null);
        int count = query != null ? query.getCount() : 0;
        SkinDatabase.closeCursor(query);
        SkinDatabase.closeDatabase(readableDatabase);
        return count;
    }

    public int getRemainingCapacity() {
        // The favorites cap is 300 rows, the same limit addThirdFavorite applies through the
        // content provider.
        return 300 - getFavoriteCount();
    }

    /**
     * Returns false without copying when the batch would pass 300 rows, e.g. 295 stored plus 6 new
     * is 301, while 5 new reaches exactly 300 and proceeds.
     */
    public boolean addFavorites(List<ExpItem> expItems) {
        if (getFavoriteCount() + expItems.size() > 300) {
            return false;
        }
        List<ExpItem> copiedItems = copyToFavoriteDir(expItems);
        // Items whose files could not be copied are dropped silently, so true can be returned even
        // when only part of the batch was stored.
        if (!CollectionUtils.isNotEmpty(copiedItems)) {
            return false;
        }
        boolean added = false;
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // All replaces run in one transaction: if any replace throws, the finally block ends it
        // without success, nothing from the batch is kept and the exception propagates.
        writableDatabase.beginTransaction();
        try {
            Iterator<ExpItem> it = copiedItems.iterator();
            while (it.hasNext()) {
                ExpItem next = it.next();
                ContentValues contentValues = toContentValues(next);
                putCreateTime(contentValues, next);
                // replace inserts, or on a conflict with an existing row's unique key deletes that
                // row and inserts this one.
                writableDatabase.replace("third_favorite", null, contentValues);
            }
            writableDatabase.setTransactionSuccessful();
            added = true;
        } finally {
            SkinDatabase.endTransactionSafely(writableDatabase);
            SkinDatabase.closeDatabase(writableDatabase);
        }
        return added;
    }

    /**
     * Builds new ExpItem copies that point at files inside the favorites folder; the input items
     * are not modified. Returns an empty list when the input is empty or storage is unavailable or
     * short of space.
     */
    private List<ExpItem> copyToFavoriteDir(List<ExpItem> list) {
        ArrayList arrayList = new ArrayList();
        if (!CollectionUtils.isNotEmpty(list)) {
            return arrayList;
        }
        if (!StorageUtil.isStorageAvailable() || !StorageUtil.hasEnoughSpace()) {
            return arrayList;
        }
        String favoriteDir = getFavoriteDirectory(context);
        for (ExpItem next : list) {
            // Only paths, text and the two ids are carried over; other fields keep ExpItem's
            // defaults.
            ExpItem expItem = new ExpItem();
            String picUrl = next.expPicUrl;
            String gifUrl = next.expPicGifUrl;
            boolean hasSource = !TextUtils.isEmpty(picUrl);
            if (hasSource) {
                // An empty fileName makes copyFileToDir keep each source's own name, or a stamp
                // name for content and file URIs.
                expItem.expPicUrl = copyFileToDir(favoriteDir, picUrl, "");
                hasSource = !TextUtils.isEmpty(next.expPicUrl);
            }
            if (!TextUtils.isEmpty(gifUrl)) {
                expItem.expPicGifUrl = copyFileToDir(favoriteDir, gifUrl, "");
                hasSource = !TextUtils.isEmpty(next.expPicGifUrl);
            }
            if (hasSource) {
                // Empty or null text and ids are stored as empty strings rather than null.
                expItem.expPicText = TextUtils.isEmpty(next.expPicText) ? "" : new String(next.expPicText);
                expItem.expItemId = TextUtils.isEmpty(next.expItemId) ? "" : new String(next.expItemId);
                expItem.qqExpId = TextUtils.isEmpty(next.qqExpId) ? "" : new String(next.qqExpId);
                arrayList.add(expItem);
            }
        }
        return arrayList;
    }

    /**
     * Returns true only when the file is larger than 524288 bytes (512 KiB), so a file of exactly
     * 524288 bytes passes. Under scoped storage, content and file URIs are measured through their
     * stream channel. Any failure there yields false.
     */
    public static boolean isFileOversized(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        long size;
        if (DocumentUtil.isScopedStorage() && isContentOrFileUri(path)) {
            FileInputStream openInputStream = DocumentUtil.openInputStream(QQPYInputMethodApplication.getApplictionContext(), Uri.parse(path));
            try {
                size = openInputStream.getChannel().size();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // File.length() returns 0 for a missing file, so a missing plain path is reported as
            // not oversized.
            size = new File(path).length();
        }
        if (size > 524288) {
            return true;
        }
        return false;
    }

    /**
     * Copies one image into the favorites folder, named after itemId with the source extension
     * kept. Both the static and GIF path point at that single copy. The item id is then replaced
     * by a hex digest of the copied file's contents.
     */
    public static ExpItem createExpItem(Context context, String path, String itemId) {
        ExpItem expItem = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!StorageUtil.isStorageAvailable() || !StorageUtil.hasEnoughSpace()) {
            // Returns null without copying when storage is missing or low, as well as for an empty
            // path, a failed copy or a failed digest.
            return null;
        }
        String favoriteDir = getFavoriteDirectory(context);
        ExpItem newItem = new ExpItem();
        String copiedPath = copyFileToDir(favoriteDir, path, itemId);
        if (!TextUtils.isEmpty(copiedPath)) {
            newItem.expPicUrl = copiedPath;
            newItem.expPicGifUrl = copiedPath;
            try {
                newItem.expItemId = DigestUtils.digestHexStream(new FileInputStream(copiedPath));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            newItem.storeType = 0;
            expItem = newItem;
        }
        return expItem;
    }

    public static boolean isFavoriteFileExists(Context context, String fileName) {
        if (!StorageUtil.isStorageAvailable()) {
            return false;
        }
        // Checks only that a non-empty file exists at the favorites-folder path for this name; it
        // does not consult the database.
        return FileUtils.existsNonEmpty(getFavoriteFilePath(context, fileName));
    }

    /**
     * The copy runs on TaskExecutor, so the returned path is handed back before the file exists
     * there, and a failed copy is not reported to the caller.
     */
    public static String copyFavoriteFile(Context context, final File file, String fileName) {
        if (!StorageUtil.isStorageAvailable()) {
            return null;
        }
        final String favoriteFilePath = getFavoriteFilePath(context, fileName);
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                FileUtils.copyFile(file.getAbsolutePath(), favoriteFilePath);
            }
        });
        return favoriteFilePath;
    }

    public static String getFavoriteFilePath(Context context, String fileName) {
        // getFavoriteDirectory ends with a separator, so fileName is appended directly, e.g.
        // "a.gif" becomes ".../favoriteExp/a.gif".
        return getFavoriteDirectory(context) + fileName;
    }

    /**
     * Calling this has a side effect: it creates the folder and its .nomedia marker when the
     * folder is absent or empty.
     */
    private static String getFavoriteDirectory(Context context) {
        String string = context.getString(R.string.sdcard_exp_path);
        String dir = StorageUtil.getStorageRoot() + string + File.separator + "favoriteExp" + File.separator;
        if (!FileUtils.existsNonEmpty(dir)) {
            FileUtils.createDirectory(dir);
            FileUtils.createFileIfAbsent(dir + File.separator + ".nomedia");
        }
        return dir;
    }

    /**
     * Under scoped storage, content and file URIs are copied to a file named after the current
     * time in milliseconds, kept unique within the process, and fileName is ignored. Plain paths
     * keep their own name unless
     * fileName is given. dir must end with a separator. Returns null when the source is empty,
     * missing, or the copy fails.
     */
    private static String copyFileToDir(String dir, String source, String fileName) {
        String result = null;
        if (DocumentUtil.isScopedStorage() && isContentOrFileUri(source)) {
            FileInputStream openInputStream = DocumentUtil.openInputStream(QQPYInputMethodApplication.getApplictionContext(), Uri.parse(source));
            // The stamp name has no extension, and the target is set as the result only if writing
            // the stream succeeds.
            String target = dir + nextCopyStamp();
            if (FileUtils.writeStreamToFile(openInputStream, target)) {
                result = target;
            }
            return result;
        } else if (TextUtils.isEmpty(source)) {
            return null;
        } else {
            File file = new File(source);
            if (!file.exists()) {
                return null;
            }
            String name = file.getName();
            if (!TextUtils.isEmpty(fileName)) {
                // Keep the source extension, if it has one
                int dot = name.lastIndexOf(".");
                // For example a source "photo.gif" with fileName "abc" becomes "abc.gif", while a
                // source "photo" with no dot becomes "abc".
                name = dot != -1 ? fileName + name.substring(dot) : fileName;
            }
            // The copy overwrites or collides with any existing file of the same name according to
            // FileUtils.copyFile; a false return leaves the result null.
            if (FileUtils.copyFile(source, dir + name)) {
                result = dir + name;
            }
            return result;
        }
    }

    private static boolean isContentOrFileUri(String str) {
        // Only the prefix is tested, so any string beginning with "content" or "file" takes the
        // URI branch in callers.
        return str != null && (str.startsWith("content") || str.startsWith("file"));
    }

    /**
     * Splits the batch by origin: items of type 7, built from ExpInterface data by toExpItem, are
     * deleted through ExpInterface, and all others by their exp_item_id row in third_favorite.
     * Files at both paths are deleted for every item, and listeners are notified by broadcast only
     * after the rows are removed.
     */
    public void removeFavorites(List<ExpItem> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            List itemIds = new ArrayList();
            List<ExpItem> externalItems = new ArrayList();
            for (ExpItem expItem : list) {
                if (expItem.expType == 7) {
                    externalItems.add(expItem);
                } else {
                    itemIds.add(expItem.expItemId);
                }
                // A failed file delete is logged and the loop goes on, so one bad path does not
                // stop the database cleanup.
                try {
                    com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(expItem.expPicUrl);
                    com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(expItem.expPicGifUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            deleteFavoriteImages(externalItems);
            deleteRowsByIds(itemIds, "third_favorite");
            if (context != null) {
                context.sendBroadcast(new Intent("com.tentcent.qqpinyin.action.DELETE_FAV_IMG"));
            }
        }
    }

    private void deleteFavoriteImages(List<ExpItem> list) {
        if (!list.isEmpty()) {
            for (ExpItem next : list) {
                String expItemId = next.expItemId;
                // Each id is deleted through the ExpInterface provider one at a time, outside this
                // class's database.
                ExpInterface.ExpInterfaceProvider.getInstance(context).delete(expItemId);
            }
        }
    }

    /**
     * Deletes every row whose exp_item_id matches any listed id, all in one transaction. An
     * exception is logged and rolls back the whole batch rather than propagating.
     */
    private void deleteRowsByIds(List<String> list, String table) {
        if (CollectionUtils.isNotEmpty(list)) {
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                for (String expItemId : list) {
                    database.delete(table, "exp_item_id = ?", new String[]{expItemId});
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
     * Returns stored favorites newest first by exp_id, merged with ExpInterface entries by
     * timestamp. An empty list still gets the placeholder, so the result always has at least one
     * element.
     */
    public List<ExpItem> getFavorites() {
        List<ExpItem> queryExpItems = queryExpItems("third_favorite", "exp_id");
        mergeExpData(queryExpItems);
        // Placeholder entry shown at the head of the favorites list
        ExpItem expItem = new ExpItem();
        expItem.expPkgId = "0";
        expItem.expType = 2;
        // The placeholder is added after merging so it stays at index 0 regardless of timestamps.
        queryExpItems.add(0, expItem);
        return queryExpItems;
    }

    /**
     * Inserts each ExpInterface entry before the first list item whose timestamp is not newer than
     * its create time, else appends it. With timestamps [50, 30, 10], an entry at 40 goes to index
     * 1, giving [50, 40, 30, 10], and an entry at 5 is appended. The list is changed in place and
     * size is re-read for each entry, so later entries can land next to earlier inserted ones.
     */
    private void mergeExpData(List<ExpItem> list) {
        List<ExpData> expDataList = ExpInterface.ExpInterfaceProvider.getInstance(context).getExpDataList();
        if (expDataList != null && !expDataList.isEmpty()) {
            for (ExpData expData : expDataList) {
                int i = 0;
                int size = list.size();
                boolean inserted = false;
                while (true) {
                    if (i >= size) {
                        break;
                    } else if (expData.getCreateTime() >= list.get(i).getTimestamp()) {
                        list.add(i, toExpItem(expData));
                        inserted = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (!inserted) {
                    list.add(size, toExpItem(expData));
                }
            }
        }
    }

    /**
     * Type 7 marks an item as ExpInterface-backed, which removeFavorites uses to choose how to
     * delete it; only the plain path is set, the GIF path stays unset.
     */
    private ExpItem toExpItem(ExpData expData) {
        ExpItem expItem = new ExpItem(7);
        expItem.expPicUrl = expData.getPath();
        expItem.expItemId = expData.getId();
        expItem.expItemId = expData.getId();
        expItem.setTimestamp(expData.getCreateTime());
        return expItem;
    }

    /**
     * Maps an ExpItem to the columns shared by both tables; creation time, order and image_url are
     * added separately by the callers that need them.
     */
    public static ContentValues toContentValues(ExpItem expItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("exp_item_id", expItem.expItemId);
        contentValues.put("exp_pic_url", expItem.expPicUrl);
        contentValues.put("exp_pic_gif_url", expItem.expPicGifUrl);
        contentValues.put("exp_pic_text", expItem.expPicText);
        contentValues.put("exp_store_type", Integer.valueOf(expItem.storeType));
        contentValues.put("exp_qq_id", expItem.qqExpId);
        // The boolean is stored by SQLite as 1 or 0, which queryExpItems reads back with
        // getInt(...) == 1.
        contentValues.put("exp_is_gif", Boolean.valueOf(expItem.isGif));
        return contentValues;
    }

    public static void putCreateTime(ContentValues contentValues, ExpItem expItem) {
        contentValues.put("exp_create_time", Long.valueOf(expItem.getTimestamp()));
    }

    /**
     * With clear set, every row in third_recommend is deleted and the whole list inserted.
     * Otherwise each item's expState chooses the action: 0 inserts, 1 deletes the row and its
     * image files, 2 updates the row by exp_item_id, and other values are skipped. All work shares
     * one transaction, so an exception logs and rolls back everything.
     */
    private void saveRecommendItems(List<ExpItem> list, boolean clear) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        if (CollectionUtils.isNotEmpty(list)) {
            writableDatabase.beginTransaction();
            try {
                if (clear) {
                    writableDatabase.delete("third_recommend", null, null);
                }
                for (ExpItem expItem : list) {
                    ContentValues contentValues = toContentValues(expItem);
                    contentValues.put("exp_order", Integer.valueOf(expItem.expOrder));
                    // image_url is written only when a picture path exists, so an update leaves
                    // the stored image_url alone for items without one.
                    if (!TextUtils.isEmpty(expItem.expPicUrl)) {
                        contentValues.put("image_url", expItem.expPicUrl);
                    }
                    if (clear) {
                        writableDatabase.insert("third_recommend", null, contentValues);
                    } else {
                        switch (expItem.expState) {
                            case 0:
                                writableDatabase.insert("third_recommend", null, contentValues);
                                break;
                            case 1:
                                writableDatabase.delete("third_recommend", "exp_item_id = ?", new String[]{expItem.expItemId});
                                com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(expItem.expPicUrl);
                                com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(expItem.expPicGifUrl);
                                break;
                            case 2:
                                writableDatabase.update("third_recommend", contentValues, "exp_item_id = ?", new String[]{expItem.expItemId});
                                break;
                            default:
                                break;
                        }
                    }
                }
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SkinDatabase.endTransactionSafely(writableDatabase);
                SkinDatabase.closeDatabase(writableDatabase);
            }
        }
    }

    /**
     * Synchronized so two callers cannot both find the table empty and import it twice. When the
     * table is empty and storage is usable, the table is cleared and reseeded by
     * dbHelper.importRecommend, then queried again.
     */
    public synchronized List<ExpItem> getRecommendList() {
        List<ExpItem> queryExpItems = queryExpItems("third_recommend", "exp_order");
        if (!CollectionUtils.isEmpty(queryExpItems) || !StorageUtil.isStorageAvailable() || !StorageUtil.hasEnoughSpace()) {
            return queryExpItems;
        }
        try {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            // The delete runs even though the query found no valid rows, since rows with missing
            // files may still be in the table.
            writableDatabase.delete("third_recommend", null, null);
            dbHelper.importRecommend(writableDatabase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queryExpItems("third_recommend", "exp_order");
    }

    /**
     * Reads rows ordered descending by orderColumn and keeps those whose image files are present.
     * Rows failing isFilePairValid are collected and their ids deleted from the same table after
     * the cursor closes, so a missing image removes the row on read.
     */
    private List<ExpItem> queryExpItems(String table, String orderColumn) {
        ArrayList items = new ArrayList();
        if (!StorageUtil.isStorageAvailable()) {
            return items;
        }
        // Rows whose image files no longer exist are collected and deleted afterwards
        List invalidIds = new ArrayList();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            // Both tables are read through this method, so optional columns are checked with
            // getColumnIndex against -1 below.
            cursor = database.query(table, null, null, null, null, null, orderColumn + " desc");
            ExpItem expItem;
            String expItemId;
            String picUrl;
            String picGifUrl;
            String picText;
            int storeType;
            String qqId;
            boolean isGif;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("exp_item_id");
                int columnIndex2 = cursor.getColumnIndex("exp_pic_url");
                int columnIndex3 = cursor.getColumnIndex("exp_pic_gif_url");
                int columnIndex4 = cursor.getColumnIndex("exp_pic_text");
                int columnIndex5 = cursor.getColumnIndex("exp_store_type");
                int columnIndex6 = cursor.getColumnIndex("exp_qq_id");
                int columnIndex7 = cursor.getColumnIndex("exp_is_gif");
                int columnIndex8 = cursor.getColumnIndex("exp_order");
                int columnIndex9 = cursor.getColumnIndex("image_url");
                int columnIndex10 = cursor.getColumnIndex("exp_create_time");
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    expItem = new ExpItem();
                    expItemId = cursor.getString(columnIndex);
                    picUrl = cursor.getString(columnIndex2);
                    picGifUrl = cursor.getString(columnIndex3);
                    picText = cursor.getString(columnIndex4);
                    storeType = cursor.getInt(columnIndex5);
                    qqId = cursor.getString(columnIndex6);
                    isGif = cursor.getInt(columnIndex7) == 1;
                    expItem.expItemId = expItemId;
                    expItem.expPicUrl = picUrl;
                    expItem.expPicGifUrl = picGifUrl;
                    expItem.expPicText = picText;
                    expItem.storeType = storeType;
                    expItem.qqExpId = qqId;
                    expItem.isGif = isGif;
                    if (columnIndex10 != -1) {
                        expItem.setTimestamp(cursor.getLong(columnIndex10));
                    }
                    if (columnIndex8 != -1) {
                        expItem.expOrder = cursor.getInt(columnIndex8);
                    }
                    if (columnIndex9 != -1) {
                        // When image_url exists it replaces expPicUrl on the returned item, but
                        // validity below is still judged on the original exp_pic_url value.
                        expItem.expPicUrl = cursor.getString(columnIndex9);
                    }
                    if (isFilePairValid(picUrl, picGifUrl)) {
                        items.add(expItem);
                    } else {
                        invalidIds.add(expItem.expItemId);
                    }
                }
            }
        } catch (Exception e2) {
            // On an exception the rows read so far are returned and any invalid ids found before
            // it are still deleted.
            e2.printStackTrace();
            SkinDatabase.closeCursor(cursor);
            deleteRowsByIds(invalidIds, table);
            SkinDatabase.closeDatabase(database);
            return items;
        } catch (Throwable th) {
            // Any other throwable gets the same cleanup and is then rethrown.
            SkinDatabase.closeCursor(cursor);
            deleteRowsByIds(invalidIds, table);
            SkinDatabase.closeDatabase(database);
            throw th;
        }
        SkinDatabase.closeCursor(cursor);
        deleteRowsByIds(invalidIds, table);
        SkinDatabase.closeDatabase(database);
        return items;

    }

    /**
     * The picture path is required and must name an existing non-empty file; the GIF path is
     * optional but must also exist when given. So (empty, anything) is false, (existing, empty) is
     * true and (existing, missing) is false.
     */
    public boolean isFilePairValid(String picPath, String gifPath) {
        boolean valid = false;
        if (!TextUtils.isEmpty(picPath)) {
            valid = FileUtils.existsNonEmpty(picPath);
        }
        if (valid && !TextUtils.isEmpty(gifPath)) {
            return FileUtils.existsNonEmpty(gifPath);
        }
        return valid;
    }

    /**
     * Installs a downloaded recommend package: checks the inputs, unzips the archive, deletes it,
     * saves the items and records the new version in SettingsManager. Returns false without
     * changes for a null ExpInfo, an empty item list, an empty or missing zip path, or no usable
     * storage. Any exception during install is logged and reported as false.
     */
    public boolean installExpPackage(ExpInfo expInfo, String zipPath) {
        boolean installed = false;
        if (expInfo == null || TextUtils.isEmpty(zipPath) || CollectionUtils.isEmpty(expInfo.expItems)) {
            return false;
        }
        if (!StorageUtil.isStorageAvailable() || !StorageUtil.hasEnoughSpace() || !new File(zipPath).exists()) {
            return false;
        }
        try {
            String recommendExpDir = getRecommendExpDir(context);
            boolean fullUpdate = expInfo.downloadType == 0;
            // downloadType 0 means a full update: old images are deleted first, and
            // saveRecommendItems later clears the table.
            if (fullUpdate) {
                com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteImages(recommendExpDir);
            }
            ZipUtil.unzip(zipPath);
            // The zip is deleted right after unpacking and before the items are saved, so a later
            // failure leaves no archive to retry from.
            com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(zipPath);
            saveRecommendItems(getExpItemPath(expInfo, recommendExpDir), fullUpdate);
            SettingsManager.getInstance().setRecommendExpPkgNew(false);
            SettingsManager.getInstance().setUpdateRecommendExpVer(expInfo.version);
            SettingsManager.getInstance().hasPendingWrites(16);
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Same item saving and settings update as installExpPackage but without an archive, for item
     * lists whose files are already in place. Returns false for a null ExpInfo or empty items.
     */
    public boolean installExpInfo(ExpInfo expInfo) {
        boolean installed = false;
        if (expInfo != null && !CollectionUtils.isEmpty(expInfo.expItems)) {
            try {
                saveRecommendItems(getExpItemPath(expInfo, getRecommendExpDir(context)), expInfo.downloadType == 0);
                SettingsManager.getInstance().setRecommendExpPkgNew(false);
                SettingsManager.getInstance().setUpdateRecommendExpVer(expInfo.version);
                SettingsManager.getInstance().hasPendingWrites(16);
                installed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return installed;
    }

    /**
     * Rewrites the items in expInfo's own list in place and returns that list. Remote URLs become
     * local paths in dir. On a full update, items without an id get the hex digest of their
     * picture file, or of the GIF file when no picture id results. A missing file throws
     * FileNotFoundException to the caller.
     */
    private static List<ExpItem> getExpItemPath(ExpInfo expInfo, String dir) throws FileNotFoundException, IOException {
        List<ExpItem> list = expInfo.expItems;
        boolean fullUpdate = expInfo.downloadType == 0;
        for (ExpItem expItem : list) {
            expItem.expPicUrl = toLocalPath(dir, expItem.expPicUrl);
            expItem.expPicGifUrl = toLocalPath(dir, expItem.expPicGifUrl);
            if (fullUpdate && TextUtils.isEmpty(expItem.expItemId)) {
                if (!TextUtils.isEmpty(expItem.expPicUrl)) {
                    expItem.expItemId = DigestUtils.digestHexStream(new FileInputStream(expItem.expPicUrl));
                }
                if (TextUtils.isEmpty(expItem.expItemId) && !TextUtils.isEmpty(expItem.expPicGifUrl)) {
                    expItem.expItemId = DigestUtils.digestHexStream(new FileInputStream(expItem.expPicGifUrl));
                }
            }
            // Every item is marked with store type 0, the same value createExpItem sets.
            expItem.storeType = 0;
        }
        return list;
    }

    private static String toLocalPath(String dir, String path) {
        String result;
        if (!TextUtils.isEmpty(path) && path.lastIndexOf("/") != -1) {
            result = dir + path.substring(path.lastIndexOf("/"));
        } else {
            result = path;
        }
        return result;
    }

    public ExpressionDbHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Adds a favorite through ThirdFavoriteProvider instead of the local helper. It refuses once
     * 300 rows exist (count above 299), matching the cap in addFavorites. No files are copied; the
     * given paths are stored as they are.
     */
    public static boolean addThirdFavorite(Context context, String picUrl, String itemId, String picText) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("exp_pic_url", picUrl);
        contentValues.put("exp_item_id", itemId);
        contentValues.put("exp_pic_text", picText);
        Cursor query = ContactsMonitor.query(contentResolver, ThirdFavoriteProvider.CONTENT_URI, null, null, null, null);
        int count = query.getCount();
        if (query != null) {
            query.close();
        }
        if (count > 299) {
            return false;
        }
        contentResolver.insert(ThirdFavoriteProvider.CONTENT_URI, contentValues);
        return true;
    }

    /**
     * Joins the two parts with "@", e.g. "pkg" and "7" give "pkg@7"; deleteFavoriteById uses this
     * as the exp_item_id to match.
     */
    public static String buildItemKey(String prefix, String suffix) {
        return prefix + "@" + suffix;
    }

    /**
     * Deletes the image files named by the first matching row, then deletes every row with that
     * key through the provider. The row delete runs even when no row matched.
     */
    public static void deleteFavoriteById(Context context, String prefix, String suffix) {
        String buildItemKey = buildItemKey(prefix, suffix);
        String[] selectionArgs = {buildItemKey};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query = ContactsMonitor.query(contentResolver, ThirdFavoriteProvider.CONTENT_URI, null, "exp_item_id=?", selectionArgs, null);
        if (!(query == null || query.getCount() < 1)) {
            query.moveToFirst();
            int columnIndex = query.getColumnIndex("exp_pic_url");
            int columnIndex2 = query.getColumnIndex("exp_pic_gif_url");
            String picUrl = query.getString(columnIndex);
            String gifUrl = query.getString(columnIndex2);
            // The cursor is closed before the file deletes, and on this branch only; the row's
            // paths are already read into locals.
            query.close();
            com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(picUrl);
            com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(gifUrl);
        }
        contentResolver.delete(ThirdFavoriteProvider.CONTENT_URI, "exp_item_id=?", selectionArgs);
    }
}

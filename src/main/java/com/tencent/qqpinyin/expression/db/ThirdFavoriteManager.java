/*
 * Keeps three kinds of expression pictures in one SQLite database, third_favorite.db, with their
 * image files under the SD card: user favorites in third_favorite, recommended pictures in
 * third_recommend, and committed candidate pictures in cand_picture_commit and
 * cand_picture_keyword. Each write method first copies or unpacks files into a storage directory,
 * then writes rows inside one transaction. Each read method queries a table and keeps only rows
 * whose files still exist. It closes the cursor before it deletes the rows whose files are gone. A
 * lazily created singleton holds the application context and the database helper, while the static
 * helpers work on favorites through ThirdFavoriteProvider with the same 300-item limit.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.KeyValuePair;
import com.tencent.qqpinyin.database.SkinDao;
import com.tencent.qqpinyin.expression.CandPictureManager;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.HttpRequest;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.Md5Utils;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ThirdFavoriteManager {

    public static boolean sdCardAvailable;
    public static boolean importEnabled;
    public static boolean exportEnabled;

    /**
     * Builds the SD card path, then the sdcard_exp_path resource, then "/recommendExp", with no
     * trailing separator. It creates the directory when FileUtils.existsNonEmpty reports false and
     * always ensures a .nomedia file, which by Android convention keeps media scanners out of the
     * folder. It returns an empty string when the card is missing or not writable.
     */
    public static String getRecommendExpPath(Context context) {
        String orient = "";
        if (StorageUtils.isSdCardAvailable() && StorageUtils.isSdCardWritable()) {
            String expPath = context.getString(R.string.sdcard_exp_path);
            orient = StorageUtils.getSdCardPath() + expPath + File.separator + "recommendExp";
            if (!FileUtils.existsNonEmpty(orient)) {
                FileUtils.createDirectory(orient);
            }
            FileUtils.createFileIfAbsent(orient + File.separator + ".nomedia");
        }
        return orient;
    }

    /**
     * Returns at once while RequestManager already holds a request tagged with this URL, so
     * repeated calls do not queue duplicates. Otherwise it posts the version and a diff flag as
     * the request body, and the response reaches callback.
     */
    public static <T> void requestRecommendExp(HttpCallback<ExpInfo> callback, long version) {
        String url = "http://config.example/QQinput/android/hotpic/getRecommendGifExpInfo?q=";
        if (RequestManager.getInstance().hasTag(url)) return;
        List<KeyValuePair> requestBodyList = new ArrayList<>();
        KeyValuePair kv = new KeyValuePair();
        kv.setKey("version");
        kv.setValue(Long.valueOf(version));
        KeyValuePair kv1 = new KeyValuePair();
        kv1.setKey("diff");
        // A version of 0 sends diff 0, which asks for the whole set; any other version, e.g. 12,
        // sends diff 1.
        kv1.setValue(Integer.valueOf(version == 0 ? 0 : 1));
        requestBodyList.add(kv);
        requestBodyList.add(kv1);
        HttpRequest<List<KeyValuePair>> reqInof = new HttpRequest<>(url, requestBodyList);
        reqInof.setUrl(url);
        reqInof.setCallback(callback);
        RequestManager.getInstance().addRequest(reqInof.build());
    }

    /**
     * Volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a reference to an object that is not fully constructed.
     */
    private static volatile ThirdFavoriteManager instance;

    /**
     * The context is used only by the call that creates the instance; later calls return the same
     * object and ignore their argument.
     */
    public static ThirdFavoriteManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ThirdFavoriteManager.class) {
                if (instance == null) {
                    instance = new ThirdFavoriteManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Every database method opens its database through this helper and closes it again before
     * returning.
     */
    private ThirdExpressionDbHelper dbHelper;

    /**
     * The application context is kept so that the long-lived singleton never holds on to an
     * Activity passed in by a caller.
     */
    private Context appContext;

    private ThirdFavoriteManager() {
    }

    private ThirdFavoriteManager(Context context) {
        this.appContext = context.getApplicationContext();
        // Every table used here, including third_favorite, third_recommend, cand_picture_commit
        // and cand_picture_keyword, lives in this one database file.
        this.dbHelper = new ThirdExpressionDbHelper(appContext, "third_favorite.db");
    }

    /**
     * 计算下总共收藏了多少个表情
     */
    private int countFavorites() {
        // Counts by fetching every row and reading the cursor size; a null cursor counts as zero.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("third_favorite",
                null, null, null, null, null, null);
        int count = cursor != null ? cursor.getCount() : 0;
        SkinDao.closeQuietly(cursor);
        SkinDao.closeQuietly(db);
        return count;
    }

    // 收藏已有表情
    // 所有收藏类的方法都是线程不安全的，请小心
    public final boolean addFavorites(List<ExpItem> expItemList) {// 收藏本地已有的表情
        // 已有的收藏表情总数加上传入的超过300个就放弃
        int count = countFavorites();
        // The whole batch is rejected before any file is copied. For example, 290 stored plus 11
        // new gives 301 and returns false, while 290 plus 10 is allowed. The check counts every
        // input item, including ones whose copy later fails.
        if (count + expItemList.size() > 300) return false;
        List<ExpItem> validItems = new ArrayList<>();// 把路径有效的挑出来
        // With an empty list or an unwritable card, validItems stays empty and the method returns
        // false further down.
        if (ListUtils.isNotEmpty(expItemList)
                && StorageUtils.isSdCardAvailable() && StorageUtils.isSdCardWritable()) {
            // The favorite directory ends with a separator, so copyIntoDir can append a file name
            // to it directly.
            String orient = getFavoriteDir(appContext);
            for (ExpItem src : expItemList) {
                // A fresh item is built so the caller's objects are not changed; only the copied
                // paths, text and ids are carried over from src.
                ExpItem tempExpItem = new ExpItem();
                boolean picValid = false, gifValid = false;
                // 存储图片
                if (!TextUtils.isEmpty(src.expPicUrl)) { // 正常保存
                    // An empty keyword keeps the source file's own name in the favorite directory.
                    tempExpItem.expPicUrl = copyIntoDir(orient, src.expPicUrl, "");
                    picValid = !TextUtils.isEmpty(tempExpItem.expPicUrl);
                }
                if (!TextUtils.isEmpty(src.expPicGifUrl)) {
                    tempExpItem.expPicGifUrl = copyIntoDir(orient, src.expPicGifUrl, "");
                    gifValid = !TextUtils.isEmpty(tempExpItem.expPicGifUrl);
                }
                // The item is kept when either copy succeeded. For example, if the still picture
                // fails but the GIF copies, the item is saved with expPicUrl null.
                picValid = picValid || gifValid;
                if (picValid) {
                    // Null or empty text and ids are stored as empty strings, never as null.
                    tempExpItem.expPicText = TextUtils.isEmpty(src.expPicText) ? "" : new String(src.expPicText);
                    tempExpItem.expItemId = TextUtils.isEmpty(src.expItemId) ? "" : new String(src.expItemId);
                    tempExpItem.qqExpId = TextUtils.isEmpty(src.qqExpId) ? "" : new String(src.qqExpId);
                    validItems.add(tempExpItem);
                }
            }
        }
        if (ListUtils.isNotEmpty(validItems)) {
            // SQLite replace inserts each row and removes any existing row that conflicts with it
            // on a unique or primary-key column of the table's schema.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (ExpItem item : validItems) {
                    db.replace("third_favorite", null, toContentValues(item));
                }
                db.setTransactionSuccessful();
            } finally {
                // If replace throws, the transaction was never marked successful, so ending it
                // rolls back the whole batch; the exception still propagates to the caller.
                SkinDao.endTransactionQuietly(db);
                SkinDao.closeQuietly(db);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The threshold is 512 * 1024 = 524288 bytes, so a file of exactly 512 KB is not oversized. A
     * missing file has length 0 and also reports false.
     */
    public static boolean isOversized(String url) {
        boolean oversized = false;
        if (!TextUtils.isEmpty(url)) {
            File src = new File(url);
            if (src.length() > 512 * 1024) {
                oversized = true;
            }
        }
        return oversized;
    }

    /**
     * Copies srcPath into the favorite directory; a non-empty name replaces the file name and
     * keeps the old extension, so pic.gif with name smile becomes smile.gif. Both URL fields point
     * at that single copy. Returns null for an empty path, an unwritable card, a failed copy or a
     * failed hash.
     */
    public static ExpItem createFavoriteItem(Context context, String srcPath, String name) {
        ExpItem ret = null;
        String orient = null;
        String destPath = null;
        if (TextUtils.isEmpty(srcPath)) return null;
        if (StorageUtils.isSdCardAvailable() && StorageUtils.isSdCardWritable()) {
            orient = getFavoriteDir(context);
            ret = new ExpItem();
        }
        if (ret != null) {
            destPath = copyIntoDir(orient, srcPath, name);
            if (!TextUtils.isEmpty(destPath)) {
                ret.expPicUrl = destPath;
                ret.expPicGifUrl = destPath;
                try {
                    // The id is the MD5 hex digest of the copied file's bytes, so identical
                    // pictures get the same id.
                    ret.expItemId = Md5Utils.md5Hex(new FileInputStream(destPath));
                    ret.storeType = 0;
                } catch (Exception e) {
                    ret = null;
                    e.printStackTrace();
                }

            } else {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Does not check the SD card itself; every caller checks before calling. The returned path
     * ends with a separator, and the directory and .nomedia file are created only when the
     * existence check fails.
     */
    private static String getFavoriteDir(Context context) {
        String orient;
        String expPath = context.getString(R.string.sdcard_exp_path);
        orient = StorageUtils.getSdCardPath() + expPath + File.separator + "favoriteExp" + File.separator;
        if (!FileUtils.existsNonEmpty(orient)) {
            FileUtils.createDirectory(orient);
            FileUtils.createFileIfAbsent(orient + File.separator + ".nomedia");
        }
        return orient;
    }

    // path：图片全地址
    // keyword：图片就用图片的文件名，不关键 文字表情：用关键字
    private static String copyIntoDir(String dir, String path, String keyword) {
        String ext;
        String destPath = null;
        // Returns null for an empty path, a source file that does not exist, or a failed copy. dir
        // must end with a separator, because the destination is plain concatenation of dir and the
        // file name.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // 用关键字作文件名,或者直接用原来的名字
                String fileName = file.getName();
                ext = "";
                if (!TextUtils.isEmpty(keyword)) {
                    // The extension starts at the last dot and keeps the dot. Keyword hi with
                    // x.png gives hi.png, with a.b.gif gives hi.gif, and with a name that has no
                    // dot gives just hi.
                    ext = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
                    fileName = keyword + ext;
                }
                destPath = dir + fileName;
                if (!FileUtils.copyFile(path, destPath)) {
                    destPath = null;
                }
            }
        }
        return destPath;
    }

    // 删除的时候既删数据库，又删文件
    public final void deleteFavorites(List<ExpItem> rows) {// 删我的收藏，批量删除表情
        // Does nothing for a null or empty list, and then sends no broadcast either. A failure
        // while deleting one item's files is printed and the loop goes on, so the rows are still
        // deleted in one batch. The broadcast is sent afterward.
        if (ListUtils.isNotEmpty(rows)) {
            List<String> primaryKeys = new ArrayList<>();
            for (ExpItem s : rows) {
                // 把路径给删了
                primaryKeys.add(s.expItemId);
                try {
                    com.tencent.qqpinyin.skinstore.util.FileUtils.deletePath(s.expPicUrl);
                    com.tencent.qqpinyin.skinstore.util.FileUtils.deletePath(s.expPicGifUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            deleteRowsByItemId(primaryKeys, "third_favorite");
            if (appContext != null) {
                appContext.sendBroadcast(new Intent("com.tentcent.qqpinyin.action.DELETE_FAV_IMG"));
            }
        }
    }

    /**
     * All deletes run in one transaction. On any exception it is not marked successful, so none of
     * the batch is deleted, and the exception is only printed. queryExpItems also uses this method
     * to purge stale rows.
     */
    private void deleteRowsByItemId(List<String> primKeys, String table) {
        if (ListUtils.isNotEmpty(primKeys)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (String s : primKeys) {
                    db.delete(table, "exp_item_id = ?", new String[]{s});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SkinDao.endTransactionQuietly(db);
                SkinDao.closeQuietly(db);
            }
        }
    }

    /**
     * Rows come sorted by exp_id descending. A placeholder item with version "0" and expType 2 is
     * always placed at index 0, so the list is never empty and real favorites start at index 1.
     */
    public final List<ExpItem> getFavorites() {
        List<ExpItem> ret = queryExpItems("third_favorite", "exp_id");
        // 总是在头部插入一行
        ExpItem firstRow = new ExpItem();
        firstRow.version = "0";
        firstRow.expType = 2;
        ret.add(0, firstRow);
        return ret;
    }

    /**
     * Maps the shared item fields to column names. exp_order and image_url are left out;
     * saveRecommendItems adds them for the recommend table.
     */
    public static ContentValues toContentValues(ExpItem s) {
        ContentValues ret = new ContentValues();
        ret.put("exp_item_id", s.expItemId);
        ret.put("exp_pic_url", s.expPicUrl);
        ret.put("exp_pic_gif_url", s.expPicGifUrl);
        ret.put("exp_pic_text", s.expPicText);
        ret.put("exp_store_type", s.storeType);
        ret.put("exp_qq_id", s.qqExpId);
        ret.put("exp_is_gif", s.isGif);
        return ret;
    }

    /**
     * A full replace clears third_recommend and inserts every item. Otherwise each item's expState
     * picks the action. Any exception rolls the transaction back and is rethrown as
     * RuntimeException, which installRecommendExp and addRecommendExp catch and turn into false.
     */
    private void saveRecommendItems(List<ExpItem> list, boolean replaceAll) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (ListUtils.isNotEmpty(list)) {
            db.beginTransaction();
            try {
                if (replaceAll) {
                    // replaceAll的时候删除所有数据
                    db.delete("third_recommend", null, null);
                }
                for (ExpItem s : list) {
                    ContentValues values = toContentValues(s);
                    // queryExpItems sorts the recommend table on exp_order descending, and it
                    // returns image_url as the item's picture path when that column exists.
                    values.put("exp_order", s.expOrder);
                    if (!TextUtils.isEmpty(s.expPicUrl)) {
                        values.put("image_url", s.expPicUrl);
                    }

                    if (replaceAll) {
                        // replaceAll为true时全部插入
                        db.insert("third_recommend", null, values);
                    } else { // replaceAll为false时需要对是否删除做判断
                        // State 0 inserts a new row, 1 removes the row and its files, 2 updates
                        // the existing row by exp_item_id, and any other value is skipped.
                        switch (s.expState) {
                            case 0:
                                db.insert("third_recommend", null, values);
                                break;
                            case 1:
                                db.delete("third_recommend", "exp_item_id = ?", new String[]{s.expItemId});
                                // File deletion cannot be rolled back, so a later failure in the
                                // same batch restores the row but not these files.
                                com.tencent.qqpinyin.skinstore.util.FileUtils.deletePath(s.expPicUrl);
                                com.tencent.qqpinyin.skinstore.util.FileUtils.deletePath(s.expPicGifUrl);
                                break;
                            case 2:
                                db.update("third_recommend", values, "exp_item_id = ?", new String[]{s.expItemId});
                                break;
                            default:
                                break;
                        }
                    }
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                SkinDao.endTransactionQuietly(db);
                SkinDao.closeQuietly(db);
            }
        }
    }

    // 查询推荐表情
    public final synchronized List<ExpItem> getRecommendItems() {
        // Synchronized on the instance. An empty result, which also occurs when the card is
        // missing, triggers a refill only if the card is writable. The table is cleared, the
        // helper's extractRecommendPictures refills it, and the query runs again. A refill failure
        // is printed and the second query still runs.
        List<ExpItem> ret = queryExpItems("third_recommend", "exp_order");
        if (ListUtils.isEmpty(ret) && StorageUtils.isSdCardAvailable() && StorageUtils.isSdCardWritable()) {
            // 清库
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("third_recommend", null, null);
                dbHelper.extractRecommendPictures(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ret = queryExpItems("third_recommend", "exp_order");
        }
        return ret;
    }

    // 我的收藏和推荐表情的查询方法
    private List<ExpItem> queryExpItems(String table, String orderBy) {
        // Returns an empty list when the card is missing or the query throws. Rows are read in
        // descending order of the orderBy column.
        List<ExpItem> ret = new ArrayList<>();
        if (StorageUtils.isSdCardAvailable()) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            // Stale ids are only collected here. deleteRowsByItemId opens its own writable
            // database, so the deletes wait until the cursor is closed in the finally block.
            List<String> invalidRows = new ArrayList<>();// 关了cursor以后再删那些无效行
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query(table, null, null, null, null, null, orderBy + " desc");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // getColumnIndex returns -1 for a column the table lacks. exp_order and
                    // image_url are therefore checked before use, because not every table read
                    // here has them.
                    int exp_item_id_col = cursor.getColumnIndex("exp_item_id");
                    int exp_pic_url_col = cursor.getColumnIndex("exp_pic_url");
                    int exp_pic_gif_url_col = cursor.getColumnIndex("exp_pic_gif_url");
                    int exp_pic_text_col = cursor.getColumnIndex("exp_pic_text");
                    int exp_store_type_col = cursor.getColumnIndex("exp_store_type");
                    int exp_qq_id_col = cursor.getColumnIndex("exp_qq_id");
                    int exp_is_gif_col = cursor.getColumnIndex("exp_is_gif");
                    int exp_order_col = cursor.getColumnIndex("exp_order");
                    int image_url_col = cursor.getColumnIndex("image_url");

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        ExpItem s = new ExpItem();
                        String itemId = cursor.getString(exp_item_id_col);
                        String picUrl = cursor.getString(exp_pic_url_col);
                        String picGifUrl = cursor.getString(exp_pic_gif_url_col);
                        String picText = cursor.getString(exp_pic_text_col);
                        int type = cursor.getInt(exp_store_type_col);
                        String qqId = cursor.getString(exp_qq_id_col);
                        int isGif = cursor.getInt(exp_is_gif_col);
                        s.expItemId = itemId;
                        s.expPicUrl = picUrl;
                        s.expPicGifUrl = picGifUrl;
                        s.expPicText = picText;
                        s.storeType = type;
                        s.qqExpId = qqId;
                        s.isGif = (isGif == 1);
                        if (exp_order_col != -1) {
                            s.expOrder = cursor.getInt(exp_order_col);
                        }
                        if (image_url_col != -1) {
                            // The returned picture path comes from image_url when present. The
                            // file check below still uses the exp_pic_url value read earlier.
                            s.expPicUrl = cursor.getString(image_url_col);
                        }
                        // 文件已经不存在了，这个时候数据库也要动态做删除处理
                        if (bothFilesExist(picUrl, picGifUrl))
                            ret.add(s);
                        else
                            invalidRows.add(s.expItemId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The order matters: close the cursor, delete stale rows, then close the database,
                // so the deletes never run while the read cursor is open.
                SkinDao.closeQuietly(cursor);
                deleteRowsByItemId(invalidRows, table);
                SkinDao.closeQuietly(db);
            }
        }
        return ret;
    }

    /**
     * An empty still-picture path is always invalid, whatever the GIF path is. ("a.png", "") is
     * valid if a.png passes existsNonEmpty; ("a.png", "b.gif") needs both to pass; ("", "b.gif")
     * is invalid.
     */
    private static boolean bothFilesExist(String picUrl, String picGifUrl) {
        boolean picValid = false;
        boolean gifValid = false;
        if (!TextUtils.isEmpty(picUrl)) {
            picValid = FileUtils.existsNonEmpty(picUrl);
        }
        // picValid为true状态下有gif路径的时候再去探测，不然就按照图片的来
        if (picValid && !TextUtils.isEmpty(picGifUrl)) {
            gifValid = FileUtils.existsNonEmpty(picGifUrl);
            picValid = gifValid;
        }
        return picValid;
    }

    // 根据表情信息判断是增量更新还是全量更新
    public final boolean installRecommendExp(ExpInfo info, String path) {
        boolean ret = true;
        // Returns false for null info, an empty package path or an empty item list. It also
        // returns false for an unwritable card or a package file that does not exist.
        if (info == null || TextUtils.isEmpty(path) || ListUtils.isEmpty(info.expItems))
            return false;
        if (!StorageUtils.isSdCardAvailable() || !StorageUtils.isSdCardWritable()
                || !new File(path).exists()) {
            return false;
        }

        try {
            final String orient = getRecommendExpPath(appContext);// 返回推荐表情存放的目录
            // downloadType 0 means full replacement: old images in the directory are deleted
            // before unpacking, and saveRecommendItems then clears the table.
            boolean replaceAll = info.downloadType == 0;
            // 增量更新不需要删除原有文件
            if (replaceAll)
                com.tencent.qqpinyin.skinstore.util.FileUtils.deleteImagesIn(orient);
            ZipUtil.unzip(path);
            // 删除更新包
            com.tencent.qqpinyin.skinstore.util.FileUtils.deletePath(path);
            saveRecommendItems(resolveItemPaths(info, orient), replaceAll);
            // The new version is recorded only when unzipping and saving both succeeded, because
            // any exception skips straight to the catch.
            SettingsManager.getInstance().setUpdateRecommendExpVer(info.version);
            SettingsManager.getInstance().hasPendingWrites(16);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Works like installRecommendExp, but there is no package to unpack and no image files are
     * deleted. The items are written with their paths rebuilt under the recommend directory.
     */
    public final boolean addRecommendExp(ExpInfo info) {
        boolean ret = true;
        if (info == null || ListUtils.isEmpty(info.expItems))
            return false;
        try {
            String root = getRecommendExpPath(appContext);// 返回推荐表情存放的目录
            saveRecommendItems(resolveItemPaths(info, root), info.downloadType == 0);
            SettingsManager.getInstance().setUpdateRecommendExpVer(info.version);
            SettingsManager.getInstance().hasPendingWrites(16);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Changes info.expItems in place and returns that same list. When downloadType is 0 (the flag
     * held in incremental), an item without an id gets the MD5 of its picture, or of its GIF if
     * that left the id empty. A missing file throws FileNotFoundException to the caller.
     */
    private static List<ExpItem> resolveItemPaths(ExpInfo info, String dir) throws FileNotFoundException, IOException {
        List<ExpItem> ret = info.expItems;
        boolean incremental = info.downloadType == 0;
        // 拼全路径
        for (ExpItem src : ret) {
            src.expPicUrl = resolvePath(dir, src.expPicUrl);
            src.expPicGifUrl = resolvePath(dir, src.expPicGifUrl);
            if (incremental && TextUtils.isEmpty(src.expItemId)) { // 计算md5
                if (!TextUtils.isEmpty(src.expPicUrl))
                    src.expItemId = Md5Utils.md5Hex(new FileInputStream(src.expPicUrl));
                if (TextUtils.isEmpty(src.expItemId) && !TextUtils.isEmpty(src.expPicGifUrl))
                    src.expItemId = Md5Utils.md5Hex(new FileInputStream(src.expPicGifUrl));
            }
            // Every recommended item is stored with storeType 0, the same value createFavoriteItem
            // gives.
            src.storeType = 0;
        }
        return ret;
    }

    /**
     * Keeps the text from the last "/" onward, slash included, and prefixes base. With base
     * /sd/exp/recommendExp, pics/a/b.png becomes /sd/exp/recommendExp/b.png. An empty path, or one
     * without "/", is returned unchanged.
     */
    private static String resolvePath(String base, String fullPath) {
        String ret = fullPath;
        if (!TextUtils.isEmpty(fullPath) && fullPath.lastIndexOf("/") != -1) {
            ret = new StringBuilder().append(base)
                    .append(fullPath.substring(fullPath.lastIndexOf("/"))).toString();
        }
        return ret;
    }

    /**
     * Gives other code the same helper, so it works on the same database file as this manager.
     */
    public final ThirdExpressionDbHelper getDbHelper() {
        return dbHelper;
    }

    // 通过ThirdFavoriteProvider添加和删除收藏
    public static boolean addProviderFavorite(Context context, String picUrl, String id, String text) {
        // Works through ThirdFavoriteProvider rather than the helper directly. If the file is
        // detected as a GIF but its lower-cased path does not end in "gif", ".gif" is appended to
        // the stored URL only; /x/abc becomes /x/abc.gif while the file keeps its name.
        boolean ret = true;
        boolean isGif = com.tencent.qqpinyin.skinstore.util.FileUtils.isGifFile(picUrl);
        StringBuilder tempPicUrl = new StringBuilder(picUrl);
        if (isGif && !picUrl.toLowerCase(Locale.CHINA).endsWith("gif")) {
            tempPicUrl.append(".gif");
        }
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("exp_pic_url", tempPicUrl.toString());
        values.put("exp_item_id", id);
        values.put("exp_pic_text", text);
        int rows = 0;
        Cursor cursor = cr.query(ThirdFavoriteProvider.CONTENT_URI, null, null, null, null);
        rows = cursor.getCount();
        if(cursor!=null) {
            cursor.close();
        }
        // Inserts only while at most 299 rows exist, capping the table at 300 like addFavorites;
        // at 300 or more it returns false.
        if (rows > 299) {
            ret = false;
        } else {
            cr.insert(ThirdFavoriteProvider.CONTENT_URI, values);
        }
        return ret;
    }

    public static String buildItemKey(String id, String packageName) {
        return id + "@" + packageName;
    }

    /**
     * Looks up the row by the composite key, deletes the first matching row's picture and GIF
     * files, then deletes every row with that key through the provider. The delete is issued even
     * when the lookup found nothing.
     */
    public static void deleteProviderFavorite(Context context, String id, String packageName) {
        ContentResolver cr = context.getContentResolver();
        String itemKey = buildItemKey(id, packageName);
        String finalStr = "exp_item_id=?";
        String finalArg[] = new String[]{itemKey};
        Cursor cursor = cr.query(ThirdFavoriteProvider.CONTENT_URI, null, finalStr, finalArg, null);
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int picIndex = cursor.getColumnIndex("exp_pic_url");
            int picGifIndex = cursor.getColumnIndex("exp_pic_gif_url");
            String picPath = cursor.getString(picIndex);
            String picGifPath = cursor.getString(picGifIndex);
            cursor.close();
            com.tencent.qqpinyin.skinstore.util.FileUtils.deletePath(picPath);
            com.tencent.qqpinyin.skinstore.util.FileUtils.deletePath(picGifPath);
        }
        cr.delete(ThirdFavoriteProvider.CONTENT_URI, finalStr, finalArg);
    }

    /************************************************ 上屏图片 *********************************************************************************************/
    private void deleteCandKeywords(List<String> primKeys, String table) {
        if (ListUtils.isNotEmpty(primKeys)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (String s : primKeys) {
                    db.delete(table, "cand_keyword = ?", new String[]{s});
                }
                db.setTransactionSuccessful();
            } finally {
                SkinDao.endTransactionQuietly(db);
                SkinDao.closeQuietly(db);
            }
        }
    }

    /**
     * Copies the picture into the commit directory from CandPictureManager. When replace is true
     * it deletes the old file if oldPath differs, then updates the row for the same keyword.
     * Otherwise it inserts a new row.
     */
    public final void saveCandPicture(ExpItem src, boolean replace, String oldPath) {
        ExpItem itemToSave = new ExpItem();
        boolean picValid = false;
        if (StorageUtils.isSdCardAvailable() && StorageUtils.isSdCardWritable()) {
            final String orient = CandPictureManager.getCandPictureCommitPath(appContext);
            if (!TextUtils.isEmpty(src.expPicUrl)) { // 正常保存
                itemToSave.expPicUrl = copyIntoDir(orient, src.expPicUrl, "");
                picValid = !TextUtils.isEmpty(src.expPicUrl);
            }
            if (picValid) {
                // A null or empty keyword is stored as an empty string, and replace mode then
                // matches rows whose keyword is empty.
                itemToSave.keyword = TextUtils.isEmpty(src.keyword) ? "" : new String(src.keyword);
            }
        }
        if (picValid) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            itemToSave.storeType = src.storeType;
            // The copy's path is replaced by the source path here, so exp_pic_url and image_url
            // both store src.expPicUrl.
            itemToSave.expPicUrl = src.expPicUrl;
            try {
                ContentValues values = new ContentValues();
                values.put("exp_pic_url", itemToSave.expPicUrl);
                values.put("cand_keyword", itemToSave.keyword);
                values.put("exp_store_type", itemToSave.storeType);
                values.put("image_url", itemToSave.expPicUrl);
                if (replace) {
                    if (!(TextUtils.equals(oldPath, itemToSave.expPicUrl))) {
                        com.tencent.qqpinyin.skinstore.util.FileUtils.deletePath(oldPath);
                    }
                    db.update("cand_picture_commit", values, "cand_keyword=?", new String[]{itemToSave.keyword});
                } else {
                    db.insert("cand_picture_commit", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                SkinDao.endTransactionQuietly(db);
                SkinDao.closeQuietly(db);
            }
        }
    }

    /**
     * Reads cand_picture_keyword in table order and checks only exp_pic_url, since no GIF path is
     * passed. Rows whose file is gone are removed by keyword after the cursor closes, and that
     * removes every row sharing the keyword.
     */
    public final List<ExpItem> getCandPictureKeywords() {
        List<ExpItem> ret = new ArrayList<>();
        if (StorageUtils.isSdCardAvailable()) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            List<String> invalidRows = new ArrayList<>();// 关了cursor以后再删那些无效行
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("cand_picture_keyword", null, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int exp_pic_url_col = cursor.getColumnIndex("exp_pic_url");
                    int cand_keyword_col = cursor.getColumnIndex("cand_keyword");
                    int exp_store_type_col = cursor.getColumnIndex("exp_store_type");
                    int exp_item_id_col = cursor.getColumnIndex("exp_item_id");

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        ExpItem s = new ExpItem();
                        String picUrl = cursor.getString(exp_pic_url_col);
                        String candKeyword = cursor.getString(cand_keyword_col);
                        int type = cursor.getInt(exp_store_type_col);
                        String itemId = cursor.getString(exp_item_id_col);

                        s.keyword = candKeyword;
                        s.expPicUrl = picUrl;
                        s.storeType = type;
                        s.expItemId = itemId;
                        // 文件已经不存在了，这个时候数据库也要动态做删除处理
                        if (bothFilesExist(picUrl, null))
                            ret.add(s);
                        else
                            invalidRows.add(s.keyword);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SkinDao.closeQuietly(cursor);
                deleteCandKeywords(invalidRows, "cand_picture_keyword");
                SkinDao.closeQuietly(db);
            }
        }
        return ret;
    }

    /**
     * Same pattern as getCandPictureKeywords, but for cand_picture_commit. The returned picture
     * path comes from image_url, while the file check uses exp_pic_url.
     */
    public final List<ExpItem> getCandPictureCommits() {
        List<ExpItem> ret = new ArrayList<>();
        if (StorageUtils.isSdCardAvailable()) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            List<String> invalidRows = new ArrayList<>();// 关了cursor以后再删那些无效行
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("cand_picture_commit", null, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int exp_pic_url_col = cursor.getColumnIndex("exp_pic_url");
                    int cand_keyword_col = cursor.getColumnIndex("cand_keyword");
                    int exp_store_type_col = cursor.getColumnIndex("exp_store_type");
                    int image_url_col = cursor.getColumnIndex("image_url");

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        ExpItem s = new ExpItem();
                        String picUrl = cursor.getString(exp_pic_url_col);
                        String candKeyword = cursor.getString(cand_keyword_col);
                        int type = cursor.getInt(exp_store_type_col);

                        s.keyword = candKeyword;
                        s.expPicUrl = picUrl;
                        s.storeType = type;
                        // This assignment overwrites the exp_pic_url value set just above, so
                        // callers receive image_url as expPicUrl.
                        s.expPicUrl = cursor.getString(image_url_col);
                        // 文件已经不存在了，这个时候数据库也要动态做删除处理
                        if (bothFilesExist(picUrl, null))
                            ret.add(s);
                        else
                            invalidRows.add(s.keyword);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SkinDao.closeQuietly(cursor);
                deleteCandKeywords(invalidRows, "cand_picture_commit");
                SkinDao.closeQuietly(db);
            }
        }
        return ret;
    }
}

/*
 * Stores expression packages and their items in two SQLite tables: exp_table holds one row per
 * package, and exp_item_table holds items keyed by package id plus item id. Package rows convert
 * to and from ExpInfo through cursorToExpInfo and expInfoToValues, while item rows are built
 * inline in saveExpItems and queryExpItems. Reads are checked against files on external storage:
 * getAllExpInfos skips packages whose folder or icon file is absent, and queryExpItems drops items
 * whose image files are absent and then deletes their rows. Most methods take a fresh handle from
 * the helper and close it before returning, and most writers lock this instance so that the order
 * computed in saveExpInfo cannot interleave with other locked writes. The static create*Sql
 * methods supply the schema text for both tables and the unique index on expPkgId.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.database.SkinDao;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Data access object for expression packages; each instance owns its own helper, so locking on
 * this only orders calls made through the same instance.
 */
public final class ExpDao {
    /**
     * Used only to resolve the sdcard_exp_path string resource when checking whether a package
     * folder exists.
     */
    private Context context;
    /**
     * Helper from which every method opens a readable or writable handle per call; handles are not
     * kept between calls.
     */
    private ExpDatabaseHelper dbHelper;

    public ExpDao(Context context) {
        this.context = context;
        // The helper is created once here and reused for the life of this object.
        this.dbHelper = new ExpDatabaseHelper(this.context, "qqpy_exp.db");
    }

    /**
     * Places a package at the end of the ordering by giving it max(expOrder)+1, or 0 on an empty
     * table; for stored orders 0, 1 and 4 the new order is 5. If a row with the same expPkgId
     * already exists, only the stored row is rewritten with that new order, so the fields of the
     * passed info are not saved in that case. The argument must be an ExpInfo or the cast throws.
     */
    public final boolean saveExpInfo(Object info) {
        ExpInfo lastInfo = null;
        boolean z;
        synchronized (this) {
            ExpInfo expInfo = (ExpInfo) info;
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            Cursor cursor;
            // With no usable handle the max query is skipped, lastInfo stays null and the package
            // gets order 0.
            if (db == null || !db.isOpen()) {
                cursor = null;
            } else {
                // the row with the highest order, used to place the new entry after it
                cursor = db.rawQuery("select * from exp_table where expOrder =(select max(expOrder) from exp_table)", null);
                if (cursor != null) {
                    // An empty result means the table has no rows, so lastInfo stays null.
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                    } else {
                        // cursorToExpInfo reads the first row; if several rows tie for the maximum
                        // order they all share that value, so any of them gives the same result.
                        lastInfo = cursorToExpInfo(cursor);
                    }
                }
            }
            SkinDao.closeQuietly(cursor);
            SkinDao.closeQuietly(db);
            // The order is assigned before the duplicate check so both branches use the same
            // value.
            expInfo.order = lastInfo == null ? 0 : lastInfo.order + 1;
            // queryExpInfo opens its own readable handle; it returns null when the lookup fails or
            // the database is locked, which sends control to the insert branch.
            ExpInfo other = (ExpInfo) queryExpInfo(expInfo.expPkgId);
            if (other != null) {
                // Re-saving an existing package moves it to the top of getAllExpInfos, which sorts
                // by expOrder descending; a row at order 2 with a maximum of 4 becomes 5.
                other.order = lastInfo == null ? 0 : lastInfo.order + 1;
                z = updateExpRow(other);
            } else {
                ContentValues values = expInfoToValues(expInfo);
                SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
                // insert returns -1 on failure, for example when the unique index on expPkgId
                // rejects a second row with the same id.
                long insert = writableDatabase.insert("exp_table", "expPkgId", values);
                SkinDao.closeQuietly(writableDatabase);
                z = insert != -1;
            }
        }
        return z;
    }

    /**
     * Removes the package row only; its rows in exp_item_table stay until deleteExpItems is
     * called.
     */
    public final boolean deleteExpInfo(String pkgId) {
        boolean z = true;
        synchronized (this) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            int delete = db.delete("exp_table", "expPkgId=?", new String[]{pkgId});
            if (db.isOpen()) {
                db.close();
            }
            // delete returns the number of rows removed, so deleting an id that does not exist
            // yields 0 and still reports true.
            if (delete == -1) {
                z = false;
            }
        }
        return z;
    }

    /**
     * Locked entry point for updateExpRow; the private method is also called by saveExpInfo, which
     * already holds the lock.
     */
    public final boolean updateExpInfo(Object info) {
        boolean updateExpRow;
        synchronized (this) {
            updateExpRow = updateExpRow(info);
        }
        return updateExpRow;
    }

    /**
     * Overwrites every column produced by expInfoToValues on the row whose expPkgId matches; it
     * never inserts. update returns the affected row count, so a missing row gives 0 and still
     * returns true, and false comes only from an unusable handle or a caught exception. Callers
     * must hold the instance lock.
     */
    private boolean updateExpRow(Object info) {
        int i = -1;
        ExpInfo expInfo = (ExpInfo) info;
        ContentValues values = expInfoToValues(expInfo);
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        if (writableDatabase != null && writableDatabase.isOpen()) {
            try {
                i = writableDatabase.update("exp_table", values, "expPkgId=?", new String[]{expInfo.expPkgId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SkinDao.closeQuietly(writableDatabase);
        return i != -1;
    }

    /**
     * Locked lookup by package id; the result is an ExpInfo typed as Object, or null when nothing
     * is found or the lookup fails.
     */
    public final Object getExpInfo(String pkgId) {
        Object queryExpInfo;
        synchronized (this) {
            queryExpInfo = queryExpInfo(pkgId);
        }
        return queryExpInfo;
    }

    /**
     * Returns null in four cases: no handle, a handle that is closed or locked by other threads,
     * no matching row, or any exception, which is swallowed. Each branch closes the cursor and
     * handle itself instead of using a finally block.
     */
    private Object queryExpInfo(String pkgId) {
        ExpInfo expInfo = null;
        try {
            SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
            if (readableDatabase != null) {
                // When another thread holds the database lock, the method returns null instead of
                // waiting.
                if (readableDatabase.isOpen() && !readableDatabase.isDbLockedByOtherThreads()) {
                    Cursor rawQuery = readableDatabase.rawQuery("SELECT * FROM exp_table WHERE expPkgId=?", new String[]{pkgId});
                    if (rawQuery == null) {
                        if (readableDatabase.isOpen()) {
                            readableDatabase.close();
                        }
                    } else if (rawQuery.getCount() <= 0) {
                        rawQuery.close();
                        if (readableDatabase.isOpen()) {
                            readableDatabase.close();
                        }
                    } else {
                        expInfo = cursorToExpInfo(rawQuery);
                        rawQuery.close();
                        if (readableDatabase.isOpen()) {
                            readableDatabase.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return expInfo;
    }

    /**
     * Builds one ExpInfo from the first row of the cursor, whatever the cursor's current position.
     * Each column is looked up by name, and a column the cursor lacks (index -1) leaves that field
     * at its ExpInfo default. That lets projections with fewer columns work. A null cursor gives
     * null.
     */
    public static ExpInfo cursorToExpInfo(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndex("exp_id");
        int columnIndex2 = cursor.getColumnIndex("expPkgId");
        int columnIndex3 = cursor.getColumnIndex("expIconUrl");
        int columnIndex4 = cursor.getColumnIndex("expName");
        int columnIndex5 = cursor.getColumnIndex("expSize");
        int columnIndex6 = cursor.getColumnIndex("expDownloadTime");
        int columnIndex7 = cursor.getColumnIndex("expIsNew");
        int columnIndex8 = cursor.getColumnIndex("expShortDis");
        int columnIndex9 = cursor.getColumnIndex("expLongDis");
        int columnIndex10 = cursor.getColumnIndex("expZipUrl");
        int columnIndex11 = cursor.getColumnIndex("expIsGif");
        int columnIndex12 = cursor.getColumnIndex("expAuthor");
        int columnIndex13 = cursor.getColumnIndex("expProducer");
        int columnIndex14 = cursor.getColumnIndex("expPicArrayStr");
        int columnIndex15 = cursor.getColumnIndex("expOrder");
        int columnIndex16 = cursor.getColumnIndex("qqPkgId");
        int columnIndex17 = cursor.getColumnIndex("expVersion");
        int columnIndex18 = cursor.getColumnIndex("apkSize");
        int columnIndex19 = cursor.getColumnIndex("apkDownloadUrl");
        int columnIndex20 = cursor.getColumnIndex("apkDescImgUrls");
        int columnIndex21 = cursor.getColumnIndex("expType");
        int columnIndex22 = cursor.getColumnIndex("apkPackageName");
        int columnIndex23 = cursor.getColumnIndex("apkPackageVersion");
        int columnIndex24 = cursor.getColumnIndex("isOneKeySend");
        int columnIndex25 = cursor.getColumnIndex("isVIP");
        int columnIndex26 = cursor.getColumnIndex("isNeedLogin");
        int columnIndex27 = cursor.getColumnIndex("downloadType");
        int columnIndex28 = cursor.getColumnIndex("expIsShare");
        int columnIndex29 = cursor.getColumnIndex("expShareIconUrl");
        int columnIndex30 = cursor.getColumnIndex("expShareTitle");
        int columnIndex31 = cursor.getColumnIndex("expShareText");
        int columnIndex32 = cursor.getColumnIndex("expSharePic");
        int columnIndex33 = cursor.getColumnIndex("expShareUrl");
        // Rows after the first are ignored.
        cursor.moveToFirst();
        ExpInfo expInfo = new ExpInfo();
        if (columnIndex != -1) {
            expInfo.id = cursor.getInt(columnIndex);
        }
        if (columnIndex2 != -1) {
            expInfo.expPkgId = cursor.getString(columnIndex2);
        }
        if (columnIndex3 != -1) {
            expInfo.iconUrl = cursor.getString(columnIndex3);
        }
        if (columnIndex4 != -1) {
            expInfo.expName = cursor.getString(columnIndex4);
        }
        if (columnIndex5 != -1) {
            expInfo.expSize = cursor.getInt(columnIndex5);
        }
        if (columnIndex6 != -1) {
            expInfo.downloadTime = cursor.getString(columnIndex6);
        }
        if (columnIndex7 != -1) {
            // Booleans are stored as INTEGER columns, and only the value 1 reads back as true.
            expInfo.isNew = cursor.getInt(columnIndex7) == 1;
        }
        if (columnIndex8 != -1) {
            expInfo.shortDesc = cursor.getString(columnIndex8);
        }
        if (columnIndex9 != -1) {
            expInfo.longDesc = cursor.getString(columnIndex9);
        }
        if (columnIndex10 != -1) {
            expInfo.zipUrl = cursor.getString(columnIndex10);
        }
        if (columnIndex11 != -1) {
            expInfo.isGif = cursor.getInt(columnIndex11) == 1;
        }
        if (columnIndex12 != -1) {
            expInfo.author = cursor.getString(columnIndex12);
        }
        if (columnIndex13 != -1) {
            expInfo.producer = cursor.getString(columnIndex13);
        }
        if (columnIndex14 != -1) {
            expInfo.picList = cursor.getString(columnIndex14);
        }
        if (columnIndex15 != -1) {
            expInfo.order = cursor.getInt(columnIndex15);
        }
        if (columnIndex16 != -1) {
            expInfo.qqPkgId = cursor.getInt(columnIndex16);
        }
        if (columnIndex17 != -1) {
            expInfo.version = cursor.getLong(columnIndex17);
        }
        if (columnIndex18 != -1) {
            expInfo.apkSize = cursor.getInt(columnIndex18);
        }
        if (columnIndex19 != -1) {
            expInfo.apkDownloadUrl = cursor.getString(columnIndex19);
        }
        if (columnIndex20 != -1) {
            expInfo.apkDescImgUrls = cursor.getString(columnIndex20);
        }
        if (columnIndex21 != -1) {
            expInfo.expType = cursor.getInt(columnIndex21);
        }
        if (columnIndex22 != -1) {
            expInfo.apkPackageName = cursor.getString(columnIndex22);
        }
        if (columnIndex23 != -1) {
            expInfo.apkPackageVersion = cursor.getString(columnIndex23);
        }
        if (columnIndex24 != -1) {
            expInfo.sendType = cursor.getInt(columnIndex24);
        }
        if (columnIndex25 != -1) {
            expInfo.isVip = cursor.getInt(columnIndex25) == 1;
        }
        if (columnIndex26 != -1) {
            expInfo.needLogin = cursor.getInt(columnIndex26) == 1;
        }
        // A package of expType 1 always reads back with isGif false, whatever its stored expIsGif
        // value.
        if (expInfo.expType == 1) {
            expInfo.isGif = false;
        }
        if (columnIndex27 != -1) {
            expInfo.downloadType = cursor.getInt(columnIndex27);
        }
        if (columnIndex28 != -1) {
            expInfo.isShare = cursor.getInt(columnIndex28) == 1;
        }
        if (columnIndex29 != -1) {
            expInfo.shareIconUrl = cursor.getString(columnIndex29);
        }
        if (columnIndex30 != -1) {
            expInfo.shareTitle = cursor.getString(columnIndex30);
        }
        if (columnIndex31 != -1) {
            expInfo.shareText = cursor.getString(columnIndex31);
        }
        if (columnIndex32 != -1) {
            expInfo.sharePic = cursor.getString(columnIndex32);
        }
        if (columnIndex33 != -1) {
            expInfo.shareUrl = cursor.getString(columnIndex33);
        }
        return expInfo;
    }

    /**
     * Produces values for every exp_table column except exp_id, so inserts get an autoincremented
     * id and updates leave the id unchanged. Booleans go in as Boolean objects, which the database
     * stores as 1 or 0, except isShare, which is written as an explicit 1 or 0; both forms read
     * back through the ==1 checks in cursorToExpInfo. A null input gives null.
     */
    public static ContentValues expInfoToValues(ExpInfo expInfo) {
        if (expInfo == null) {
            return null;
        }
        ContentValues contentValues = new ContentValues();
        // expPkgId is the key that updateExpRow matches on and the column covered by the unique
        // index.
        contentValues.put("expPkgId", expInfo.expPkgId);
        contentValues.put("expIconUrl", expInfo.iconUrl);
        contentValues.put("expName", expInfo.expName);
        contentValues.put("expSize", Integer.valueOf(expInfo.expSize));
        contentValues.put("expDownloadTime", expInfo.downloadTime);
        contentValues.put("expIsNew", Boolean.valueOf(expInfo.isNew));
        contentValues.put("expShortDis", expInfo.shortDesc);
        contentValues.put("expLongDis", expInfo.longDesc);
        contentValues.put("expZipUrl", expInfo.zipUrl);
        contentValues.put("expIsGif", Boolean.valueOf(expInfo.isGif));
        contentValues.put("expAuthor", expInfo.author);
        contentValues.put("expProducer", expInfo.producer);
        contentValues.put("expPicArrayStr", expInfo.picList);
        contentValues.put("expOrder", Integer.valueOf(expInfo.order));
        contentValues.put("qqPkgId", Integer.valueOf(expInfo.qqPkgId));
        contentValues.put("expVersion", Long.valueOf(expInfo.version));
        contentValues.put("apkSize", Integer.valueOf(expInfo.apkSize));
        contentValues.put("apkDownloadUrl", expInfo.apkDownloadUrl);
        contentValues.put("apkDescImgUrls", expInfo.apkDescImgUrls);
        contentValues.put("expType", Integer.valueOf(expInfo.expType));
        contentValues.put("apkPackageName", expInfo.apkPackageName);
        contentValues.put("apkPackageVersion", expInfo.apkPackageVersion);
        contentValues.put("isOneKeySend", Integer.valueOf(expInfo.sendType));
        contentValues.put("isVIP", Boolean.valueOf(expInfo.isVip));
        contentValues.put("isNeedLogin", Boolean.valueOf(expInfo.needLogin));
        contentValues.put("downloadType", Integer.valueOf(expInfo.downloadType));
        contentValues.put("expIsShare", Integer.valueOf(expInfo.isShare ? 1 : 0));
        contentValues.put("expShareIconUrl", expInfo.shareIconUrl);
        contentValues.put("expShareTitle", expInfo.shareTitle);
        contentValues.put("expShareText", expInfo.shareText);
        contentValues.put("expSharePic", expInfo.sharePic);
        contentValues.put("expShareUrl", expInfo.shareUrl);
        return contentValues;
    }

    /**
     * Counts every package row, including packages whose files are missing, unlike getAllExpInfos,
     * which filters them out. Returns 0 when no handle is available or an exception occurs.
     */
    public final int countExpInfos() {
        int i = 0;
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = null;
        try {
            readableDatabase = this.dbHelper.getReadableDatabase();
            if (readableDatabase != null && readableDatabase.isOpen()) {
                cursor = readableDatabase.rawQuery("SELECT count(*) as exp_count FROM exp_table", null);
                // The aggregate always yields one row; moveToFirst guards against a null or empty
                // cursor anyway.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("exp_count");
                    if (columnIndex != -1) {
                        i = cursor.getInt(columnIndex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDao.closeQuietly(cursor);
            SkinDao.closeQuietly(readableDatabase);
        }
        return i;
    }

    /**
     * Scans only the id and icon columns of every package row and stops at the first package that
     * passes isExpInstalled. An empty table, or a table where no package passes, gives false, and
     * so does any exception.
     */
    public final boolean hasAnyInstalledExp() {
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;
        boolean z = false;
        try {
            readableDatabase = this.dbHelper.getReadableDatabase();
            cursor = readableDatabase.query("exp_table", new String[]{"expPkgId", "expIconUrl"}, null, null, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("expPkgId");
                int columnIndex2 = cursor.getColumnIndex("expIconUrl");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // A missing column becomes an empty string, which isExpInstalled treats as not
                    // installed.
                    String string = columnIndex == -1 ? "" : cursor.getString(columnIndex);
                    String string2 = columnIndex2 == -1 ? "" : cursor.getString(columnIndex2);
                    if (isExpInstalled(string, string2)) {
                        z = true;
                        break;
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            z = false;
        } finally {
            SkinDao.closeQuietly(cursor);
            SkinDao.closeQuietly(readableDatabase);
        }
        return z;
    }

    /**
     * Returns the installed packages ordered by expOrder descending, so the most recently saved
     * package comes first. Rows that fail isExpInstalled are left out of the list. Returns null,
     * not an empty list, when no usable handle exists, and on an exception it returns whatever was
     * collected before the failure. The column lookup repeats cursorToExpInfo because this loop
     * reads every row instead of only the first.
     */
    public final List<ExpInfo> getAllExpInfos(boolean queryItem) {
        List<ExpInfo> listExps = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = null;
        try {
            readableDatabase = this.dbHelper.getReadableDatabase();
            if (readableDatabase == null || !readableDatabase.isOpen()) {
                // The finally block still runs on this early return and closes the handle.
                return null;
            }
            List<String> listCleanExpPkgIds = new ArrayList<>();
            cursor = readableDatabase.rawQuery("SELECT * FROM exp_table ORDER BY expOrder desc", null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("exp_id");
                int columnIndex2 = cursor.getColumnIndex("expPkgId");
                int columnIndex3 = cursor.getColumnIndex("expIconUrl");
                int columnIndex4 = cursor.getColumnIndex("expName");
                int columnIndex5 = cursor.getColumnIndex("expSize");
                int columnIndex6 = cursor.getColumnIndex("expDownloadTime");
                int columnIndex7 = cursor.getColumnIndex("expIsNew");
                int columnIndex8 = cursor.getColumnIndex("expShortDis");
                int columnIndex9 = cursor.getColumnIndex("expLongDis");
                int columnIndex10 = cursor.getColumnIndex("expZipUrl");
                int columnIndex11 = cursor.getColumnIndex("expIsGif");
                int columnIndex12 = cursor.getColumnIndex("expAuthor");
                int columnIndex13 = cursor.getColumnIndex("expProducer");
                int columnIndex14 = cursor.getColumnIndex("expPicArrayStr");
                int columnIndex15 = cursor.getColumnIndex("expOrder");
                int columnIndex16 = cursor.getColumnIndex("qqPkgId");
                int columnIndex17 = cursor.getColumnIndex("expVersion");
                int columnIndex18 = cursor.getColumnIndex("apkSize");
                int columnIndex19 = cursor.getColumnIndex("apkDownloadUrl");
                int columnIndex20 = cursor.getColumnIndex("apkDescImgUrls");
                int columnIndex21 = cursor.getColumnIndex("expType");
                int columnIndex22 = cursor.getColumnIndex("apkPackageName");
                int columnIndex23 = cursor.getColumnIndex("apkPackageVersion");
                int columnIndex24 = cursor.getColumnIndex("isOneKeySend");
                int columnIndex25 = cursor.getColumnIndex("isVIP");
                int columnIndex26 = cursor.getColumnIndex("isNeedLogin");
                int columnIndex27 = cursor.getColumnIndex("downloadType");
                int columnIndex28 = cursor.getColumnIndex("expIsShare");
                int columnIndex29 = cursor.getColumnIndex("expShareIconUrl");
                int columnIndex30 = cursor.getColumnIndex("expShareTitle");
                int columnIndex31 = cursor.getColumnIndex("expShareText");
                int columnIndex32 = cursor.getColumnIndex("expSharePic");
                int columnIndex33 = cursor.getColumnIndex("expShareUrl");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ExpInfo expInfo = new ExpInfo();
                    if (columnIndex != -1) {
                        expInfo.id = cursor.getInt(columnIndex);
                    }
                    if (columnIndex2 != -1) {
                        expInfo.expPkgId = cursor.getString(columnIndex2);
                    }
                    if (columnIndex3 != -1) {
                        expInfo.iconUrl = cursor.getString(columnIndex3);
                    }
                    if (columnIndex4 != -1) {
                        expInfo.expName = cursor.getString(columnIndex4);
                    }
                    if (columnIndex5 != -1) {
                        expInfo.expSize = cursor.getInt(columnIndex5);
                    }
                    if (columnIndex6 != -1) {
                        expInfo.downloadTime = cursor.getString(columnIndex6);
                    }
                    if (columnIndex7 != -1) {
                        expInfo.isNew = cursor.getInt(columnIndex7) == 1;
                    }
                    if (columnIndex8 != -1) {
                        expInfo.shortDesc = cursor.getString(columnIndex8);
                    }
                    if (columnIndex9 != -1) {
                        expInfo.longDesc = cursor.getString(columnIndex9);
                    }
                    if (columnIndex10 != -1) {
                        expInfo.zipUrl = cursor.getString(columnIndex10);
                    }
                    if (columnIndex11 != -1) {
                        expInfo.isGif = cursor.getInt(columnIndex11) == 1;
                    }
                    if (columnIndex12 != -1) {
                        expInfo.author = cursor.getString(columnIndex12);
                    }
                    if (columnIndex13 != -1) {
                        expInfo.producer = cursor.getString(columnIndex13);
                    }
                    if (columnIndex14 != -1) {
                        expInfo.picList = cursor.getString(columnIndex14);
                    }
                    if (columnIndex15 != -1) {
                        expInfo.order = cursor.getInt(columnIndex15);
                    }
                    if (columnIndex16 != -1) {
                        expInfo.qqPkgId = cursor.getInt(columnIndex16);
                    }
                    if (columnIndex17 != -1) {
                        expInfo.version = cursor.getLong(columnIndex17);
                    }
                    if (columnIndex18 != -1) {
                        expInfo.apkSize = cursor.getInt(columnIndex18);
                    }
                    if (columnIndex19 != -1) {
                        expInfo.apkDownloadUrl = cursor.getString(columnIndex19);
                    }
                    if (columnIndex20 != -1) {
                        expInfo.apkDescImgUrls = cursor.getString(columnIndex20);
                    }
                    if (columnIndex21 != -1) {
                        expInfo.expType = cursor.getInt(columnIndex21);
                    }
                    if (columnIndex22 != -1) {
                        expInfo.apkPackageName = cursor.getString(columnIndex22);
                    }
                    if (columnIndex23 != -1) {
                        expInfo.apkPackageVersion = cursor.getString(columnIndex23);
                    }
                    if (columnIndex24 != -1) {
                        expInfo.sendType = cursor.getInt(columnIndex24);
                    }
                    if (columnIndex25 != -1) {
                        expInfo.isVip = cursor.getInt(columnIndex25) == 1;
                    }
                    if (columnIndex26 != -1) {
                        expInfo.needLogin = cursor.getInt(columnIndex26) == 1;
                    }
                    if (columnIndex27 != -1) {
                        expInfo.downloadType = cursor.getInt(columnIndex27);
                    }
                    if (columnIndex28 != -1) {
                        expInfo.isShare = cursor.getInt(columnIndex28) == 1;
                    }
                    if (columnIndex29 != -1) {
                        expInfo.shareIconUrl = cursor.getString(columnIndex29);
                    }
                    if (columnIndex30 != -1) {
                        expInfo.shareTitle = cursor.getString(columnIndex30);
                    }
                    if (columnIndex31 != -1) {
                        expInfo.shareText = cursor.getString(columnIndex31);
                    }
                    if (columnIndex32 != -1) {
                        expInfo.sharePic = cursor.getString(columnIndex32);
                    }
                    if (columnIndex33 != -1) {
                        expInfo.shareUrl = cursor.getString(columnIndex33);
                    }
                    // The install check runs after all fields are read, because it needs both
                    // expPkgId and iconUrl.
                    if (isExpInstalled(expInfo.expPkgId, expInfo.iconUrl)) {
                        // Same rule as in cursorToExpInfo: packages of expType 1 are never
                        // reported as GIF.
                        if (1 == expInfo.expType) {
                            expInfo.isGif = false;
                        }
                        if (queryItem) {
                            // queryExpItems reuses this open readable handle without closing it,
                            // and it deletes item rows whose files are missing, so loading a
                            // package's items also prunes them.
                            expInfo.expItems = queryExpItems(readableDatabase, expInfo.expPkgId, true);
                        }
                        listExps.add(expInfo);
                    } else {
                        listCleanExpPkgIds.add(expInfo.expPkgId);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDao.closeQuietly(cursor);
            SkinDao.closeQuietly(readableDatabase);
        }
        return listExps;
    }

    // An expression package counts as installed when its icon file is ready and its folder exists on the sdcard.
    private boolean isExpInstalled(String pkgId, String iconUrl) {
        // An empty package id or icon path means not installed, and no file system check is made.
        boolean z = false;
        if (!(TextUtils.isEmpty(pkgId) || TextUtils.isEmpty(iconUrl))) {
            // The folder path is the sdcard root, followed by the sdcard_exp_path resource string,
            // a separator and the package id; for id p1 it is <root><sdcard_exp_path>/p1.
            File file = new File(StorageUtils.getSdcardRoot() + this.context.getResources().getString(R.string.sdcard_exp_path) + File.separator + pkgId);
            // iconUrl is treated here as a local file path, and the package counts only when both
            // the icon check and the folder check pass.
            if (FileUtils.existsNonEmpty(iconUrl) && file.exists()) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Counts items through queryExpItems with sorting on, so the count covers only items whose
     * files pass the existence checks; the call also deletes the rows of items that fail. Returns
     * 0 on an exception.
     */
    public final int getExpItemCount(String pkgId) {
        int i = 0;
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = this.dbHelper.getReadableDatabase();
            return ListUtils.size(queryExpItems(sQLiteDatabase, pkgId, true));
        } catch (Exception e) {
            e.printStackTrace();
            return i;
        } finally {
            SkinDao.closeQuietly(sQLiteDatabase);
        }
    }

    /**
     * Calls queryExpItems with sorting off, and in that mode items of expType 1 are collected but
     * never appended. The result therefore holds only the other item types, newest updateDate
     * first. The handle is closed in finally, and the pre-built empty list is returned only when
     * an exception reaches the catch.
     */
    public final List<ExpItem> getExpItems(String pkgId) {
        SQLiteDatabase sQLiteDatabase = null;
        List<ExpItem> arrayList = new ArrayList<>();
        try {
            sQLiteDatabase = this.dbHelper.getReadableDatabase();
            return queryExpItems(sQLiteDatabase, pkgId, false);
        } catch (Exception e) {
            e.printStackTrace();
            return arrayList;
        } finally {
            SkinDao.closeQuietly(sQLiteDatabase);
        }
    }

    /**
     * Loads the package's items newest updateDate first and keeps only those whose image files
     * exist. Items of expType 1 need expStateImgUrl. Other items need expPicUrl and, when
     * expPicGifUrl is set, that file as well. With isDeSort, kept type-1 items with negative
     * enterOrder go in front and the rest go at the end, each group ascending. Example: type-1
     * orders -2, -5, 3, 1 and type-0 items A, B give -5, -2, A, B, 1, 3. Without isDeSort the
     * type-1 items are dropped. The caller owns db and must close it.
     */
    private List<ExpItem> queryExpItems(SQLiteDatabase db, String pkgId, boolean isDeSort) {
        Cursor cursor = null;
        String[] arrayOfString = {pkgId};
        List<ExpItem> arrayList = new ArrayList<>();
        List<String> arrayList2 = new ArrayList<>();
        // These two lists hold kept type-1 items split by the sign of enterOrder; they are merged
        // into the result only when isDeSort is true.
        List<ExpItem> arrayList3 = new ArrayList<>(3);
        List<ExpItem> arrayList4 = new ArrayList<>(3);
        try {
            // saveExpItems stamps each batch as now+1, now+2 and so on, so within one batch the
            // last item saved comes back first.
            cursor = db.query("exp_item_table", null, "expPkgId = ?", arrayOfString, null, null, "updateDate desc");
            if (cursor != null) {
                cursor.moveToFirst();
                // getColumnIndexOrThrow throws if any column is missing; the catch below then
                // returns an empty list.
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow("expPkgId");
                int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("expItemId");
                int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("expPicText");
                int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("expPicUrl");
                int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("expPicGifUrl");
                int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("qqExpId");
                int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("category");
                int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("extras");
                int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("expStateImgUrl");
                int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("expType");
                int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("enterOrder");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ExpItem expItem = new ExpItem();
                    expItem.expPkgId = cursor.getString(columnIndexOrThrow);
                    expItem.expItemId = cursor.getString(columnIndexOrThrow2);
                    expItem.expPicText = cursor.getString(columnIndexOrThrow3);
                    expItem.expPicUrl = cursor.getString(columnIndexOrThrow4);
                    expItem.expPicGifUrl = cursor.getString(columnIndexOrThrow5);
                    expItem.qqExpId = cursor.getString(columnIndexOrThrow6);
                    expItem.category = cursor.getString(columnIndexOrThrow7);
                    expItem.extraData = cursor.getString(columnIndexOrThrow8);
                    expItem.expStateImgUrl = cursor.getString(columnIndexOrThrow9);
                    expItem.expType = cursor.getInt(columnIndexOrThrow10);
                    expItem.enterOrder = cursor.getInt(columnIndexOrThrow11);
                    boolean z = false;
                    // A state image that is empty, or that fails the existence check, makes a
                    // type-1 item count as missing.
                    if (expItem.expType == 1) {
                        if (!TextUtils.isEmpty(expItem.expStateImgUrl)) {
                            z = FileUtils.existsNonEmpty(expItem.expStateImgUrl);
                        }
                    } else {
                        if (!TextUtils.isEmpty(expItem.expPicUrl)) {
                            z = FileUtils.existsNonEmpty(expItem.expPicUrl);
                        }
                        // The GIF file is checked only when the static picture passed, and an
                        // empty GIF path does not reject the item.
                        if (z && !TextUtils.isEmpty(expItem.expPicGifUrl)) {
                            z = FileUtils.existsNonEmpty(expItem.expPicGifUrl);
                        }
                    }
                    if (z) {
                        if (1 == expItem.expType) {
                            if (expItem.enterOrder < 0) {
                                arrayList3.add(expItem);
                            } else {
                                arrayList4.add(expItem);
                            }
                        } else {
                            arrayList.add(expItem);
                        }
                    } else {
                        // items whose files are missing are removed afterwards
                        arrayList2.add(expItem.expItemId);
                    }
                    cursor.moveToNext();
                }
                if (isDeSort) {
                    if (ListUtils.isNotEmpty(arrayList3)) {
                        Collections.sort(arrayList3, new Comparator<ExpItem>() {
                            @Override
                            public int compare(ExpItem first, ExpItem last) {
                                return first.enterOrder - last.enterOrder;
                            }
                        });
                        // Inserting at index 0 places the negative-order group before every
                        // non-type-1 item.
                        arrayList.addAll(0, arrayList3);
                    }
                    if (ListUtils.isNotEmpty(arrayList4)) {
                        Collections.sort(arrayList4, new Comparator<ExpItem>() {
                            @Override
                            public int compare(ExpItem first, ExpItem last) {
                                return first.enterOrder - last.enterOrder;
                            }
                        });
                        arrayList.addAll(arrayList4);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDao.closeQuietly(cursor);
            // The cleanup runs in finally, so rows collected before an exception are still
            // deleted; it opens its own writable handle, and any exception it throws propagates
            // out of this method.
            deleteExpItemsByIds(arrayList2, pkgId);
        }
        return arrayList;
    }

    /**
     * True when a row exists for the pair (pkgId, itemId); the composite primary key allows at
     * most one such row. Uses a writable handle although it only reads. Any exception gives false.
     */
    public final synchronized boolean hasExpItem(String pkgId, String itemId) {
        boolean z = false;
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        String[] arrayOfString = {pkgId, itemId};
        Cursor cursor = null;
        try {
            cursor = writableDatabase.query("exp_item_table", null, "expPkgId = ? and expItemId = ?", arrayOfString, null, null, null);
            if (cursor != null) {
                z = cursor.getCount() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SkinDao.closeQuietly(cursor);
            SkinDao.closeQuietly(writableDatabase);
        }
        return z;
    }

    /**
     * Writes all items in one transaction under the given pkgId, which overrides each item's own
     * expPkgId. replace inserts a new row or overwrites the row with the same (expPkgId,
     * expItemId), so saving an item again refreshes its fields and its updateDate. A null or empty
     * list returns false without opening the database. An exception stops the loop before the
     * transaction is marked successful and returns false.
     */
    public final synchronized boolean saveExpItems(String pkgId, List<ExpItem> expItems) {
        boolean z = false;
        if (!ListUtils.isEmpty(expItems)) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            try {
                writableDatabase.beginTransaction();
                Iterator<ExpItem> it = expItems.iterator();
                int i = 0;
                while (it.hasNext()) {
                    ExpItem next = it.next();
                    // The counter is incremented before use, so three items saved at time t get
                    // stamps t+1, t+2 and t+3 and never collide within one batch.
                    i++;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("expPkgId", pkgId);
                    contentValues.put("expItemId", next.expItemId);
                    contentValues.put("expPicText", next.expPicText);
                    contentValues.put("expPicUrl", next.expPicUrl);
                    contentValues.put("expPicGifUrl", next.expPicGifUrl);
                    contentValues.put("qqExpId", next.qqExpId);
                    contentValues.put("category", next.category);
                    contentValues.put("extras", next.extraData);
                    contentValues.put("expStateImgUrl", next.expStateImgUrl);
                    contentValues.put("expType", Integer.valueOf(next.expType));
                    contentValues.put("enterOrder", Integer.valueOf(next.enterOrder));
                    // the offset keeps the items in their list order
                    contentValues.put("updateDate", Long.valueOf(System.currentTimeMillis() + ((long) i)));
                    writableDatabase.replace("exp_item_table", null, contentValues);
                }
                z = true;
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                z = false;
            } finally {
                SkinDao.endTransactionQuietly(writableDatabase);
                SkinDao.closeQuietly(writableDatabase);
            }
        }
        return z;
    }

    /**
     * Removes all item rows of a package and reports true only when at least one row was deleted;
     * an unknown package or an exception gives false. Image files on disk are not touched.
     */
    public final synchronized boolean deleteExpItems(String pkgId) {
        boolean z;
        int i;
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        try {
            i = writableDatabase.delete("exp_item_table", "expPkgId = ? ", new String[]{pkgId});
        } catch (Exception e) {
            e.printStackTrace();
            i = 0;
        } finally {
            SkinDao.closeQuietly(writableDatabase);
        }
        if (i <= 0) {
            z = false;
        } else {
            z = true;
        }
        return z;
    }

    /**
     * Deletes the given item ids of one package inside a single transaction; a row is removed only
     * when both its item id and its package id match. An empty or null list does nothing. It has
     * no catch, so a failure propagates to the caller after the finally block ends the transaction
     * and closes the handle.
     */
    private void deleteExpItemsByIds(List<String> ids, String pkgId) {
        if (ListUtils.isNotEmpty(ids)) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            writableDatabase.acquireReference();
            writableDatabase.beginTransaction();
            try {
                for (String str : ids) {
                    writableDatabase.delete("exp_item_table", "expItemId = ? and expPkgId = ?", new String[]{str, pkgId});
                }
                writableDatabase.setTransactionSuccessful();
            } finally {
                SkinDao.endTransactionQuietly(writableDatabase);
                SkinDao.closeQuietly(writableDatabase);
            }
        }
    }

    /**
     * Deletes up to maxReserved of the oldest expType-0 items of a package, ordered by updateDate
     * ascending, together with their picture and GIF files. Type-1 items are never affected.
     * Example: with 10 type-0 items and maxReserved 3, the 3 oldest are removed and 7 remain. Zero
     * returns false without touching the database. A negative value acts as no limit in SQLite, so
     * every type-0 item is removed. Only SQLException is caught, and it returns false.
     */
    public final synchronized boolean removeOldestExpItems(String pkgId, int maxReserved) {
        boolean z = false;
        if (maxReserved != 0) {
            SQLiteDatabase writableDatabase = null;
            try {
                writableDatabase = this.dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder();
                // The limit is bound as text here, and SQLite converts the text to the integer the
                // LIMIT clause needs.
                String[] arrayOfString = {pkgId, "" + maxReserved};
                sb.append("select expPicUrl,expPicGifUrl from exp_item_table where expPkgId = ? and expType = 0 order by updateDate asc limit 0,?");
                Cursor rawQuery = writableDatabase.rawQuery(sb.toString(), arrayOfString);
                List<Pair<String, String>> arrayList = new ArrayList<>();
                if (rawQuery != null) {
                    int columnIndex = rawQuery.getColumnIndex("expPicUrl");
                    int columnIndex2 = rawQuery.getColumnIndex("expPicGifUrl");
                    rawQuery.moveToFirst();
                    while (!rawQuery.isAfterLast()) {
                        String string = columnIndex == -1 ? "" : rawQuery.getString(columnIndex);
                        arrayList.add(Pair.create(string, columnIndex2 == -1 ? "" : rawQuery.getString(columnIndex2)));
                        rawQuery.moveToNext();
                    }
                    SkinDao.closeQuietly(rawQuery);
                }
                // The files are deleted before the rows; the delete statement below uses the same
                // filter, order and limit, and the lock keeps other locked writers from changing
                // the set in between.
                for (Pair<String, String> next : arrayList) {
                    com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly((String) next.first);
                    com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly((String) next.second);
                }
                sb = new StringBuilder("delete from exp_item_table where expPkgId = ? and expType = 0 order by updateDate asc limit 0,?");
                writableDatabase.execSQL(sb.toString(), new Object[]{pkgId, Integer.valueOf(maxReserved)});
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            } finally {
                SkinDao.closeQuietly(writableDatabase);
            }
            // Success means both statements ran without an SQLException, even when no row matched.
            z = true;
        }
        return z;
    }

    /**
     * Builds the package table schema for the given table name, with the same columns that
     * expInfoToValues writes and cursorToExpInfo reads. exp_id is the autoincrement primary key,
     * so expPkgId is unique only through the separate index. downloadType and expIsShare default
     * to 0 when an insert omits them.
     */
    public static String createExpTableSql(String tableName) {
        return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("expPkgId TEXT,").append("expIconUrl TEXT,").append("expName TEXT,").append("expSize INTEGER,").append("expDownloadTime TEXT,").append("expIsNew INTEGER,").append("expShortDis TEXT,").append("expLongDis TEXT,").append("expZipUrl TEXT,").append("expIsGif INTEGER,").append("expAuthor TEXT,").append("expProducer TEXT,").append("expPicArrayStr TEXT,").append("expOrder INTEGER,").append("qqPkgId INTEGER,").append("expVersion TEXT,").append("apkSize INTEGER,").append("apkDownloadUrl TEXT,").append("apkDescImgUrls TEXT,").append("expType INTEGER,").append("apkPackageName TEXT,").append("apkPackageVersion TEXT,").append("isOneKeySend INTEGER,").append("isVIP INTEGER,").append("isNeedLogin INTEGER,").append("downloadType INTEGER DEFAULT 0,").append("expShareIconUrl TEXT,").append("expIsShare INTEGER DEFAULT 0,").append("expShareTitle TEXT,").append("expShareText TEXT,").append("expSharePic TEXT,").append("expShareUrl TEXT,").append("exp_id INTEGER PRIMARY KEY AUTOINCREMENT)").toString();
    }

    /**
     * The index is tied to exp_table rather than to a name parameter. It has no IF NOT EXISTS, so
     * it must be executed only once per database.
     */
    public static String createExpIndexSql() {
        return new StringBuffer().append("CREATE UNIQUE INDEX expPkgId_index ON exp_table(expPkgId)").toString();
    }

    /**
     * The composite primary key on (expPkgId, expItemId) is what makes replace in saveExpItems
     * overwrite an item instead of adding a duplicate; updateDate holds the millisecond stamps
     * used for ordering and pruning.
     */
    public static String createExpItemTableSql() {
        return new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append("exp_item_table").append(" (").append("expPkgId TEXT,").append("expItemId TEXT,").append("expPicText TEXT,").append("expPicUrl TEXT,").append("expPicGifUrl TEXT,").append("qqExpId TEXT,").append("category TEXT,").append("extras TEXT,").append("expStateImgUrl TEXT,").append("expType INTEGER,").append("enterOrder INTEGER,").append("updateDate INTEGER,").append("PRIMARY KEY (expPkgId,expItemId))").toString();
    }
}

/*
 * Stores emoji argot entries (name, key, value) in a single SQLite table. loadArgots reads every
 * row through queryArgots. saveArgots replaces the table contents in one transaction, and first
 * reuses queryArgots so the previous entries' mappings can be dropped from EmojiCache. Both public
 * methods are synchronized on the helper instance, so a load and a save never interleave.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tencent.qqpinyin.database.SkinDao;
import com.tencent.qqpinyin.expression.EmojiCache;
import com.tencent.qqpinyin.expression.EmojiManager.EmojiArgotItem;
import com.tencent.qqpinyin.skinstore.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情暗语数据表管理工具类
 */
public final class EmojiArgotDbHelper extends SQLiteOpenHelper {

    public EmojiArgotDbHelper(Context context, String dbName) {
        // The schema version is fixed at 3000, and onUpgrade and onDowngrade are empty, so a
        // version change never alters the existing table.
        super(context, dbName, null, 3000);
    }

    /**
     * 创建表
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        StringBuilder sqlSb = new StringBuilder();
        // argot_id autoincrements and is never read back; only the three text columns map onto
        // EmojiArgotItem fields.
        sqlSb.append("create table emoji_argot")
                .append(" (")
                .append("argot_id").append("  integer primary key autoincrement, ")
                .append("argot_name").append("  text, ")
                .append("argot_key").append(" text, ")
                .append("argot_value")
                .append(" text )");
        db.execSQL(sqlSb.toString());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The empty override replaces SQLiteOpenHelper's default downgrade, which throws, so a file
     * whose stored version is above 3000 still opens with its data intact.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 查询数据
     * @return 暗语列表
     */
    public final synchronized List<EmojiArgotItem> loadArgots() {
        // The list starts empty, so a failure to open the database returns an empty list rather
        // than null.
        List<EmojiArgotItem> favorites = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            favorites = queryArgots(db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeQuietly receives db even when getReadableDatabase threw and db is still null.
            SkinDao.closeQuietly(db);
        }
        return favorites;
    }

    /**
     *查询数据
     */
    private static List<EmojiArgotItem> queryArgots(SQLiteDatabase db) {
        List<EmojiArgotItem> argotItems = new ArrayList<>();
        if(db != null){
            Cursor cursor = null;
            try {
                // Every row is read with all columns and no ordering clause, so the list follows
                // whatever row order SQLite returns.
                cursor = db.query("emoji_argot", null, null, null, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        int nameIndex = cursor.getColumnIndex("argot_name");
                        int keyIndex = cursor.getColumnIndex("argot_key");
                        int valueIndex = cursor.getColumnIndex("argot_value");

                        cursor.moveToFirst();
                        EmojiArgotItem item;
                        String argotName;
                        String key;
                        String value;
                        while (!cursor.isAfterLast()) {
                            item = new EmojiArgotItem();

                            argotName = cursor.getString(nameIndex);
                            key = cursor.getString(keyIndex);
                            value = cursor.getString(valueIndex);

                            // Rows with a null or empty argot_name are skipped; kept items may
                            // still carry a null key or value.
                            if(!TextUtils.isEmpty(argotName)){
                                item.name = argotName;
                                item.unicodeKey = key;
                                item.value = value;
                                argotItems.add(item);
                            }
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                // An exception partway through the loop keeps the items already collected, so
                // callers can receive a partial list.
                e.printStackTrace();

            } finally {
                SkinDao.closeQuietly(cursor);
            }
        }
        return argotItems;
    }


    /**
     * 用新数据替换数据库中的暗语数据
     * @return 是否保存成功
     */
    public final synchronized boolean saveArgots(List<EmojiArgotItem> argotItems) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            // The old rows are read inside the transaction before the delete, which gives the set
            // whose cache mappings must be removed afterwards.
            List<EmojiArgotItem> oldEmojiArgotItems = queryArgots(db);

            // 1.清空旧数据
            db.delete("emoji_argot", null, null);

            // A null or empty argotItems still commits the delete, which leaves the table empty.
            if(ListUtils.isNotEmpty(argotItems)){
                for (EmojiArgotItem item: argotItems) {
                    ContentValues values = new ContentValues();
                    values.put("argot_name", item.name);
                    values.put("argot_key", item.unicodeKey);
                    values.put("argot_value", item.value);
                    db.insert("emoji_argot",null,values);
                }
            }

            // Cache cleanup runs before setTransactionSuccessful. If it throws, the catch returns
            // false and the delete and inserts are rolled back.
            EmojiCache.removeMappings(oldEmojiArgotItems);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If the transaction was never marked successful, ending it rolls back every change
            // made since beginTransaction.
            SkinDao.endTransactionQuietly(db);
            SkinDao.closeQuietly(db);
        }
        return false;
    }
}

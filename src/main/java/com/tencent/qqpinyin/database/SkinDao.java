/*
 * Stores keyboard skin records in one SQLite table, skin_table, and converts each SkinData object
 * to a row and back. Static helpers only build CREATE, DROP, RENAME and ADD COLUMN statements as
 * text. Instance methods get a database from the shared helper, run one query or a short
 * transaction, and close the cursor and the database in finally blocks before returning. Every
 * instance method is synchronized, so calls on one DAO never overlap. Queries pick rows by
 * skin_type codes (such as 4 to 6, or 0 and 7 to 10) and by the skin_is_default and skin_checked
 * flags. Failures are printed and turned into false, null, zero or empty results.
 */
package com.tencent.qqpinyin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qqpinyin.crash.CrashLogWriter;
import com.tencent.qqpinyin.media.ThemeColors;
import com.tencent.qqpinyin.settings.SkinData;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * No connection is held between calls: each public method opens its own database handle and closes
 * it before returning.
 */
public final class SkinDao {
    /**
     * Created once in the constructor and shared by every method; the database it hands out is
     * closed after each call and obtained again on the next one.
     */
    private SkinDatabaseHelper dbHelper = null;
    /**
     * Kept only so the delete methods can pass it to CrashLogWriter.
     */
    private Context context;

    /**
     * Returns the CREATE statement as text and runs nothing. skin_index_id is the AUTOINCREMENT
     * key, so its order is insertion order, and the list queries sort by it. skin_id is a separate
     * UNIQUE key that every lookup, update and delete matches on. Because of IF NOT EXISTS,
     * running the statement against an existing table does nothing.
     */
    public final static String createTableSql(String tablename) {
        StringBuffer sb = new StringBuffer();
        
        // The table name is concatenated without quoting, so it must be a plain SQL identifier.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tablename).append(" (skin_id INTEGER UNIQUE,");
        sb.append("skin_name TEXT,");
        sb.append("skin_checked INTEGER,");
        sb.append("skin_data_path TEXT,");
        sb.append("skin_preview_path TEXT,");
        sb.append("skin_qis_path TEXT,");
        sb.append("skin_store_tpye INTEGER,");
        sb.append("skin_port_need_bg INTEGER,");
        sb.append("skin_land_need_bg INTERER,");
        sb.append("skin_def_port_bg TEXT,");
        sb.append("skin_def_land_bg TEXT,");
        sb.append("skin_port_bg_path TEXT,");
        sb.append("skin_land_bg_path TEXT,");
        sb.append("skin_port_have_cus_bg INTEGER,");
        sb.append("skin_land_have_cus_bg INTEGER,");
        sb.append("skin_is_default INTEGER,");
        sb.append("skin_reserved_1 TEXT,");
        sb.append("skin_reserved_2 TEXT,");
        sb.append("skin_reserved_3 TEXT,");
        sb.append("skin_reserved_4 TEXT,");
        sb.append("skin_reserved_5 TEXT,");
        sb.append("skin_reserved_6 TEXT,");
        // These defaults apply only to rows inserted without these columns; toContentValues always
        // supplies values for them.
        sb.append("skin_type INTEGER DEFAULT 0,");
        sb.append("skin_button_alpha INTEGER DEFAULT 255,");
        sb.append("skin_button_color INTEGER DEFAULT 0,");
        sb.append("skin_text_alpha INTEGER DEFAULT 255,");
        // The default is read from the first ThemeColors entry when the string is built, so it
        // becomes fixed in the table definition when the table is created.
        sb.append("skin_text_color INTEGER DEFAULT ").append(ThemeColors.defaultTextColors[0]).append(", ");
        sb.append("skin_skin_alpha INTEGER DEFAULT 76,");
        sb.append("skin_cand_font TEXT, ");
        sb.append("skin_kb_font TEXT, ");
        sb.append("skin_is_sound INTEGER DEFAULT 0,");
        sb.append("skin_is_animation INTEGER DEFAULT 0,");
        // A default of 0 here means getQqSkinIds skips the row.
        sb.append("qq_skin_id INTEGER DEFAULT 0,");
        sb.append("qq_skin_author TEXT, ");
        sb.append("skin_share_image_url TEXT, ");
        sb.append("qq_skin_size INTEGER DEFAULT 0,");
        sb.append("skin_index_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return sb.toString();
    }
    
    /**
     * Returns text only; without IF EXISTS, the statement fails when the table does not exist.
     */
    public final static String dropTableSql(String tableName) {
        return "DROP TABLE " + tableName;
    }

    /**
     * Returns text only; both names are inserted unquoted.
     */
    public final static String renameTableSql(String beforeTable, String afterTable) {
        return "ALTER TABLE " + beforeTable + " RENAME TO " + afterTable;
    }
    /**
     * Always targets skin_table, whatever name was given to createTableSql; rows that already
     * exist get 0 in the new column.
     */
    public final static String addIntColumnSql(String column) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE skin_table ADD COLUMN ").append(column).append(" INTEGER DEFAULT 0");
        return sb.toString();
    }
    
    /**
     * The new TEXT column has no default, so rows that already exist read it as NULL.
     */
    public final static String addTextColumnSql(String column) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE skin_table ADD COLUMN ").append(column).append(" TEXT");
        return sb.toString();
    } 

    /**
     * The helper is bound to the database file named qqpy.db.
     */
    public SkinDao(Context context) {
        this.context = context;

        dbHelper = new SkinDatabaseHelper(this.context, "qqpy.db");
    }

    /**
     * Null is ignored. Cursors and databases are closed only while still open, so this may be
     * called on a handle that fillSkinList, readSkin or getDefaultSkins has already closed. Errors
     * are printed instead of thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                // Cursor and SQLiteDatabase are tested before the plain close so that their
                // isClosed and isOpen guards apply.
                if (closeable instanceof Cursor) {
                    Cursor cursor = (Cursor) closeable;
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (closeable instanceof SQLiteDatabase) {
                    SQLiteDatabase sq = (SQLiteDatabase) closeable;
                    try {
                        if (sq.isOpen()) {
                            sq.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other Closeable is closed directly, and only its IOException is caught.
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a transaction the caller began: it commits if setTransactionSuccessful ran and rolls
     * back otherwise. Null is ignored, which covers a failure in getWritableDatabase before sq was
     * assigned.
     */
    public static void endTransactionQuietly(SQLiteDatabase sq) {
        if (sq != null) {
            try {
                sq.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the row with the same skin_id and inserts a new one in a single transaction.
     * AUTOINCREMENT gives the new row a larger skin_index_id, so the skin moves to the end of the
     * index-ordered lists. Returns true only when insert returns a row id. A null argument, or one
     * that is not a SkinData, throws inside the try, so nothing commits and the result is false.
     */
    public synchronized final boolean replaceSkin(Object info) {
        SQLiteDatabase sq = null;
        long insertId = -1;
        try {
            sq = dbHelper.getWritableDatabase();
            sq.beginTransaction();
            SkinData sd = (SkinData) info;
            sq.delete("skin_table", "skin_id=?", new String[]{String.valueOf(sd.id)});
            // skin_name is passed as the null column hack, which insert uses only when the values
            // are empty.
            insertId = sq.insert("skin_table", "skin_name", toContentValues(sd));
            // Marking success here is what lets endTransactionQuietly commit the delete and the
            // insert together.
            sq.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction must end before the database is closed.
            endTransactionQuietly(sq);
           closeQuietly(sq);
        }
        return insertId != -1;
    }

    /**
     * Deletes by the argument's skin_id without a transaction. The result is true whenever delete
     * ran, even if no row matched and it returned 0; only an exception leaves rows at -1.
     */
    public synchronized final boolean deleteSkin(Object info) {
        SQLiteDatabase sq = null;
        int rows = -1;
        try {
            sq = dbHelper.getWritableDatabase();
            rows = sq.delete("skin_table", "skin_id=?",
                    new String[] { String.valueOf(((SkinData) info).id) });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(sq);
        }
        
        // Every delete is reported to the crash log
        try {
                // The exception is thrown and caught right here, so its stack trace reaches
                // CrashLogWriter under the label delete_skin; this happens even when the delete
                // failed.
                throw new Exception("deleteSkinByIds !!!!!!!!!!!!!!");
        } catch (Exception e) {
            CrashLogWriter.logException(e, "delete_skin", context);
            
            e.printStackTrace();
        }
        
        return rows != -1;
    }

    /**
     * Deletes every given skin_id in one transaction, so an exception rolls back all of them. rows
     * keeps only the last delete's count. For ids "3" and "9" where only 3 exists, rows ends at 0
     * and the result is still true. A null or empty array leaves -1 and returns false.
     */
    public synchronized final boolean deleteSkins(String... skins) {
        SQLiteDatabase sq = null;
        int rows = -1;
        try {
            // With null input, no database is opened; the finally block then sees sq as null and
            // does nothing.
            if (skins != null) {
                sq = dbHelper.getWritableDatabase();
                sq.beginTransaction();
                for (String skinId : skins) {
                    // Each id is bound as text; the INTEGER affinity of skin_id lets "7" match
                    // skin 7.
                    rows = sq.delete("skin_table", "skin_id=?", new String[] { skinId });
                }
                sq.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionQuietly(sq);
            closeQuietly(sq);
        }
        // Every delete is reported to the crash log
        try {
                // Reached on every call, including null or empty input where nothing was deleted.
                throw new Exception("deleteSkinByIds !!!!!!!!!!!!!!");
        } catch (Exception e) {
            CrashLogWriter.logException(e, "delete_skin", context);
            
            e.printStackTrace();
        }
        return rows != -1;
    }

    /**
     * Writes only the columns present in cv to the row with this skin_id and leaves the others
     * unchanged. The keys must be the real column names from createTableSql. The result is true
     * whenever update ran, even if no row matched.
     */
    public synchronized final boolean updateSkinValues(String skinId, ContentValues cv) {
        SQLiteDatabase sq = null;
        int rows = -1;
        try {
            sq = dbHelper.getWritableDatabase();
            if (sq != null && sq.isOpen()) {
                rows = sq.update("skin_table", cv, "skin_id=?", new String[] { skinId });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(sq);
        }
        return rows != -1;
    }

    /**
     * Overwrites every mapped column of the matching row from the SkinData, including
     * skin_checked. Unlike setCheckedSkin, it does not clear that flag on other rows.
     * skin_index_id is not among the values, so the skin keeps its place in the ordered lists.
     */
    public synchronized final boolean updateSkin(Object obj) {
        SQLiteDatabase sq = null;
        int rows = -1;
        try {
            SkinData sd = (SkinData) obj;
            ContentValues cv = toContentValues(sd);
            sq = dbHelper.getWritableDatabase();
            if (sq != null && sq.isOpen()) {
                rows = sq.update("skin_table", cv, "skin_id=?", new String[] { String.valueOf(sd.id) });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(sq);
        }
        return rows != -1;
    }

    /**
     * Makes the given skin the only checked one: it clears skin_checked on all rows, then sets it
     * on the row with this skin_id, in one transaction. Because skin_id is UNIQUE, rows is 0 or 1,
     * and only 1 returns true. If the id does not exist, the clearing still commits, no row stays
     * checked, and the result is false.
     */
    public synchronized final boolean setCheckedSkin(long id) {
        SQLiteDatabase sq = null;
        int rows = 0;
        try {
            sq = dbHelper.getWritableDatabase();
            sq.beginTransaction();
            
            ContentValues checkedValue = new ContentValues();
            checkedValue.put("skin_checked", 1);//check
            
            ContentValues uncheckedValue = new ContentValues();
            uncheckedValue.put("skin_checked", 0);//not check
            
            // A null where clause updates every row in the table.
            sq.update("skin_table", uncheckedValue, null, null);
            rows = sq.update("skin_table", checkedValue, "skin_id = ?", new String[] { String.valueOf(id) });
            sq.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransactionQuietly(sq);
            closeQuietly(sq);
        }
        return rows == 1;
    }

    /**
     * Returns every row in insertion order. An empty table gives an empty list, but a database
     * that is not open or a failed query gives null, so callers must check for null.
     */
    public synchronized final List<SkinData> getAllSkins() {
        SQLiteDatabase sq = null;
        try {
            ArrayList<SkinData> list = new ArrayList<SkinData>();
            sq = dbHelper.getReadableDatabase();
            Cursor c = null;
            try {
                if (sq != null && sq.isOpen()) {
                    c = sq.rawQuery("SELECT * FROM skin_table ORDER BY skin_index_id", null);
                    addSkinsFromCursor(list, c);
                } else {
                    list = null;
                }
            } catch (Exception e) {
                list = null;
            } finally {
                // fillSkinList normally closes the cursor already; this still closes it if reading
                // stopped with an exception.
                closeQuietly(c);
            }
            return list;
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(sq);
        }
    }

    /**
     * Collects qq_skin_id as strings from rows of skin_type 0, 7, 8, 9 or 10, in the order the
     * query returns them. Zero, which is also the column default, is skipped. toContentValues
     * fills this column from SkinData.updateTime. If an error occurs partway, the ids gathered so
     * far are still returned.
     */
    public synchronized final List<String> getQqSkinIds() {
        List<String> qqSkinIds = new ArrayList<String>();
        SQLiteDatabase sq = null;
        Cursor cursor = null;
        try {
            sq = dbHelper.getReadableDatabase();
            // The type codes are bound as text; SQLite converts them for the INTEGER column, so
            // "7" matches 7.
            cursor = sq.query("skin_table", null, "skin_type in (?,?,?,?,?)", new String[] { "0", "7", "8", "9", "10" }, null, null,
                    null);
            if (cursor != null) {
                long qqId = 0;
                int qqIdIndex = cursor.getColumnIndex("qq_skin_id");
                cursor.moveToFirst();
                // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop
                // does not run.
                while (!cursor.isAfterLast()) {
                    // A column missing from the result reads as 0 and is therefore skipped.
                    qqId = (qqIdIndex != -1 ? cursor.getLong(qqIdIndex) : 0);
                    if (qqId != 0) {
                        qqSkinIds.add(String.valueOf(qqId));
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
            closeQuietly(sq);
        }
        return qqSkinIds;
    }

    // 从数据库中获取默认皮肤的列表
    public synchronized final List<SkinData> getDefaultSkins() {
        SQLiteDatabase sq = null;
        Cursor c = null;
        // Returned unchanged when the database is not open, so the result is never null. An
        // exception replaces it with a new empty list, dropping any rows read before the error.
        ArrayList<SkinData> list = new ArrayList<SkinData>();
        try {
            sq = dbHelper.getReadableDatabase();
            if (sq != null && sq.isOpen()){
                c = sq.rawQuery("SELECT * FROM skin_table WHERE skin_is_default=1 ORDER BY skin_index_id", null);
                addSkinsFromCursor(list, c);
                // Closed here and again in finally; closeQuietly checks isOpen, so the second
                // close is skipped.
                if (sq.isOpen()) {
                    sq.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<SkinData>();
        } finally {
            closeQuietly(c);
            closeQuietly(sq);
        }
        return list;
    }

    // 从数据库中获取非默认皮肤的列表
    public synchronized final List<SkinData> getNonDefaultSkins() {
        SQLiteDatabase sq = null;
        Cursor c = null;
        try {
            // Only non-default rows of skin_type 0, which is narrower than the types 0 and 7 to 10
            // counted by getNonDefaultCount. As in getAllSkins, a closed database or a query error
            // gives null rather than an empty list.
            ArrayList<SkinData> list = new ArrayList<SkinData>();
            sq = dbHelper.getReadableDatabase();
            try {
                if (sq != null && sq.isOpen()) {
                    c = sq.rawQuery("SELECT * FROM skin_table WHERE skin_type=0 and skin_is_default!=1  ORDER BY skin_index_id", null);
                    addSkinsFromCursor(list, c);
                } else {
                    list = null;
                }
            } catch (Exception e) {
                list = null;
            } finally {
                closeQuietly(c);
            }
            return list;
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(sq);
        }
    }

    /**
     * The id is bound as text and compared with the INTEGER column after affinity conversion, so
     * "12" finds skin 12. Returns null when no row matches or on error.
     */
    public synchronized final SkinData getSkinById(String id) {
        SQLiteDatabase sq = null;
        Cursor c = null;
        SkinData sd = null;
        try {
            sq = dbHelper.getReadableDatabase();
            if (sq != null && sq.isOpen()) {
                c = sq.query("skin_table", null, "skin_id = ?", new String[] { id }, null, null, null);
                // getCount is checked first because readSkin reads the first row without testing
                // that one exists.
                if (c != null && c.getCount() > 0) {
                    sd = readSkin(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(c);
            closeQuietly(sq);
        }
        return sd;
    }

    /**
     * Returns the first row whose skin_checked is 1, or null if there is none. setCheckedSkin
     * leaves at most one such row, but updateSkin and replaceSkin write the flag one row at a
     * time; any further checked rows are ignored here.
     */
    public synchronized final SkinData getCheckedSkin() {
        SkinData sd = null;
        SQLiteDatabase sq = null;
        Cursor c = null;
        try {
            sq = dbHelper.getReadableDatabase();
            if (sq != null && sq.isOpen()) {
                c = sq.query("skin_table", null, "skin_checked= ?", new String[] { "1" }, null, null, null);
                if (c != null && c.getCount() > 0) {
                    sd = readSkin(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(c);
            closeQuietly(sq);
        }
        return sd;
    }

    /**
     * Largest skin_id among skin_type 4, 5 and 6, the same group that getCustomSkins lists.
     * Returns 0 if the database is not open or the query fails.
     */
    public synchronized final long getMaxSkinId() {
        SQLiteDatabase sq = null;
        Cursor cursor = null;
        long max = 0;
        try {
            sq = dbHelper.getReadableDatabase();
            if (sq != null && sq.isOpen()) {
                cursor = sq.rawQuery("SELECT MAX(skin_id) FROM skin_table"
                        + " WHERE skin_type=" + String.valueOf(4)
                        + " or skin_type=" + String.valueOf(6)
                        + " or skin_type=" + String.valueOf(5), null);
                if (cursor != null) {
                    // An aggregate query without GROUP BY yields exactly one row, so moveToFirst
                    // succeeds even when no skin matches; the value in that row is then SQL NULL.
                    cursor.moveToFirst();
                    max = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
            closeQuietly(sq);
        }
        return max;
    }

    /**
     * Rows of skin_type 7, 8, 9 or 10, newest first by descending skin_index_id. Any failure
     * clears the list, so callers get either every matching row or none.
     */
    public synchronized final List<SkinData> getOnlineSkins() {
        List<SkinData> list = new ArrayList<SkinData>();
        SQLiteDatabase sq = null;
        Cursor cursor = null;
        try {
            sq = dbHelper.getReadableDatabase();
            if (sq != null && sq.isOpen()) {
                cursor = sq.query("skin_table", null, "skin_type in (?,?,?,?)", new String[] {
                        "7", "8", "9", "10" }, null, null,
                        "skin_index_id desc");
                // Calls fillSkinList directly; addSkinsFromCursor only forwards to it, so either
                // gives the same list.
                fillSkinList(list, cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list.clear();
        } finally {
            closeQuietly(cursor);
            closeQuietly(sq);
        }
        return list;
    }

    /**
     * Counts non-default rows of types 0 and 7 to 10 by running the full query and taking
     * getCount. 0 is returned both when nothing matches and on any failure.
     */
    public synchronized final int getNonDefaultCount() {
        int count = 0;
        SQLiteDatabase sq = null;
        Cursor cursor = null;
        try {
            sq = dbHelper.getReadableDatabase();
            if (sq != null && sq.isOpen()) {
                cursor = sq.query("skin_table", null, "skin_is_default != 1 and skin_type in (?,?,?,?,?)",
                        new String[] { "0", "7", "8", "9", "10" }, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
            closeQuietly(sq);
        }
        return count;
    }

    /**
     * Types 4, 5 and 6, newest first; the same type set as getCustomSkinCount and getMaxSkinId.
     */
    public synchronized final List<SkinData> getCustomSkins() {
        List<SkinData> list = new ArrayList<SkinData>();
        SQLiteDatabase sq = null;
        Cursor cursor = null;
        try {
            sq = dbHelper.getReadableDatabase();
            if (sq != null && sq.isOpen()) {
                cursor = sq.query("skin_table", null, "skin_type in (?,?,?)", new String[] {
                        "4", "5", "6" }, null, null, "skin_index_id desc");
                addSkinsFromCursor(list, cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list.clear();
        } finally {
            closeQuietly(cursor);
            closeQuietly(sq);
        }
        return list;
    }

    /**
     * Counts the same rows getCustomSkins returns; 0 also stands for a failure.
     */
    public synchronized final int getCustomSkinCount() {
        int count = 0;
        SQLiteDatabase sq = null;
        Cursor cursor = null;
        try {
            sq = dbHelper.getReadableDatabase();
            if (sq != null && sq.isOpen()) {
                cursor = sq.query("skin_table", null, "skin_type in (?,?,?)", new String[] {
                        "4", "5", "6" }, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
            closeQuietly(sq);
        }
        return count;
    }

    // 将指定的SkinData对象的信息转换为SQLite支持的格式
    private static ContentValues toContentValues(SkinData skin) {
        // Null input yields null. Both callers read sd.id before the values reach the database, so
        // a null skin ends in a caught exception instead.
        ContentValues values = null;
        if (skin != null) {
            values = new ContentValues();
            // Several fields go to columns with other names: keyColor to skin_button_alpha,
            // keyAlpha to skin_button_color, textColor to skin_text_alpha, backColor to
            // skin_text_color, textSize to skin_skin_alpha, updateTime to qq_skin_id. fillSkinList
            // and readSkin use the same pairs, so a change must be made in all three places.
            values.put("skin_id", skin.id);
            values.put("skin_name", skin.skinName);
            // Boolean fields are stored as 1 or 0, and the readers turn only 1 back into true.
            values.put("skin_checked", skin.checked ? 1 : 0);
            values.put("skin_data_path", skin.zipPath);
            values.put("skin_preview_path", skin.previewPath);
            values.put("skin_qis_path", skin.qisPath);
            values.put("skin_store_tpye", skin.storeType);
            values.put("skin_port_need_bg", skin.hasBackground ? 1 : 0);
            values.put("skin_land_need_bg", skin.useCustomBg ? 1 : 0);
            values.put("skin_def_port_bg", skin.author);
            values.put("skin_def_land_bg", skin.version);
            values.put("skin_port_bg_path", skin.source);
            values.put("skin_land_bg_path", skin.url);
            values.put("skin_port_have_cus_bg", skin.loaded ? 1 : 0);
            values.put("skin_land_have_cus_bg", skin.pinned ? 1 : 0);
            values.put("skin_is_default", skin.defaultSkin ? 1 : 0);
            values.put("skin_type", skin.skinType);
            values.put("skin_button_alpha", skin.keyColor);
            values.put("skin_button_color", skin.keyAlpha);
            values.put("skin_text_alpha", skin.textColor);
            values.put("skin_text_color", skin.backColor);
            values.put("skin_cand_font", skin.palette);
            values.put("skin_kb_font", skin.fontName);
            values.put("skin_skin_alpha", skin.textSize);
            
            // The six reserved columns are set to empty strings on every insert and update,
            // overwriting what they held.
            values.put("skin_reserved_1", "");
            values.put("skin_reserved_2", "");
            values.put("skin_reserved_3", "");
            values.put("skin_reserved_4", "");
            values.put("skin_reserved_5", "");
            values.put("skin_reserved_6", "");
            
            // These two flags are put as booleans, not as explicit 1 or 0 like the other flags;
            // the readers still compare the stored value with 1.
            values.put("skin_is_sound", skin.customized);
            values.put("skin_is_animation", skin.transparent);
            
            values.put("qq_skin_id", skin.updateTime);
            values.put("qq_skin_author", skin.downloadTime);
            values.put("skin_share_image_url", skin.md5);
            values.put("qq_skin_size", skin.fileSize);
        }
        return values;
    }

    // 读一个caursor里面所有数据.
    private static void addSkinsFromCursor(List<SkinData> list, Cursor c) {
        // A plain pass-through, so it also closes the cursor.
        fillSkinList(list, c);
    }

    // 遍历cursor将内容添加到List<SkinData>中
    private static void fillSkinList(List<SkinData> list, Cursor c) {
        // Adds one SkinData per row, starting from the first row whatever the cursor's position,
        // then closes the cursor, so callers must not read it afterwards. Column positions are
        // looked up once. A column missing from the result (index -1) leaves that field as the new
        // SkinData set it.
        if (c != null) {
            int idIndex = c.getColumnIndex("skin_id");
            int skinNameIndex = c.getColumnIndex("skin_name");
            int checkedIndex = c.getColumnIndex("skin_checked");
            int zipPathIndex = c.getColumnIndex("skin_data_path");
            int previewPathIndex = c.getColumnIndex("skin_preview_path");
            int qisPathIndex = c.getColumnIndex("skin_qis_path");
            int storeTypeIndex = c.getColumnIndex("skin_store_tpye");
            int portNeedBg = c.getColumnIndex("skin_port_need_bg");
            int landNeedBg = c.getColumnIndex("skin_land_need_bg");
            int defPortBgIndex = c.getColumnIndex("skin_def_port_bg");
            int defLandBgIndex = c.getColumnIndex("skin_def_land_bg");
            int portBgPathIndex = c.getColumnIndex("skin_port_bg_path");
            int landBgPathIndex = c.getColumnIndex("skin_land_bg_path");
            int portHaveCusBg = c.getColumnIndex("skin_port_have_cus_bg");
            int landHaveCusBg = c.getColumnIndex("skin_land_have_cus_bg");
            int isDefaultIndex = c.getColumnIndex("skin_is_default");
            int skinTypeIndex = c.getColumnIndex("skin_type");
            int keyColor = c.getColumnIndex("skin_button_alpha");
            int keyAlpha = c.getColumnIndex("skin_button_color");
            int textColor = c.getColumnIndex("skin_text_alpha");
            int backColor = c.getColumnIndex("skin_text_color");
            int palette = c.getColumnIndex("skin_cand_font");
            int fontName = c.getColumnIndex("skin_kb_font");
            int textSize = c.getColumnIndex("skin_skin_alpha");

            int customized = c.getColumnIndex("skin_is_sound");
            int transparent = c.getColumnIndex("skin_is_animation");
            int updateTime = c.getColumnIndex("qq_skin_id");
            int downloadTime = c.getColumnIndex("qq_skin_author");
            int md5 = c.getColumnIndex("skin_share_image_url");
            int fileSize = c.getColumnIndex("qq_skin_size");
            
            // On an empty cursor this leaves it past the end, so nothing is added and the list
            // stays as passed in.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                SkinData sd = new SkinData();
                if (idIndex != -1) {
                    sd.id = c.getLong(idIndex);
                }
                if (skinNameIndex != -1) {
                    sd.skinName = c.getString(skinNameIndex);
                }
                if (checkedIndex != -1) {
                    // True only for exactly 1; 0 or any other number gives false.
                    sd.checked = c.getInt(checkedIndex) == 1;
                }
                if (zipPathIndex != -1) {
                    sd.zipPath = c.getString(zipPathIndex);
                }
                if (previewPathIndex != -1) {
                    sd.previewPath = c.getString(previewPathIndex);
                }
                if (qisPathIndex != -1) {
                    sd.qisPath = c.getString(qisPathIndex);
                }
                if (storeTypeIndex != -1) {
                    sd.storeType = c.getInt(storeTypeIndex);
                }
                if (portNeedBg != -1) {
                    sd.hasBackground = c.getInt(portNeedBg) == 1;
                }
                if (landNeedBg != -1) {
                    sd.useCustomBg = c.getInt(landNeedBg) == 1;
                }
                if (defPortBgIndex != -1) {
                    sd.author = c.getString(defPortBgIndex);
                }
                if (defLandBgIndex != -1) {
                    sd.version = c.getString(defLandBgIndex);
                }
                if (portBgPathIndex != -1) {
                    sd.source = c.getString(portBgPathIndex);
                }
                if (landBgPathIndex != -1) {
                    sd.url = c.getString(landBgPathIndex);
                }
                if (portHaveCusBg != -1) {
                    sd.loaded = c.getInt(portHaveCusBg) == 1;
                }
                if (landHaveCusBg != -1) {
                    sd.pinned = c.getInt(landHaveCusBg) == 1;
                }
                if (isDefaultIndex != -1) {
                    sd.defaultSkin = c.getInt(isDefaultIndex) == 1;
                }
                if (skinTypeIndex != -1) {
                    sd.skinType = c.getInt(skinTypeIndex);
                }
                if (keyColor != -1) {
                    sd.keyColor = c.getInt(keyColor);
                }
                if (textColor != -1) {
                    sd.textColor = c.getInt(textColor);
                }
                if (backColor != -1) {
                    sd.backColor = c.getInt(backColor);
                }
                if (keyAlpha != -1) {
                    sd.keyAlpha = c.getInt(keyAlpha);
                }
                if (palette != -1) {
                    sd.palette = c.getString(palette);
                }
                if (fontName != -1) {
                    sd.fontName = c.getString(fontName);
                }
                if (textSize != -1) {
                    sd.textSize = c.getInt(textSize);
                }
                if (customized != -1) {
                    sd.customized = c.getInt(customized) == 1;
                }
                if (transparent != -1) {
                    sd.transparent = c.getInt(transparent) == 1;
                }
                if (updateTime != -1) {
                    sd.updateTime = c.getLong(updateTime);
                }
                if (downloadTime != -1) {
                    sd.downloadTime = c.getString(downloadTime);
                }
                if (md5 != -1) {
                    sd.md5 = c.getString(md5);
                }
                if (fileSize != -1) {
                    sd.fileSize = c.getLong(fileSize);
                }
                // Rows are appended in cursor order, so the query's ORDER BY decides the list
                // order.
                list.add(sd);
                c.moveToNext();
            }
            // Closing here is why callers' later closeQuietly calls find the cursor already
            // closed.
            c.close();
        }
    }

    // 读一个caursor的第一条数据.
    private static SkinData readSkin(Cursor c) {
        // Builds a SkinData from the first row only, with the same column pairs and -1 checks as
        // fillSkinList, then closes the cursor. Callers must make sure the cursor has a row;
        // getSkinById and getCheckedSkin check getCount first. Returns null only for a null
        // cursor.
        SkinData sd = null;
        if (c != null) {
            int idIndex = c.getColumnIndex("skin_id");
            int skinNameIndex = c.getColumnIndex("skin_name");
            int checkedIndex = c.getColumnIndex("skin_checked");
            int zipPathIndex = c.getColumnIndex("skin_data_path");
            int previewPathIndex = c.getColumnIndex("skin_preview_path");
            int qisPathIndex = c.getColumnIndex("skin_qis_path");
            int storeTypeIndex = c.getColumnIndex("skin_store_tpye");
            int portNeedBg = c.getColumnIndex("skin_port_need_bg");
            int landNeedBg = c.getColumnIndex("skin_land_need_bg");
            int defPortBgIndex = c.getColumnIndex("skin_def_port_bg");
            int defLandBgIndex = c.getColumnIndex("skin_def_land_bg");
            int portBgPathIndex = c.getColumnIndex("skin_port_bg_path");
            int landBgPathIndex = c.getColumnIndex("skin_land_bg_path");
            int portHaveCusBg = c.getColumnIndex("skin_port_have_cus_bg");
            int landHaveCusBg = c.getColumnIndex("skin_land_have_cus_bg");
            int isDefaultIndex = c.getColumnIndex("skin_is_default");
            int skinTypeIndex = c.getColumnIndex("skin_type");
            int keyColor = c.getColumnIndex("skin_button_alpha");
            int keyAlpha = c.getColumnIndex("skin_button_color");
            int textColor = c.getColumnIndex("skin_text_alpha");
            int backColor = c.getColumnIndex("skin_text_color");
            int palette = c.getColumnIndex("skin_cand_font");
            int fontName = c.getColumnIndex("skin_kb_font");
            int textSize = c.getColumnIndex("skin_skin_alpha");

            int customized = c.getColumnIndex("skin_is_sound");
            int transparent = c.getColumnIndex("skin_is_animation");
            int updateTime = c.getColumnIndex("qq_skin_id");
            int downloadTime = c.getColumnIndex("qq_skin_author");
            int md5 = c.getColumnIndex("skin_share_image_url");
            int fileSize = c.getColumnIndex("qq_skin_size");
            
            // Moves to the first row even if the caller moved the cursor, so any later rows are
            // never read.
            c.moveToFirst();
            sd = new SkinData();
            if (idIndex != -1) {
                sd.id = c.getLong(idIndex);
            }
            if (skinNameIndex != -1) {
                sd.skinName = c.getString(skinNameIndex);
            }
            if (checkedIndex != -1) {
                sd.checked = c.getInt(checkedIndex) == 1;
            }
            if (zipPathIndex != -1) {
                sd.zipPath = c.getString(zipPathIndex);
            }
            if (previewPathIndex != -1) {
                sd.previewPath = c.getString(previewPathIndex);
            }
            if (qisPathIndex != -1) {
                sd.qisPath = c.getString(qisPathIndex);
            }
            if (storeTypeIndex != -1) {
                sd.storeType = c.getInt(storeTypeIndex);
            }
            if (portNeedBg != -1) {
                sd.hasBackground = c.getInt(portNeedBg) == 1;
            }
            if (landNeedBg != -1) {
                sd.useCustomBg = c.getInt(landNeedBg) == 1;
            }
            if (defPortBgIndex != -1) {
                sd.author = c.getString(defPortBgIndex);
            }
            if (defLandBgIndex != -1) {
                sd.version = c.getString(defLandBgIndex);
            }
            if (portBgPathIndex != -1) {
                sd.source = c.getString(portBgPathIndex);
            }
            if (landBgPathIndex != -1) {
                sd.url = c.getString(landBgPathIndex);
            }
            if (portHaveCusBg != -1) {
                sd.loaded = c.getInt(portHaveCusBg) == 1;
            }
            if (landHaveCusBg != -1) {
                sd.pinned = c.getInt(landHaveCusBg) == 1;
            }
            if (isDefaultIndex != -1) {
                sd.defaultSkin = c.getInt(isDefaultIndex) == 1;
            }
            if (skinTypeIndex != -1) {
                sd.skinType = c.getInt(skinTypeIndex);
            }
            if (keyColor != -1) {
                sd.keyColor = c.getInt(keyColor);
            }
            if (textColor != -1) {
                sd.textColor = c.getInt(textColor);
            }
            if (backColor != -1) {
                sd.backColor = c.getInt(backColor);
            }
            if (keyAlpha != -1) {
                sd.keyAlpha = c.getInt(keyAlpha);
            }
            if (palette != -1) {
                sd.palette = c.getString(palette);
            }
            if (fontName != -1) {
                sd.fontName = c.getString(fontName);
            }
            if (textSize != -1) {
                sd.textSize = c.getInt(textSize);
            }

            if (customized != -1) {
                sd.customized = c.getInt(customized) == 1;
            }
            if (transparent != -1) {
                sd.transparent = c.getInt(transparent) == 1;
            }
            
            if (updateTime != -1) {
                sd.updateTime = c.getLong(updateTime);
            }
            if (downloadTime != -1) {
                sd.downloadTime = c.getString(downloadTime);
            }
            if (md5 != -1) {
                sd.md5 = c.getString(md5);
            }
            if (fileSize != -1) {
                sd.fileSize = c.getLong(fileSize);
            }
            
            // Closing here leaves nothing for the callers' closeQuietly to do.
            c.close();
        }
        return sd;
    }
}

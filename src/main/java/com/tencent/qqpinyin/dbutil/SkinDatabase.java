/*
 * Keeps the keyboard skin catalogue in a local SQLite database, along with a per-user link table
 * (skin_user), a table of related "lover" skins and a table of locally built DIY skins. Static
 * builders produce the CREATE, DROP, RENAME and ADD COLUMN statements for the helper. Each
 * instance method gets a handle from the helper, runs one operation and closes the handle in a
 * finally block, catching exceptions and returning a fallback value. The public methods that touch
 * skin_table or skin_user lock on this instance, while those for the lover and DIY tables do not.
 * Rows become SkinInfo objects through readSkinsFiltered and readSkin, which must mirror
 * skinToValues because fields and columns are not matched by name.
 */
package com.tencent.qqpinyin.dbutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.api.skin.SkinContentProvider;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.media.SkinConstants;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;
import com.tencent.qqpinyin.skinstore.bean.SkinUploadData;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.PrefUtils;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinDatabase {
    /**
     * Context used to read and write the skin_max_id preference, to find the app data directory
     * and skin folder resource, and to notify the skin content provider after the active skin
     * changes.
     */
    private Context context;

    /**
     * Source of every database handle this class uses; each operation asks it for a readable or
     * writable handle and closes that handle before returning.
     */
    private SkinDatabaseHelper dbHelper;

    // 创建皮肤表的语句
    public static String createSkinTable(String tableName) {

        // Builds the full skin_table schema for any table name. IF NOT EXISTS turns the statement
        // into a no-op when the table is already there. skin_id is UNIQUE, so only one row per
        // skin may exist. skin_index_id is the AUTOINCREMENT primary key, and the list queries
        // sort on it: "skin_index_id desc" puts the most recently inserted rows first.
        StringBuffer sqlBuffer = new StringBuffer();
        // The table name is concatenated into the SQL text rather than bound, so it must be a
        // plain identifier.
        sqlBuffer.append("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (");

        // 存放皮肤id
        sqlBuffer.append("skin_id").append(" INTEGER UNIQUE,");

        // 存放皮肤名称
        sqlBuffer.append("skin_name").append(" TEXT,");

        // 存放皮肤是否被选中
        sqlBuffer.append("skin_checked").append(" INTEGER,");

        // 存放皮肤解压后内容的路径
        sqlBuffer.append("skin_data_path").append(" TEXT,");

        // 存放皮肤预览图的路径
        sqlBuffer.append("skin_preview_path").append(" TEXT,");

        // 存放qis文件路径
        sqlBuffer.append("skin_qis_path").append(" TEXT,");

        // 存放皮肤存储类型
        sqlBuffer.append("skin_store_tpye").append(" INTEGER,");

        // 存放皮肤竖版是否需要背景
        sqlBuffer.append("skin_port_need_bg").append(" INTEGER,");

        // 存放皮肤横版是否需要背景
        sqlBuffer.append("skin_land_need_bg").append(" INTERER,");

        // 存放皮肤竖版默认背景的路径
        sqlBuffer.append("skin_def_port_bg").append(" TEXT,");

        // 存放皮肤横版默认背景的路径
        sqlBuffer.append("skin_def_land_bg").append(" TEXT,");

        // 存放皮肤竖版自定义背景的路径
        sqlBuffer.append("skin_port_bg_path").append(" TEXT,");

        // 存放皮肤横版自定义背景的路径
        sqlBuffer.append("skin_land_bg_path").append(" TEXT,");

        // 存放皮肤竖版是否有自定义背景
        sqlBuffer.append("skin_port_have_cus_bg").append(" INTEGER,");

        // 存放皮肤横版是否有自定义背景
        sqlBuffer.append("skin_land_have_cus_bg").append(" INTEGER,");

        // 存放皮肤是否是默认皮肤
        sqlBuffer.append("skin_is_default").append(" INTEGER,");

        // Six reserved text columns; skinToValues writes an empty string to each on every insert
        // or full update, and no reader maps them into SkinInfo.
        sqlBuffer.append("skin_reserved_1").append(" TEXT,");
        sqlBuffer.append("skin_reserved_2").append(" TEXT,");
        sqlBuffer.append("skin_reserved_3").append(" TEXT,");
        sqlBuffer.append("skin_reserved_4").append(" TEXT,");
        sqlBuffer.append("skin_reserved_5").append(" TEXT,");
        sqlBuffer.append("skin_reserved_6").append(" TEXT,");

        // From here on, most columns carry DEFAULT clauses, so an insert that leaves them out
        // still reads back a defined value, e.g. skin_button_alpha 255, skin_skin_alpha 76 and
        // skin_type 0.
        sqlBuffer.append("skin_type").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("skin_button_alpha").append(" INTEGER DEFAULT 255,");
        sqlBuffer.append("skin_button_color").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("skin_text_alpha").append(" INTEGER DEFAULT 255,");
        // The default text colour is the first entry of SkinConstants.SKIN_COLORS, written into
        // the SQL as a literal number when the statement is built, so a table keeps the value that
        // array held at creation time.
        sqlBuffer.append("skin_text_color").append(" INTEGER DEFAULT ")
                .append(SkinConstants.SKIN_COLORS[0]).append(", ");
        sqlBuffer.append("skin_skin_alpha").append(" INTEGER DEFAULT 76,");

        // The two font columns store the SkinInfo fields previewName and thumbName (see
        // skinToValues); a space after the comma is harmless to SQLite.
        sqlBuffer.append("skin_cand_font").append(" TEXT, ");// 候选栏字体字段
        sqlBuffer.append("skin_kb_font").append(" TEXT, ");// 按键字体字段

        // 皮肤是否有音效
        sqlBuffer.append("skin_is_sound").append(" INTEGER DEFAULT 0,");
        // 皮肤是否有动画
        sqlBuffer.append("skin_is_animation").append(" INTEGER DEFAULT 0,");
        // 皮肤是否是3D皮肤
        sqlBuffer.append("skin_is_3d").append(" INTEGER DEFAULT 0,");
        // QQ皮肤ID
        sqlBuffer.append("qq_skin_id").append(" INTEGER DEFAULT 0,");
        // QQ皮肤作者
        sqlBuffer.append("qq_skin_author").append(" TEXT, ");
        // 皮肤分享图片地址
        sqlBuffer.append("skin_share_image_url").append(" TEXT, ");
        // QQ皮肤大小
        sqlBuffer.append("qq_skin_size").append(" INTEGER DEFAULT 0,");
        // 分享标题
        sqlBuffer.append("share_title").append(" TEXT, ");
        // 分享描述
        sqlBuffer.append("share_desc").append(" TEXT, ");
        // 微博文案
        sqlBuffer.append("share_weibo_msg").append(" TEXT, ");
        // 分享类型
        sqlBuffer.append("share_type").append(" INTEGER DEFAULT 0,");
        // 更新时间
        sqlBuffer.append("update_time").append(" INTEGER DEFAULT 0,");
        // 视频链接
        sqlBuffer.append("video_url").append(" TEXT, ");
        // 关联皮肤id
        sqlBuffer.append("skin_relation_id").append(" INTEGER DEFAULT 0,");

        // Publish and authorship columns: is_publish, skin_author_id and is_download_ugc drive
        // getPublishedSkins, getAuthorSkins and getMaxSkinId, and markPublished, markUnpublished
        // and updateAuthorInfo rewrite them.
        sqlBuffer.append("is_publish").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("is_unverified").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("skin_author_icon").append(" TEXT, ");
        sqlBuffer.append("skin_author_id").append(" TEXT, ");
        sqlBuffer.append("download_count").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("is_download_ugc").append(" INTEGER DEFAULT 0,");
        // skin_login_state selects visibility in the list queries: rows with 0 are shown to
        // everyone, and rows with 1 are shown only when their skin_id is linked to the current
        // user in skin_user. restoreUserSkins sets 1 on all non-default rows.
        sqlBuffer.append("skin_login_state").append(" INTEGER DEFAULT 0,");
        // 是否是dey皮肤
        sqlBuffer.append("is_dey").append(" INTEGER DEFAULT 0,");

        // 索引id
        sqlBuffer.append("skin_index_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT)");

        return sqlBuffer.toString();
    }

    // 创建关联皮肤表的语句
    public static String createLoversTable() {

        // Lover table: skin_id is UNIQUE, so saveLover's replace overwrites the earlier row for
        // the same skin. There is no autoincrement key, so rows carry no insertion order.
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("CREATE TABLE IF NOT EXISTS ").append("skin_lovers_table")
                .append(" (");

        sqlBuffer.append("skin_id").append(" INTEGER UNIQUE,");
        sqlBuffer.append("skin_name").append(" TEXT,");
        sqlBuffer.append("skin_share_image_url").append(" TEXT, ");
        sqlBuffer.append("skin_relation_type").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("share_type").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("share_title").append(" TEXT, ");
        sqlBuffer.append("share_desc").append(" TEXT, ");
        sqlBuffer.append("share_weibo_msg").append(" TEXT)");

        return sqlBuffer.toString();
    }

    // 创建DIY皮肤表的语句
    public static String createDiyTable() {

        // DIY table: one row per skin_id. Its column list must match diyToValues, which writes it,
        // and getDiySkin, which reads it back column by column.
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("CREATE TABLE IF NOT EXISTS ").append("skin_diy")
                .append(" (");

        sqlBuffer.append("skin_id").append(" INTEGER UNIQUE,");
        sqlBuffer.append("skin_name").append(" TEXT,");
        sqlBuffer.append("skin_cate").append(" TEXT,");
        sqlBuffer.append("skin_tag").append(" TEXT,");
        sqlBuffer.append("bg_id").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("bt_id").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("font_id").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("sound_id").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("skin_is_3d").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("skin_is_sound").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("bg_from").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("skin_from").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("skin_icon").append(" TEXT, ");
        sqlBuffer.append("diy_create_time").append(" TEXT, ");
        sqlBuffer.append("is_dey").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("dey_id").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("skin_story").append(" TEXT, ");
        sqlBuffer.append("bg_source").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("skin_category").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("has_special").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("skin_zip").append(" TEXT)");

        return sqlBuffer.toString();
    }

    // 创建用户皮肤表的语句
    public static String createUserSkinTable() {

        // Links skins to users. The composite primary key (user_id, skin_id) allows one row per
        // pair, so replace() on an existing pair deletes it and inserts a fresh row. Links made
        // while logged out carry user_id "0", because getUserId substitutes that for an empty id.
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("CREATE TABLE IF NOT EXISTS ").append("skin_user")
                .append(" (");

        sqlBuffer.append("user_id").append(" TEXT,");
        sqlBuffer.append("skin_id").append(" INTEGER,");
        sqlBuffer.append("is_checked").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("skin_is_new_downloaded").append(" INTEGER DEFAULT 0,");
        sqlBuffer.append("PRIMARY KEY(").append("user_id").append(",")
                .append("skin_id").append(")").append(")");

        return sqlBuffer.toString();
    }

    /**
     * Plain DROP TABLE without IF EXISTS, so executing it on a missing table raises an SQL error
     * for the caller to handle.
     */
    public static String dropTableSql(String tableName) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("DROP TABLE ").append(tableName);
        return buffer.toString();
    }

    /**
     * Both names are concatenated unquoted and must be plain identifiers; SQLite keeps the rows
     * and the column layout under the new name.
     */
    public static String renameTableSql(String oldName, String newName) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("ALTER TABLE ").append(oldName)
                .append(" RENAME TO ").append(newName);
        return buffer.toString();
    }

    /**
     * Shortcut for adding an integer column to skin_table, typically during a schema upgrade.
     */
    public static String addSkinIntColumnSql(String colName) {
        return addIntColumnSql("skin_table", colName);
    }

    /**
     * Shortcut for adding a text column to skin_table.
     */
    public static String addSkinTextColumnSql(String colName) {
        return addTextColumnSql("skin_table", colName);
    }

    /**
     * The added column is INTEGER DEFAULT 0, so rows that already exist read 0. That matches the
     * "= 0" conditions the list filters use for is_publish, is_download_ugc and skin_login_state.
     */
    public static String addIntColumnSql(String tableName, String colName) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ")
                .append(colName).append(" INTEGER DEFAULT 0");
        return buffer.toString();
    }

    /**
     * A TEXT column is added without a default, so rows that already exist read NULL in it until
     * they are rewritten.
     */
    public static String addTextColumnSql(String tableName, String colName) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ")
                .append(colName).append(" TEXT");
        return buffer.toString();
    }

    /**
     * Builds the helper for the file "qqpy.db" with schema version 3028 and the given
     * oldDbVersion; no database is opened until the first operation asks for a handle.
     */
    public SkinDatabase(Context context, int dbVersion, int oldDbVersion) {
        this.context = context;
        dbHelper = new SkinDatabaseHelper(this.context, "qqpy.db", null, 3028, oldDbVersion);
    }

    /**
     * Lets callers reach the helper directly, e.g. to run the static schema statements during an
     * upgrade.
     */
    public SkinDatabaseHelper getHelper() {
        return dbHelper;
    }

    /**
     * Only replaceType 1 is handled, and data must then be a SkinInfo. The old row for its skin_id
     * is deleted and a new one inserted. Because insert assigns a new skin_index_id, the skin
     * moves to the newest position in every "skin_index_id desc" list, unlike updateSkinData,
     * which keeps the row. Any other replaceType commits an empty transaction and returns false.
     */
    public boolean replaceSkin(int replaceType, Object data) {
        synchronized (this) {
            boolean hasReplaced;
            long result = -1;
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                // The delete and insert share one transaction. An exception before
                // setTransactionSuccessful (a failed cast, for example) rolls the delete back.
                // insert reports its own SQL errors as -1 rather than throwing, though, so in that
                // case the delete is committed and the method returns false.
                database.beginTransaction();
                switch (replaceType) {
                    case 1:
                        SkinInfo skinInfo = (SkinInfo) data;
                        database.delete("skin_table",
                                "skin_id=?",
                                new String[]{String.valueOf(skinInfo.skinId)});
                        ContentValues values = skinToValues(skinInfo);
                        // insert returns the new row id, or -1 on failure; that value alone
                        // decides the result below.
                        result = database.insert("skin_table", "skin_name", values);
                        break;
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                endTransactionSafely(database);
                closeDatabase(database);
            }
            // result stays -1 when replaceType is not 1 or an exception was caught, and both cases
            // give false.
            hasReplaced = result != -1;
            return hasReplaced;
        }
    }

    /**
     * Deletes the skin_table row for a SkinInfo when deleteType is 1, without a transaction.
     * delete returns the number of rows removed, so an id with no row yields 0 and still counts as
     * success. False means only that deleteType was not 1 or an exception was caught.
     */
    public boolean deleteSkin(int deleteType, Object data) {
        synchronized (this) {
            boolean hasDelete;
            int result = -1;
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                switch (deleteType) {
                    case 1:
                        SkinInfo skinInfo = (SkinInfo) data;
                        result = database.delete("skin_table",
                                "skin_id=?",
                                new String[]{String.valueOf(skinInfo.skinId)});
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(database);
            }
            hasDelete = result != -1;
            return hasDelete;
        }
    }

    /**
     * 更新数据库中的皮肤
     *
     * @param id 皮肤id
     * @param values 将要修改的内容
     * @return true，更新成功; false, 更新失败
     */
    public boolean updateSkin(String id, ContentValues values) {
        // Binds id as a string to skin_id and applies values to that row. update returns the
        // affected row count, so an unknown id gives 0 and still returns true. False only comes
        // from an unopened handle or a caught exception.
        synchronized (this) {
            boolean hasUpdate = false;
            int updateRet = -1;
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                // Without an open handle the update is skipped and updateRet stays -1, which turns
                // into false.
                if (database != null && database.isOpen()) {
                    updateRet = database.update("skin_table",
                            values,
                            "skin_id=?",
                            new String[]{id});
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(database);
            }

            hasUpdate = updateRet != -1;
            return hasUpdate;
        }
    }

    /**
     * For updateType 1, every column of the existing row is overwritten from
     * skinToValues(skinInfo). skin_index_id is not touched, so the skin keeps its place in the
     * ordered lists. Any other updateType leaves the database unopened and returns false.
     */
    public boolean updateSkinData(int updateType, Object data) {
        synchronized (this) {
            boolean hasUpdate;
            int result = -1;
            SQLiteDatabase database = null;
            ContentValues values;
            switch (updateType) {
                case 1:
                    try {
                        SkinInfo skinInfo = (SkinInfo) data;
                        values = skinToValues(skinInfo);
                        database = dbHelper.getWritableDatabase();
                        if (database != null && database.isOpen()) {
                            // Like updateSkin, a skinId with no matching row updates 0 rows and
                            // still reports true.
                            result = database.update("skin_table",
                                    values,
                                    "skin_id=?",
                                    new String[]{String.valueOf(skinInfo.skinId)});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        closeDatabase(database);
                    }
                    break;
                default:
                    break;
            }
            hasUpdate = result != -1;
            return hasUpdate;
        }
    }

    /**
     * Stores a related-skin record outside the instance lock. replace inserts the row or, when
     * skin_id already exists, deletes the old row and inserts the new one, so the last save wins.
     */
    public void saveLover(SkinDetailBean.RelationInfo info) {
        if (info == null) return;

        ContentValues values = loverToValues(info);
        if (values == null) return;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null nullColumnHack is fine here because loverToValues always fills all eight
            // columns.
            db.replace("skin_lovers_table", null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Reads the lover row for a skin id given as a string. Only the first row is used, which suits
     * the UNIQUE skin_id. Returns null when the handle is not open, when no row matches, or when
     * reading throws.
     */
    public SkinDetailBean.RelationInfo getLover(String id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        SkinDetailBean.RelationInfo info = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return info;
            }

            cursor = db.query("skin_lovers_table", null, "skin_id = ?", new String[]{id}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                info = new SkinDetailBean.RelationInfo();

                int idIndex = cursor.getColumnIndex("skin_id");
                int nameIndex = cursor.getColumnIndex("skin_name");
                int urlIndex = cursor.getColumnIndex("skin_share_image_url");
                int typeIndex = cursor.getColumnIndex("skin_relation_type");
                int shareTypeIndex = cursor.getColumnIndex("share_type");
                int titleIndex = cursor.getColumnIndex("share_title");
                int descIndex = cursor.getColumnIndex("share_desc");
                int wbIndex = cursor.getColumnIndex("share_weibo_msg");

                // Field mapping mirrors loverToValues: picSquare comes from skin_share_image_url
                // and relationType from skin_relation_type.
                info.skinId = cursor.getLong(idIndex);
                info.skinName = cursor.getString(nameIndex);
                info.picSquare = cursor.getString(urlIndex);
                info.relationType = cursor.getInt(typeIndex);
                info.shareType = cursor.getInt(shareTypeIndex);
                info.shareTitle = cursor.getString(titleIndex);
                info.shareDesc = cursor.getString(descIndex);
                info.shareWeiboMsg = cursor.getString(wbIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A partly filled object is dropped on failure, so callers see either a complete
            // record or null.
            info = null;
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }

        return info;
    }

    /**
     * Maps RelationInfo to lover-table columns, returning null only for a null input. getLover
     * must read the same column names back into the same fields.
     */
    private ContentValues loverToValues(SkinDetailBean.RelationInfo info) {
        if (info == null) return null;

        ContentValues values = new ContentValues();
        values.put("skin_id", info.skinId);
        values.put("skin_name", info.skinName);
        values.put("skin_share_image_url", info.picSquare);
        values.put("skin_relation_type", info.relationType);
        values.put("share_type", info.shareType);
        values.put("share_title", info.shareTitle);
        values.put("share_desc", info.shareDesc);
        values.put("share_weibo_msg", info.shareWeiboMsg);

        return values;
    }

    /**
     * Saves or overwrites a DIY skin by skin_id, outside the instance lock; null data and null
     * values return without touching the database.
     */
    public void saveDiySkin(SkinUploadData data) {

        if (data == null) return;

        ContentValues values = diyToValues(data);
        if (values == null) return;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.replace("skin_diy", null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Removes the DIY row for one id; a missing id deletes nothing and reports nothing.
     */
    public void deleteDiySkin(long id) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete("skin_diy", "skin_id = ?", new String[]{String.valueOf(id)});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Removes every DIY row while keeping the table and its schema; failures are only printed.
     */
    public void clearDiySkins() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM skin_diy");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Loads one DIY skin by numeric id. Returns null when the handle is not open, when no row
     * matches, or when any read throws; otherwise the first matching row fills a new
     * SkinUploadData.
     */
    public SkinUploadData getDiySkin(long id) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        SkinUploadData data = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return data;
            }

            cursor = db.query("skin_diy", null, "skin_id = ?", new String[]{String.valueOf(id)}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                data = new SkinUploadData();

                int idIndex = cursor.getColumnIndex("skin_id");
                int nameIndex = cursor.getColumnIndex("skin_name");
                int cateIndex = cursor.getColumnIndex("skin_cate");
                int tagIndex = cursor.getColumnIndex("skin_tag");
                int bgIdIndex = cursor.getColumnIndex("bg_id");
                int btIdIndex = cursor.getColumnIndex("bt_id");
                int fontIdIndex = cursor.getColumnIndex("font_id");
                int soundIdIndex = cursor.getColumnIndex("sound_id");
                int is3dIndex = cursor.getColumnIndex("skin_is_3d");
                int skinIsSoundIndex = cursor.getColumnIndex("skin_is_sound");
                int bgFromIndex = cursor.getColumnIndex("bg_from");
                int skinFromIndex = cursor.getColumnIndex("skin_from");
                int skinIconPathIndex = cursor.getColumnIndex("skin_icon");
                int skinZipPathIndex = cursor.getColumnIndex("skin_zip");
                int createTimeIndex = cursor.getColumnIndex("diy_create_time");
                int isDeyIndex = cursor.getColumnIndex("is_dey");
                int deyIdIndex = cursor.getColumnIndex("dey_id");
                int storyIdIndex = cursor.getColumnIndex("skin_story");
                int bgSourceIndex = cursor.getColumnIndex("bg_source");
                int skinCategoryIndex = cursor.getColumnIndex("skin_category");
                int hasSpecialIndex = cursor.getColumnIndex("has_special");

                // Column-to-field mapping must stay identical to diyToValues, e.g. skin_cate goes
                // to category, skin_icon to iconPath and skin_zip to zipPath.
                data.skinId = cursor.getLong(idIndex);
                data.skinName = cursor.getString(nameIndex);
                data.category = cursor.getString(cateIndex);
                data.tag = cursor.getString(tagIndex);
                data.bgId = cursor.getInt(bgIdIndex);
                data.btId = cursor.getInt(btIdIndex);
                data.fontId = cursor.getInt(fontIdIndex);
                data.soundId = cursor.getInt(soundIdIndex);
                data.is3d = cursor.getInt(is3dIndex);
                data.isSound = cursor.getInt(skinIsSoundIndex);
                data.bgFrom = cursor.getInt(bgFromIndex);
                data.skinFrom = cursor.getInt(skinFromIndex);
                data.iconPath = cursor.getString(skinIconPathIndex);
                data.zipPath = cursor.getString(skinZipPathIndex);
                data.createTime = cursor.getString(createTimeIndex);
                data.isDey = cursor.getInt(isDeyIndex);
                data.deyId = cursor.getInt(deyIdIndex);
                data.story = cursor.getString(storyIdIndex);
                data.bgSource = cursor.getInt(bgSourceIndex);
                data.skinCategory = cursor.getInt(skinCategoryIndex);
                data.hasSpecial = cursor.getInt(hasSpecialIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            data = null;
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }

        return data;
    }

    /**
     * Maps a SkinUploadData to the twenty-one DIY columns, returning null only for null input;
     * getDiySkin reads these same columns back.
     */
    private ContentValues diyToValues(SkinUploadData data) {
        if (data == null) return null;

        ContentValues values = new ContentValues();
        values.put("skin_id", data.skinId);
        values.put("skin_name", data.skinName);
        values.put("skin_cate", data.category);
        values.put("skin_tag", data.tag);
        values.put("bg_id", data.bgId);
        values.put("bt_id", data.btId);
        values.put("font_id", data.fontId);
        values.put("sound_id", data.soundId);
        values.put("skin_is_3d", data.is3d);
        values.put("skin_is_sound", data.isSound);
        values.put("bg_from", data.bgFrom);
        values.put("skin_from", data.skinFrom);
        values.put("skin_icon", data.iconPath);
        values.put("skin_zip", data.zipPath);
        values.put("diy_create_time", data.createTime);
        values.put("is_dey", data.isDey);
        values.put("dey_id", data.deyId);
        values.put("skin_story", data.story);
        values.put("bg_source", data.bgSource);
        values.put("skin_category", data.skinCategory);
        values.put("has_special", data.hasSpecial);

        return values;
    }

    /**
     * 设置选中的皮肤
     *
     * @param skinId 选中皮肤的id
     * @param oldSkinId 上一次选中皮肤的id
     * @return true，设置成功；false, 设置失败或者异常
     */
    public boolean setCheckedSkin(long skinId, long oldSkinId) {
        // Marks one skin as the checked skin inside a transaction. All rows are cleared first,
        // then the target is set, and the result adds 1 for the target row updated plus 1 when the
        // clearing step touched any row.
        synchronized (this) {
            boolean isSuccess = false;

            SQLiteDatabase database = null;
            int result = 0;
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();

                ContentValues cValues = new ContentValues();
                cValues.put("skin_checked", 1);
                String whereClause = "skin_id = ?";
                String[] whereArgs = {String.valueOf(skinId)};

                ContentValues ocValues = new ContentValues();
                ocValues.put("skin_checked", 0);
                // A null where clause clears skin_checked on every row, the target included, so
                // updateRet equals the number of rows in skin_table.
                int updateRet = database.update("skin_table", ocValues, null, null);

                // Worked example: with 5 rows and an existing skinId, updateRet is 5, adding 1,
                // and the targeted update changes 1 row, so result is 2. With an unknown skinId
                // the targeted update changes 0 rows, so result is 1.
                result = database.update("skin_table", cValues, whereClause, whereArgs) + (updateRet > 0 ? 1 : 0);

                // The transaction commits whether or not the target row existed, so an unknown
                // skinId leaves no checked skin; getCheckedSkin then falls back to SkinManager's
                // default skin.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                endTransactionSafely(database);
                closeDatabase(database);
            }

            // Only the value 2 counts as success, i.e. a non-empty table and exactly one row for
            // skinId, which skin_id's UNIQUE constraint allows at most.
            isSuccess = result == 2;
            return isSuccess;
        }
    }

    /**
     * Builds the skin list for listType 1: at most one default skin first, chosen by
     * pickDefaultSkin, followed by the non-default skins this user may see, newest first. Any
     * other listType returns an empty list. An unopened handle or any exception returns null
     * rather than an empty list.
     */
    public List<SkinInfo> getSkinList(int listType) {
        synchronized (this) {
            List<SkinInfo> skins = new ArrayList<SkinInfo>();

            Cursor defaultCursor = null;
            Cursor muSkinClouser = null;
            SQLiteDatabase database = null;

            try {
                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return null;
                }

                if (listType == 1) {
                    // Default skins come back in insertion order (skin_index_id ascending);
                    // pickDefaultSkin depends on this set having exactly one or two rows.
                    defaultCursor = database.query("skin_table",
                            null,
                            "skin_is_default=1",
                            null,
                            null,
                            null, "skin_index_id");

                    List<SkinInfo> defaultSkins = new ArrayList<SkinInfo>();
                    readSkinsFromCursor(defaultSkins, defaultCursor);

                    SkinInfo defaultSkin = pickDefaultSkin(defaultSkins);
                    if (defaultSkin != null) {
                        skins.add(defaultSkin);
                    }

                    String userId = getUserId();
                    StringBuilder selectionBuffer = new StringBuilder();
                    // Ids of skins linked to the current user in skin_user, as strings ready for
                    // binding.
                    List<String> skinIds = getUserSkinIds(database, userId);
                    int skinIdSize = CollectionUtils.size(skinIds);

                    String[] selectionArgs = null;
                    // With no links, only non-default skins with skin_login_state 0 qualify, and
                    // the query binds no arguments.
                    if (skinIdSize == 0) {
                        selectionBuffer.append("skin_is_default")
                                .append("!=1").append(" and ")
                                .append("skin_login_state").append(" = 0");
                    }
                    else {
                        // With links, rows with login state 1 also qualify when their id is
                        // linked. For two ids the selection reads "skin_is_default!=1 and
                        // (skin_login_state = 0  or (skin_login_state = 1 and skin_id in (?,?)))".
                        selectionBuffer.append("skin_is_default")
                                .append("!=1").append(" and (")
                                .append("skin_login_state")
                                .append(" = 0 ").append(" or (")
                                .append("skin_login_state").append(" = 1")
                                .append(" and ")
                                .append("skin_id").append(" in (");

                        for (int idx = 0; idx < skinIdSize; idx++) {
                            selectionBuffer.append("?,");
                        }

                        // The loop leaves a trailing comma; removing it turns "in (?,?," into "in
                        // (?,?" before the closing brackets are added.
                        selectionBuffer.deleteCharAt(selectionBuffer.length() - 1);
                        selectionBuffer.append(")))");

                        // The arguments are exactly the linked ids, in the same order as the
                        // placeholders.
                        selectionArgs = skinIds.toArray(new String[skinIdSize]);
                    }

                    muSkinClouser = database.query("skin_table", null,
                            selectionBuffer.toString(),
                            selectionArgs,
                            null,
                            null,
                            "skin_index_id desc");

                    // Appends after the default skin, so the default skin stays at index 0 when
                    // one was found.
                    readSkinsFromCursor(skins, muSkinClouser);
                }

            } catch (Exception e) {
                return null;
            } finally {
                closeCursor(defaultCursor);
                closeCursor(muSkinClouser);
                closeDatabase(database);
            }

            return skins;
        }
    }

    /**
     * Picks the default skin from the default rows. With one row, that row is returned as is. With
     * two rows, the row with skinId 1 is returned, and its isEnabled takes the checked flag of the
     * row with skinId 0. Any other count returns null. Example: rows {0, checked} and {1,
     * unchecked} return skin 1 with isEnabled true.
     */
    private SkinInfo pickDefaultSkin(List<SkinInfo> skins) {
        int skinSize = CollectionUtils.size(skins);

        SkinInfo defaultSkin = null;
        if (skinSize == 1) {
            defaultSkin = skins.get(0);
        }
        else if (skinSize == 2) {
            boolean enabled = false;
            for (SkinInfo skinInfo : skins) {
                if (skinInfo.skinId == 1) {
                    defaultSkin = skinInfo;
                }
                else if (skinInfo.skinId == 0) {
                    enabled = skinInfo.checked;
                }
            }

            // With two rows but no skinId 1 among them, nothing is returned, and the checked flag
            // of skin 0 is ignored.
            if (defaultSkin != null) {
                defaultSkin.isEnabled = enabled;
            }
        }

        return defaultSkin;
    }

    /**
     * Returns the skin ids linked to userId in skin_user as decimal strings, e.g. ["300", "1005"].
     * An empty list means no links, and null means the query threw. The caller's handle stays
     * open; only the cursor is closed here.
     */
    private List<String> getUserSkinIds(SQLiteDatabase db, String userId) {

        List<String> skinIds = new ArrayList<String>();

        Cursor cursor = null;

        try {
            cursor = db.query("skin_user", null,
                    "user_id = ?",
                    new String[] {userId},
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                int skinIdColIdx = cursor.getColumnIndex("skin_id");

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    // A missing skin_id column yields an empty list instead of a failure.
                    if (skinIdColIdx != -1) {
                        skinIds.add(String.valueOf(cursor.getLong(skinIdColIdx)));
                    }
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeCursor(cursor);
        }

        return skinIds;
    }

    /**
     * Same as getUserSkinIds, but only for links whose skin_is_new_downloaded is 0. addUserSkin,
     * setCheckedUserSkin and markNewDownloaded write 1. restoreUserSkins leaves the column out of
     * its replace, so the default 0 applies to the rows it writes.
     */
    private List<String> getNotNewDownloadedIds(SQLiteDatabase db, String userId) {

        List<String> skinIds = new ArrayList<String>();

        Cursor cursor = null;

        try {
            cursor = db.query("skin_user", null,
                    "user_id = ? and skin_is_new_downloaded = 0",
                    new String[] {userId},
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                int skinIdColIdx = cursor.getColumnIndex("skin_id");

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    if (skinIdColIdx != -1) {
                        skinIds.add(String.valueOf(cursor.getLong(skinIdColIdx)));
                    }
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeCursor(cursor);
        }

        return skinIds;
    }

    /**
     * 获取默认皮肤
     *
     * @return 所有的默认皮肤
     */
    public List<SkinInfo> getDefaultSkins() {
        // Returns every default skin in insertion order. Unlike getSkinList, a failure returns an
        // empty list, never null.
        synchronized (this) {
            List<SkinInfo> skinLsit = new ArrayList<SkinInfo>();
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getReadableDatabase();
                if (database != null && database.isOpen()) {
                    //查询所有默认皮肤
                    String query = "SELECT * FROM skin_table WHERE skin_is_default=1 ORDER BY skin_index_id";
                    cursor = database.rawQuery(query, null);

                    readSkinsFromCursor(skinLsit, cursor);

                    // The handle is closed early here; closeDatabase in finally checks isOpen, so
                    // the second close is skipped.
                    if (database.isOpen()) {
                        database.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                skinLsit = new ArrayList<SkinInfo>();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }
            return skinLsit;
        }
    }

    /**
     * 获取指定类型的皮肤
     *
     * @param sortType 列表类型
     * @param skinType 指定的皮肤类型
     * @return 需要的皮肤列表
     */
    public List<SkinInfo> getSkinsByType(int sortType, int skinType) {
        // For sortType 1, returns the non-default skins of one skin_type in insertion order. Other
        // sortType values return an empty list. An unopened handle or an exception returns null.
        synchronized (this) {
            List<SkinInfo> skinList = new ArrayList<SkinInfo>();
            Cursor cursor = null;
            SQLiteDatabase database = null;

            try {
                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return null;
                }
                if (sortType == 1) {
                    //查询指定类型的非默认皮肤
                    String query = "SELECT * FROM skin_table WHERE skin_type=" + skinType +
                            " and skin_is_default!=1  ORDER BY skin_index_id";

                    cursor = database.rawQuery(query, null);

                    readSkinsFromCursor(skinList, cursor);
                }
            } catch (Exception e) {
                return null;
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }

            return skinList;
        }
    }

    /**
     * 获取指定id的皮肤
     *
     * @param skinId 皮肤id
     * @return 需要的皮肤
     */
    public SkinInfo getSkinById(String skinId) {
        // Looks up one skin by its id as a string. Returns null when the handle is not open, when
        // no row matches, or when the query throws; the exception is only printed.
        synchronized (this) {
            SkinInfo skinInfo = null;
            Cursor cursor = null;
            SQLiteDatabase database = null;

            try {
                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return null;
                }

                cursor = database.query("skin_table", null, "skin_id = ?", new String[]{skinId}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // readSkin reads the first row, closes the cursor and applies the portrait
                    // preview override.
                    skinInfo = readSkin(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }

            return skinInfo;
        }
    }

    /**
     * Returns the skin whose skin_checked is 1. Nothing is found when no row is flagged (after
     * setCheckedSkin with an unknown id, for example) or when the query throws, and SkinManager's
     * default skin is returned instead, so the result comes from one of the two paths.
     */
    public SkinInfo getCheckedSkin() {
        synchronized (this) {
            SkinInfo skinInfo = null;
            Cursor cursor = null;
            SQLiteDatabase database = null;

            try {
                database = dbHelper.getReadableDatabase();
                if (database != null && database.isOpen()) {
                    cursor = database.query("skin_table", null, "skin_checked= ?", new String[]{"1"}, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        // If several rows were flagged, only the first one the query returns is
                        // used.
                        skinInfo = readSkin(cursor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }

            if (skinInfo == null) {
                // The fallback runs after the handle is closed but still under the instance lock.
                skinInfo = SkinManager.getInstance().initDefaultSkinSafe();
            }

            return skinInfo;
        }
    }

    /**
     * Returns the highest skin_id among unpublished rows of types 4, 5, 6, 11 and 12, raised to
     * the stored skin_max_id preference when that is higher. The preference keeps the mark when
     * markPublished moves a high local id out of this query.
     */
    public long getMaxSkinId() {

        synchronized (this) {

            long maxId = 0;
            Cursor cursor = null;
            SQLiteDatabase database = null;

            try {

                database = dbHelper.getReadableDatabase();
                if (database != null && database.isOpen()) {

                    // Only unpublished rows count, because markPublished sets is_publish to 1 and
                    // replaces the row's id; the five type codes are bound as strings.
                    cursor = database.rawQuery("SELECT MAX(skin_id) FROM skin_table WHERE is_publish= 0 and " +
                            "skin_type in (?,?,?,?,?)", new String[] {
                            String.valueOf(4),
                            String.valueOf(6),
                            String.valueOf(5),
                            String.valueOf(11),
                            String.valueOf(12)
                    });

                    if (cursor != null) {
                        cursor.moveToFirst();
                        maxId = cursor.getLong(0);
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();

            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }

            // Example: the highest unpublished id is 1003, and the preference holds 1005 from an
            // earlier publish, so 1005 is returned.
            return Math.max(maxId, getStoredMaxId());
        }
    }

    /**
     * Returns the skins visible to the current user, newest first: types 7, 8, 9 and 10, or types
     * 11 and 12 when is_download_ugc is 1. Rows with login state 0 always qualify; rows with state
     * 1 qualify only when linked to the user. Rows with skin_id 0 or below are dropped, and an
     * exception returns an empty list.
     */
    public List<SkinInfo> getVisibleSkins() {

        synchronized (this) {

            SQLiteDatabase database = null;
            Cursor cursor = null;
            List<SkinInfo> skins = new ArrayList<SkinInfo>();
            try {
                database = dbHelper.getReadableDatabase();
                if (database != null && database.isOpen()) {
                    String userId = getUserId();
                    StringBuilder selectionBuffer = new StringBuilder();
                    List<String> skinIds = getUserSkinIds(database, userId);
                    int skinIdsSize = CollectionUtils.size(skinIds);

                    String[] selectionArgs = null;
                    if (skinIdsSize == 0) {
                        // With no links, the selection is "(skin_type in (?,?,?,?) or
                        // is_download_ugc = 1 and skin_type in (?,?)) and skin_login_state = 0";
                        // AND binds tighter than OR inside the brackets.
                        selectionBuffer.append("(").append("skin_type")
                                .append(" in (?,?,?,?) or ").append("is_download_ugc")
                                .append(" = 1 and ").append("skin_type").append(" in (?,?)) and ")
                                .append("skin_login_state").append(" = 0");
                        selectionArgs = new String[]{String.valueOf(7),
                                String.valueOf(8),
                                String.valueOf(9),
                                String.valueOf(10),
                                String.valueOf(11),
                                String.valueOf(12)
                        };
                    }
                    else {
                        // With links, a second group is ORed on: login state 1, the same type test
                        // and "skin_id in (...)". The brackets balance to two groups, the state-0
                        // rows and the linked state-1 rows.
                        selectionBuffer.append("(").append("(").append("skin_type")
                                .append(" in (?,?,?,?) or ").append("is_download_ugc")
                                .append(" = 1 and ").append("skin_type").append(" in (?,?)) and ")
                                .append("skin_login_state").append(" = 0")
                                .append(") or (").append("skin_login_state").append(" = 1")
                                .append(" and (").append("skin_type").append(" in (?,?,?,?) or ")
                                .append("is_download_ugc").append(" = 1 and ")
                                .append("skin_type").append(" in (?,?)) and ")
                                .append("skin_id").append(" in (");

                        for (int idx = 0; idx < skinIdsSize; idx++) {
                            selectionBuffer.append("?,");
                        }

                        selectionBuffer.deleteCharAt(selectionBuffer.length() - 1);
                        selectionBuffer.append("))");

                        // Argument order follows the placeholders: 7 to 12 for the first group, 7
                        // to 12 again for the second, then the linked ids. With two linked ids,
                        // that makes 14 arguments.
                        List<String> argsList = new ArrayList<String>();
                        argsList.add(String.valueOf(7));
                        argsList.add(String.valueOf(8));
                        argsList.add(String.valueOf(9));
                        argsList.add(String.valueOf(10));
                        argsList.add(String.valueOf(11));
                        argsList.add(String.valueOf(12));

                        argsList.add(String.valueOf(7));
                        argsList.add(String.valueOf(8));
                        argsList.add(String.valueOf(9));
                        argsList.add(String.valueOf(10));
                        argsList.add(String.valueOf(11));
                        argsList.add(String.valueOf(12));

                        argsList.addAll(skinIds);
                        selectionArgs = argsList.toArray(new String[argsList.size()]);
                    }

                    cursor = database.query("skin_table", null,
                            selectionBuffer.toString(),
                            selectionArgs,
                            null, null, "skin_index_id desc");

                    // The filter flag drops rows whose skin_id is 0 or below; getVisibleSkinCount
                    // counts without this filter.
                    readSkinsFiltered(skins, cursor, true);
                }

            } catch (Exception e) {

                e.printStackTrace();
                skins.clear();

            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }

            return skins;
        }
    }

    /**
     * Collects share ids of visible skins in insertion order (ascending). The filter matches
     * getVisibleSkins, but linked state-1 rows count only when the link's skin_is_new_downloaded
     * is 0. Only rows with a non-empty skin_share_image_url are used, and an exception returns an
     * empty list.
     */
    public ArrayList<String> getSharedSkinIds() {

        synchronized (this) {

            ArrayList<String> skinIdArray = new ArrayList<String>();
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {

                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return skinIdArray;
                }

                String userId = getUserId();
                StringBuilder selectionBuffer = new StringBuilder();
                // Only links not flagged as newly downloaded widen the selection here; with none,
                // only state-0 rows qualify.
                List<String> skinIds = getNotNewDownloadedIds(database, userId);
                int skinIdsSize = CollectionUtils.size(skinIds);

                String [] selectionArgs = null;
                if (skinIdsSize == 0) {
                    selectionBuffer.append("(").append("skin_type")
                            .append(" in (?,?,?,?) or ").append("is_download_ugc")
                            .append(" = 1 and ").append("skin_type").append(" in (?,?)) and ")
                            .append("skin_login_state").append(" = 0");
                    selectionArgs = new String[]{String.valueOf(7),
                            String.valueOf(8),
                            String.valueOf(9),
                            String.valueOf(10),
                            String.valueOf(11),
                            String.valueOf(12)
                    };
                }
                else {
                    selectionBuffer.append("(").append("(").append("skin_type")
                            .append(" in (?,?,?,?) or ").append("is_download_ugc")
                            .append(" = 1 and ").append("skin_type").append(" in (?,?)) and ")
                            .append("skin_login_state").append(" = 0")
                            .append(") or (").append("skin_login_state").append(" = 1")
                            .append(" and (").append("skin_type").append(" in (?,?,?,?) or ")
                            .append("is_download_ugc").append(" = 1 and ")
                            .append("skin_type").append(" in (?,?)) and ")
                            .append("skin_id").append(" in (");

                    for (int idx = 0; idx < skinIdsSize; idx++) {
                        selectionBuffer.append("?,");
                    }

                    selectionBuffer.deleteCharAt(selectionBuffer.length() - 1);
                    selectionBuffer.append("))");

                    List<String> argsList = new ArrayList<String>();
                    argsList.add(String.valueOf(7));
                    argsList.add(String.valueOf(8));
                    argsList.add(String.valueOf(9));
                    argsList.add(String.valueOf(10));
                    argsList.add(String.valueOf(11));
                    argsList.add(String.valueOf(12));

                    argsList.add(String.valueOf(7));
                    argsList.add(String.valueOf(8));
                    argsList.add(String.valueOf(9));
                    argsList.add(String.valueOf(10));
                    argsList.add(String.valueOf(11));
                    argsList.add(String.valueOf(12));

                    argsList.addAll(skinIds);
                    selectionArgs = argsList.toArray(new String[argsList.size()]);
                }

                cursor = database.query("skin_table",
                        null,
                        selectionBuffer.toString(),
                        selectionArgs,
                        null, null, "skin_index_id asc");

                if (cursor != null && cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {

                        // Column indexes are looked up again for each row; the result is the same
                        // for every row of one cursor.
                        String skinPreviewPath = "";
                        int skinIdColumnIdx = cursor.getColumnIndex("skin_id");
                        int qqSkinIdColumnIdx = cursor.getColumnIndex("qq_skin_id");
                        int skinPreviewPathColIdx = cursor.getColumnIndex("skin_share_image_url");
                        if (skinPreviewPathColIdx != -1) {
                            skinPreviewPath = cursor.getString(skinPreviewPathColIdx);
                        }
                        long skinId = skinIdColumnIdx != -1 ? cursor.getLong(skinIdColumnIdx) : 0;
                        long qqSkinId = skinIdColumnIdx != -1 ? cursor.getLong(qqSkinIdColumnIdx) : 0;

                        // Rows without a share image are skipped entirely.
                        if (!TextUtils.isEmpty(skinPreviewPath)) {
                            // qq_skin_id is preferred; a zero falls back to the local id. Example:
                            // skin_id 300 with qq_skin_id 0 adds "300", while qq_skin_id 88231
                            // adds "88231".
                            if (qqSkinId == 0) {
                                qqSkinId = skinId;
                            }
                            skinIdArray.add(String.valueOf(qqSkinId));
                        }

                        cursor.moveToNext();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                skinIdArray.clear();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }


            return skinIdArray;
        }
    }

    /**
     * Builds a JSON array of {"skin_id", "update_time"} for skins of types 7 to 10, newest first,
     * e.g. [{"skin_id":"300","update_time":42}]. An unopened handle or an exception returns "",
     * and a table with no such rows returns "[]".
     */
    public String getSkinUpdateJson() {

        synchronized (this) {

            String updateJson = "";
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {

                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return updateJson;
                }

                JSONArray array = new JSONArray();
                cursor = database.query("skin_table",
                            new String[]{"skin_id",
                                    "update_time"},
                            "skin_type in (?,?,?,?)",
                            new String[]{"7",
                                    "8",
                                    "9",
                                    "10"},
                            null, null, "skin_index_id desc");

                if (cursor != null) {

                    int skinIdColIdx = cursor.getColumnIndex("skin_id");
                    int updateTimeColIdx = cursor.getColumnIndex("update_time");

                    // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is
                    // skipped and the array stays empty.
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {

                        String skinId = "";
                        long updateTime = 0;
                        if (skinIdColIdx != -1) {
                            skinId = cursor.getString(skinIdColIdx);
                        }
                        if (updateTimeColIdx != -1) {
                            updateTime = cursor.getLong(updateTimeColIdx);
                        }
                        // Rows with a NULL or empty skin_id are left out of the JSON.
                        if (!TextUtils.isEmpty(skinId)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("skin_id", skinId);
                            jsonObject.put("update_time", updateTime);
                            array.put(jsonObject);
                        }

                        cursor.moveToNext();
                    }

                    updateJson = array.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }

            return updateJson;
        }
    }

    /**
     * Counts the rows matched by the getVisibleSkins selection. It does not drop rows with skin_id
     * 0 or below, so it can exceed the size of getVisibleSkins. An unopened handle returns 0, and
     * an exception returns 0 as well.
     */
    public int getVisibleSkinCount() {

        synchronized (this) {

            SQLiteDatabase database = null;
            Cursor cursor = null;
            int count = 0;
            try {

                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return count;
                }

                String userId = getUserId();
                StringBuilder selectionBuffer = new StringBuilder();
                List<String> skinIds = getUserSkinIds(database, userId);
                int skinIdsSize = CollectionUtils.size(skinIds);

                String [] selectionArgs = null;
                if (skinIdsSize == 0) {
                    selectionBuffer.append("(").append("skin_type")
                            .append(" in (?,?,?,?) or ").append("is_download_ugc")
                            .append(" = 1 and ").append("skin_type").append(" in (?,?)) and ")
                            .append("skin_login_state").append(" = 0");
                    selectionArgs = new String[]{String.valueOf(7),
                            String.valueOf(8),
                            String.valueOf(9),
                            String.valueOf(10),
                            String.valueOf(11),
                            String.valueOf(12)
                    };
                }
                else {
                    selectionBuffer.append("(").append("(").append("skin_type")
                            .append(" in (?,?,?,?) or ").append("is_download_ugc")
                            .append(" = 1 and ").append("skin_type").append(" in (?,?)) and ")
                            .append("skin_login_state").append(" = 0")
                            .append(") or (").append("skin_login_state").append(" = 1")
                            .append(" and (").append("skin_type").append(" in (?,?,?,?) or ")
                            .append("is_download_ugc").append(" = 1 and ")
                            .append("skin_type").append(" in (?,?)) and ")
                            .append("skin_id").append(" in (");

                    for (int idx = 0; idx < skinIdsSize; idx++) {
                        selectionBuffer.append("?,");
                    }

                    selectionBuffer.deleteCharAt(selectionBuffer.length() - 1);
                    selectionBuffer.append("))");

                    List<String> argsList = new ArrayList<String>();
                    argsList.add(String.valueOf(7));
                    argsList.add(String.valueOf(8));
                    argsList.add(String.valueOf(9));
                    argsList.add(String.valueOf(10));
                    argsList.add(String.valueOf(11));
                    argsList.add(String.valueOf(12));

                    argsList.add(String.valueOf(7));
                    argsList.add(String.valueOf(8));
                    argsList.add(String.valueOf(9));
                    argsList.add(String.valueOf(10));
                    argsList.add(String.valueOf(11));
                    argsList.add(String.valueOf(12));

                    argsList.addAll(skinIds);
                    selectionArgs = argsList.toArray(new String[argsList.size()]);
                }

                cursor = database.query("skin_table",
                        null,
                        selectionBuffer.toString(),
                        selectionArgs,
                        null, null, null);

                // getCount runs the query and counts every matching row, with no column filtering.
                count = cursor != null ? cursor.getCount() : 0;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }

            return count;
        }
    }

    /**
     * 获取皮肤的数量及第一个存在的预览图路径
     *
     * @return
     *      皮肤数量和皮肤预览图路径
     */
    public Pair<Integer, String> getPreviewPathInfo() {

        // Counts visible skins whose preview file exists and returns the path of the newest such
        // skin, preferring its portrait_preview.png. The selection matches getVisibleSkins, in
        // newest-first order. An exception keeps the count and path gathered so far.
        synchronized (this) {

            int count = 0;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            String path = "";
            try {

                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return Pair.create(count, path);
                }

                String userId = getUserId();
                StringBuilder selectionBuffer = new StringBuilder();
                List<String> skinIds = getUserSkinIds(database, userId);
                int skinIdsSize = CollectionUtils.size(skinIds);

                String[] selectionArgs = null;
                if (skinIdsSize == 0) {
                    selectionBuffer.append("(").append("skin_type")
                            .append(" in (?,?,?,?) or ").append("is_download_ugc")
                            .append(" = 1 and ").append("skin_type").append(" in (?,?)) and ")
                            .append("skin_login_state").append(" = 0");
                    selectionArgs = new String[]{String.valueOf(7),
                            String.valueOf(8),
                            String.valueOf(9),
                            String.valueOf(10),
                            String.valueOf(11),
                            String.valueOf(12)
                    };
                }
                else {
                    selectionBuffer.append("(").append("(").append("skin_type")
                            .append(" in (?,?,?,?) or ").append("is_download_ugc")
                            .append(" = 1 and ").append("skin_type").append(" in (?,?)) and ")
                            .append("skin_login_state").append(" = 0")
                            .append(") or (").append("skin_login_state").append(" = 1")
                            .append(" and (").append("skin_type").append(" in (?,?,?,?) or ")
                            .append("is_download_ugc").append(" = 1 and ")
                            .append("skin_type").append(" in (?,?)) and ")
                            .append("skin_id").append(" in (");

                    for (int idx = 0; idx < skinIdsSize; idx++) {
                        selectionBuffer.append("?,");
                    }

                    selectionBuffer.deleteCharAt(selectionBuffer.length() - 1);
                    selectionBuffer.append("))");

                    List<String> argsList = new ArrayList<String>();
                    argsList.add(String.valueOf(7));
                    argsList.add(String.valueOf(8));
                    argsList.add(String.valueOf(9));
                    argsList.add(String.valueOf(10));
                    argsList.add(String.valueOf(11));
                    argsList.add(String.valueOf(12));

                    argsList.add(String.valueOf(7));
                    argsList.add(String.valueOf(8));
                    argsList.add(String.valueOf(9));
                    argsList.add(String.valueOf(10));
                    argsList.add(String.valueOf(11));
                    argsList.add(String.valueOf(12));

                    argsList.addAll(skinIds);
                    selectionArgs = argsList.toArray(new String[argsList.size()]);
                }

                cursor = database.query("skin_table",
                        null,
                        selectionBuffer.toString(),
                        selectionArgs,
                        null, null, "skin_index_id desc");

                if (cursor != null && cursor.getCount() > 0) {

                    int skinIdColIdx = cursor.getColumnIndex("skin_id");
                    int skinPreviewPathIdx = cursor.getColumnIndex("skin_preview_path");

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        // A NULL preview path makes the File constructor below throw
                        // NullPointerException; the catch then returns the values gathered up to
                        // that row.
                        String skinPreviewPath = cursor.getString(skinPreviewPathIdx);
                        long skinId = cursor.getLong(skinIdColIdx);

                        File previewPathFile = new File(skinPreviewPath);
                        if (!TextUtils.isEmpty(skinPreviewPath) && previewPathFile.exists()) {

                            // Only the first qualifying row, the newest, sets the path.
                            // getPortraitPreviewPath creates that skin's folder under the app data
                            // directory if it is missing.
                            if (TextUtils.isEmpty(path)) {
                                String portraitPreviewPath = getPortraitPreviewPath(skinId);
                                portraitPreviewPath = TextUtils.isEmpty(portraitPreviewPath)
                                        ? skinPreviewPath : portraitPreviewPath;
                                path = portraitPreviewPath;
                            }

                            // Every row whose preview file exists is counted, not only the one
                            // that gave the path.
                            count += 1;
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }

            return Pair.create(count, path);
        }
    }

    /**
     * Returns the current user's published skins, newest first: is_publish 1, is_download_ugc 0,
     * type 11 or 12, authored by the user, and linked to the user in skin_user. An empty user id,
     * no links or an exception gives an empty list.
     */
    public List<SkinInfo> getPublishedSkins() {

        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            return new ArrayList<SkinInfo>();
        }

        List<SkinInfo> publishedSkins = new ArrayList<SkinInfo>();

        synchronized (this) {

            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {

                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return publishedSkins;
                }

                List<String> skinIds = getUserSkinIds(database, userId);
                int skinIdsSize = CollectionUtils.size(skinIds);
                // With no linked ids the query is skipped, since "skin_id in ()" would be invalid
                // SQL.
                if (skinIdsSize == 0) {
                    return publishedSkins;
                }

                StringBuilder selectionBuffer = new StringBuilder();

                // Every condition is joined with AND, so a row must pass all of them; the
                // arguments are bound in the order 11, 12, userId, then the linked ids.
                selectionBuffer.append("is_publish")
                        .append(" = 1 and ").append("is_download_ugc")
                        .append(" = 0 and ").append("skin_type")
                        .append(" in(?,?) and ").append("skin_author_id")
                        .append(" = ? and ").append("skin_id")
                        .append(" in (");

                for (int idx = 0; idx < skinIdsSize; idx++) {
                    selectionBuffer.append("?,");
                }
                selectionBuffer.deleteCharAt(selectionBuffer.length() - 1);
                selectionBuffer.append(")");

                List<String > argsList = new ArrayList<String>();
                argsList.add(String.valueOf(11));
                argsList.add(String.valueOf(12));
                argsList.add(userId);
                argsList.addAll(skinIds);

                String[] selectionArgs = argsList.toArray(new String[argsList.size()]);

                cursor = database.query("skin_table",
                        null,
                        selectionBuffer.toString(),
                        selectionArgs,
                        null,
                        null,
                        "skin_index_id desc");

                readSkinsFromCursor(publishedSkins, cursor);

            } catch (Exception e) {
                e.printStackTrace();
                publishedSkins.clear();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }

            return publishedSkins;
        }
    }

    /**
     * Returns up to six skins, newest first. The selection has no brackets and AND binds tighter
     * than OR, so it matches any row of type 4, 5 or 6, or an unpublished, non-downloaded type 11
     * or 12 row authored by the current user.
     */
    public List<SkinInfo> getAuthorSkins() {

        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            return new ArrayList<SkinInfo>();
        }

        List<SkinInfo> authorSkins = new ArrayList<SkinInfo>();

        synchronized (this) {

            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {

                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return authorSkins;
                }

                StringBuilder selectionBuffer = new StringBuilder();
                selectionBuffer.append("skin_type")
                        .append(" in (?,?,?) or ")
                        .append("is_download_ugc").append(" = 0 and ")
                        .append("skin_type")
                        .append(" in(?,?) and ")
                        .append("is_publish").append(" = 0 and ")
                        .append("skin_author_id")
                        .append(" = ?");

                String[] selectionArgs = {String.valueOf(4),
                        String.valueOf(5),
                        String.valueOf(6),
                        String.valueOf(11),
                        String.valueOf(12),
                        userId
                };

                // The limit "0,6" means offset 0 and at most 6 rows.
                cursor = database.query("skin_table", null,
                        selectionBuffer.toString(),
                        selectionArgs,
                        null, null,
                        "skin_index_id desc", "0,6");

                readSkinsFromCursor(authorSkins, cursor);

            } catch (Exception e) {

                e.printStackTrace();
                authorSkins.clear();

            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }
            return authorSkins;
        }
    }

    /**
     * Returns up to six skins of types 4, 5 and 6, newest first, with no user or login-state
     * filter; an exception gives an empty list.
     */
    public List<SkinInfo> getRecentSkins() {

        synchronized (this) {

            List<SkinInfo> authorSkins = new ArrayList<SkinInfo>();
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {

                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return authorSkins;
                }

                String selection = "skin_type in (?,?,?)";

                String[] selectionArgs = {String.valueOf(4),
                        String.valueOf(5),
                        String.valueOf(6)
                };

                cursor = database.query("skin_table", null,
                        selection,
                        selectionArgs,
                        null, null,
                        "skin_index_id desc", "0,6");

                readSkinsFromCursor(authorSkins, cursor);

            } catch (Exception e) {
                e.printStackTrace();
                authorSkins.clear();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }
            return authorSkins;
        }
    }

    /**
     * Counts rows of types 4, 5 and 6 regardless of login state or user links; failures return 0.
     */
    public int getSkinCount() {

        synchronized (this) {

            Cursor cursor = null;
            int count = 0;
            SQLiteDatabase database = null;

            try {
                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return count;
                }

                String selection =  "skin_type in (?,?,?);";
                String[] selectionArgs = {String.valueOf(4),
                        String.valueOf(5),
                        String.valueOf(6)};

                cursor = database.query("skin_table",
                        null,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null);

                if (cursor != null) {
                    count = cursor.getCount();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }

            return count;
        }
    }

    /**
     * Turns a local skin into its published form: the row found by ugcSkinId gets skinId as both
     * skin_id and qq_skin_id, is_publish 1, the new name and, when given, the share image. The
     * skin_user links are then moved from the old id to the new one. These steps are not in a
     * transaction, so a failure after the row update leaves the links on the old id.
     */
    public void markPublished(long ugcSkinId, long skinId,
                              String skinName, String skinListPic) {

        synchronized (this) {

            SQLiteDatabase database = null;

            try {

                database = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();

                values.put("skin_id", skinId);
                values.put("skin_name", skinName);
                values.put("is_publish", 1);
                values.put("qq_skin_id", skinId);
                // An empty list picture keeps the existing share image rather than blanking it.
                if (!TextUtils.isEmpty(skinListPic)) {
                    values.put("skin_share_image_url",
                            skinListPic);
                }

                // The old id is recorded before the row leaves getMaxSkinId's query. Example:
                // local id 1005 is the highest, and after publishing as 88231 the row has
                // is_publish 1, yet getMaxSkinId still returns at least 1005.
                updateStoredMaxId(ugcSkinId);

                database.update("skin_table", values,
                        "skin_id = ?",
                        new String[]{String.valueOf(ugcSkinId)});

                // The same handle is used, so the link update runs before the finally block closes
                // the handle.
                markNewDownloaded(skinId, database, ugcSkinId);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(database);
            }
        }
    }

    /**
     * Rewrites every skin_user row whose skin_id equals ugcId, for every user, to the new skinId
     * with skin_is_new_downloaded 1. If a user already has a link to skinId, the composite key
     * conflicts, update throws, and the caller's catch prints the error.
     */
    private void markNewDownloaded(long skinId, SQLiteDatabase database,
                                   long ugcId) {

        ContentValues values = new ContentValues();

        String[] whereArgs = {String.valueOf(ugcId)};

        values.put("skin_id", skinId);
        values.put("skin_is_new_downloaded", 1);

        database.update("skin_user", values,
                "skin_id = ?", whereArgs);
    }

    /**
     * Links a skin to the current user and flags the link as newly downloaded. replace overwrites
     * an existing link for the same pair, which also resets is_checked to 0. Ids of 1 or below are
     * never linked.
     */
    public void addUserSkin(long skinId) {

        // Ids 0 and 1 are the built-in pair that pickDefaultSkin chooses between; these are never
        // recorded as user links.
        if (skinId <= 1) {
            return;
        }

        String userId = getUserId();

        synchronized (this) {

            SQLiteDatabase database = null;

            try {

                ContentValues values = new ContentValues();
                values.put("user_id", userId);
                values.put("skin_id", skinId);
                values.put("is_checked", 0);
                values.put("skin_is_new_downloaded", 1);

                database = dbHelper.getWritableDatabase();
                database.replace("skin_user", null, values);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(database);
            }
        }
    }

    /**
     * Makes skinId the only checked link for the current user, first clearing is_checked on all of
     * the user's links and then replacing the pair's row with is_checked 1. The two steps run
     * without a transaction, so a failure between them leaves the user with no checked link.
     */
    public void setCheckedUserSkin(long skinId) {

        String userId = getUserId();

        synchronized (this) {

            SQLiteDatabase database = null;

            try {
                database = dbHelper.getWritableDatabase();

                String whereClause = "user_id = ?";
                String[] whereArgs = {userId};
                ContentValues cValues = new ContentValues();
                cValues.put("is_checked", 0);
                database.update("skin_user", cValues, whereClause, whereArgs);
                cValues.clear();

                cValues.put("user_id", userId);
                cValues.put("skin_id", skinId);
                cValues.put("is_checked", 1);
                cValues.put("skin_is_new_downloaded", 1);
                // replace creates the link if it is missing, so checking an unlinked skin also
                // links it and marks it newly downloaded.
                database.replace("skin_user", null, cValues);

                // Runs only after both writes succeed, so observers of the content provider see
                // the final state.
                SkinContentProvider.notifyActiveChanged(context);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(database);
            }
        }
    }

    /**
     * Returns the logged-in user's id, or "0" when it is null or empty. Every skin_user query and
     * write keys on this value, so logged-out data sits under "0".
     */
    public String getUserId() {
        String userId = UserManager.getInstance().getUserId();
        userId = TextUtils.isEmpty(userId) ? "0" : userId;
        return userId;
    }

    /**
     * Reads the checked link of the current user. Returns 1 when none exists, when the column is
     * missing or when the query throws, so a caller always gets an id.
     */
    public long getCheckedSkinId() {

        String userId = getUserId();

        synchronized (this) {

            long skinId = 1;

            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {

                String selection = "user_id = ? and is_checked = 1";
                String[] selectionArgs = {userId};

                database = dbHelper.getReadableDatabase();

                cursor = database.query("skin_user",
                        null,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int skinIdColIdx = cursor.getColumnIndex("skin_id");
                    if (skinIdColIdx != -1) {
                        skinId = cursor.getLong(skinIdColIdx);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }
            return skinId;
        }
    }

    /**
     * Copies the user's portrait URL and name onto every type 11 or 12 skin whose skin_author_id
     * is this user. Empty values are left out, so existing data is kept. When both are empty,
     * update receives empty values and throws IllegalArgumentException, which the catch prints.
     */
    public void updateAuthorInfo(User user) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return;
        }

        synchronized (this) {

            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();

                ContentValues cValues = new ContentValues();
                String[] whereArgs = {String.valueOf(11),
                        String.valueOf(12),
                        user.getUserId()
                };

                String iconUrl = user.getPortraitUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    cValues.put("skin_author_icon", iconUrl);
                }

                String authorName = user.getName();
                if (!TextUtils.isEmpty(authorName)) {
                    cValues.put("qq_skin_author", authorName);
                }

                database.update("skin_table",
                        cValues,
                        "skin_type in(?,?) and skin_author_id = ?",
                        whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(database);
            }
        }
    }

    /**
     * Returns the highest id recorded by updateStoredMaxId; getMaxSkinId combines it with the
     * table maximum.
     */
    private long getStoredMaxId() {
        return PrefUtils.getLong(context, "skin_max_id");
    }

    /**
     * Only ever raises the stored value: with 120 stored, passing 95 keeps 120 and passing 130
     * stores 130.
     */
    private void updateStoredMaxId(long ust) {
        long usm = PrefUtils.getLong(context, "skin_max_id");
        PrefUtils.putLong(context, "skin_max_id", Math.max(ust, usm));
    }

    /**
     * Reverts the publish flag on the row with this skin_id and sets is_unverified to 1. The row
     * then counts toward getMaxSkinId again if its type is 4, 5, 6, 11 or 12.
     */
    public void markUnpublished(long skinId) {

        synchronized (this) {

            SQLiteDatabase database = null;

            try {

                database = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();

                values.put("is_publish", 0);
                values.put("is_unverified", 1);

                database.update("skin_table", values,
                        "skin_id = ?",
                        new String[] {String.valueOf(skinId)});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(database);
            }
        }
    }

    /**
     * Returns local skins, newest first. With no linked ids, it returns types 4, 5 and 6 with
     * login state 0. Otherwise AND binds tighter, giving three OR'd groups: state 0 skins of types
     * 4 to 6; unpublished type 11 or 12 skins authored by this user; and state 1 skins of types 4
     * to 6 linked to this user ("0" when logged out). An exception gives an empty list.
     */
    public List<SkinInfo> getUserSkins() {

        synchronized (this) {

            List<SkinInfo> skins = new ArrayList<SkinInfo>();
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {

                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return skins;
                }

                String userId = getUserId();
                StringBuilder selectionBuffer = new StringBuilder();
                List<String> skinIds = getUserSkinIds(database, userId);
                int skinIdsSize = CollectionUtils.size(skinIds);

                String [] selectionArgs = null;
                if (skinIdsSize == 0) {
                    // Without links, the selection has no OR, so only rows of types 4 to 6 with
                    // login state 0 qualify.
                    selectionBuffer.append("skin_type")
                            .append(" in (?,?,?) and ")
                            .append("skin_login_state").append(" = 0");
                    selectionArgs = new String[]{String.valueOf(4),
                            String.valueOf(5),
                            String.valueOf(6),
                    };

                }
                else {
                    // With links, the unbracketed OR chain forms three AND groups, and the
                    // arguments below must follow the same order: 4, 5, 6, then 11, 12 and userId,
                    // then 4, 5, 6 and the linked ids.
                    selectionBuffer.append("skin_type")
                            .append(" in (?,?,?) and ")
                            .append("skin_login_state")
                            .append(" = 0 or ").append("skin_type")
                            .append(" in(?,?) and ").append("is_publish")
                            .append(" = 0 and ").append("skin_author_id")
                            .append(" = ? or ").append("skin_type")
                            .append(" in (?,?,?) and ").append("skin_login_state")
                            .append(" = 1 and ").append("skin_id")
                            .append(" in (");

                    for (int idx = 0; idx < skinIdsSize; idx++) {
                        selectionBuffer.append("?,");
                    }

                    selectionBuffer.deleteCharAt(selectionBuffer.length() - 1);
                    selectionBuffer.append(")");

                    List<String> argsList = new ArrayList<String>();
                    argsList.add(String.valueOf(4));
                    argsList.add(String.valueOf(5));
                    argsList.add(String.valueOf(6));

                    argsList.add(String.valueOf(11));
                    argsList.add(String.valueOf(12));
                    argsList.add(userId);

                    argsList.add(String.valueOf(4));
                    argsList.add(String.valueOf(5));
                    argsList.add(String.valueOf(6));

                    argsList.addAll(skinIds);
                    selectionArgs = argsList.toArray(new String[argsList.size()]);
                }

                cursor = database.query("skin_table", null,
                        selectionBuffer.toString(),
                        selectionArgs,
                        null, null,
                        "skin_index_id desc");

                readSkinsFromCursor(skins, cursor);

            } catch (Exception e) {
                e.printStackTrace();
                skins.clear();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }

            return skins;
        }
    }

    /**
     * Like getPreviewPathInfo, but with the getUserSkins selection. It also returns an update
     * marker built from the skin that supplied the path. The result is (count, (path, marker));
     * when the handle is not open the result is 0 and two empty strings.
     */
    public Pair<Integer, Pair<String, String>> getUserSkinPreview() {

        synchronized (this) {

            String path = "";
            int count = 0;
            String updateTime = "";
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {

                database = dbHelper.getReadableDatabase();
                if (database == null || !database.isOpen()) {
                    return Pair.create(count, Pair.create(path, updateTime));
                }

                String userId = getUserId();
                StringBuilder selectionBuffer = new StringBuilder();
                List<String> skinIds = getUserSkinIds(database, userId);
                int skinIdsSize = CollectionUtils.size(skinIds);

                String [] selectionArgs = null;
                if (skinIdsSize == 0) {
                    selectionBuffer.append("skin_type")
                            .append(" in (?,?,?) and ")
                            .append("skin_login_state").append(" = 0");
                    selectionArgs = new String[]{String.valueOf(4),
                            String.valueOf(5),
                            String.valueOf(6),
                    };

                }
                else {
                    selectionBuffer.append("skin_type")
                            .append(" in (?,?,?) and ")
                            .append("skin_login_state")
                            .append(" = 0 or ").append("skin_type")
                            .append(" in (?,?) and ").append("is_publish")
                            .append(" = 0 and ").append("skin_author_id")
                            .append(" = ? or ").append("skin_type")
                            .append(" in (?,?,?) and ").append("skin_login_state")
                            .append(" = 1 and ").append("skin_id")
                            .append(" in (");

                    for (int idx = 0; idx < skinIdsSize; idx++) {
                        selectionBuffer.append("?,");
                    }

                    selectionBuffer.deleteCharAt(selectionBuffer.length() - 1);
                    selectionBuffer.append(")");

                    List<String> argsList = new ArrayList<String>();
                    argsList.add(String.valueOf(4));
                    argsList.add(String.valueOf(5));
                    argsList.add(String.valueOf(6));

                    argsList.add(String.valueOf(11));
                    argsList.add(String.valueOf(12));
                    argsList.add(userId);

                    argsList.add(String.valueOf(4));
                    argsList.add(String.valueOf(5));
                    argsList.add(String.valueOf(6));

                    argsList.addAll(skinIds);
                    selectionArgs = argsList.toArray(new String[argsList.size()]);
                }

                cursor = database.query("skin_table", null,
                        selectionBuffer.toString(),
                        selectionArgs,
                        null, null,
                        "skin_index_id desc");

                if (cursor != null && cursor.getCount() > 0) {
                    int skinIdColumnIdx = cursor.getColumnIndex("skin_id");
                    int skinPreviewColIdx = cursor.getColumnIndex("skin_preview_path");
                    int updateTimeColIdx = cursor.getColumnIndex("update_time");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        String skinPreviewPath = cursor.getString(skinPreviewColIdx);
                        long skinId = cursor.getLong(skinIdColumnIdx);
                        // A NULL preview path makes the File constructor throw, and the catch
                        // returns what was gathered so far.
                        long skinUpdateTime = cursor.getLong(updateTimeColIdx);

                        File previewPathFile = new File(skinPreviewPath);
                        if (!TextUtils.isEmpty(skinPreviewPath) && previewPathFile.exists()) {
                            if (TextUtils.isEmpty(path)) {
                                String portraitPreviewPath = getPortraitPreviewPath(skinId);
                                portraitPreviewPath = TextUtils.isEmpty(portraitPreviewPath)
                                        ? skinPreviewPath : portraitPreviewPath;
                                path = portraitPreviewPath;
                                // The marker joins the id and update_time of the newest skin with
                                // a preview, e.g. skin 1005 with update_time 42 gives "1005-42",
                                // so a change in either value changes the marker.
                                updateTime = skinId + "-" + skinUpdateTime;
                            }
                            count += 1;
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }

            return Pair.create(count, Pair.create(path, updateTime));
        }
    }

    /**
     * Maps a SkinInfo onto every skin_table column except skin_index_id. Field and column names
     * often differ (hasShadow goes to skin_port_need_bg, downloadCount to skin_login_state), so
     * any change here must be mirrored in readSkinsFiltered and readSkin. A null input returns
     * null.
     */
    private ContentValues skinToValues(SkinInfo skinInfo) {
        if (skinInfo == null) {
            return null;
        }

        ContentValues values = new ContentValues();

        values.put("skin_id", skinInfo.skinId);
        values.put("skin_name", skinInfo.skinName);
        // Boolean fields are stored as 1 or 0, and the readers compare them with 1.
        values.put("skin_checked", skinInfo.checked ? 1 : 0);
        values.put("skin_data_path", skinInfo.skinPath);
        values.put("skin_preview_path", skinInfo.previewPath);
        values.put("skin_qis_path", skinInfo.qisPath);
        values.put("skin_store_tpye", skinInfo.storeType);
        values.put("skin_port_need_bg", skinInfo.hasShadow ? 1 : 0);
        values.put("skin_land_need_bg", skinInfo.hasGradient ? 1 : 0);
        values.put("skin_def_port_bg", skinInfo.backgroundPath);
        values.put("skin_def_land_bg", skinInfo.keyPath);
        values.put("skin_port_bg_path", skinInfo.iconPath);
        values.put("skin_land_bg_path", skinInfo.fontPath);
        values.put("skin_port_have_cus_bg", skinInfo.isTransparent ? 1 : 0);
        values.put("skin_land_have_cus_bg", skinInfo.isAnimated ? 1 : 0);
        values.put("skin_is_default", skinInfo.defaultSkin ? 1 : 0);
        values.put("skin_type", skinInfo.skinType);
        values.put("skin_button_alpha", skinInfo.alphaMax);
        values.put("skin_button_color", skinInfo.alphaMin);
        values.put("skin_text_alpha", skinInfo.alphaPressed);
        values.put("skin_text_color", skinInfo.defaultColor);
        values.put("skin_cand_font", skinInfo.previewName);
        values.put("skin_kb_font", skinInfo.thumbName);
        values.put("skin_skin_alpha", skinInfo.keyHeight);

        // The reserved columns are reset to empty strings on every full write, so values stored in
        // them by other writers do not survive updateSkinData or replaceSkin.
        values.put("skin_reserved_1", "");
        values.put("skin_reserved_2", "");
        values.put("skin_reserved_3", "");
        values.put("skin_reserved_4", "");
        values.put("skin_reserved_5", "");
        values.put("skin_reserved_6", "");

        // These three boolean fields are put directly; ContentValues keeps them as Boolean, SQLite
        // stores them as 1 or 0, and the readers compare with 1.
        values.put("skin_is_sound", skinInfo.isSelected);
        values.put("skin_is_animation", skinInfo.isDownloaded);
        values.put("skin_is_3d", skinInfo.showBorder);

        values.put("qq_skin_id", skinInfo.lastUsed); //QQ皮肤ID
        values.put("qq_skin_author", skinInfo.category); //QQ皮肤作者
        values.put("skin_share_image_url", skinInfo.sourceUrl); //皮肤分享图片地址
        values.put("qq_skin_size", skinInfo.fileSize); // QQ皮肤大小
        values.put("share_title", skinInfo.md5);
        values.put("share_desc", skinInfo.extraInfo);
        values.put("share_weibo_msg", skinInfo.tagText);
        values.put("share_type", skinInfo.sizeLevel);
        values.put("update_time", skinInfo.lastUpdate);
        values.put("video_url", skinInfo.lastError);
        values.put("skin_relation_id", skinInfo.updateTime);

        values.put("is_publish", skinInfo.isPaid ? 1 : 0);
        values.put("is_unverified", skinInfo.isHot ? 1 : 0);
        values.put("skin_author_icon", skinInfo.author);
        values.put("skin_author_id", skinInfo.versionName);
        values.put("download_count", skinInfo.rank);

        values.put("is_download_ugc", skinInfo.isRecommended ? 1 : 0);
        // skin_login_state comes from downloadCount; removeStaleSkins treats downloadCount 1 as a
        // skin that depends on user links.
        values.put("skin_login_state", skinInfo.downloadCount);
        values.put("is_dey", skinInfo.isUpdatable ? 1 : 0);
        return values;
    }

    /**
     * Reads every row of the cursor into the list without dropping any ids; the cursor is closed
     * afterwards.
     */
    private void readSkinsFromCursor(List<SkinInfo> skinLsit, Cursor cursor) {
        readSkinsFiltered(skinLsit, cursor, false);
    }

    /**
     * Appends one SkinInfo per cursor row, then closes the cursor. With filter set, rows whose
     * skin_id is 0 or below are skipped. A null cursor is ignored, leaving the list unchanged.
     */
    private void readSkinsFiltered(List<SkinInfo> skinLsit, Cursor cursor,
                                   boolean filter) {
        if (cursor == null) {
            return;
        }
        // Indexes are resolved once per cursor. A column missing from the projection gives -1, and
        // the matching field keeps its SkinInfo default instead of causing an error.
        int skinIdColIdx = cursor.getColumnIndex("skin_id");
        int skinNameColIdx = cursor.getColumnIndex("skin_name");
        int skinCheckedColIdx = cursor.getColumnIndex("skin_checked");
        int skinDataPathColIdx = cursor.getColumnIndex("skin_data_path");
        int skinPreviewPathColIdx = cursor.getColumnIndex("skin_preview_path");
        int skinQisPathColIdx = cursor.getColumnIndex("skin_qis_path");
        int skinStoreTypeColIdx = cursor.getColumnIndex("skin_store_tpye");
        int skinPortNeedBGColIdx = cursor.getColumnIndex("skin_port_need_bg");
        int skinLandNeedBGColIdx = cursor.getColumnIndex("skin_land_need_bg");
        int skinPortBGPathColIdx = cursor.getColumnIndex("skin_def_port_bg");
        int skinLandBGPathColIdx = cursor.getColumnIndex("skin_def_land_bg");
        int skinCusBGPortPathColIdx = cursor.getColumnIndex("skin_port_bg_path");
        int skinCusBGLandPathColIdx = cursor.getColumnIndex("skin_land_bg_path");
        int skinIsCusBGPortColIdx = cursor.getColumnIndex("skin_port_have_cus_bg");
        int skinIsCusBGLandColIdx = cursor.getColumnIndex("skin_land_have_cus_bg");
        int skinIsDefaultColIdx = cursor.getColumnIndex("skin_is_default");
        int skinTypeColIdx = cursor.getColumnIndex("skin_type");
        int skinBtAlphaColIdx = cursor.getColumnIndex("skin_button_alpha");
        int skinBtColorColIdx = cursor.getColumnIndex("skin_button_color");
        int skinTxtAlphaColIdx = cursor.getColumnIndex("skin_text_alpha");
        int skinTxtColorColIdx = cursor.getColumnIndex("skin_text_color");
        int skinCandFontColIdx = cursor.getColumnIndex("skin_cand_font");
        int skinKBFontColIdx = cursor.getColumnIndex("skin_kb_font");
        int skinSkinAlphaColIdx = cursor.getColumnIndex("skin_skin_alpha");
        int skinIsSoundColIdx = cursor.getColumnIndex("skin_is_sound");
        int skinIsAnimationColIdx = cursor.getColumnIndex("skin_is_animation");
        int skinIs3dColIdx = cursor.getColumnIndex("skin_is_3d");
        int qqSkinIdColIdx = cursor.getColumnIndex("qq_skin_id");
        int qqSkinCategoryColIdx = cursor.getColumnIndex("qq_skin_author");
        int qqSkinPreviewPathColIdx = cursor.getColumnIndex("skin_share_image_url");
        int qqSkinSizeColIdx = cursor.getColumnIndex("qq_skin_size");
        int skinMd5ColIdx = cursor.getColumnIndex("share_title");
        int extraInfoColIdx = cursor.getColumnIndex("share_desc");
        int skinTagColIdx = cursor.getColumnIndex("share_weibo_msg");
        int sizeLevelColIdx = cursor.getColumnIndex("share_type");
        int lastUpdateColIdx = cursor.getColumnIndex("update_time");
        int lastErrorColIdx = cursor.getColumnIndex("video_url");
        int updateTimeColIdx = cursor.getColumnIndex("skin_relation_id");
        int isPaidColIdx = cursor.getColumnIndex("is_publish");
        int isHotColIdx = cursor.getColumnIndex("is_unverified");
        int qqAuthorIconColIdx = cursor.getColumnIndex("skin_author_icon");
        int qqAuthorIdColIdx = cursor.getColumnIndex("skin_author_id");
        int rankColIdx = cursor.getColumnIndex("download_count");
        int isRecommendColIdx = cursor.getColumnIndex("is_download_ugc");
        int downloadCntIdx = cursor.getColumnIndex("skin_login_state");
        int isUpdateColIdx = cursor.getColumnIndex("is_dey");

        // On an empty cursor, moveToFirst leaves isAfterLast true, so nothing is added.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            SkinInfo skinInfo = new SkinInfo();
            if (skinIdColIdx != -1) {
                skinInfo.skinId = cursor.getLong(skinIdColIdx);
            }
            if (skinNameColIdx != -1) {
                skinInfo.skinName = cursor.getString(skinNameColIdx);
            }
            if (skinCheckedColIdx != -1) {
                skinInfo.checked = cursor.getInt(skinCheckedColIdx) == 1;
            }
            if (skinDataPathColIdx != -1) {
                skinInfo.skinPath = cursor.getString(skinDataPathColIdx);
            }
            if (skinPreviewPathColIdx != -1) {
                skinInfo.previewPath = cursor.getString(skinPreviewPathColIdx);
            }
            if (skinQisPathColIdx != -1) {
                skinInfo.qisPath = cursor.getString(skinQisPathColIdx);
            }
            if (skinStoreTypeColIdx != -1) {
                skinInfo.storeType = cursor.getInt(skinStoreTypeColIdx);
            }
            if (skinPortNeedBGColIdx != -1) {
                skinInfo.hasShadow = cursor.getInt(skinPortNeedBGColIdx) == 1;
            }
            if (skinLandNeedBGColIdx != -1) {
                skinInfo.hasGradient = cursor.getInt(skinLandNeedBGColIdx) == 1;
            }
            if (skinPortBGPathColIdx != -1) {
                skinInfo.backgroundPath = cursor.getString(skinPortBGPathColIdx);
            }
            if (skinLandBGPathColIdx != -1) {
                skinInfo.keyPath = cursor.getString(skinLandBGPathColIdx);
            }
            if (skinCusBGPortPathColIdx != -1) {
                skinInfo.iconPath = cursor.getString(skinCusBGPortPathColIdx);
            }
            if (skinCusBGLandPathColIdx != -1) {
                skinInfo.fontPath = cursor.getString(skinCusBGLandPathColIdx);
            }
            if (skinIsCusBGPortColIdx != -1) {
                skinInfo.isTransparent = cursor.getInt(skinIsCusBGPortColIdx) == 1;
            }
            if (skinIsCusBGLandColIdx != -1) {
                skinInfo.isAnimated = cursor.getInt(skinIsCusBGLandColIdx) == 1;
            }
            if (skinIsDefaultColIdx != -1) {
                skinInfo.defaultSkin = cursor.getInt(skinIsDefaultColIdx) == 1;
            }
            if (skinTypeColIdx != -1) {
                skinInfo.skinType = cursor.getInt(skinTypeColIdx);
            }
            if (skinBtAlphaColIdx != -1) {
                skinInfo.alphaMax = cursor.getInt(skinBtAlphaColIdx);
            }
            if (skinTxtAlphaColIdx != -1) {
                skinInfo.alphaPressed = cursor.getInt(skinTxtAlphaColIdx);
            }
            if (skinTxtColorColIdx != -1) {
                skinInfo.defaultColor = cursor.getInt(skinTxtColorColIdx);
            }
            if (skinBtColorColIdx != -1) {
                skinInfo.alphaMin = cursor.getInt(skinBtColorColIdx);
            }
            if (skinCandFontColIdx != -1) {
                skinInfo.previewName = cursor.getString(skinCandFontColIdx);
            }
            if (skinKBFontColIdx != -1) {
                skinInfo.thumbName = cursor.getString(skinKBFontColIdx);
            }
            if (skinSkinAlphaColIdx != -1) {
                skinInfo.keyHeight = cursor.getInt(skinSkinAlphaColIdx);
            }
            if (skinIsSoundColIdx != -1) {
                skinInfo.isSelected = cursor.getInt(skinIsSoundColIdx) == 1;
            }
            if (skinIsAnimationColIdx != -1) {
                skinInfo.isDownloaded = cursor.getInt(skinIsAnimationColIdx) == 1;
            }
            if (skinIs3dColIdx != -1) {
                skinInfo.showBorder = cursor.getInt(skinIs3dColIdx) == 1;
            }
            if (qqSkinIdColIdx != -1) {
                skinInfo.lastUsed = cursor.getLong(qqSkinIdColIdx);
            }
            if (qqSkinCategoryColIdx != -1) {
                skinInfo.category = cursor.getString(qqSkinCategoryColIdx);
            }
            if (qqSkinPreviewPathColIdx != -1) {
                skinInfo.sourceUrl = cursor.getString(qqSkinPreviewPathColIdx);
            }
            if (qqSkinSizeColIdx != -1) {
                skinInfo.fileSize = cursor.getLong(qqSkinSizeColIdx);
            }
            if (skinMd5ColIdx != -1) {
                skinInfo.md5 = cursor.getString(skinMd5ColIdx);
            }
            if (extraInfoColIdx != -1) {
                skinInfo.extraInfo = cursor.getString(extraInfoColIdx);
            }
            if (skinTagColIdx != -1) {
                skinInfo.tagText = cursor.getString(skinTagColIdx);
            }
            if (sizeLevelColIdx != -1) {
                skinInfo.sizeLevel = cursor.getInt(sizeLevelColIdx);
            }
            if (lastUpdateColIdx != -1) {
                skinInfo.lastUpdate = cursor.getLong(lastUpdateColIdx);
            }
            if (lastErrorColIdx != -1) {
                skinInfo.lastError = cursor.getString(lastErrorColIdx);
            }
            if (updateTimeColIdx != -1) {
                skinInfo.updateTime = cursor.getLong(updateTimeColIdx);
            }
            if (isPaidColIdx != -1) {
                skinInfo.isPaid = cursor.getInt(isPaidColIdx) == 1;
            }
            if (isHotColIdx != -1) {
                skinInfo.isHot = cursor.getInt(isHotColIdx) == 1;
            }
            if (qqAuthorIconColIdx != -1) {
                skinInfo.author = cursor.getString(qqAuthorIconColIdx);
            }
            if (qqAuthorIdColIdx != -1) {
                skinInfo.versionName = cursor.getString(qqAuthorIdColIdx);
            }
            if (rankColIdx != -1) {
                skinInfo.rank = cursor.getInt(rankColIdx);
            }
            if (isRecommendColIdx != -1) {
                skinInfo.isRecommended = cursor.getInt(isRecommendColIdx) == 1;
            }
            if (downloadCntIdx != -1) {
                skinInfo.downloadCount = cursor.getInt(downloadCntIdx);
            }
            if (isUpdateColIdx != -1) {
                skinInfo.isUpdatable = cursor.getInt(isUpdateColIdx) == 1;
            }

            // Skins of type 11 with the skin_is_3d flag and no video_url get preview paths
            // pointing at an existing, non-empty portrait_preview.png in their folder.
            String portraitPreviewPath = getDefaultPreviewPath(skinInfo);
            if (!TextUtils.isEmpty(portraitPreviewPath)) {
                skinInfo.previewPath = portraitPreviewPath;
            }

            if (filter) {
                if (skinInfo.skinId > 0) {
                    skinLsit.add(skinInfo);
                }
            } else {
                skinLsit.add(skinInfo);
            }

            cursor.moveToNext();
        }

        // Closed here, so the caller's later closeCursor finds it already closed and does nothing.
        cursor.close();

    }

    /**
     * Builds one SkinInfo from the cursor's first row, using the same column-to-field mapping as
     * readSkinsFiltered, and closes the cursor. Callers check getCount first, since an empty
     * cursor would make the first read fail.
     */
    private SkinInfo readSkin(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        int skinIdColIdx = cursor.getColumnIndex("skin_id");
        int skinNameColIdx = cursor.getColumnIndex("skin_name");
        int skinCheckedColIdx = cursor.getColumnIndex("skin_checked");
        int skinDataPathColIdx = cursor.getColumnIndex("skin_data_path");
        int skinPreviewPathColIdx = cursor.getColumnIndex("skin_preview_path");
        int skinQisPathColIdx = cursor.getColumnIndex("skin_qis_path");
        int skinStoreTypeColIdx = cursor.getColumnIndex("skin_store_tpye");
        int skinPortNeedBGColIdx = cursor.getColumnIndex("skin_port_need_bg");
        int skinLandNeedBGColIdx = cursor.getColumnIndex("skin_land_need_bg");
        int skinPortBGPathColIdx = cursor.getColumnIndex("skin_def_port_bg");
        int skinLandBGPathColIdx = cursor.getColumnIndex("skin_def_land_bg");
        int skinCusBGPortPathColIdx = cursor.getColumnIndex("skin_port_bg_path");
        int skinCusBGLandPathColIdx = cursor.getColumnIndex("skin_land_bg_path");
        int skinIsCusBGPortColIdx = cursor.getColumnIndex("skin_port_have_cus_bg");
        int skinIsCusBGLandColIdx = cursor.getColumnIndex("skin_land_have_cus_bg");
        int skinIsDefaultColIdx = cursor.getColumnIndex("skin_is_default");
        int skinTypeColIdx = cursor.getColumnIndex("skin_type");
        int skinBtAlphaColIdx = cursor.getColumnIndex("skin_button_alpha");
        int skinBtColorColIdx = cursor.getColumnIndex("skin_button_color");
        int skinTxtAlphaColIdx = cursor.getColumnIndex("skin_text_alpha");
        int skinTxtColorColIdx = cursor.getColumnIndex("skin_text_color");
        int skinCandFontColIdx = cursor.getColumnIndex("skin_cand_font");
        int skinKBFontColIdx = cursor.getColumnIndex("skin_kb_font");
        int skinSkinAlphaColIdx = cursor.getColumnIndex("skin_skin_alpha");
        int skinIsSoundColIdx = cursor.getColumnIndex("skin_is_sound");
        int skinIsAnimationColIdx = cursor.getColumnIndex("skin_is_animation");
        int skinIs3dColIdx = cursor.getColumnIndex("skin_is_3d");
        int qqSkinIdColIdx = cursor.getColumnIndex("qq_skin_id");
        int qqSkinCategoryColIdx = cursor.getColumnIndex("qq_skin_author");
        int qqSkinPreviewPathColIdx = cursor.getColumnIndex("skin_share_image_url");
        int qqSkinSizeColIdx = cursor.getColumnIndex("qq_skin_size");
        int skinMd5ColIdx = cursor.getColumnIndex("share_title");
        int extraInfoColIdx = cursor.getColumnIndex("share_desc");
        int skinTagColIdx = cursor.getColumnIndex("share_weibo_msg");
        int sizeLevelColIdx = cursor.getColumnIndex("share_type");
        int lastUpdateColIdx = cursor.getColumnIndex("update_time");
        int lastErrorColIdx = cursor.getColumnIndex("video_url");
        int updateTimeColIdx = cursor.getColumnIndex("skin_relation_id");
        int isPaidColIdx = cursor.getColumnIndex("is_publish");
        int isHotColIdx = cursor.getColumnIndex("is_unverified");
        int qqAuthorIconColIdx = cursor.getColumnIndex("skin_author_icon");
        int qqAuthorIdColIdx = cursor.getColumnIndex("skin_author_id");
        int rankColIdx = cursor.getColumnIndex("download_count");
        int isRecommendColIdx = cursor.getColumnIndex("is_download_ugc");
        int downloadCntIdx = cursor.getColumnIndex("skin_login_state");
        int isUpdateColIdx = cursor.getColumnIndex("is_dey");

        cursor.moveToFirst();

        SkinInfo skinInfo = new SkinInfo();
        if (skinIdColIdx != -1) {
            skinInfo.skinId = cursor.getLong(skinIdColIdx);
        }
        if (skinNameColIdx != -1) {
            skinInfo.skinName = cursor.getString(skinNameColIdx);
        }
        if (skinCheckedColIdx != -1) {
            skinInfo.checked = cursor.getInt(skinCheckedColIdx) == 1;
        }
        if (skinDataPathColIdx != -1) {
            skinInfo.skinPath = cursor.getString(skinDataPathColIdx);
        }
        if (skinPreviewPathColIdx != -1) {
            skinInfo.previewPath = cursor.getString(skinPreviewPathColIdx);
        }
        if (skinQisPathColIdx != -1) {
            skinInfo.qisPath = cursor.getString(skinQisPathColIdx);
        }
        if (skinStoreTypeColIdx != -1) {
            skinInfo.storeType = cursor.getInt(skinStoreTypeColIdx);
        }
        if (skinPortNeedBGColIdx != -1) {
            skinInfo.hasShadow = cursor.getInt(skinPortNeedBGColIdx) == 1;
        }
        if (skinLandNeedBGColIdx != -1) {
            skinInfo.hasGradient = cursor.getInt(skinLandNeedBGColIdx) == 1;
        }
        if (skinPortBGPathColIdx != -1) {
            skinInfo.backgroundPath = cursor.getString(skinPortBGPathColIdx);
        }
        if (skinLandBGPathColIdx != -1) {
            skinInfo.keyPath = cursor.getString(skinLandBGPathColIdx);
        }
        if (skinCusBGPortPathColIdx != -1) {
            skinInfo.iconPath = cursor.getString(skinCusBGPortPathColIdx);
        }
        if (skinCusBGLandPathColIdx != -1) {
            skinInfo.fontPath = cursor.getString(skinCusBGLandPathColIdx);
        }
        if (skinIsCusBGPortColIdx != -1) {
            skinInfo.isTransparent = cursor.getInt(skinIsCusBGPortColIdx) == 1;
        }
        if (skinIsCusBGLandColIdx != -1) {
            skinInfo.isAnimated = cursor.getInt(skinIsCusBGLandColIdx) == 1;
        }
        if (skinIsDefaultColIdx != -1) {
            skinInfo.defaultSkin = cursor.getInt(skinIsDefaultColIdx) == 1;
        }
        if (skinTypeColIdx != -1) {
            skinInfo.skinType = cursor.getInt(skinTypeColIdx);
        }
        if (skinBtAlphaColIdx != -1) {
            skinInfo.alphaMax = cursor.getInt(skinBtAlphaColIdx);
        }
        if (skinTxtAlphaColIdx != -1) {
            skinInfo.alphaPressed = cursor.getInt(skinTxtAlphaColIdx);
        }
        if (skinTxtColorColIdx != -1) {
            skinInfo.defaultColor = cursor.getInt(skinTxtColorColIdx);
        }
        if (skinBtColorColIdx != -1) {
            skinInfo.alphaMin = cursor.getInt(skinBtColorColIdx);
        }
        if (skinCandFontColIdx != -1) {
            skinInfo.previewName = cursor.getString(skinCandFontColIdx);
        }
        if (skinKBFontColIdx != -1) {
            skinInfo.thumbName = cursor.getString(skinKBFontColIdx);
        }
        if (skinSkinAlphaColIdx != -1) {
            skinInfo.keyHeight = cursor.getInt(skinSkinAlphaColIdx);
        }
        if (skinIsSoundColIdx != -1) {
            skinInfo.isSelected = cursor.getInt(skinIsSoundColIdx) == 1;
        }
        if (skinIsAnimationColIdx != -1) {
            skinInfo.isDownloaded = cursor.getInt(skinIsAnimationColIdx) == 1;
        }
        if (skinIs3dColIdx != -1) {
            skinInfo.showBorder = cursor.getInt(skinIs3dColIdx) == 1;
        }
        if (qqSkinIdColIdx != -1) {
            skinInfo.lastUsed = cursor.getLong(qqSkinIdColIdx);
        }
        if (qqSkinCategoryColIdx != -1) {
            skinInfo.category = cursor.getString(qqSkinCategoryColIdx);
        }
        if (qqSkinPreviewPathColIdx != -1) {
            skinInfo.sourceUrl = cursor.getString(qqSkinPreviewPathColIdx);
        }
        if (qqSkinSizeColIdx != -1) {
            skinInfo.fileSize = cursor.getLong(qqSkinSizeColIdx);
        }
        if (skinMd5ColIdx != -1) {
            skinInfo.md5 = cursor.getString(skinMd5ColIdx);
        }
        if (extraInfoColIdx != -1) {
            skinInfo.extraInfo = cursor.getString(extraInfoColIdx);
        }
        if (skinTagColIdx != -1) {
            skinInfo.tagText = cursor.getString(skinTagColIdx);
        }
        if (sizeLevelColIdx != -1) {
            skinInfo.sizeLevel = cursor.getInt(sizeLevelColIdx);
        }
        if (lastUpdateColIdx != -1) {
            skinInfo.lastUpdate = cursor.getLong(lastUpdateColIdx);
        }
        if (lastErrorColIdx != -1) {
            skinInfo.lastError = cursor.getString(lastErrorColIdx);
        }
        if (updateTimeColIdx != -1) {
            skinInfo.updateTime = cursor.getLong(updateTimeColIdx);
        }
        if (isPaidColIdx != -1) {
            skinInfo.isPaid = cursor.getInt(isPaidColIdx) == 1;
        }
        if (isHotColIdx != -1) {
            skinInfo.isHot = cursor.getInt(isHotColIdx) == 1;
        }
        if (qqAuthorIconColIdx != -1) {
            skinInfo.author = cursor.getString(qqAuthorIconColIdx);
        }
        if (qqAuthorIdColIdx != -1) {
            skinInfo.versionName = cursor.getString(qqAuthorIdColIdx);
        }
        if (rankColIdx != -1) {
            skinInfo.rank = cursor.getInt(rankColIdx);
        }
        if (isRecommendColIdx != -1) {
            skinInfo.isRecommended = cursor.getInt(isRecommendColIdx) == 1;
        }
        if (downloadCntIdx != -1) {
            skinInfo.downloadCount = cursor.getInt(downloadCntIdx);
        }
        if (isUpdateColIdx != -1) {
            skinInfo.isUpdatable = cursor.getInt(isUpdateColIdx) == 1;
        }

        // The cursor is closed before the preview lookup, which touches only the file system.
        cursor.close();

        String portraitPreviewPath = getDefaultPreviewPath(skinInfo);
        if (!TextUtils.isEmpty(portraitPreviewPath)) {
            skinInfo.previewPath = portraitPreviewPath;
        }

        return skinInfo;
    }

    /**
     * Removes stale skins for the current user, lock held. A stale skin with login state 1 that
     * appears in skin_user loses the current user's link. When more than one skin_user row
     * references it, the skin is also removed from the caller's list so that its row and files
     * stay. Every skin still in the list then has its row and its folder deleted.
     */
    public void removeStaleSkins(List<SkinInfo> stales) {

        if (CollectionUtils.isEmpty(stales)) {
            return;
        }

        synchronized (this) {

            String userId = getUserId();

            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {

                database = dbHelper.getWritableDatabase();

                List<String> staleIds = new ArrayList<String>();
                Iterator<SkinInfo> iterator = stales.iterator();
                while (iterator.hasNext()) {
                    SkinInfo skinInfo = iterator.next();

                    // Only skins that depend on user links (downloadCount, i.e. skin_login_state,
                    // equal to 1) are checked; any other skin in the list goes straight to row
                    // deletion.
                    if (skinInfo.downloadCount == 1) {

                        String skinId = String.valueOf(skinInfo.skinId);

                        // The lookup counts links from every user, not only the current one.
                        cursor = database.query("skin_user", null,
                                "skin_id = ?",
                                new String[]{skinId},
                                null, null, null);

                        if (cursor != null && cursor.getCount() > 0) {

                            int cursorCount = cursor.getCount();
                            staleIds.add(skinId);

                            // Example: skin 300 is linked by users A and B; with A current, A's
                            // link is deleted and skin 300 leaves the list, so its row and folder
                            // survive for B.
                            if (cursorCount > 1) {
                                iterator.remove();
                            }
                        }

                        // Each loop pass reuses the cursor variable, so it is closed here before
                        // the next query replaces it.
                        closeCursor(cursor);
                    }
                }

                if (CollectionUtils.notEmpty(staleIds)) {
                    deleteUserSkins(database, staleIds, userId);
                }

                // The list can be empty by now if every stale skin was shared; the guard then
                // skips row deletion.
                if (CollectionUtils.notEmpty(stales)) {
                    deleteSkinRows(database, stales);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }
        }
    }

    /**
     * Deletes the current user's links for the given ids in one statement. userId is inserted at
     * index 0 of skinIds, which changes the caller's list, so the argument order matches "user_id
     * = ? and skin_id in (?,...)". Example: ids ["300","301"] become ["0","300","301"] for a
     * logged-out user.
     */
    private void deleteUserSkins(SQLiteDatabase database, List<String> skinIds, String userId) {

        if (CollectionUtils.isEmpty(skinIds)) {
            return;
        }

        int skinIdSize = CollectionUtils.size(skinIds);

        // The delete runs on the handle from getReadableDatabase, not on the handle passed in.
        SQLiteDatabase readDatabase = dbHelper.getReadableDatabase();

        StringBuilder selectionBuffer = new StringBuilder();
        selectionBuffer.append("user_id").append(" = ? and ")
                .append("skin_id").append(" in (");

        for (int idx = 0; idx < skinIdSize; idx++) {
            selectionBuffer.append("?,");
        }

        selectionBuffer.deleteCharAt(selectionBuffer.length() - 1);
        selectionBuffer.append(")");

        skinIds.add(0, userId);

        readDatabase.delete("skin_user",
                selectionBuffer.toString(),
                skinIds.toArray(new String[skinIds.size()])
        );
    }

    /**
     * Deletes the skin_table rows of all given skins with one "skin_id in (...)" statement, then
     * clears each skin's folder. Any exception is printed, so rows may be gone while some folders
     * remain.
     */
    private void deleteSkinRows(SQLiteDatabase database, List<SkinInfo> stales) {

        if (CollectionUtils.isEmpty(stales)) {
            return;
        }

        int skinSize = CollectionUtils.size(stales);

        try {

            List<String> skinIdArray = new ArrayList<String>(skinSize);
            List<String> skinDirArray = new ArrayList<String>(skinSize);

            StringBuilder selectionBuffer = new StringBuilder();
            selectionBuffer.append("skin_id").append(" in (");
            for (SkinInfo staleSkin : stales) {
                selectionBuffer.append("?,");
                skinIdArray.add(String.valueOf(staleSkin.skinId));
                skinDirArray.add(staleSkin.skinPath);
            }
            selectionBuffer.deleteCharAt(selectionBuffer.length() - 1);
            selectionBuffer.append(")");

            String[] whereArray = skinIdArray.toArray(new String[skinSize]);

            // Row deletion comes first, so a file error below cannot leave rows pointing at
            // missing folders.
            database.delete("skin_table", selectionBuffer.toString(), whereArray);

            for (String skinDir : skinDirArray) {
                // Only paths ending in a ".nomedia" entry are cleared. Example:
                // "/x/skins/300/.nomedia" gives the folder "/x/skins/300". Paths without that
                // entry are left alone, and a null skinPath throws and ends the loop.
                int noMediaIdx = skinDir.lastIndexOf(File.separator + ".nomedia");
                if (noMediaIdx != -1) {
                    String skinDirPath = skinDir.substring(0, noMediaIdx);
                    FileUtils.deleteDirectoryContents(skinDirPath, true);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes a cursor if it is not already closed, accepting null and printing any failure. This
     * makes it safe to call from finally blocks after readSkinsFiltered or readSkin have already
     * closed the cursor.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        try {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes an open handle, accepting null or an already closed handle and printing any failure,
     * so it can run unconditionally in finally blocks.
     */
    public static void closeDatabase(SQLiteDatabase database) {
        if (database == null) {
            return;
        }

        try {
            if (database.isOpen()) {
                database.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a transaction, which commits it only if setTransactionSuccessful ran. Exceptions are
     * printed, e.g. the IllegalStateException raised when beginTransaction never ran because
     * getWritableDatabase failed.
     */
    public static void endTransactionSafely(SQLiteDatabase database) {

        if (database != null) {

            try {
                database.endTransaction();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Assigns every non-default skin to the current user. All of them are set to login state 1,
     * and a skin_user link is then written for each, copying its skin_checked flag. The steps run
     * without a transaction, so a failure mid-way leaves state-1 skins that have no link and are
     * therefore hidden.
     */
    public void restoreUserSkins() {

        synchronized (this) {

            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {

                database = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("skin_login_state", 1);

                String selection = "skin_is_default = ?";
                String [] selectionArgs = {"0"};

                // This update runs first, so the query below, which uses the same selection, reads
                // the rows after the change.
                database.update("skin_table", values, selection, selectionArgs);

                List<Pair<Long, Integer>> skinArray = new ArrayList<Pair<Long, Integer>>();
                cursor = database.query("skin_table",
                        null,
                        selection, selectionArgs, null, null, null);

                if (cursor != null && cursor.getCount() > 0) {

                    int skinIdIdx = cursor.getColumnIndex("skin_id");
                    int checkedIdx = cursor.getColumnIndex("skin_checked");

                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {

                        // Rows are recorded only when both columns are present, so a missing
                        // column results in no links being written.
                        if (skinIdIdx != -1 && checkedIdx != -1) {

                            long skinId = cursor.getLong(skinIdIdx);
                            int isChecked = cursor.getInt(checkedIdx);
                            skinArray.add(Pair.create(skinId, isChecked));
                        }
                        cursor.moveToNext();
                    }
                }

                String userId = getUserId();
                if (CollectionUtils.notEmpty(skinArray)) {
                    for (Pair<Long, Integer> pair : skinArray) {
                        long skinId = pair.first;
                        int isChecked = pair.second;

                        // values is reused from the state update; clearing it drops
                        // skin_login_state before the link columns are put.
                        values.clear();

                        values.put("user_id", userId);
                        values.put("skin_id", skinId);
                        values.put("is_checked", isChecked);
                        // skin_is_new_downloaded is not written, so each replaced row gets the
                        // column default 0 and counts in getNotNewDownloadedIds and therefore in
                        // getSharedSkinIds.
                        database.replace("skin_user", null, values);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
                closeDatabase(database);
            }
        }
    }

    /**
     * Returns the skin folder path, made of the app data directory, the skin folder string
     * resource, a separator and the given name, creating the folder as a side effect. An empty
     * name is replaced by the current time in milliseconds, so each such call yields a new folder.
     */
    private String getSkinDir(String skinSourcePath) {
        String path = FileUtils.getAppDataDir(context);
        String skinDir = TextUtils.isEmpty(skinSourcePath) ? String.valueOf(System.currentTimeMillis()) : skinSourcePath;
        String skinPath = path + context.getString(R.string.skin_file_folder) + File.separator + skinDir;
        FileUtils.createDirectory(skinPath);
        return skinPath;
    }

    /**
     * Returns the portrait_preview.png path inside the skin's folder, or null when that file is
     * missing or empty. Because getSkinDir creates the folder, a lookup for a skin with no folder
     * leaves an empty folder behind.
     */
    private String getPortraitPreviewPath(long skinId) {
        String previewPath = getSkinDir(String.valueOf(skinId));
        previewPath += File.separator + "portrait_preview.png";
        File portraitPathFile = new File(previewPath);
        if (!portraitPathFile.exists() || portraitPathFile.length() <= 0) {
            previewPath = null;
        }
        return previewPath;
    }

    /**
     * Returns a portrait preview only for skins with the skin_is_3d flag (showBorder), type 11 and
     * an empty video_url (lastError). Every other skin gets "", and the readers then keep the
     * stored preview path.
     */
    private String getDefaultPreviewPath(SkinInfo skin) {

        String portraitPreviewPath = "";
        if (skin.showBorder && skin.skinType == 11 &&
                TextUtils.isEmpty(skin.lastError)) {

            portraitPreviewPath = getPortraitPreviewPath(skin.skinId);
        }

        return portraitPreviewPath;
    }
}

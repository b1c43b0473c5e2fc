/*
 * Stores downloaded-font metadata as rows of a SQLite table in qqpy_font.db, one FontItem per row,
 * looked up by font_file_name and numbered by an autoincrement font_id. buildCreateTableSql
 * supplies the table definition, toContentValues turns a FontItem into column values for writing,
 * and readRow and listAll turn cursor rows back into FontItem objects, so all four must use the
 * same column names. Every public operation locks the instance, opens a handle from the helper,
 * does one statement and closes the handle again, so no connection is held between calls. insert
 * first calls findByFileName and switches to update when a row exists, which makes it an
 * insert-or-replace keyed on the file name.
 */
package com.tencent.qqpinyin.thirdfont;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

//第三方字体数据库类

public class FontDatabase {

	/**
	 * Builds the CREATE statement for a table of the given name; IF NOT EXISTS makes running it
	 * again a no-op. The read and write methods below use the fixed name font_table, so the table
	 * must be created under that name for them to find it. For example, tableName "font_table"
	 * yields "CREATE TABLE IF NOT EXISTS font_table (font_name TEXT, font_file_name TEXT, ...
	 * font_id INTEGER PRIMARY KEY AUTOINCREMENT)".
	 */
	public static String buildCreateTableSql(String tableName) {

		//字体动态数据表的构建语句
		StringBuffer sb = new StringBuffer();

		sb.append("CREATE TABLE IF NOT EXISTS ");

		sb.append(tableName);

		sb.append(" (");

		//字体名称
		sb.append("font_name");

		sb.append(" TEXT,");

		//字体文件名
		sb.append("font_file_name");

		sb.append(" TEXT,");

		//字体ttf本地安装路径
		sb.append("font_ttf_path");

		sb.append(" TEXT,");

		//字体下载状态下的提示图片路径
		sb.append("font_download_pic_path");

		sb.append(" TEXT,");

		//字体设置界面提示图路径
		sb.append("font_setting_pic_path");

		sb.append(" TEXT,");

		//字体大小
		sb.append("font_size");

		sb.append(" INTEGER,");

		//候选字号（常规）
		sb.append("font_cand_size_nor");

		sb.append(" INTEGER,");

		//候选字号（最小）
		sb.append("font_cand_size_min");

		sb.append(" INTEGER,");

		//候选字号（最大）
		sb.append("font_cand_size_max");

		sb.append(" INTEGER,");

		//字体所属名字
		sb.append("font_parentname");

		sb.append(" TEXT,");

		//字体是否包含中文
		sb.append("font_is_contain_ch");

		sb.append(" INTEGER,");

		//字体是否包含英文
		sb.append("font_is_contain_en");

		sb.append(" INTEGER,");

		//字体价格
		sb.append("font_price");

		sb.append(" FLOAT,");

		//字体二维码
		sb.append("font_twocode");

		sb.append(" TEXT,");

		//字体作者的名字
		sb.append("font_author");

		sb.append(" TEXT,");

		//字体的发布时刻
		sb.append("font_upload_time");

		sb.append(" TEXT,");

		//字体作者的联系方式
		sb.append("font_contact");

		sb.append(" TEXT,");

		//字体的描述
		sb.append("font_dis");

		sb.append(" TEXT,");

		//字体下载的次数
		sb.append("font_download_num");

		sb.append(" INTEGER,");

		//字体的类别
		sb.append("font_type");

		sb.append(" INTEGER,");

		//适合的输入法起始版本
		sb.append("font_startversion");

		sb.append(" INTEGER,");

		//适合的输入法结束版本
		sb.append("font_endversion");

		sb.append(" INTEGER,");

		//对应字体id
		sb.append("font_id");

		// The last column also closes the column list, so a column added after font_id must move
		// this ")" and put a comma here.
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT)");

		return sb.toString();

	}

	/**
	 * Gives a new database handle to each operation; no handle is kept open in a field.
	 */
	private FontDbHelper helper;
	private Context context;


	public FontDatabase(Context context, int openFlags) {

		this.context = context;

		// openFlags is passed unchanged as the helper's fourth argument.
		helper = new FontDbHelper(this.context, "qqpy_font.db", null, openFlags);


	}


	/**
	 * Returns true when a new row was inserted or when the update path succeeded. The lock is
	 * reentrant, so the nested findByFileName and update calls, which lock this instance too, run
	 * inside it without blocking. obj must be a FontItem, otherwise the cast throws.
	 */
	public boolean insert(Object obj) {

		synchronized (this) {

			FontItem bi = (FontItem) obj;

			//如果数据库中存在该项,则直接更新
			if (findByFileName(bi) != null) {
				// findByFileName has already closed its own handle; update opens a fresh one.
				return update(bi);
			}

			SQLiteDatabase db = helper.getWritableDatabase();
			// Returns the new row id, or -1 on failure. font_id is not among the values, so SQLite
			// assigns the next id; font_file_name is the column that gets a NULL if the values
			// were empty.
			long ret = db.insert("font_table",
					"font_file_name", toContentValues(bi));
			// Closing after each statement keeps the one-handle-per-call pattern the other methods
			// also follow.
			if (db.isOpen()) {
				db.close();
			}
			return ret != -1;
		}


	}


	/**
	 * Removes every row whose font_file_name equals the item's fileName. SQLiteDatabase.delete
	 * returns the number of rows removed, so the result is true whenever the call completes,
	 * including when zero rows matched.
	 */
	public boolean delete(Object obj) {

		synchronized (this) {

			SQLiteDatabase db = helper.getWritableDatabase();

			FontItem bi = (FontItem) obj;
			int ret = db.delete("font_table",
					"font_file_name=?", new String[]{bi.fileName});
			if (db.isOpen()) {
				db.close();
			}
			return ret != -1;
		}

	}


	/**
	 * Overwrites every column except font_id with the item's current fields, for all rows sharing
	 * its fileName. ret stays -1 only when no open handle was obtained; update returns a row
	 * count, so a count of 0 still gives true.
	 */
	public boolean update(Object obj) {

		synchronized (this) {

			FontItem bi = (FontItem) obj;

			ContentValues cv = toContentValues(bi);

			int ret = -1;
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null && db.isOpen()) {

				ret = db.update("font_table", cv,
						"font_file_name=?", new String[]{bi.fileName});

			}

			if (db.isOpen()) {
				db.close();
			}

			return ret != -1;
		}

	}


	/**
	 * Returns the item built from the first row whose file name matches obj's fileName, or null
	 * when the database isn't open, nothing matches, or any exception is thrown. insert depends on
	 * this null to choose between inserting and updating.
	 */
	public Object findByFileName(Object obj) {

		synchronized (this) {

			SQLiteDatabase db = helper.getReadableDatabase();

			if (db == null || !db.isOpen()) {
				return null;
			}

			FontItem bi = null;
			try {
				Cursor c = db.rawQuery("SELECT * FROM font_table WHERE font_file_name=?",
						new String[]{((FontItem) obj).fileName});
				if (c == null) {
					if (db.isOpen()) {
						db.close();
					}
					return null;
				}

				// An empty result is reported as null, not as an empty FontItem.
				if (c.getCount() < 1) {
					c.close();
					if (db.isOpen()) {
						db.close();
					}
					return null;
				}

				// readRow moves to the first row itself, so when several rows share the name only
				// the first is returned.
				bi = readRow(c);
				c.close();
				if (db.isOpen()) {
					db.close();
				}
				return bi;

			} catch (Exception e) {
			}
			return null;
		}


	}


	/**
	 * Same lookup as the FontItem overload, taking the file name directly.
	 */
	public Object findByFileName(String filename) {

		synchronized (this) {

			SQLiteDatabase db = helper.getReadableDatabase();

			if (db == null || !db.isOpen()) {
				return null;
			}

			FontItem bi = null;
			try {
				Cursor c = db.rawQuery("SELECT * FROM font_table WHERE font_file_name=?",
						new String[]{filename});
				if (c == null) {
					if (db.isOpen()) {
						db.close();
					}
					return null;
				}

				if (c.getCount() < 1) {
					c.close();
					if (db.isOpen()) {
						db.close();
					}
					return null;
				}

				bi = readRow(c);
				c.close();
				if (db.isOpen()) {
					db.close();
				}
				return bi;

			} catch (Exception e) {
			}
			return null;

		}

	}


	/**
	 * Copies the cursor's first row into a new FontItem. A column absent from the cursor gives
	 * index -1 and is skipped, so that field keeps its FontItem default. The caller must have
	 * checked that the cursor has a row, since the result of moveToFirst is not tested here.
	 */
	private FontItem readRow(Cursor c) {

		if (c == null)
			return null;

		int id_id = c.getColumnIndex("font_id");

		int name_id = c.getColumnIndex("font_name");

		int file_name_id = c.getColumnIndex("font_file_name");

		int ttfpath_id = c.getColumnIndex("font_ttf_path");

		int downloadpic_id = c.getColumnIndex("font_download_pic_path");

		int settingpic_id = c.getColumnIndex("font_setting_pic_path");

		int size_id = c.getColumnIndex("font_size");

		int candsize_nor_id = c.getColumnIndex("font_cand_size_nor");

		int candsize_min_id = c.getColumnIndex("font_cand_size_min");

		int candsize_max_id = c.getColumnIndex("font_cand_size_max");

		int parentname_id = c.getColumnIndex("font_parentname");

		int ischcontain_id = c.getColumnIndex("font_is_contain_ch");

		int isencontain_id = c.getColumnIndex("font_is_contain_en");

		int price_id = c.getColumnIndex("font_price");

		int twcode_id = c.getColumnIndex("font_twocode");

		int author_id = c.getColumnIndex("font_author");

		int uploadtime_id = c.getColumnIndex("font_upload_time");

		int contact_id = c.getColumnIndex("font_contact");

		int dis_id = c.getColumnIndex("font_dis");

		int downloadnum_id = c.getColumnIndex("font_download_num");

		int type_id = c.getColumnIndex("font_type");

		int startversion_id = c.getColumnIndex("font_startversion");

		int endversion_id = c.getColumnIndex("font_endversion");

        // Positions on the first row regardless of where the caller left the cursor.
        c.moveToFirst();

		FontItem bi = new FontItem();

    /*
     * Read data here
     */

		if (id_id != -1)
			bi.index = c.getInt(id_id);

		if (name_id != -1)
			bi.fontName = c.getString(name_id);

		if (file_name_id != -1)
			bi.fileName = c.getString(file_name_id);

		if (ttfpath_id != -1)
			bi.filePath = c.getString(ttfpath_id);

		if (downloadpic_id != -1)
			bi.preDownloadUrl = c.getString(downloadpic_id);

		// font_setting_pic_path carries dirPath, and toContentValues writes dirPath back into the
		// same column, so the two mappings must change together.
		if (settingpic_id != -1)
			bi.dirPath = c.getString(settingpic_id);

		if (size_id != -1)
			bi.size = c.getInt(size_id);

		if (candsize_nor_id != -1)
			bi.normalSize = c.getInt(candsize_nor_id);

		if (candsize_min_id != -1)
			bi.minSize = c.getInt(candsize_min_id);

		if (candsize_max_id != -1)
			bi.maxSize = c.getInt(candsize_max_id);

		if (parentname_id != -1)
			bi.parentName = c.getString(parentname_id);

		// Only a stored 1 reads as true; 0, or any other integer, reads as false. ContentValues
		// stores the Boolean written by toContentValues as 1 or 0.
		if (ischcontain_id != -1)
			bi.containsChinese = (c.getInt(ischcontain_id) == 1) ? true : false;

		if (isencontain_id != -1)
			bi.containsEnglish = (c.getInt(isencontain_id) == 1) ? true : false;


		if (price_id != -1)
			bi.price = c.getInt(price_id);

		if (twcode_id != -1)
			bi.twoCode = c.getString(twcode_id);

		if (author_id != -1)
			bi.author = c.getString(author_id);

		if (uploadtime_id != -1)
			bi.updateTime = c.getString(uploadtime_id);

		if (contact_id != -1)
			bi.contact = c.getString(contact_id);

		if (dis_id != -1)
			bi.description = c.getString(dis_id);

		if (downloadnum_id != -1)
			bi.downloadNum = c.getInt(downloadnum_id);

		if (type_id != -1)
			bi.type = c.getInt(type_id);

		if (startversion_id != -1)
			bi.startVersion = c.getInt(startversion_id);

		if (endversion_id != -1)
			bi.endVersion = c.getInt(endversion_id);

		return bi;
	}


	/**
	 * Maps every FontItem field except index to its column; a null item gives null. Leaving
	 * font_id out means update keeps a row's existing id and insert lets SQLite assign one.
	 */
	private ContentValues toContentValues(FontItem fi) {
		if (fi == null)
			return null;

		ContentValues cv = new ContentValues();
		cv.put("font_name", fi.fontName);
		cv.put("font_file_name", fi.fileName);
		cv.put("font_ttf_path", fi.filePath);
		cv.put("font_download_pic_path", fi.preDownloadUrl);
		cv.put("font_setting_pic_path", fi.dirPath);
		cv.put("font_size", fi.size);
		cv.put("font_cand_size_nor", fi.normalSize);
		cv.put("font_cand_size_min", fi.minSize);
		cv.put("font_cand_size_max", fi.maxSize);
		cv.put("font_parentname", fi.parentName);
		cv.put("font_is_contain_ch", fi.containsChinese);
		cv.put("font_is_contain_en", fi.containsEnglish);
		// Boxed as Float so the value is bound as a real number, matching the FLOAT column.
		cv.put("font_price", Float.valueOf(fi.price));
		cv.put("font_twocode", fi.twoCode);
		cv.put("font_author", fi.author);
		cv.put("font_upload_time", fi.updateTime);
		cv.put("font_contact", fi.contact);
		cv.put("font_dis", fi.description);
		cv.put("font_download_num", fi.downloadNum);
		cv.put("font_type", fi.type);
		cv.put("font_startversion", fi.startVersion);
		cv.put("font_endversion", fi.endVersion);
		return cv;
	}

	/**
	 * Returns all rows in font_id order, which is the order they were inserted. No rows gives an
	 * empty list; a database that isn't open, or any exception, gives null, so callers can tell
	 * the two cases apart. The field mapping repeats readRow and must be kept in step with it.
	 */
	public List<FontItem> listAll() {

		synchronized (this) {

			try {

				List<FontItem> list = new ArrayList<>();
				SQLiteDatabase db = helper.getReadableDatabase();

				if (db == null || !db.isOpen()) {
					return null;
				}

				Cursor c = db.rawQuery("SELECT * FROM font_table ORDER BY font_id", null);

				if (c != null) {
					int id_id = c.getColumnIndex("font_id");

					int name_id = c.getColumnIndex("font_name");

					int file_name_id = c.getColumnIndex("font_file_name");

					int ttfpath_id = c.getColumnIndex("font_ttf_path");

					int downloadpic_id = c.getColumnIndex("font_download_pic_path");

					int settingpic_id = c.getColumnIndex("font_setting_pic_path");

					int size_id = c.getColumnIndex("font_size");

					int candsize_nor_id = c.getColumnIndex("font_cand_size_nor");

					int candsize_min_id = c.getColumnIndex("font_cand_size_min");

					int candsize_max_id = c.getColumnIndex("font_cand_size_max");

					int parentname_id = c.getColumnIndex("font_parentname");

					int ischcontain_id = c.getColumnIndex("font_is_contain_ch");

					int isencontain_id = c.getColumnIndex("font_is_contain_en");

					int price_id = c.getColumnIndex("font_price");

					int twcode_id = c.getColumnIndex("font_twocode");

					int author_id = c.getColumnIndex("font_author");

					int uploadtime_id = c.getColumnIndex("font_upload_time");

					int contact_id = c.getColumnIndex("font_contact");

					int dis_id = c.getColumnIndex("font_dis");

					int downloadnum_id = c.getColumnIndex("font_download_num");

					int type_id = c.getColumnIndex("font_type");

					int startversion_id = c.getColumnIndex("font_startversion");

					int endversion_id = c.getColumnIndex("font_endversion");

					// On an empty cursor moveToFirst fails and isAfterLast is already true, so the
					// loop is skipped and the empty list is returned.
					c.moveToFirst();

					while (!c.isAfterLast()) {
						FontItem bi = new FontItem();

						// Read data here
						if (id_id != -1)
							bi.index = c.getInt(id_id);

						if (name_id != -1)
							bi.fontName = c.getString(name_id);

						if (file_name_id != -1)
							bi.fileName = c.getString(file_name_id);

						if (ttfpath_id != -1)
							bi.filePath = c.getString(ttfpath_id);

						if (downloadpic_id != -1)
							bi.preDownloadUrl = c.getString(downloadpic_id);

						if (settingpic_id != -1)
							bi.dirPath = c.getString(settingpic_id);

						if (size_id != -1)
							bi.size = c.getInt(size_id);

						if (candsize_nor_id != -1)
							bi.normalSize = c.getInt(candsize_nor_id);

						if (candsize_min_id != -1)
							bi.minSize = c.getInt(candsize_min_id);

						if (candsize_max_id != -1)
							bi.maxSize = c.getInt(candsize_max_id);

						if (parentname_id != -1)
							bi.parentName = c.getString(parentname_id);

						if (ischcontain_id != -1)
							bi.containsChinese = (c.getInt(ischcontain_id) == 1) ? true : false;

						if (isencontain_id != -1)
							bi.containsEnglish = (c.getInt(isencontain_id) == 1) ? true : false;

						if (price_id != -1)
							bi.price = c.getInt(price_id);

						if (twcode_id != -1)
							bi.twoCode = c.getString(twcode_id);

						if (author_id != -1)
							bi.author = c.getString(author_id);

						if (uploadtime_id != -1)
							bi.updateTime = c.getString(uploadtime_id);

						if (contact_id != -1)
							bi.contact = c.getString(contact_id);

						if (dis_id != -1)
							bi.description = c.getString(dis_id);

						if (downloadnum_id != -1)
							bi.downloadNum = c.getInt(downloadnum_id);

						if (type_id != -1)
							bi.type = c.getInt(type_id);

						if (startversion_id != -1)
							bi.startVersion = c.getInt(startversion_id);

						if (endversion_id != -1)
							bi.endVersion = c.getInt(endversion_id);

						list.add(bi);
						// Advancing past the last row makes isAfterLast true, which ends the loop.
						c.moveToNext();
					}
					c.close();
				}

				if (db.isOpen()) {
					db.close();
				}

				return list;

			} catch (Exception e) {

				// Any failure while reading gives null, not a partial list.
				return null;

			}
		}

	}

}

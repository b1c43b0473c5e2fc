/*
 * Stores FontInfo records in the font_table of the "qqpy_font.db" SQLite database, opened through
 * FontDbHelper, and reads them back. Each public method takes this object's monitor, opens its own
 * connection and closes it before returning, so no connection stays open between calls. save first
 * looks a font up by file name and then either inserts it or rewrites the existing row.
 * toContentValues maps a FontInfo to columns on the write path. cursorToEntry maps the first row
 * of a cursor back to a FontInfo for the lookups, and getAll repeats that mapping for every row.
 */
package com.tencent.qqpinyin.thirdfont;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体信息的数据库存取
 */
public final class FontDataStore {
	private Context context;
	/**
	 * Opens the database on demand; the methods below ask it for a readable or writable connection
	 * on each call.
	 */
	private FontDbHelper dbHelper;

	public FontDataStore(Context context) {
		this.context = context;
		// The database file name is fixed here, so every FontDataStore built on any Context works
		// on the same "qqpy_font.db".
		this.dbHelper = new FontDbHelper(this.context, "qqpy_font.db");
	}

	/**
	 * 保存字体到数据库
	 * 
	 * @param data
	 *            需要保存的数据，一个FontInfo对象
	 * @return true-保存成功，则返回true
	 */
	public boolean save(final Object data) {
		// Java monitors are reentrant, so the nested synchronized blocks in findByObject and
		// update run without blocking while this one is held.
		synchronized (this) {
			FontInfo newFont = (FontInfo) data;
			// The font file name is the key that decides between insert and update; two saves with
			// the same fileName leave one row, holding the later data.
			FontInfo oldFont = (FontInfo) findByObject(newFont);
			if (oldFont != null) {// is exist, update it.
				// findByObject has already closed its connection, so update opens a fresh writable
				// one.
				return update(newFont);
			}

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The second argument is the column SQLite may set to null if the values were empty;
			// toContentValues always supplies values, so here it only satisfies the insert
			// signature.
			long rowid = db.insert("font_table",
					"font_file_name", toContentValues(newFont));
			if (db.isOpen()) {
				db.close();
			}
			// SQLiteDatabase.insert returns -1 on failure; any other row id counts as success.
			return rowid != -1;
		}
	}

	/**
	 * 删除某项FontInfo记录
	 * 
	 * @param data
	 *            需要删除的数据，一个FontInfo对象
	 * @return 成功，则返回true
	 */
	public boolean delete(final Object data) {
		synchronized (this) {
			FontInfo font = (FontInfo) data;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Removes every row whose font_file_name equals the given file name; only fileName of
			// the passed FontInfo is read.
			int affectedNum = db.delete("font_table",
					"font_file_name=?",
					new String[] { font.fileName });
			if (db.isOpen()) {
				db.close();
			}
			// The result is true whenever delete returns a count other than -1, including when no
			// row matched.
			return affectedNum != -1;
		}
	}

	/**
	 * 更新数据库中与该字体文件名相同的字体项
	 * 
	 * @param data
	 *            新的需要跟新成的字体数据data
	 * @return 成功，返回true
	 */
	private boolean update(final Object data) {
		synchronized (this) {
			FontInfo font = (FontInfo) data;
			// The values carry every column except font_id, so an update keeps the row's existing
			// id.
			ContentValues values = toContentValues(font);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int affectedNum = -1;
			if (db != null && db.isOpen()) {
				// Matches by font_file_name, so the row found by findByObject in save is the one
				// rewritten.
				affectedNum = db.update("font_table", values,
						"font_file_name=?",
						new String[] { font.fileName });
			}
			if (db.isOpen()) {
				db.close();
			}
			return affectedNum != -1;
		}
	}

	/**
	 * 根据字体的文件名称，查找数据库记录，找到符合条件的记录
	 * 
	 * @param fontFile
	 *            需要查找的目标字体，一个FontInfo对象
	 * @return 返回找到的相关的结果records
	 */
	public Object findByObject(final Object fontFile) {
		synchronized (this) {
			// Returns null rather than throwing when no connection can be opened.
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			FontInfo font = null;
			if (db == null || !db.isOpen()) {
				return font;
			}
			try {
				Cursor cursor = db.rawQuery(
						"SELECT * FROM font_table WHERE font_file_name=?",
						new String[] { ((FontInfo) fontFile).fileName });
				if (cursor == null) {
					if (db.isOpen()) {
						db.close();
					}
					return font;
				}
				// cursorToEntry reads the first row without checking for an empty cursor, so it is
				// only called when at least one row came back; otherwise null is returned.
				if (cursor.getCount() > 0) {
					font = cursorToEntry(cursor);
				}
				cursor.close();
				if (db.isOpen()) {
					db.close();
				}
			} catch (Exception e) {
				// Any failure during the query or mapping is reported as null, the same value as
				// "not found".
				return null;
			}
			return font;
		}
	}

	/**
	 * 根据字体文件名称fileName，查找数据库记录，找到符合条件的记录
	 * 
	 * @param fileName
	 *            需要查找的目标字体文件的名称
	 * @return 返回找到的相关的结果records
	 */
	public Object findByFileName(final String fileName) {
		// Same lookup as findByObject, keyed by a plain file name string instead of a FontInfo.
		synchronized (this) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			FontInfo font = null;
			if (db == null || !db.isOpen()) {
				return font;
			}
			try {
				Cursor cursor = db.rawQuery(
						"SELECT * FROM font_table WHERE font_file_name=?",
								new String[] { fileName });
				if (cursor == null) {
					if (db.isOpen()) {
						db.close();
					}
					return font;
				}
				if (cursor.getCount() > 0) {
					font = cursorToEntry(cursor);
				}
				cursor.close();
				if (db.isOpen()) {
					db.close();
				}
			} catch (Exception e) {
				return null;
			}
			return font;
		}
	}

	/**
	 * 读取游标中的第一条记录
	 * 
	 * @param cursor
	 *            查询得到的游标
	 * @return 对应的字体对象，cursor为null时返回null
	 */
	private static FontInfo cursorToEntry(final Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		// getColumnIndex returns -1 for a column the table lacks; each field below is set only
		// when its index is not -1, otherwise it keeps FontInfo's default value.
		int _id = cursor.getColumnIndex("font_id");
		int name = cursor.getColumnIndex("font_name");
		int fileName = cursor.getColumnIndex("font_file_name");
		int ttfpath = cursor.getColumnIndex("font_ttf_path");
		int downloadPicPath = cursor.getColumnIndex("font_download_pic_path");
		int settingPiceDir = cursor.getColumnIndex("font_setting_pic_path");
		int size = cursor.getColumnIndex("font_size");
		int norSizeIdx = cursor.getColumnIndex("font_cand_size_nor");
		int minSizeIdx = cursor.getColumnIndex("font_cand_size_min");
		int maxSizeIdx = cursor.getColumnIndex("font_cand_size_max");
		int parentName = cursor.getColumnIndex("font_parentname");
		int containsChIdx = cursor.getColumnIndex("font_is_contain_ch");
		int containsEnIdx = cursor.getColumnIndex("font_is_contain_en");
		int priceIdx = cursor.getColumnIndex("font_price");

		int twoCodeIdx = cursor.getColumnIndex("font_twocode");
		int authorIdx = cursor.getColumnIndex("font_author");
		int uploadTimeIdx = cursor.getColumnIndex("font_upload_time");
		int contactIdx = cursor.getColumnIndex("font_contact");
		int disIdx = cursor.getColumnIndex("font_dis");
		int downloadNumIdx = cursor.getColumnIndex("font_download_num");
		int typeIdx = cursor.getColumnIndex("font_type");
		int startVersionIdx = cursor.getColumnIndex("font_startversion");
		int endVersionIdx = cursor.getColumnIndex("font_endversion");

		// Positions the cursor on the first row before any getter is called; the index lookups
		// above need no row position.
		cursor.moveToFirst();
		FontInfo font = new FontInfo();
		if (_id != -1) {
			font.id = cursor.getInt(_id);
		}
		if (name != -1) {
			font.name = cursor.getString(name);
		}
		if (fileName != -1) {
			font.fileName = cursor.getString(fileName);
		}
		if (ttfpath != -1) {
			font.ttfPath = cursor.getString(ttfpath);
		}
		if (downloadPicPath != -1) {
			font.downloadPicPath = cursor.getString(downloadPicPath);
		}
		if (settingPiceDir != -1) {
			font.settingPicDir = cursor.getString(settingPiceDir);
		}
		if (size != -1) {
			font.size = cursor.getInt(size);
		}
		if (norSizeIdx != -1) {
			font.candNorSize = cursor.getInt(norSizeIdx);
		}
		if (minSizeIdx != -1) {
			font.candMinSize = cursor.getInt(minSizeIdx);
		}
		if (maxSizeIdx != -1) {
			font.candMaxSize = cursor.getInt(maxSizeIdx);
		}
		if (parentName != -1) {
			font.parentName = cursor.getString(parentName);
		}
		if (containsChIdx != -1) {
			int ret = cursor.getInt(containsChIdx);
			// The flags are written as Booleans in toContentValues and read back as integers here;
			// only 1 maps to true, so 0 or any other value gives false.
			font.containsCh = ret == 1 ? true : false;
		}
		if (containsEnIdx != -1) {
			int ret = cursor.getInt(containsEnIdx);
			font.containsEn = ret == 1 ? true : false;
		}
		if (priceIdx != -1) {
			font.price = cursor.getInt(priceIdx);
		}

		if (twoCodeIdx != -1) {
			font.twoCode = cursor.getString(twoCodeIdx);
		}
		if (authorIdx != -1) {
			font.author = cursor.getString(authorIdx);
		}
		if (uploadTimeIdx != -1) {
			font.uploadTime = cursor.getString(uploadTimeIdx);
		}
		if (contactIdx != -1) {
			font.contact = cursor.getString(contactIdx);
		}
		if (disIdx != -1) {
			font.dis = cursor.getString(disIdx);
		}
		if (downloadNumIdx != -1) {
			font.downloadNum = cursor.getInt(downloadNumIdx);
		}
		if (typeIdx != -1) {
			font.type = cursor.getInt(typeIdx);
		}
		if (startVersionIdx != -1) {
			font.startVersion = cursor.getInt(startVersionIdx);
		}
		if (endVersionIdx != -1) {
			font.endVersion = cursor.getInt(endVersionIdx);
		}
		return font;
	}

	/**
	 * 将当前字体转换为contentValues
	 * 
	 * @param font
	 *            字体对象
	 * @return values 返回将input中的内容放进values，返回values
	 */
	private static ContentValues toContentValues(final FontInfo font) {
		// A null font gives null values; save, delete and update all read fields of the cast
		// object first, so they never pass null here.
		if (font == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		// The column names here must match those read in cursorToEntry and getAll, or a saved
		// field will not come back on read.
		values.put("font_name", font.name);
		values.put("font_file_name",
				font.fileName);
		values.put("font_ttf_path", font.ttfPath);
		values.put("font_download_pic_path",
				font.downloadPicPath);
		values.put("font_setting_pic_path",
				font.settingPicDir);
		values.put("font_size", font.size);
		values.put("font_cand_size_nor", font.candNorSize);
		values.put("font_cand_size_min", font.candMinSize);
		values.put("font_cand_size_max", font.candMaxSize);
		values.put("font_parentname", font.parentName);
		values.put("font_is_contain_ch",
				font.containsCh);
		values.put("font_is_contain_en",
				font.containsEn);
		values.put("font_price", font.price);

		values.put("font_twocode", font.twoCode);
		values.put("font_author", font.author);
		values.put("font_upload_time", font.uploadTime);
		values.put("font_contact", font.contact);
		values.put("font_dis", font.dis);
		values.put("font_download_num", font.downloadNum);
		values.put("font_type", font.type);
		values.put("font_startversion", font.startVersion);
		values.put("font_endversion", font.endVersion);
		return values;
	}

	/**
	 * 获得数据库中的所有字体记录
	 * 
	 * @return 按font_id排序的字体列表，数据库不可用或出错时返回null
	 */
	public List<FontInfo> getAll() {
		// Returns an empty list when the table has no rows, and null only when the database cannot
		// be opened or an exception occurs.
		synchronized (this) {
			try {
				Cursor cursor = null;
				List<FontInfo> fonts = new ArrayList<FontInfo>();
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				if (db == null || !db.isOpen()) {
					return null;
				}
				// Ordering by font_id makes the list order follow the ids in the table.
				cursor = db.rawQuery("SELECT * FROM font_table ORDER BY font_id", null);

				if (cursor != null) {
					// Column indexes are looked up once and reused for every row, because they do
					// not change while the cursor is moved.
					int _id = cursor.getColumnIndex("font_id");
					int name = cursor.getColumnIndex("font_name");
					int fileName = cursor.getColumnIndex("font_file_name");
					int ttfpath = cursor.getColumnIndex("font_ttf_path");
					int downloadPicPath = cursor.getColumnIndex("font_download_pic_path");
					int settingPiceDir = cursor.getColumnIndex("font_setting_pic_path");
					int size = cursor.getColumnIndex("font_size");
					int norSizeIdx = cursor.getColumnIndex("font_cand_size_nor");
					int minSizeIdx = cursor.getColumnIndex("font_cand_size_min");
					int maxSizeIdx = cursor.getColumnIndex("font_cand_size_max");
					int parentName = cursor.getColumnIndex("font_parentname");
					int containsChIdx = cursor.getColumnIndex("font_is_contain_ch");
					int containsEnIdx = cursor.getColumnIndex("font_is_contain_en");
					int priceIdx = cursor.getColumnIndex("font_price");

					int twoCodeIdx = cursor.getColumnIndex("font_twocode");
					int authorIdx = cursor.getColumnIndex("font_author");
					int uploadTimeIdx = cursor.getColumnIndex("font_upload_time");
					int contactIdx = cursor.getColumnIndex("font_contact");
					int disIdx = cursor.getColumnIndex("font_dis");
					int downloadNumIdx = cursor.getColumnIndex("font_download_num");
					int typeIdx = cursor.getColumnIndex("font_type");
					int startVersionIdx = cursor.getColumnIndex("font_startversion");
					int endVersionIdx = cursor.getColumnIndex("font_endversion");
					// On an empty result moveToFirst leaves the cursor after the last row, so the
					// loop body does not run; for example, three rows give three FontInfo objects
					// in font_id order.
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// The field mapping below repeats cursorToEntry for the current row; a
						// column added to one must be added to the other.
						FontInfo font = new FontInfo();
						if (_id != -1) {
							font.id = cursor.getInt(_id);
						}
						if (name != -1) {
							font.name = cursor.getString(name);
						}
						if (fileName != -1) {
							font.fileName = cursor.getString(fileName);
						}
						if (ttfpath != -1) {
							font.ttfPath = cursor.getString(ttfpath);
						}
						if (downloadPicPath != -1) {
							font.downloadPicPath = cursor.getString(downloadPicPath);
						}
						if (settingPiceDir != -1) {
							font.settingPicDir = cursor.getString(settingPiceDir);
						}
						if (size != -1) {
							font.size = cursor.getInt(size);
						}
						if (norSizeIdx != -1) {
							font.candNorSize = cursor.getInt(norSizeIdx);
						}
						if (minSizeIdx != -1) {
							font.candMinSize = cursor.getInt(minSizeIdx);
						}
						if (maxSizeIdx != -1) {
							font.candMaxSize = cursor.getInt(maxSizeIdx);
						}
						if (parentName != -1) {
							font.parentName = cursor.getString(parentName);
						}
						if (containsChIdx != -1) {
							int ret = cursor.getInt(containsChIdx);
							font.containsCh = ret == 1 ? true : false;
						}
						if (containsEnIdx != -1) {
							int ret = cursor.getInt(containsEnIdx);
							font.containsEn = ret == 1 ? true : false;
						}
						if (priceIdx != -1) {
							font.price = cursor.getInt(priceIdx);
						}

						if (twoCodeIdx != -1) {
							font.twoCode = cursor.getString(twoCodeIdx);
						}
						if (authorIdx != -1) {
							font.author = cursor.getString(authorIdx);
						}
						if (uploadTimeIdx != -1) {
							font.uploadTime = cursor.getString(uploadTimeIdx);
						}
						if (contactIdx != -1) {
							font.contact = cursor.getString(contactIdx);
						}
						if (disIdx != -1) {
							font.dis = cursor.getString(disIdx);
						}
						if (downloadNumIdx != -1) {
							font.downloadNum = cursor.getInt(downloadNumIdx);
						}
						if (typeIdx != -1) {
							font.type = cursor.getInt(typeIdx);
						}
						if (startVersionIdx != -1) {
							font.startVersion = cursor.getInt(startVersionIdx);
						}
						if (endVersionIdx != -1) {
							font.endVersion = cursor.getInt(endVersionIdx);
						}
						fonts.add(font);
						// Advancing past the last row makes isAfterLast true and ends the loop.
						cursor.moveToNext();
					}
					cursor.close();
					// Clearing the reference marks the cursor as closed for the rest of the block.
					cursor = null;
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
				return fonts;
			} catch (Exception e) {
				// Any exception thrown while reading discards the rows gathered so far, so a
				// caller never gets a partial list.
				return null;
			}
		}
	}

}

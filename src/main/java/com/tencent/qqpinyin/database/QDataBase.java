/*
 * Stores the input method's skin records in one SQLite table of qqpy.db and converts them to and
 * from IMSkin objects. Static builders and INSERT…SELECT strings define the table layout and copy
 * rows from skin_table into skin_table_tmp, carrying over the columns an older layout had and
 * filling newer ones with fixed values or column defaults. Each public read or write takes the
 * instance lock, opens the database through the helper, runs one statement and closes the database
 * before returning. Reads turn each row into an IMSkin through column-index lookups that skip
 * absent columns. Writes go through getValues, which never sets skin_index_id, so that
 * autoincrement column keeps insertion order for every ORDER BY here.
 */
package com.tencent.qqpinyin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.qqpinyin.media.SkinCustomConfig;
import com.tencent.qqpinyin.settings.IMSkin;

import java.util.ArrayList;
import java.util.List;

public class QDataBase {

	public static final String DB_NAME = "qqpy.db";

	/**
	 * Selectors for the type argument of the public methods; only TYPE_SKIN reaches SQL, and
	 * TYPE_CATE_DICT has its own branch only in query, where it just closes the database and
	 * yields null.
	 */
	public static final int TYPE_SKIN = 1;
	public static final int TYPE_CATE_DICT = 2;

	public static final String TABLE_SKIN_NAME = "skin_table";
	public static final String SKIN_COL_ID = "skin_id";
	public static final String SKIN_COL_NAME = "skin_name";
	public static final String SKIN_COL_CHECKED = "skin_checked";
	public static final String SKIN_COL_DATA_PATH = "skin_data_path";
	public static final String SKIN_COL_PREVIEW_PATH = "skin_preview_path";
	public static final String SKIN_COL_QIS_PATH = "skin_qis_path";
	/**
	 * Existing databases hold the column under this exact string, so the value must stay as
	 * written even where it differs from the constant's name.
	 */
	public static final String SKIN_COL_STORE_TYPE = "skin_store_tpye";
	public static final String SKIN_COL_PORT_NEED_BG = "skin_port_need_bg";
	public static final String SKIN_COL_LAND_NEED_BG = "skin_land_need_bg";
	public static final String SKIN_COL_DEF_PORT_BG_PATH = "skin_def_port_bg";
	public static final String SKIN_COL_DEF_LAND_BG_PATH = "skin_def_land_bg";
	public static final String SKIN_COL_PORT_BG_PATH = "skin_port_bg_path";
	public static final String SKIN_COL_LAND_BG_PATH = "skin_land_bg_path";
	public static final String SKIN_COL_PORT_HAVE_CUS_BG = "skin_port_have_cus_bg";
	public static final String SKIN_COL_LAND_HAVE_CUS_BG = "skin_land_have_cus_bg";
	public static final String SKIN_COL_DEF_SKIN = "skin_is_default";

	// 增加皮肤按钮透明度，文字透明度，皮肤透明度的
	public static final String SKIN_COL_SKIN_CAND_FONT = "skin_cand_font";
	public static final String SKIN_COL_SKIN_KB_FONT = "skin_kb_font";
	public static final String SKIN_COL_BUTTON_ALPHA = "skin_button_alpha";
	public static final String SKIN_COL_TEXT_ALPHA = "skin_text_alpha";
	public static final String SKIN_COL_SKIN_ALPHA = "skin_skin_alpha";
	public static final String SKIN_COL_BUTTON_COLOR = "skin_button_color";
	public static final String SKIN_COL_TEXT_COLOR = "skin_text_color";

	// 增加皮肤种类的
	public static final String SKIN_COL_TYPE = "skin_type";

	// 保留字段
	public static final String SKIN_COL_RESERVED_1 = "skin_reserved_1";
	public static final String SKIN_COL_RESERVED_2 = "skin_reserved_2";
	public static final String SKIN_COL_RESERVED_3 = "skin_reserved_3";
	public static final String SKIN_COL_RESERVED_4 = "skin_reserved_4";
	public static final String SKIN_COL_RESERVED_5 = "skin_reserved_5";
	public static final String SKIN_COL_RESERVED_6 = "skin_reserved_6";
	/**
	 * Autoincrement primary key that every list query sorts by; it is never written by getValues,
	 * so it reflects the order rows were inserted.
	 */
	public static final String SKIN_COL_INDEX_ID = "skin_index_id";

	/**
	 * Target of the two INSERT…SELECT copy statements below; it must already exist with the
	 * current layout, built by getCreateTableSql(TABLE_SKIN_NAME_TMP), before either statement
	 * runs.
	 */
	public static final String TABLE_SKIN_NAME_TMP = "skin_table_tmp";

	/**
	 * Builds the full current layout for any table name, so the same text creates both skin_table
	 * and skin_table_tmp; IF NOT EXISTS makes it a no-op when the table is already there, leaving
	 * an older layout untouched.
	 */
	public static String getCreateTableSql(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(tableName);
		sb.append(" (");
		// UNIQUE on skin_id makes a second row with the same id fail, which insert then reports as
		// false through the -1 row id.
		sb.append(SKIN_COL_ID + " INTEGER UNIQUE,");
		sb.append(SKIN_COL_NAME + " TEXT,");
		sb.append(SKIN_COL_CHECKED + " INTEGER,");
		sb.append(SKIN_COL_DATA_PATH + " TEXT,");
		sb.append(SKIN_COL_PREVIEW_PATH + " TEXT,");
		sb.append(SKIN_COL_QIS_PATH + " TEXT,");
		sb.append(SKIN_COL_STORE_TYPE + " INTEGER,");
		sb.append(SKIN_COL_PORT_NEED_BG + " INTEGER,");
		sb.append(SKIN_COL_LAND_NEED_BG + " INTERER,");
		sb.append(SKIN_COL_DEF_PORT_BG_PATH + " TEXT,");
		sb.append(SKIN_COL_DEF_LAND_BG_PATH + " TEXT,");
		sb.append(SKIN_COL_PORT_BG_PATH + " TEXT,");
		sb.append(SKIN_COL_LAND_BG_PATH + " TEXT,");
		sb.append(SKIN_COL_PORT_HAVE_CUS_BG + " INTEGER,");
		sb.append(SKIN_COL_LAND_HAVE_CUS_BG + " INTEGER,");
		sb.append(SKIN_COL_DEF_SKIN + " INTEGER,");
		sb.append(SKIN_COL_RESERVED_1 + " TEXT,");
		sb.append(SKIN_COL_RESERVED_2 + " TEXT,");
		sb.append(SKIN_COL_RESERVED_3 + " TEXT,");
		sb.append(SKIN_COL_RESERVED_4 + " TEXT,");
		sb.append(SKIN_COL_RESERVED_5 + " TEXT,");
		sb.append(SKIN_COL_RESERVED_6 + " TEXT,");
		// These defaults fill rows inserted without the newer columns, such as those copied by
		// UPDATE_SKIN_INSERT_TMP_FROM_4_0, which names no button colour, text colour or font.
		sb.append(SKIN_COL_TYPE + " INTEGER DEFAULT 0,");
		sb.append(SKIN_COL_BUTTON_ALPHA + " INTEGER DEFAULT 255,");
		sb.append(SKIN_COL_BUTTON_COLOR + " INTEGER DEFAULT 0,");
		sb.append(SKIN_COL_TEXT_ALPHA + " INTEGER DEFAULT 255,");
		sb.append(SKIN_COL_TEXT_COLOR + " INTEGER DEFAULT ");
		// The text-colour default is the first entry of SkinCustomConfig.SKIN_TEXT_COLOR_DATA_IDS,
		// read each time this string is built, so a table created later picks up whatever that
		// entry holds then.
		sb.append(SkinCustomConfig.SKIN_TEXT_COLOR_DATA_IDS[0]).append(", ");
		sb.append(SKIN_COL_SKIN_ALPHA + " INTEGER DEFAULT 76,");
		sb.append(SKIN_COL_SKIN_CAND_FONT + " TEXT, ");
		sb.append(SKIN_COL_SKIN_KB_FONT + " TEXT, ");
		// INTEGER PRIMARY KEY AUTOINCREMENT makes SQLite assign a value above any used before
		// whenever the column is left out or given null, which both getValues and the 4.0 copy
		// rely on.
		sb.append(SKIN_COL_INDEX_ID + " INTEGER PRIMARY KEY AUTOINCREMENT)");
		return sb.toString();
	}

	/**
	 * Plain SQL text for ALTER TABLE … RENAME TO; it runs only when the caller executes it, and
	 * fails if newTable already exists.
	 */
	public static String getRenameSql(String srcTable, String newTable) {
		return "ALTER TABLE " + srcTable + " RENAME TO " + newTable;
	}

	/**
	 * No IF EXISTS clause, so executing this on a missing table raises an SQLite error instead of
	 * doing nothing.
	 */
	public static String getDropTableSql(String srcTable) {
		return "DROP TABLE " + srcTable;
	}

	public static final int UPDATE_CUSTOM_SKIN_DB_VERSION_4_1 = 700;// 为4.1版本的数据库版本

	/**
	 * Twenty columns shared by both copy statements; the portrait and landscape background paths,
	 * colours, fonts, type, alphas and index id are left out here and added per statement or left
	 * to defaults, so copied rows get NULL background paths.
	 */
	private static final String UPDATE_INSERT_SQL = SKIN_COL_ID + "," + SKIN_COL_NAME
			+ "," + SKIN_COL_CHECKED + "," + SKIN_COL_DATA_PATH + ","
			+ SKIN_COL_PREVIEW_PATH + "," + SKIN_COL_QIS_PATH + ","
			+ SKIN_COL_STORE_TYPE + "," + SKIN_COL_PORT_NEED_BG + ","
			+ SKIN_COL_LAND_NEED_BG + "," + SKIN_COL_DEF_PORT_BG_PATH + ","
			+ SKIN_COL_DEF_LAND_BG_PATH + "," + SKIN_COL_PORT_HAVE_CUS_BG + ","
			+ SKIN_COL_LAND_HAVE_CUS_BG + "," + SKIN_COL_DEF_SKIN + ","
			+ SKIN_COL_RESERVED_1 + "," + SKIN_COL_RESERVED_2 + ","
			+ SKIN_COL_RESERVED_3 + "," + SKIN_COL_RESERVED_4 + ","
			+ SKIN_COL_RESERVED_5 + "," + SKIN_COL_RESERVED_6;

	/**
	 * Copies every skin_table row into skin_table_tmp, adding type 0, button alpha 255, text alpha
	 * 255 and skin alpha 76 as literals and a null index id, so each copied row receives a fresh
	 * autoincrement value while button colour, text colour and fonts take the column defaults.
	 */
	public static final String UPDATE_SKIN_INSERT_TMP_FROM_4_0 = "INSERT INTO "
			+ TABLE_SKIN_NAME_TMP
			+ "("
			+ UPDATE_INSERT_SQL
			+ ",skin_type,skin_button_alpha,skin_text_alpha,skin_skin_alpha,skin_index_id) "
			+ "SELECT " + UPDATE_INSERT_SQL + ", 0, 255, 255, 76"
			+ ", " + "null FROM "
			+ TABLE_SKIN_NAME;

	public static final int UPDATE_CUSTOM_SKIN_DB_VERSION_4_1_TEST = 701;// 为4.1测试升级后的版本

	/**
	 * Unlike the 4.0 copy, this one carries type, skin alpha, button alpha, text alpha and
	 * skin_index_id over from the source, so the existing ORDER BY position of each skin survives;
	 * colours and fonts still come from the column defaults.
	 */
	public static final String UPDATE_SKIN_INSERT_TMP_FROM_4_1_TEST = "INSERT INTO "
			+ TABLE_SKIN_NAME_TMP
			+ "("
			+ UPDATE_INSERT_SQL
			+ ","
			+ SKIN_COL_TYPE
			+ ","
			+ SKIN_COL_SKIN_ALPHA
			+ ","
			+ SKIN_COL_BUTTON_ALPHA
			+ ","
			+ SKIN_COL_TEXT_ALPHA
			+ ","
			+ SKIN_COL_INDEX_ID
			+ ") "
			+ "SELECT "
			+ UPDATE_INSERT_SQL
			+ ","
			+ SKIN_COL_TYPE
			+ ","
			+ SKIN_COL_SKIN_ALPHA
			+ ","
			+ SKIN_COL_BUTTON_ALPHA
			+ ","
			+ SKIN_COL_TEXT_ALPHA
			+ ","
			+ SKIN_COL_INDEX_ID + " FROM " + TABLE_SKIN_NAME;

	/**
	 * The version the first constructor passes to its helper.
	 */
	public static final int UPDATE_CUSTOM_SKIN_DB_VERSION_4_3 = 702;// 为4.3版本的数据库版本

	/**
	 * The type argument is not used; inputType is only forwarded to QSQLiteOpenHelper together
	 * with the 702 version.
	 */
	public QDataBase(Context context, int type, int inputType) {
		mContext = context;
		mHelper = new QSQLiteOpenHelper(mContext, DB_NAME, null,
				UPDATE_CUSTOM_SKIN_DB_VERSION_4_3, inputType);
	}

	/**
	 * The same table through the helper that keeps the database at its newer version
	 * (SkinDatabase's), whose schema still holds every column read and written here.
	 */
	public QDataBase(Context context, SQLiteOpenHelper helper) {
		mContext = context;
		mHelper = helper;
	}

	/**
	 * Maps an IMSkin to column values for insert and update, returning null for a null skin;
	 * skin_index_id is never put, so inserts get a new autoincrement value and updates keep a
	 * row's existing sort position.
	 */
	private ContentValues getValues(IMSkin skin) {
		if (skin == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(SKIN_COL_ID, skin.mId);
		values.put(SKIN_COL_NAME, skin.mSkinName);
		// Booleans are stored as 1 or 0, matching the reads, which treat only exactly 1 as true.
		values.put(SKIN_COL_CHECKED, skin.mChecked ? 1 : 0);
		values.put(SKIN_COL_DATA_PATH, skin.mDataPath);
		values.put(SKIN_COL_PREVIEW_PATH, skin.mPreviewPath);
		values.put(SKIN_COL_QIS_PATH, skin.mQisPath);
		values.put(SKIN_COL_STORE_TYPE, skin.mStoreType);
		values.put(SKIN_COL_PORT_NEED_BG, skin.mPortNeedBg ? 1 : 0);
		values.put(SKIN_COL_LAND_NEED_BG, skin.mLandNeedBg ? 1 : 0);
		values.put(SKIN_COL_DEF_PORT_BG_PATH, skin.mDefPortBgPath);
		values.put(SKIN_COL_DEF_LAND_BG_PATH, skin.mDefLandBgPath);
		values.put(SKIN_COL_PORT_BG_PATH, skin.mPortBgPath);
		values.put(SKIN_COL_LAND_BG_PATH, skin.mLandBgPath);
		values.put(SKIN_COL_PORT_HAVE_CUS_BG, skin.mPortHaveCusBg ? 1 : 0);
		values.put(SKIN_COL_LAND_HAVE_CUS_BG, skin.mLandHaveCusBg ? 1 : 0);
		values.put(SKIN_COL_DEF_SKIN, skin.mDefSkin ? 1 : 0);
		values.put(SKIN_COL_TYPE, skin.mSkinType);
		values.put(SKIN_COL_BUTTON_ALPHA, skin.mSkinButtonAlpha);
		values.put(SKIN_COL_BUTTON_COLOR, skin.mSkinButtonColor);
		values.put(SKIN_COL_TEXT_ALPHA, skin.mSkinTextAlpha);
		values.put(SKIN_COL_TEXT_COLOR, skin.mSkinTextColor);
		values.put(SKIN_COL_SKIN_CAND_FONT, skin.mSkinCandFont);
		values.put(SKIN_COL_SKIN_KB_FONT, skin.mSkinKBFont);
		values.put(SKIN_COL_SKIN_ALPHA, skin.mSkinAlpha);

		// Every write sets the six reserved columns to empty text, so an update overwrites
		// whatever any earlier writer stored there.
		values.put(SKIN_COL_RESERVED_1, "");
		values.put(SKIN_COL_RESERVED_2, "");
		values.put(SKIN_COL_RESERVED_3, "");
		values.put(SKIN_COL_RESERVED_4, "");
		values.put(SKIN_COL_RESERVED_5, "");
		values.put(SKIN_COL_RESERVED_6, "");
		return values;
	}

	/**
	 * Builds one IMSkin from the cursor's first row; it moves to that row itself, so the caller's
	 * position is ignored, and it expects at least one row, which query checks through getCount
	 * before calling.
	 */
	private IMSkin getSkinByCursor(Cursor cursor) {
		if (cursor == null)
			return null;

		// Each index is looked up by name; getColumnIndex returns -1 for a column the result set
		// lacks, such as a table still on an older layout.
		int index = -1;
		index = cursor.getColumnIndex(SKIN_COL_ID);
		int nameCol = cursor.getColumnIndex(SKIN_COL_NAME);
		int checkedCol = cursor.getColumnIndex(SKIN_COL_CHECKED);
		int dataPathCol = cursor.getColumnIndex(SKIN_COL_DATA_PATH);
		int previewPathCol = cursor.getColumnIndex(SKIN_COL_PREVIEW_PATH);
		int qisPathCol = cursor.getColumnIndex(SKIN_COL_QIS_PATH);
		int storeTypeCol = cursor.getColumnIndex(SKIN_COL_STORE_TYPE);
		int portBgNeedCol = cursor.getColumnIndex(SKIN_COL_PORT_NEED_BG);
		int landBgNeedCol = cursor.getColumnIndex(SKIN_COL_LAND_NEED_BG);
		int defPortBgCol = cursor.getColumnIndex(SKIN_COL_DEF_PORT_BG_PATH);
		int defLandBgCol = cursor.getColumnIndex(SKIN_COL_DEF_LAND_BG_PATH);
		int portBgCol = cursor.getColumnIndex(SKIN_COL_PORT_BG_PATH);
		int landBgCol = cursor.getColumnIndex(SKIN_COL_LAND_BG_PATH);
		int portCusBgCol = cursor.getColumnIndex(SKIN_COL_PORT_HAVE_CUS_BG);
		int landCusBgCol = cursor.getColumnIndex(SKIN_COL_LAND_HAVE_CUS_BG);
		int defCol = cursor.getColumnIndex(SKIN_COL_DEF_SKIN);

		int typeCol = cursor.getColumnIndex(SKIN_COL_TYPE);
		int buttonAlphaCol = cursor.getColumnIndex(SKIN_COL_BUTTON_ALPHA);
		int buttonColorCol = cursor.getColumnIndex(SKIN_COL_BUTTON_COLOR);
		int textAlphaCol = cursor.getColumnIndex(SKIN_COL_TEXT_ALPHA);
		int textColorCol = cursor.getColumnIndex(SKIN_COL_TEXT_COLOR);
		int candFontCol = cursor.getColumnIndex(SKIN_COL_SKIN_CAND_FONT);
		int KBFontCol = cursor.getColumnIndex(SKIN_COL_SKIN_KB_FONT);
		int alphaCol = cursor.getColumnIndex(SKIN_COL_SKIN_ALPHA);

		// Positions on row 0 regardless of where the cursor was; with several rows for one skin_id
		// only the first is ever read.
		cursor.moveToFirst();
		IMSkin skin = new IMSkin();

		// A -1 index skips the field, so IMSkin keeps its own default for any column the table
		// does not have.
		if (index != -1) {
			skin.mId = cursor.getLong(index);
		}
		if (nameCol != -1) {
			skin.mSkinName = cursor.getString(nameCol);
		}
		if (checkedCol != -1) {
			int check = cursor.getInt(checkedCol);
			// Only the stored value 1 counts as checked; 0, 2 or NULL all read as false.
			skin.mChecked = check == 1;
		}
		if (dataPathCol != -1) {
			skin.mDataPath = cursor.getString(dataPathCol);
		}
		if (previewPathCol != -1) {
			skin.mPreviewPath = cursor.getString(previewPathCol);
		}
		if (qisPathCol != -1) {
			skin.mQisPath = cursor.getString(qisPathCol);
		}
		if (storeTypeCol != -1) {
			skin.mStoreType = cursor.getInt(storeTypeCol);
		}
		if (portBgNeedCol != -1) {
			skin.mPortNeedBg = cursor.getInt(portBgNeedCol) == 1;
		}
		if (landBgNeedCol != -1) {
			skin.mLandNeedBg = cursor.getInt(landBgNeedCol) == 1;
		}
		if (defPortBgCol != -1) {
			skin.mDefPortBgPath = cursor.getString(defPortBgCol);
		}
		if (defLandBgCol != -1) {
			skin.mDefLandBgPath = cursor.getString(defLandBgCol);
		}
		if (portBgCol != -1) {
			skin.mPortBgPath = cursor.getString(portBgCol);
		}
		if (landBgCol != -1) {
			skin.mLandBgPath = cursor.getString(landBgCol);
		}
		if (portCusBgCol != -1) {
			skin.mPortHaveCusBg = cursor.getInt(portCusBgCol) == 1;
		}
		if (landCusBgCol != -1) {
			skin.mLandHaveCusBg = cursor.getInt(landCusBgCol) == 1;
		}
		if (defCol != -1) {
			skin.mDefSkin = cursor.getInt(defCol) == 1;
		}
		if (typeCol != -1) {
			skin.mSkinType = cursor.getInt(typeCol);
		}
		if (buttonAlphaCol != -1) {
			skin.mSkinButtonAlpha = cursor.getInt(buttonAlphaCol);
		}
		if (textAlphaCol != -1) {
			skin.mSkinTextAlpha = cursor.getInt(textAlphaCol);
		}
		if (textColorCol != -1) {
			skin.mSkinTextColor = cursor.getInt(textColorCol);
		}
		if (buttonColorCol != -1) {
			skin.mSkinButtonColor = cursor.getInt(buttonColorCol);
		}
		if (candFontCol != -1) {
			skin.mSkinCandFont = cursor.getString(candFontCol);
		}
		if (KBFontCol != -1) {
			skin.mSkinKBFont = cursor.getString(KBFontCol);
		}
		if (alphaCol != -1) {
			skin.mSkinAlpha = cursor.getInt(alphaCol);
		}
		return skin;
	}

	/**
	 * Helper passed in or built by a constructor; every method reopens the database from it and
	 * closes it again, so no handle is kept between calls.
	 */
	private SQLiteOpenHelper mHelper;
	private Context mContext;

	/**
	 * Lists non-default skins of one skin type in insertion order; returns null if the database
	 * cannot be opened or any step throws, and an empty list when nothing matches or type is not
	 * TYPE_SKIN.
	 */
	public List getData(int type, int skinType) {
		List ret = null;
		// Holding the instance lock across open, query and close keeps a second call on this
		// object from closing the database while the first still reads it.
		synchronized (QDataBase.this) {
			try {
				// The list exists before the database opens, so an early null return and an
				// exception both yield null, while only a successful run yields a list, possibly
				// empty.
				ret = new ArrayList();
				SQLiteDatabase database = mHelper.getReadableDatabase();
				if (null == database || !database.isOpen()) {
					return null;
				}
				StringBuffer sql = new StringBuffer();
				switch (type) {
				case TYPE_SKIN:
					// For skinType 3 the text reads SELECT * FROM skin_table WHERE skin_type=3 and
					// skin_is_default!=1 ORDER BY skin_index_id; rows whose skin_is_default is
					// NULL are left out too, because NULL != 1 is not true in SQL.
					sql.append("SELECT * FROM ").append(TABLE_SKIN_NAME)
							.append(" WHERE ").append(SKIN_COL_TYPE)
							.append("=").append(skinType).append(" and ")
							.append(SKIN_COL_DEF_SKIN)
							.append("!=1  ORDER BY ")
							.append(SKIN_COL_INDEX_ID);
					Cursor cursor = database.rawQuery(sql.toString(), null);
					if (null != cursor) {
						// Column indices are resolved once per query rather than per row, since
						// the column set is the same for every row of one cursor.
						int index = -1;
						index = cursor.getColumnIndex(SKIN_COL_ID);
						int nameCol = cursor.getColumnIndex(SKIN_COL_NAME);
						int checkedCol = cursor
								.getColumnIndex(SKIN_COL_CHECKED);
						int dataPathCol = cursor
								.getColumnIndex(SKIN_COL_DATA_PATH);
						int previewPathCol = cursor
								.getColumnIndex(SKIN_COL_PREVIEW_PATH);
						int qisPathCol = cursor
								.getColumnIndex(SKIN_COL_QIS_PATH);
						int storeTypeCol = cursor
								.getColumnIndex(SKIN_COL_STORE_TYPE);
						int portBgNeedCol = cursor
								.getColumnIndex(SKIN_COL_PORT_NEED_BG);
						int landBgNeedCol = cursor
								.getColumnIndex(SKIN_COL_LAND_NEED_BG);
						int defPortBgCol = cursor
								.getColumnIndex(SKIN_COL_DEF_PORT_BG_PATH);
						int defLandBgCol = cursor
								.getColumnIndex(SKIN_COL_DEF_LAND_BG_PATH);
						int portBgCol = cursor
								.getColumnIndex(SKIN_COL_PORT_BG_PATH);
						int landBgCol = cursor
								.getColumnIndex(SKIN_COL_LAND_BG_PATH);
						int portCusBgCol = cursor
								.getColumnIndex(SKIN_COL_PORT_HAVE_CUS_BG);
						int landCusBgCol = cursor
								.getColumnIndex(SKIN_COL_LAND_HAVE_CUS_BG);
						int defCol = cursor.getColumnIndex(SKIN_COL_DEF_SKIN);
						int typeCol = cursor.getColumnIndex(SKIN_COL_TYPE);
						int buttonAlphaCol = cursor
								.getColumnIndex(SKIN_COL_BUTTON_ALPHA);
						int buttonColorCol = cursor
								.getColumnIndex(SKIN_COL_BUTTON_COLOR);
						int textAlphaCol = cursor
								.getColumnIndex(SKIN_COL_TEXT_ALPHA);
						int textColorCol = cursor
								.getColumnIndex(SKIN_COL_TEXT_COLOR);
						int candFontCol = cursor
								.getColumnIndex(SKIN_COL_SKIN_CAND_FONT);
						int KBFontCol = cursor
								.getColumnIndex(SKIN_COL_SKIN_KB_FONT);
						int alphaCol = cursor
								.getColumnIndex(SKIN_COL_SKIN_ALPHA);
						// On an empty result isAfterLast is already true after moveToFirst, so the
						// loop body never runs and the list stays empty.
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							IMSkin skin = new IMSkin();
							// Same absent-column rule as getSkinByCursor: a -1 index leaves the
							// IMSkin default in place.
							if (index != -1) {
								skin.mId = cursor.getLong(index);
							}
							if (nameCol != -1) {
								skin.mSkinName = cursor.getString(nameCol);
							}
							if (checkedCol != -1) {
								int check = cursor.getInt(checkedCol);
								skin.mChecked = check == 1;
							}
							if (dataPathCol != -1) {
								skin.mDataPath = cursor.getString(dataPathCol);
							}
							if (previewPathCol != -1) {
								skin.mPreviewPath = cursor
										.getString(previewPathCol);
							}
							if (qisPathCol != -1) {
								skin.mQisPath = cursor.getString(qisPathCol);
							}
							if (storeTypeCol != -1) {
								skin.mStoreType = cursor.getInt(storeTypeCol);
							}
							if (portBgNeedCol != -1) {
								skin.mPortNeedBg = cursor
										.getInt(portBgNeedCol) == 1;
							}
							if (landBgNeedCol != -1) {
								skin.mLandNeedBg = cursor
										.getInt(landBgNeedCol) == 1;
							}
							if (defPortBgCol != -1) {
								skin.mDefPortBgPath = cursor
										.getString(defPortBgCol);
							}
							if (defLandBgCol != -1) {
								skin.mDefLandBgPath = cursor
										.getString(defLandBgCol);
							}
							if (portBgCol != -1) {
								skin.mPortBgPath = cursor.getString(portBgCol);
							}
							if (landBgCol != -1) {
								skin.mLandBgPath = cursor.getString(landBgCol);
							}
							if (portCusBgCol != -1) {
								skin.mPortHaveCusBg = cursor
										.getInt(portCusBgCol) == 1;
							}
							if (landCusBgCol != -1) {
								skin.mLandHaveCusBg = cursor
										.getInt(landCusBgCol) == 1;
							}
							if (defCol != -1) {
								skin.mDefSkin = cursor.getInt(defCol) == 1;
							}
							if (typeCol != -1) {
								skin.mSkinType = cursor.getInt(typeCol);
							}
							if (buttonAlphaCol != -1) {
								skin.mSkinButtonAlpha = cursor
										.getInt(buttonAlphaCol);
							}
							if (textAlphaCol != -1) {
								skin.mSkinTextAlpha = cursor
										.getInt(textAlphaCol);
							}
							if (textColorCol != -1) {
								skin.mSkinTextColor = cursor
										.getInt(textColorCol);
							}
							if (buttonColorCol != -1) {
								skin.mSkinButtonColor = cursor
										.getInt(buttonColorCol);
							}
							if (candFontCol != -1) {
								skin.mSkinCandFont = cursor
										.getString(candFontCol);
							}
							if (KBFontCol != -1) {
								skin.mSkinKBFont = cursor.getString(KBFontCol);
							}
							if (alphaCol != -1) {
								skin.mSkinAlpha = cursor.getInt(alphaCol);
							}
							// Each row becomes a new IMSkin appended in cursor order, which is
							// ascending skin_index_id.
							ret.add(skin);
							cursor.moveToNext();
						}
						// The cursor is closed here only on the normal path; an exception thrown
						// while reading rows jumps straight to the catch.
						cursor.close();
					}
					break;

				// Any type other than TYPE_SKIN runs no query and falls through to the close,
				// returning the empty list.
				default:
					break;
				}
				// Closing here means the next call reopens through the helper.
				if (database.isOpen()) {
					database.close();
				}
			} catch (Exception e) {
				return null;
			}
		}

		return ret;
	}

	/**
	 * Lists skins whose type is any of skinTypes, default skins included, ordered by skin_index_id
	 * with orderByType appended after it, so "DESC" gives newest first and an empty string gives
	 * SQLite's ascending default.
	 */
	public List getData(int type, int[] skinTypes, String orderByType) {
		List ret = null;
		synchronized (QDataBase.this) {
			try {
				ret = new ArrayList();
				SQLiteDatabase database = mHelper.getReadableDatabase();
				if (null == database || !database.isOpen()) {
					return null;
				}
				StringBuffer sql = new StringBuffer();
				// Built inside the try, so a null skinTypes ends in the catch and returns null.
				String args = getWhereArgs(skinTypes);
				switch (type) {
				case TYPE_SKIN:
					// For skinTypes {4, 5} and orderByType "DESC" the text reads SELECT * FROM
					// skin_table WHERE skin_type in (4,5) ORDER BY skin_index_id DESC; orderByType
					// is placed verbatim in the SQL.
					sql.append("SELECT * FROM ").append(TABLE_SKIN_NAME)
							.append(" WHERE ").append(SKIN_COL_TYPE)
							.append(" in ").append(args).append(" ORDER BY ")
							.append(SKIN_COL_INDEX_ID).append(" ")
							.append(orderByType);
					Cursor cursor = database.rawQuery(sql.toString(), null);
					if (null != cursor) {
						int index = -1;
						index = cursor.getColumnIndex(SKIN_COL_ID);
						int nameCol = cursor.getColumnIndex(SKIN_COL_NAME);
						int checkedCol = cursor
								.getColumnIndex(SKIN_COL_CHECKED);
						int dataPathCol = cursor
								.getColumnIndex(SKIN_COL_DATA_PATH);
						int previewPathCol = cursor
								.getColumnIndex(SKIN_COL_PREVIEW_PATH);
						int qisPathCol = cursor
								.getColumnIndex(SKIN_COL_QIS_PATH);
						int storeTypeCol = cursor
								.getColumnIndex(SKIN_COL_STORE_TYPE);
						int portBgNeedCol = cursor
								.getColumnIndex(SKIN_COL_PORT_NEED_BG);
						int landBgNeedCol = cursor
								.getColumnIndex(SKIN_COL_LAND_NEED_BG);
						int defPortBgCol = cursor
								.getColumnIndex(SKIN_COL_DEF_PORT_BG_PATH);
						int defLandBgCol = cursor
								.getColumnIndex(SKIN_COL_DEF_LAND_BG_PATH);
						int portBgCol = cursor
								.getColumnIndex(SKIN_COL_PORT_BG_PATH);
						int landBgCol = cursor
								.getColumnIndex(SKIN_COL_LAND_BG_PATH);
						int portCusBgCol = cursor
								.getColumnIndex(SKIN_COL_PORT_HAVE_CUS_BG);
						int landCusBgCol = cursor
								.getColumnIndex(SKIN_COL_LAND_HAVE_CUS_BG);
						int defCol = cursor.getColumnIndex(SKIN_COL_DEF_SKIN);

						int typeCol = cursor.getColumnIndex(SKIN_COL_TYPE);
						int buttonAlphaCol = cursor
								.getColumnIndex(SKIN_COL_BUTTON_ALPHA);
						int buttonColorCol = cursor
								.getColumnIndex(SKIN_COL_BUTTON_COLOR);
						int textAlphaCol = cursor
								.getColumnIndex(SKIN_COL_TEXT_ALPHA);
						int textColorCol = cursor
								.getColumnIndex(SKIN_COL_TEXT_COLOR);
						int candFontCol = cursor
								.getColumnIndex(SKIN_COL_SKIN_CAND_FONT);
						int KBFontCol = cursor
								.getColumnIndex(SKIN_COL_SKIN_KB_FONT);
						int alphaCol = cursor
								.getColumnIndex(SKIN_COL_SKIN_ALPHA);
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							IMSkin skin = new IMSkin();
							if (index != -1) {
								skin.mId = cursor.getLong(index);
							}
							if (nameCol != -1) {
								skin.mSkinName = cursor.getString(nameCol);
							}
							if (checkedCol != -1) {
								int check = cursor.getInt(checkedCol);
								skin.mChecked = check == 1;
							}
							if (dataPathCol != -1) {
								skin.mDataPath = cursor.getString(dataPathCol);
							}
							if (previewPathCol != -1) {
								skin.mPreviewPath = cursor
										.getString(previewPathCol);
							}
							if (qisPathCol != -1) {
								skin.mQisPath = cursor.getString(qisPathCol);
							}
							if (storeTypeCol != -1) {
								skin.mStoreType = cursor.getInt(storeTypeCol);
							}
							if (portBgNeedCol != -1) {
								skin.mPortNeedBg = cursor
										.getInt(portBgNeedCol) == 1;
							}
							if (landBgNeedCol != -1) {
								skin.mLandNeedBg = cursor
										.getInt(landBgNeedCol) == 1;
							}
							if (defPortBgCol != -1) {
								skin.mDefPortBgPath = cursor
										.getString(defPortBgCol);
							}
							if (defLandBgCol != -1) {
								skin.mDefLandBgPath = cursor
										.getString(defLandBgCol);
							}
							if (portBgCol != -1) {
								skin.mPortBgPath = cursor.getString(portBgCol);
							}
							if (landBgCol != -1) {
								skin.mLandBgPath = cursor.getString(landBgCol);
							}
							if (portCusBgCol != -1) {
								skin.mPortHaveCusBg = cursor
										.getInt(portCusBgCol) == 1;
							}
							if (landCusBgCol != -1) {
								skin.mLandHaveCusBg = cursor
										.getInt(landCusBgCol) == 1;
							}
							if (defCol != -1) {
								skin.mDefSkin = cursor.getInt(defCol) == 1;
							}
							if (typeCol != -1) {
								skin.mSkinType = cursor.getInt(typeCol);
							}
							if (buttonAlphaCol != -1) {
								skin.mSkinButtonAlpha = cursor
										.getInt(buttonAlphaCol);
							}
							if (textAlphaCol != -1) {
								skin.mSkinTextAlpha = cursor
										.getInt(textAlphaCol);
							}
							if (textColorCol != -1) {
								skin.mSkinTextColor = cursor
										.getInt(textColorCol);
							}
							if (buttonColorCol != -1) {
								skin.mSkinButtonColor = cursor
										.getInt(buttonColorCol);
							}
							if (candFontCol != -1) {
								skin.mSkinCandFont = cursor
										.getString(candFontCol);
							}
							if (KBFontCol != -1) {
								skin.mSkinKBFont = cursor.getString(KBFontCol);
							}
							if (alphaCol != -1) {
								skin.mSkinAlpha = cursor.getInt(alphaCol);
							}
							ret.add(skin);
							cursor.moveToNext();
						}
						cursor.close();
					}
					break;

				default:
					break;
				}
				if (database.isOpen()) {
					database.close();
				}
			} catch (Exception e) {
				return null;
			}
		}
		return ret;
	}

	/**
	 * Turns the array into an SQL value list by appending each number and a comma, then replacing
	 * the last comma with ")": {4, 5} gives "(4," then "(4,5," then "(4,5)".
	 */
	private String getWhereArgs(int[] skinTypes) {
		int length = skinTypes.length;
		String args = "(";
		for (int i = 0; i < length; i++) {
			args = args + skinTypes[i] + ",";
		}
		// With an empty array the string is just "(", the cut leaves nothing and the result is
		// ")", so the query built from it fails and the calling getData returns null from its
		// catch.
		return args.substring(0, args.length() - 1) + ")";
	}

	/**
	 * Lists every row in the table, default and non-default skins of all types, in ascending
	 * skin_index_id; null and empty-list results follow the same rules as the other getData
	 * overloads.
	 */
	public List getData(int type) {
		List ret = null;
		synchronized (QDataBase.this) {
			try {
				ret = new ArrayList();
				SQLiteDatabase database = mHelper.getReadableDatabase();
				if (null == database || !database.isOpen()) {
					return null;
				}
				StringBuffer sql = new StringBuffer();
				switch (type) {
				case TYPE_SKIN:
					// No WHERE clause, so this is the only list query that returns the whole
					// table.
					sql.append("SELECT * FROM ").append(TABLE_SKIN_NAME)
							.append(" ORDER BY ").append(SKIN_COL_INDEX_ID);
					Cursor cursor = database.rawQuery(sql.toString(), null);
					if (null != cursor) {
						int index = -1;
						index = cursor.getColumnIndex(SKIN_COL_ID);
						int nameCol = cursor.getColumnIndex(SKIN_COL_NAME);
						int checkedCol = cursor
								.getColumnIndex(SKIN_COL_CHECKED);
						int dataPathCol = cursor
								.getColumnIndex(SKIN_COL_DATA_PATH);
						int previewPathCol = cursor
								.getColumnIndex(SKIN_COL_PREVIEW_PATH);
						int qisPathCol = cursor
								.getColumnIndex(SKIN_COL_QIS_PATH);
						int storeTypeCol = cursor
								.getColumnIndex(SKIN_COL_STORE_TYPE);
						int portBgNeedCol = cursor
								.getColumnIndex(SKIN_COL_PORT_NEED_BG);
						int landBgNeedCol = cursor
								.getColumnIndex(SKIN_COL_LAND_NEED_BG);
						int defPortBgCol = cursor
								.getColumnIndex(SKIN_COL_DEF_PORT_BG_PATH);
						int defLandBgCol = cursor
								.getColumnIndex(SKIN_COL_DEF_LAND_BG_PATH);
						int portBgCol = cursor
								.getColumnIndex(SKIN_COL_PORT_BG_PATH);
						int landBgCol = cursor
								.getColumnIndex(SKIN_COL_LAND_BG_PATH);
						int portCusBgCol = cursor
								.getColumnIndex(SKIN_COL_PORT_HAVE_CUS_BG);
						int landCusBgCol = cursor
								.getColumnIndex(SKIN_COL_LAND_HAVE_CUS_BG);
						int defCol = cursor.getColumnIndex(SKIN_COL_DEF_SKIN);
						int typeCol = cursor.getColumnIndex(SKIN_COL_TYPE);
						int buttonAlphaCol = cursor
								.getColumnIndex(SKIN_COL_BUTTON_ALPHA);
						int buttonColorCol = cursor
								.getColumnIndex(SKIN_COL_BUTTON_COLOR);
						int textAlphaCol = cursor
								.getColumnIndex(SKIN_COL_TEXT_ALPHA);
						int textColorCol = cursor
								.getColumnIndex(SKIN_COL_TEXT_COLOR);
						int candFontCol = cursor
								.getColumnIndex(SKIN_COL_SKIN_CAND_FONT);
						int KBFontCol = cursor
								.getColumnIndex(SKIN_COL_SKIN_KB_FONT);
						int alphaCol = cursor
								.getColumnIndex(SKIN_COL_SKIN_ALPHA);
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							IMSkin skin = new IMSkin();
							if (index != -1) {
								skin.mId = cursor.getLong(index);
							}
							if (nameCol != -1) {
								skin.mSkinName = cursor.getString(nameCol);
							}
							if (checkedCol != -1) {
								int check = cursor.getInt(checkedCol);
								skin.mChecked = check == 1;
							}
							if (dataPathCol != -1) {
								skin.mDataPath = cursor.getString(dataPathCol);
							}
							if (previewPathCol != -1) {
								skin.mPreviewPath = cursor
										.getString(previewPathCol);
							}
							if (qisPathCol != -1) {
								skin.mQisPath = cursor.getString(qisPathCol);
							}
							if (storeTypeCol != -1) {
								skin.mStoreType = cursor.getInt(storeTypeCol);
							}
							if (portBgNeedCol != -1) {
								skin.mPortNeedBg = cursor
										.getInt(portBgNeedCol) == 1;
							}
							if (landBgNeedCol != -1) {
								skin.mLandNeedBg = cursor
										.getInt(landBgNeedCol) == 1;
							}
							if (defPortBgCol != -1) {
								skin.mDefPortBgPath = cursor
										.getString(defPortBgCol);
							}
							if (defLandBgCol != -1) {
								skin.mDefLandBgPath = cursor
										.getString(defLandBgCol);
							}
							if (portBgCol != -1) {
								skin.mPortBgPath = cursor.getString(portBgCol);
							}
							if (landBgCol != -1) {
								skin.mLandBgPath = cursor.getString(landBgCol);
							}
							if (portCusBgCol != -1) {
								skin.mPortHaveCusBg = cursor
										.getInt(portCusBgCol) == 1;
							}
							if (landCusBgCol != -1) {
								skin.mLandHaveCusBg = cursor
										.getInt(landCusBgCol) == 1;
							}
							if (defCol != -1) {
								skin.mDefSkin = cursor.getInt(defCol) == 1;
							}
							if (typeCol != -1) {
								skin.mSkinType = cursor.getInt(typeCol);
							}
							if (buttonAlphaCol != -1) {
								skin.mSkinButtonAlpha = cursor
										.getInt(buttonAlphaCol);
							}
							if (textAlphaCol != -1) {
								skin.mSkinTextAlpha = cursor
										.getInt(textAlphaCol);
							}
							if (textColorCol != -1) {
								skin.mSkinTextColor = cursor
										.getInt(textColorCol);
							}
							if (buttonColorCol != -1) {
								skin.mSkinButtonColor = cursor
										.getInt(buttonColorCol);
							}
							if (candFontCol != -1) {
								skin.mSkinCandFont = cursor
										.getString(candFontCol);
							}
							if (KBFontCol != -1) {
								skin.mSkinKBFont = cursor.getString(KBFontCol);
							}
							if (alphaCol != -1) {
								skin.mSkinAlpha = cursor.getInt(alphaCol);
							}
							ret.add(skin);
							cursor.moveToNext();
						}
						cursor.close();
					}
					break;

				default:
					break;
				}
				if (database.isOpen()) {
					database.close();
				}
			} catch (Exception e) {
				return null;
			}
		}
		return ret;
	}

	/**
	 * Looks up one skin by skin_id for TYPE_SKIN and returns it as an IMSkin, or null when the
	 * database is closed, no row matches, the query throws, or the type is anything else.
	 */
	public Object query(int type, Object arg0) {
		Object ret = null;
		synchronized (QDataBase.this) {
			// Opened before the switch and outside any try, so an exception from
			// getReadableDatabase leaves this method instead of being swallowed.
			SQLiteDatabase database = mHelper.getReadableDatabase();
			switch (type) {
			case TYPE_SKIN:
				if (database == null || !database.isOpen()) {
					return null;
				}
				try {
					// arg0 is turned into text with String.valueOf and bound as a parameter, so a
					// Long id 12 and a String "12" select the same row.
					Cursor cursor = database
							.rawQuery(
									"SELECT * FROM " + TABLE_SKIN_NAME
											+ " WHERE " + SKIN_COL_ID + "=?",
									new String[] { String.valueOf(arg0) });
					if (cursor == null) {
						if (database.isOpen()) {
							database.close();
						}
						return null;
					}

					// Guards getSkinByCursor, which reads row 0 and needs the cursor to hold at
					// least one row.
					if (cursor.getCount() <= 0) {
						cursor.close();
						if (database.isOpen()) {
							database.close();
						}
						return null;
					}

					// Closed right after the single row is read, then the database is closed
					// before the result is stored.
					IMSkin skin = getSkinByCursor(cursor);
					cursor.close();
					if (database.isOpen()) {
						database.close();
					}
					ret = skin;
				} catch (Exception e) {

				}
				break;
			// No query exists for this type; the database opened above is closed and null is
			// returned.
			case TYPE_CATE_DICT:
				if (database.isOpen()) {
					database.close();
				}
				break;
			default:
				if (database.isOpen()) {
					database.close();
				}
				break;
			}

		}
		return ret;
	}

	/**
	 * Returns the largest skin_id among rows whose skin_type is 4, 5 or 6, or 0 when the database
	 * is not open or the query throws.
	 */
	public long getCustomSkinMaxId() {
		long ret = 0;
		synchronized (QDataBase.this) {
			SQLiteDatabase database = mHelper.getReadableDatabase();
			if (database != null && database.isOpen()) {
				try {

					// MAX over no matching rows gives one row holding NULL, so the cursor is never
					// empty; the value read from it is what getLong yields for NULL.
					Cursor cursor = database
							.rawQuery(
									"SELECT MAX(skin_id) FROM skin_table WHERE "
											+ SKIN_COL_TYPE
											+ "="
											+ String.valueOf(4)
											+ " or " + SKIN_COL_TYPE + "="
									+ String.valueOf(6)
									+ " or " + SKIN_COL_TYPE + "="
									+ String.valueOf(5), null);
					if (null != cursor) {
						cursor.moveToFirst();
						// Reads column 0 of the single aggregate row; ret keeps its starting 0 if
						// this throws.
						ret = cursor.getLong(0);
					} else if (database.isOpen()) {
						database.close();
					}
				} catch (Exception e) {
					// Errors are only printed; the method still returns whatever ret held,
					// normally 0.
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Adds one IMSkin row and returns true when SQLite reports a new row id; a duplicate skin_id
	 * breaks the UNIQUE constraint, insert returns -1 and the result is false.
	 */
	public boolean insert(int type, Object arg0) {
		boolean ret = false;
		synchronized (QDataBase.this) {
			SQLiteDatabase database = mHelper.getWritableDatabase();
			long row = -1;
			switch (type) {
			case TYPE_SKIN:
				// arg0 must be an IMSkin; any other object throws ClassCastException out of this
				// method, since there is no try here.
				IMSkin skin = (IMSkin) arg0;
				ContentValues values = getValues(skin);
				// SKIN_COL_NAME is the null-column hack: if getValues returned null for a null
				// skin, SQLite still inserts a row with only that column set to NULL.
				row = database.insert(TABLE_SKIN_NAME, SKIN_COL_NAME, values);
				break;
			default:
				break;
			}
			if (database.isOpen()) {
				database.close();
			}
			// For any type but TYPE_SKIN row stays -1, so the result is false after the database
			// is closed.
			ret = row != -1;
		}
		return ret;
	}

	/**
	 * Removes every row whose skin_id equals the skin's mId; true means the delete call completed,
	 * not that a row was removed.
	 */
	public boolean delete(int type, Object arg0) {
		boolean ret = true;
		synchronized (QDataBase.this) {
			SQLiteDatabase database = mHelper.getWritableDatabase();
			int res = -1;
			switch (type) {
			case TYPE_SKIN:

				// arg0 must be a non-null IMSkin; a null or other object throws out of the method,
				// leaving the database open for that call.
				IMSkin skin = (IMSkin) arg0;
				String where = SKIN_COL_ID + "=?";
				res = database.delete(TABLE_SKIN_NAME, where,
						new String[] { String.valueOf(skin.mId) });

				break;
			default:
				break;
			}
			if (database.isOpen()) {
				database.close();
			}
			// SQLiteDatabase.delete returns the number of rows removed, never -1, so a count of 0
			// also gives true; only a non-skin type, which keeps res at -1, gives false.
			ret = res != -1;
		}

		return ret;
	}

	/**
	 * Rewrites all columns that getValues sets for the row with the skin's skin_id, leaving
	 * skin_index_id and so the list order unchanged.
	 */
	public boolean update(int type, Object arg0) {
		boolean ret = false;
		synchronized (QDataBase.this) {
			int res = -1;
			switch (type) {
			case TYPE_SKIN:
				try {

					IMSkin skin = (IMSkin) arg0;
					ContentValues values = getValues(skin);
					SQLiteDatabase database = mHelper.getWritableDatabase();
					if (null != database && database.isOpen()) {
						// update returns the count of rows changed; it runs only when the database
						// is open, otherwise res stays -1.
						res = database.update(TABLE_SKIN_NAME, values,
								SKIN_COL_ID + "=?",
								new String[] { String.valueOf(skin.mId) });
					}
					if (database.isOpen()) {
						database.close();
					}
				} catch (Exception e) {
				}

				break;
			default:
				break;
			}
			// A matching count of 0, an id with no row, still counts as success because only -1
			// yields false.
			ret = res != -1;
		}
		return ret;
	}

	/**
	 * Lists only rows flagged as default skins, of any type, in ascending skin_index_id; it
	 * ignores the type selector entirely and follows the same null and empty-list rules as
	 * getData.
	 */
	public List getDefaultSkin() {
		List ret = null;
		synchronized (QDataBase.this) {
			try {
				ret = new ArrayList();
				SQLiteDatabase database = mHelper.getReadableDatabase();
				if (null == database || !database.isOpen()) {
					return null;
				}
				StringBuffer sql = new StringBuffer();

				// The text reads SELECT * FROM skin_table WHERE skin_is_default=1 ORDER BY
				// skin_index_id, the complement of the skin_is_default!=1 filter in getData(int,
				// int) except for rows holding NULL, which neither query returns.
				sql.append("SELECT * FROM ").append(TABLE_SKIN_NAME)
						.append(" WHERE ").append(SKIN_COL_DEF_SKIN)
						.append("=1 ORDER BY ").append(SKIN_COL_INDEX_ID);
				Cursor cursor = database.rawQuery(sql.toString(), null);
				if (null != cursor) {
					int index = -1;
					index = cursor.getColumnIndex(SKIN_COL_ID);
					int nameCol = cursor.getColumnIndex(SKIN_COL_NAME);
					int checkedCol = cursor.getColumnIndex(SKIN_COL_CHECKED);
					int dataPathCol = cursor
							.getColumnIndex(SKIN_COL_DATA_PATH);
					int previewPathCol = cursor
							.getColumnIndex(SKIN_COL_PREVIEW_PATH);
					int qisPathCol = cursor.getColumnIndex(SKIN_COL_QIS_PATH);
					int storeTypeCol = cursor
							.getColumnIndex(SKIN_COL_STORE_TYPE);
					int portBgNeedCol = cursor
							.getColumnIndex(SKIN_COL_PORT_NEED_BG);
					int landBgNeedCol = cursor
							.getColumnIndex(SKIN_COL_LAND_NEED_BG);
					int defPortBgCol = cursor
							.getColumnIndex(SKIN_COL_DEF_PORT_BG_PATH);
					int defLandBgCol = cursor
							.getColumnIndex(SKIN_COL_DEF_LAND_BG_PATH);
					int portBgCol = cursor
							.getColumnIndex(SKIN_COL_PORT_BG_PATH);
					int landBgCol = cursor
							.getColumnIndex(SKIN_COL_LAND_BG_PATH);
					int portCusBgCol = cursor
							.getColumnIndex(SKIN_COL_PORT_HAVE_CUS_BG);
					int landCusBgCol = cursor
							.getColumnIndex(SKIN_COL_LAND_HAVE_CUS_BG);
					int defCol = cursor.getColumnIndex(SKIN_COL_DEF_SKIN);
					int typeCol = cursor.getColumnIndex(SKIN_COL_TYPE);
					int buttonAlphaCol = cursor
							.getColumnIndex(SKIN_COL_BUTTON_ALPHA);
					int buttonColorCol = cursor
							.getColumnIndex(SKIN_COL_BUTTON_COLOR);
					int textAlphaCol = cursor
							.getColumnIndex(SKIN_COL_TEXT_ALPHA);
					int textColorCol = cursor
							.getColumnIndex(SKIN_COL_TEXT_COLOR);
					int candFontCol = cursor
							.getColumnIndex(SKIN_COL_SKIN_CAND_FONT);
					int KBFontCol = cursor
							.getColumnIndex(SKIN_COL_SKIN_KB_FONT);
					int alphaCol = cursor.getColumnIndex(SKIN_COL_SKIN_ALPHA);
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						IMSkin skin = new IMSkin();
						if (index != -1) {
							skin.mId = cursor.getLong(index);
						}
						if (nameCol != -1) {
							skin.mSkinName = cursor.getString(nameCol);
						}
						if (checkedCol != -1) {
							int check = cursor.getInt(checkedCol);
							skin.mChecked = check == 1;
						}
						if (dataPathCol != -1) {
							skin.mDataPath = cursor.getString(dataPathCol);
						}
						if (previewPathCol != -1) {
							skin.mPreviewPath = cursor
									.getString(previewPathCol);
						}
						if (qisPathCol != -1) {
							skin.mQisPath = cursor.getString(qisPathCol);
						}
						if (storeTypeCol != -1) {
							skin.mStoreType = cursor.getInt(storeTypeCol);
						}
						if (portBgNeedCol != -1) {
							skin.mPortNeedBg = cursor.getInt(portBgNeedCol) == 1;
						}
						if (landBgNeedCol != -1) {
							skin.mLandNeedBg = cursor.getInt(landBgNeedCol) == 1;
						}
						if (defPortBgCol != -1) {
							skin.mDefPortBgPath = cursor
									.getString(defPortBgCol);
						}
						if (defLandBgCol != -1) {
							skin.mDefLandBgPath = cursor
									.getString(defLandBgCol);
						}
						if (portBgCol != -1) {
							skin.mPortBgPath = cursor.getString(portBgCol);
						}
						if (landBgCol != -1) {
							skin.mLandBgPath = cursor.getString(landBgCol);
						}
						if (portCusBgCol != -1) {
							skin.mPortHaveCusBg = cursor.getInt(portCusBgCol) == 1;
						}
						if (landCusBgCol != -1) {
							skin.mLandHaveCusBg = cursor.getInt(landCusBgCol) == 1;
						}
						if (defCol != -1) {
							skin.mDefSkin = cursor.getInt(defCol) == 1;
						}
						if (typeCol != -1) {
							skin.mSkinType = cursor.getInt(typeCol);
						}
						if (buttonAlphaCol != -1) {
							skin.mSkinButtonAlpha = cursor
									.getInt(buttonAlphaCol);
						}
						if (textAlphaCol != -1) {
							skin.mSkinTextAlpha = cursor.getInt(textAlphaCol);
						}
						if (textColorCol != -1) {
							skin.mSkinTextColor = cursor.getInt(textColorCol);
						}
						if (buttonColorCol != -1) {
							skin.mSkinButtonColor = cursor
									.getInt(buttonColorCol);
						}
						if (candFontCol != -1) {
							skin.mSkinCandFont = cursor.getString(candFontCol);
						}
						if (KBFontCol != -1) {
							skin.mSkinKBFont = cursor.getString(KBFontCol);
						}
						if (alphaCol != -1) {
							skin.mSkinAlpha = cursor.getInt(alphaCol);
						}
						// Rows are appended in cursor order, so the first default skin inserted
						// comes first in the list.
						ret.add(skin);
						cursor.moveToNext();
					}
					cursor.close();
				}
				if (database.isOpen()) {
					database.close();
				}
			} catch (Exception e) {
				// As in the other list reads, any exception discards collected skins and returns
				// null rather than a partial list.
				return null;
			}
		}
		return ret;
	}
}

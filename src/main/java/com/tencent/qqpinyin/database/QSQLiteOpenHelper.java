/*
 * Builds and migrates the skin database through Android's SQLiteOpenHelper callbacks. The type
 * given to the constructor decides what onCreate builds, and only type 1 creates a table,
 * skin_table. Upgrades act only when the target version is 702. Each upgrade path rebuilds
 * skin_table in four steps: create a temporary table, copy the rows into it, drop the old table,
 * and rename the copy. All table SQL comes from the QDataBase helpers.
 */
package com.tencent.qqpinyin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QSQLiteOpenHelper extends SQLiteOpenHelper {
	/**
	 * Set once in the constructor and read only by onCreate; any value other than 1 creates no
	 * table at all.
	 */
	private int mDBType;
	public QSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, int type) {
		super(context, name, factory, version);
		this.mDBType = type;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		switch (mDBType) {
			case 1:
				db.execSQL(QDataBase.getCreateTableSql("skin_table"));
				break;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade to any other version runs no statements and leaves the schema as it is.
		if(newVersion == 702)
		{
			if(oldVersion == 701){
				
				// The rows must be copied into the temporary table before the old one is dropped;
				// dropping first would lose every existing skin row.
				db.execSQL(QDataBase.getCreateTableSql("skin_table_tmp"));
				String sql = "INSERT INTO skin_table_tmp(skin_id,skin_name,skin_checked,skin_data_path,skin_preview_path,skin_qis_path,skin_store_tpye,skin_port_need_bg,skin_land_need_bg,skin_def_port_bg,skin_def_land_bg,skin_port_have_cus_bg,skin_land_have_cus_bg,skin_is_default,skin_reserved_1,skin_reserved_2,skin_reserved_3,skin_reserved_4,skin_reserved_5,skin_reserved_6,skin_type,skin_skin_alpha,skin_button_alpha,skin_text_alpha,skin_index_id)"
					+ " SELECT skin_id,skin_name,skin_checked,skin_data_path,skin_preview_path,skin_qis_path,skin_store_tpye,skin_port_need_bg,skin_land_need_bg,skin_def_port_bg,skin_def_land_bg,skin_port_have_cus_bg,skin_land_have_cus_bg,skin_is_default,skin_reserved_1,skin_reserved_2,skin_reserved_3,skin_reserved_4,skin_reserved_5,skin_reserved_6,skin_type,skin_skin_alpha,skin_button_alpha,skin_text_alpha,skin_index_id"
					+ " FROM skin_table";
				
				db.execSQL(sql);
				db.execSQL(QDataBase.getDropTableSql("skin_table"));
				// The rename puts the rebuilt table back under the name that onCreate uses, so
				// both fresh and upgraded databases end up with the same table name.
				db.execSQL(QDataBase.getRenameSql("skin_table_tmp", "skin_table"));
				
			}else if(oldVersion == 700){
				
				// From 700 the same full column list is copied as from 701, because both old
				// tables already have the type, alpha and index columns.
				db.execSQL(QDataBase.getCreateTableSql("skin_table_tmp"));
				String sql = "INSERT INTO skin_table_tmp(skin_id,skin_name,skin_checked,skin_data_path,skin_preview_path,skin_qis_path,skin_store_tpye,skin_port_need_bg,skin_land_need_bg,skin_def_port_bg,skin_def_land_bg,skin_port_have_cus_bg,skin_land_have_cus_bg,skin_is_default,skin_reserved_1,skin_reserved_2,skin_reserved_3,skin_reserved_4,skin_reserved_5,skin_reserved_6,skin_type,skin_skin_alpha,skin_button_alpha,skin_text_alpha,skin_index_id)"
					+ " SELECT skin_id,skin_name,skin_checked,skin_data_path,skin_preview_path,skin_qis_path,skin_store_tpye,skin_port_need_bg,skin_land_need_bg,skin_def_port_bg,skin_def_land_bg,skin_port_have_cus_bg,skin_land_have_cus_bg,skin_is_default,skin_reserved_1,skin_reserved_2,skin_reserved_3,skin_reserved_4,skin_reserved_5,skin_reserved_6,skin_type,skin_skin_alpha,skin_button_alpha,skin_text_alpha,skin_index_id"
					+ " FROM skin_table";
				
				db.execSQL(sql);
				db.execSQL(QDataBase.getDropTableSql("skin_table"));
				db.execSQL(QDataBase.getRenameSql("skin_table_tmp", "skin_table"));
				
			}else{
				db.execSQL(QDataBase.getCreateTableSql("skin_table_tmp"));
				// older tables lack the type, alpha and index columns, so defaults are filled in
				String sql = "INSERT INTO skin_table_tmp(skin_id,skin_name,skin_checked,skin_data_path,skin_preview_path,skin_qis_path,skin_store_tpye,skin_port_need_bg,skin_land_need_bg,skin_def_port_bg,skin_def_land_bg,skin_port_have_cus_bg,skin_land_have_cus_bg,skin_is_default,skin_reserved_1,skin_reserved_2,skin_reserved_3,skin_reserved_4,skin_reserved_5,skin_reserved_6,skin_type,skin_button_alpha,skin_text_alpha,skin_skin_alpha,skin_index_id)"
					+ " SELECT skin_id,skin_name,skin_checked,skin_data_path,skin_preview_path,skin_qis_path,skin_store_tpye,skin_port_need_bg,skin_land_need_bg,skin_def_port_bg,skin_def_land_bg,skin_port_have_cus_bg,skin_land_have_cus_bg,skin_is_default,skin_reserved_1,skin_reserved_2,skin_reserved_3,skin_reserved_4,skin_reserved_5,skin_reserved_6, 0, 255, 255, 76, null"
					+ " FROM skin_table";
				
				// The target list puts button and text alpha before skin alpha, so the constants
				// land as skin_type 0, skin_button_alpha 255, skin_text_alpha 255, skin_skin_alpha
				// 76 and skin_index_id null.
				db.execSQL(sql);
				db.execSQL(QDataBase.getDropTableSql("skin_table"));
				db.execSQL(QDataBase.getRenameSql("skin_table_tmp", "skin_table"));
				
			}
		}
	}

}

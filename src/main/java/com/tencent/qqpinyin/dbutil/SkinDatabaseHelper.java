/*
 * Creates and migrates the skin database. onCreate builds the skin, lovers, DIY and user skin
 * tables, but only when the extra dbVersion is 1. onUpgrade checks version thresholds in ascending
 * order, adding the tables and columns an older file lacks, with statements built by SkinDatabase.
 */
package com.tencent.qqpinyin.dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 功 能: 管理皮肤信息表的创建 
 */
public class SkinDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Separate from the SQLiteOpenHelper version, this selects what onCreate builds; any value
	 * other than 1 creates no tables.
	 */
	private int dbVersion;

	public SkinDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version, int dbVersion) {
		super(context, name, factory, version);
		this.dbVersion = dbVersion;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		switch (dbVersion) {
		case 1:
			db.execSQL(SkinDatabase.createSkinTable("skin_table"));
			db.execSQL(SkinDatabase.createLoversTable());
			db.execSQL(SkinDatabase.createDiyTable());
			db.execSQL(SkinDatabase.createUserSkinTable());
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		boolean rebuild = false;
		// Files older than 702 get skin_table recreated through a temporary table. The rebuild
		// flag then skips every later ALTER on skin_table in this call.
		if (oldVersion < 702) {
			db.execSQL(SkinDatabase.createSkinTable("skin_table_tmp"));
			db.execSQL(SkinDatabase.dropTableSql("skin_table"));
			db.execSQL(SkinDatabase.renameTableSql(
					"skin_table_tmp", "skin_table"));
			rebuild = true;
		}
		if (!rebuild) {

			if (oldVersion < 703) {
				db.execSQL(SkinDatabase
						.addSkinIntColumnSql("skin_is_sound"));
				db.execSQL(SkinDatabase
						.addSkinIntColumnSql("skin_is_animation"));
				db.execSQL(SkinDatabase
						.addSkinIntColumnSql("qq_skin_id"));
				db.execSQL(SkinDatabase
						.addSkinIntColumnSql("qq_skin_author"));
				db.execSQL(SkinDatabase
						.addSkinTextColumnSql("qq_skin_size"));
				db.execSQL(SkinDatabase
						.addSkinTextColumnSql("skin_share_image_url"));
			}
			if (oldVersion < 3001) {
				db.execSQL(SkinDatabase
						.addSkinIntColumnSql("skin_is_3d"));
			}
			if (oldVersion < 3004) {
				db.execSQL(SkinDatabase
						.addSkinTextColumnSql("share_title"));
				db.execSQL(SkinDatabase
						.addSkinTextColumnSql("share_desc"));
				db.execSQL(SkinDatabase
						.addSkinTextColumnSql("share_weibo_msg"));
				db.execSQL(SkinDatabase
						.addSkinIntColumnSql("share_type"));
				db.execSQL(SkinDatabase
						.addSkinIntColumnSql("update_time"));
			}
			if (oldVersion < 3005) {
				db.execSQL(SkinDatabase
						.addSkinTextColumnSql("video_url"));
			}
		}
			
		// The lovers, DIY and user tables are created for any file below their threshold, rebuilt
		// or not, so a file at version 600 ends with all four tables.
		if (oldVersion < 3006) {
			db.execSQL(SkinDatabase.createLoversTable());
			if (!rebuild) {
				db.execSQL(SkinDatabase.addSkinIntColumnSql("skin_relation_id"));				
			}
		}
		if (oldVersion < 3009) {
			if (!rebuild) {
				db.execSQL(SkinDatabase.addSkinIntColumnSql("is_publish"));
				db.execSQL(SkinDatabase.addSkinIntColumnSql("is_unverified"));
				db.execSQL(SkinDatabase.addSkinTextColumnSql("skin_author_icon"));
				db.execSQL(SkinDatabase.addSkinTextColumnSql("skin_author_id"));
				db.execSQL(SkinDatabase.addSkinIntColumnSql("download_count"));
				db.execSQL(SkinDatabase.addSkinIntColumnSql("is_download_ugc"));				
			}
			db.execSQL(SkinDatabase.createDiyTable());
		}
		if (oldVersion < 3010){
			if (!rebuild) {
				db.execSQL(SkinDatabase.addSkinIntColumnSql("skin_login_state"));
			}
			db.execSQL(SkinDatabase.createUserSkinTable());
		}
		// Columns on skin_diy are added only when oldVersion is at least 3009, because below that
		// the table is created by createDiyTable earlier in this same call. From 3015, the 3019,
		// 3020 and 3028 steps run, adding skin_category, has_special and skin_is_new_downloaded.
		if (oldVersion >= 3009 && oldVersion < 3011) {
			db.execSQL(SkinDatabase.addIntColumnSql("skin_diy", "is_dey"));
			db.execSQL(SkinDatabase.addIntColumnSql("skin_diy", "dey_id"));
			db.execSQL(SkinDatabase.addTextColumnSql("skin_diy", "skin_story"));
		}
		if (oldVersion < 3012) {
			if (!rebuild) {
				db.execSQL(SkinDatabase.addSkinIntColumnSql("is_dey"));				
			}
		}
		if (oldVersion >= 3009 && oldVersion < 3015) {
			db.execSQL(SkinDatabase.addIntColumnSql("skin_diy", "bg_source"));
		}
		if (oldVersion >= 3009 && oldVersion < 3019) {
			db.execSQL(SkinDatabase.addIntColumnSql("skin_diy", "skin_category"));
		}
		if (oldVersion >= 3009 && oldVersion < 3020) {
			db.execSQL(SkinDatabase.addIntColumnSql("skin_diy", "has_special"));
		}
		// skin_user is created at the 3010 step, so only files already at 3010 or later alter it
		// here.
		if (oldVersion >= 3010 && oldVersion < 3028) {
			db.execSQL(SkinDatabase.addIntColumnSql("skin_user", "skin_is_new_downloaded"));
		}
	}

	/**
	 * Empty so that opening a file whose stored version is higher keeps its data instead of the
	 * default exception.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}

/*
 * Opens the skin database, creating skin_table for a new file and moving older files to the
 * current schema. Android's SQLiteOpenHelper calls onCreate or onUpgrade based on the version
 * stored in the file, running each inside a transaction, so a failing statement leaves the file at
 * its old version. Each rebuild creates a fresh table from SkinDao's definition, copies rows
 * across, drops the old table and renames the new one into place.
 */
package com.tencent.qqpinyin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 对外提供数据库的创建，新建，升级等操作
 */
public final class SkinDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set to 1 and never changed in this class, so onCreate always takes the first case.
     */
    private int schemaStep = 1;

    public SkinDatabaseHelper(Context context, String name) {
        // The database version is 3000: a new file gets onCreate, and a file with a lower stored
        // version gets onUpgrade with that stored number as oldVersion.
        super(context, name, null, 3000);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Only step 1 is handled; any other value would leave the new database with no tables.
        switch (schemaStep) {
            case 1:
                sqLiteDatabase.execSQL(SkinDao.createTableSql("skin_table"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The 700 and 701 branches run the same rebuild, copying the same named columns from the
        // old table.
        if (oldVersion == 700) {
            // The temporary table has the full current schema, so any column not named in the
            // INSERT below is filled with that table's default.
            db.execSQL(SkinDao.createTableSql("skin_table_tmp"));
            // Columns pair up by position between the INSERT list and the SELECT list, so both
            // lists must keep the same order.
            db.execSQL("INSERT INTO skin_table_tmp(skin_id,"
                    + "skin_name,"
                    + "skin_checked,"
                    + "skin_data_path,"
                    + "skin_preview_path,"
                    + "skin_qis_path,"
                    + "skin_store_tpye,"
                    + "skin_port_need_bg,"
                    + "skin_land_need_bg,"
                    + "skin_def_port_bg,"
                    + "skin_def_land_bg,"
                    + "skin_port_have_cus_bg,"
                    + "skin_land_have_cus_bg,"
                    + "skin_is_default,"
                    + "skin_reserved_1,"
                    + "skin_reserved_2,"
                    + "skin_reserved_3,"
                    + "skin_reserved_4,"
                    + "skin_reserved_5,"
                    + "skin_reserved_6,"
                    + "skin_type,"
                    + "skin_skin_alpha,"
                    + "skin_button_alpha,"
                    + "skin_text_alpha,"
                    + "skin_index_id)"
                    + " SELECT skin_id,"
                    + "skin_name,"
                    + "skin_checked,"
                    + "skin_data_path,"
                    + "skin_preview_path,"
                    + "skin_qis_path,"
                    + "skin_store_tpye,"
                    + "skin_port_need_bg,"
                    + "skin_land_need_bg,"
                    + "skin_def_port_bg,"
                    + "skin_def_land_bg,"
                    + "skin_port_have_cus_bg,"
                    + "skin_land_have_cus_bg,"
                    + "skin_is_default,"
                    + "skin_reserved_1,"
                    + "skin_reserved_2,"
                    + "skin_reserved_3,"
                    + "skin_reserved_4,"
                    + "skin_reserved_5,"
                    + "skin_reserved_6,"
                    + "skin_type,"
                    + "skin_skin_alpha,"
                    + "skin_button_alpha,"
                    + "skin_text_alpha,"
                    + "skin_index_id"
                    + " FROM skin_table");
            // The old table is dropped before the rename because the new table cannot take a name
            // that is still in use.
            db.execSQL(SkinDao.dropTableSql("skin_table"));
            db.execSQL(SkinDao.renameTableSql("skin_table_tmp", "skin_table"));
        } else if (oldVersion == 701) {
            db.execSQL(SkinDao.createTableSql("skin_table_tmp"));
            db.execSQL("INSERT INTO skin_table_tmp(skin_id,"
                    + "skin_name,"
                    + "skin_checked,"
                    + "skin_data_path,"
                    + "skin_preview_path,"
                    + "skin_qis_path,"
                    + "skin_store_tpye,"
                    + "skin_port_need_bg,"
                    + "skin_land_need_bg,"
                    + "skin_def_port_bg,"
                    + "skin_def_land_bg,"
                    + "skin_port_have_cus_bg,"
                    + "skin_land_have_cus_bg,"
                    + "skin_is_default,"
                    + "skin_reserved_1,"
                    + "skin_reserved_2,"
                    + "skin_reserved_3,"
                    + "skin_reserved_4,"
                    + "skin_reserved_5,"
                    + "skin_reserved_6,"
                    + "skin_type,"
                    + "skin_skin_alpha,"
                    + "skin_button_alpha,"
                    + "skin_text_alpha,"
                    + "skin_index_id)"
                    + " SELECT skin_id,"
                    + "skin_name,"
                    + "skin_checked,"
                    + "skin_data_path,"
                    + "skin_preview_path,"
                    + "skin_qis_path,"
                    + "skin_store_tpye,"
                    + "skin_port_need_bg,"
                    + "skin_land_need_bg,"
                    + "skin_def_port_bg,"
                    + "skin_def_land_bg,"
                    + "skin_port_have_cus_bg,"
                    + "skin_land_have_cus_bg,"
                    + "skin_is_default,"
                    + "skin_reserved_1,"
                    + "skin_reserved_2,"
                    + "skin_reserved_3,"
                    + "skin_reserved_4,"
                    + "skin_reserved_5,"
                    + "skin_reserved_6,"
                    + "skin_type,"
                    + "skin_skin_alpha,"
                    + "skin_button_alpha,"
                    + "skin_text_alpha,"
                    + "skin_index_id"
                    + " FROM skin_table");
            db.execSQL(SkinDao.dropTableSql("skin_table"));
            db.execSQL(SkinDao.renameTableSql("skin_table_tmp", "skin_table"));
        } else if (oldVersion < 700) {
            db.execSQL(SkinDao.createTableSql("skin_table_tmp"));
            // By position, the constants give skin_type 0, skin_button_alpha 255, skin_text_alpha
            // 255, skin_skin_alpha 76 and skin_index_id null. The INSERT list here names the alpha
            // columns in a different order from the other branches, so it must not be reordered
            // without reordering the values too.
            db.execSQL("INSERT INTO skin_table_tmp(skin_id,"
                    + "skin_name,"
                    + "skin_checked,"
                    + "skin_data_path,"
                    + "skin_preview_path,"
                    + "skin_qis_path,"
                    + "skin_store_tpye,"
                    + "skin_port_need_bg,"
                    + "skin_land_need_bg,"
                    + "skin_def_port_bg,"
                    + "skin_def_land_bg,"
                    + "skin_port_have_cus_bg,"
                    + "skin_land_have_cus_bg,"
                    + "skin_is_default,"
                    + "skin_reserved_1,"
                    + "skin_reserved_2,"
                    + "skin_reserved_3,"
                    + "skin_reserved_4,"
                    + "skin_reserved_5,"
                    + "skin_reserved_6,"
                    + "skin_type,"
                    + "skin_button_alpha,"
                    + "skin_text_alpha,"
                    + "skin_skin_alpha,"
                    + "skin_index_id)"
                    + " SELECT skin_id,"
                    + "skin_name,"
                    + "skin_checked,"
                    + "skin_data_path,"
                    + "skin_preview_path,"
                    + "skin_qis_path,"
                    + "skin_store_tpye,"
                    + "skin_port_need_bg,"
                    + "skin_land_need_bg,"
                    + "skin_def_port_bg,"
                    + "skin_def_land_bg,"
                    + "skin_port_have_cus_bg,"
                    + "skin_land_have_cus_bg,"
                    + "skin_is_default,"
                    + "skin_reserved_1,"
                    + "skin_reserved_2,"
                    + "skin_reserved_3,"
                    + "skin_reserved_4,"
                    + "skin_reserved_5,"
                    + "skin_reserved_6,"
                    + " 0, 255, 255, 76, null"
                    + " FROM skin_table");
            // The same drop-then-rename step as the other branches, which leaves the rebuilt table
            // under the original name.
            db.execSQL(SkinDao.dropTableSql("skin_table"));
            db.execSQL(SkinDao.renameTableSql("skin_table_tmp", "skin_table"));
        }
        // Only 702 skips the rebuild above, so only it gets the new columns here; a rebuilt table
        // already has them. Databases at 703 or later get no change here.
        if (oldVersion == 702) {
            // Each statement adds one column to the existing skin_table; the first four use
            // SkinDao's integer column helper and the last two its text column helper.
            db.execSQL(SkinDao.addIntColumnSql("skin_is_sound"));
            db.execSQL(SkinDao.addIntColumnSql("skin_is_animation"));
            db.execSQL(SkinDao.addIntColumnSql("qq_skin_id"));
            db.execSQL(SkinDao.addIntColumnSql("qq_skin_author"));
            db.execSQL(SkinDao.addTextColumnSql("qq_skin_size"));
            db.execSQL(SkinDao.addTextColumnSql("skin_share_image_url"));
        }
    }
}

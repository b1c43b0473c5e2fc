/*
 * Creates and migrates the SQLite database that holds custom text-expression templates in the
 * custom_crazy_doutu table. Its columns store position, text size, length limits, colours, shadow,
 * hint and ordering. The framework calls onCreate for a new file and onUpgrade for an older one,
 * and both go through createCrazyDoutuTable. onDowngrade leaves the database untouched.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CrazyDoutuDbHelper extends SQLiteOpenHelper {
    public CrazyDoutuDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createCrazyDoutuTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than 3022 get the new table and lose the old exp table. For example,
        // oldVersion 3000 runs both steps, while 3022 or later runs neither. The drop comes after
        // the create, and its SQLException is printed and ignored, so a missing exp table doesn't
        // stop the upgrade.
        if (oldVersion < 3022) {
            createCrazyDoutuTable(db);
            try {
                db.execSQL("DROP TABLE exp");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The empty override replaces SQLiteOpenHelper's default, which throws on a downgrade, so
     * opening with a lower version keeps the schema and rows as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createCrazyDoutuTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // IF NOT EXISTS lets onUpgrade call this on a database that already has the table without
        // failing.
        sql.append("CREATE TABLE IF NOT EXISTS ").append("custom_crazy_doutu").append(" (id integer primary key autoincrement,")
                .append(" x integer,")
                .append(" y integer,")
                .append(" textSize integer,")
                .append(" maxSize integer,")
                .append(" maxLength integer,")
                .append(" minLength integer,")
                .append(" content text,")
                .append(" gravity integer,")
                .append(" imageName text,")
                .append(" name integer,")
                .append(" textColor text,")
                .append(" shadowColor text,")
                .append(" shadowSize integer,")
                .append(" hint text,")
                .append(" inputType integer,")
                .append(" x1 integer,")
                .append(" y1 integer,")
                .append(" vertical integer,")
                .append(" expOrder integer,")
                .append(" fromType integer,")
                .append(" contents text)");
        db.execSQL(sql.toString());
    }
}

/*
 * Creates the SQLite schema for a stored toolbar ad: one table, toolbar_ad, with an integer
 * primary key and one column per ToolBarAdBean field. The version number comes from the caller;
 * ToolBarAdManager passes 3028.
 */
package com.tencent.qqpinyin.toolbar.ad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ToolBarAdDbHelper extends SQLiteOpenHelper {
    public ToolBarAdDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The four list fields (whiteList, blackList and the two track URL lists) get text
        // columns, so each must be flattened to one string before it is stored; adPosition,
        // serverFlag and jumpType are integer columns.
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("create table ").append("toolbar_ad")
                .append(" (id integer primary key,")
                .append(" adPosition integer,")
                .append(" requestPeriod text,")
                .append(" serverVer text,")
                .append(" serverIp text,")
                .append(" adId text,")
                .append(" adName text,")
                .append(" serverFlag integer,")
                .append(" iconUrl text,")
                .append(" startTime text,")
                .append(" endTime text,")
                .append(" minInterval text,")
                .append(" maxShowTimes text,")
                .append(" jumpType integer,")
                .append(" deeplink text,")
                .append(" innerH5Url text,")
                .append(" outerH5Url text,")
                .append(" apkDownload text,")
                .append(" apkPackage text,")
                .append(" apkVersion text,")
                .append(" whiteList text,")
                .append(" blackList text,")
                .append(" iconPath text,")
                .append(" monitorPlatform text,")
                .append(" displayTrackUrl text,")
                .append(" adClickTrackUrl text")
                .append(")");
        // This runs only when the database file does not yet exist, so edits to this statement do
        // not reach databases that were already created.
        db.execSQL(sbSql.toString());
    }

    /**
     * The body is empty, so raising the version number keeps the existing table as it is; new
     * columns would need statements here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * An empty override replaces SQLiteOpenHelper's default downgrade, which throws, so a lower
     * version number opens the existing file unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

package com.tencent.qqpinyin.voice.magicvoice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The magic voice database behind MagicVoiceProvider. Each table is named after its provider path;
 * the columns are the ones MagicVoiceDao reads and writes. Rows are inserted with CONFLICT_REPLACE,
 * so each table's key makes a second insert of the same entry replace the first.
 */
public class VoiceDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "magic_voice.db";
    private static final int DB_VERSION = 1;

    public VoiceDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // voice catalog, in server order
        db.execSQL("CREATE TABLE IF NOT EXISTS list (voice_id INTEGER PRIMARY KEY, voice_name TEXT, is_new INTEGER,"
                + " voice_mark TEXT, voice_pic TEXT, voice_pic_md5 TEXT, voice_url TEXT, voice_md5 TEXT,"
                + " min_version TEXT, order_value INTEGER)");
        // local state of each voice: downloaded files and the versions they were fetched at
        db.execSQL("CREATE TABLE IF NOT EXISTS info (voice_id INTEGER PRIMARY KEY, is_new INTEGER,"
                + " voice_pic_path TEXT, voice_pic_md5 TEXT, audio_path TEXT, voice_md5 TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS my_voice (time INTEGER PRIMARY KEY, text TEXT, audio_path TEXT,"
                + " pic_url TEXT, pic_path TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS package_category (id TEXT PRIMARY KEY, text TEXT, is_new INTEGER,"
                + " version INTEGER, logo_url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS package_category_info (id TEXT PRIMARY KEY, is_new INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS package_phrase (id TEXT, parent TEXT, text TEXT, audio_url TEXT,"
                + " audio_md5 TEXT, lock INTEGER, order_value INTEGER, PRIMARY KEY (id, parent))");
        db.execSQL("CREATE TABLE IF NOT EXISTS package_phrase_info (id TEXT PRIMARY KEY, lock INTEGER,"
                + " audio_path TEXT, md5 TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS keyword (keyword TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The category order of one user (or "local") lives in its own table, created on first use.
     */
    public static void ensurePackageUserTable(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + tableName.replace("\"", "\"\"")
                + "\" (cate_id TEXT PRIMARY KEY, order_value INTEGER)");
    }
}

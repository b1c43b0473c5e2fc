/*
 * Unpacks the bundled recommended expression images onto the SD card and records them in the
 * third-party expression database, which it also creates and migrates. onCreate builds four tables
 * on a fresh install, and onUpgrade adds the third_recommend columns that older schemas lack.
 * extractRecommendPictures unzips the asset archive and inserts one third_recommend row per image
 * in a single transaction. It uses loadRecommendTexts to attach caption text to each image by file
 * name.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.database.SkinDao;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.Md5Utils;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:<br>
 * 第三方表情数据库
 */
public final class ThirdExpressionDbHelper extends SQLiteOpenHelper {
    /**
     * Needed for the asset manager and string resources that extractRecommendPictures and
     * loadRecommendTexts read.
     */
    private Context context;

    public ThirdExpressionDbHelper(Context context, String name) {
        // Schema version 3000 is what onUpgrade compares against; the third argument null means
        // the default cursor factory.
        super(context, name, null, 3000);
        this.context = context;
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws, so this empty override lets an older build
     * open a newer database without changes.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 收藏表
        String sql = "create table third_favorite (" +
                "exp_id  integer primary key autoincrement, " +
                "exp_item_id text, " +
                "exp_pic_url text, " +
                "exp_pic_gif_url text, " +
                "exp_pic_text text, " +
                "exp_qq_id text, " +
                "exp_store_type integer default 0, " +
                "exp_is_gif text" +
                ")";
        db.execSQL(sql);
        // The unique index makes a second insert of the same exp_item_id into third_favorite fail.
        sql = "CREATE UNIQUE INDEX unique_index_fav_id ON " +
                "third_favorite (exp_item_id)";
        db.execSQL(sql);

        // 推荐表
        sql = "create table third_recommend (" +
                "exp_id  integer primary key autoincrement, " +
                "exp_item_id text, " +
                "exp_pic_url text, " +
                "exp_pic_gif_url text, " +
                "exp_pic_text text, " +
                "exp_qq_id text, " +
                "image_url text, " +
                "exp_store_type integer default 0, " +
                "exp_order integer default 0, " +
                "exp_is_gif integer default 0" +
                ")";
        db.execSQL(sql);

        //图片键盘键词联想表
        sql = "create table cand_picture_keyword (" +
                "exp_id  integer primary key autoincrement, " +
                "cand_keyword text, " +
                "exp_item_id text, " +
                "exp_store_type integer default 0, " +
                "exp_pic_url text" +
                ")";
        db.execSQL(sql);
        //图片候选词上屏表
        sql = "create table cand_picture_commit (" +
                "exp_id  integer primary key autoincrement, " +
                "cand_keyword text, " +
                "image_url text, " +
                "exp_store_type integer default 0, " +
                "exp_pic_url text" +
                ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative and ordered: upgrading from version 1 to 3000 runs both ALTERs,
        // first exp_order, then image_url.
        if (oldVersion < 2) {
            String sql = "ALTER TABLE third_recommend ADD COLUMN " +
                    "exp_order INTEGER DEFAULT 0";
            db.execSQL(sql);
        }
        if (oldVersion < 3000) {
            String sql = "ALTER TABLE third_recommend"
                    + " ADD COLUMN image_url text";
            db.execSQL(sql);
        }
    }

    /**
     * 加载预置的第三方表情包
     * */
    public void extractRecommendPictures(SQLiteDatabase db) throws IOException {
        InputStream is;
        is = context.getAssets().open("expression/recommend/recommend.zip");
        String sPath = context.getString(R.string.sdcard_exp_path);

        if (StorageUtils.isSdcardMounted() && StorageUtils.isSdcardWritable()) {
            String sourceFilePath;
            try {
                sourceFilePath = StorageUtils.getSdcardPath() + sPath + File.separator + "recommendExp";
                // Clears any earlier extraction so stale images don't get inserted again.
                com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(sourceFilePath);
                boolean mkdirSucceed = FileUtils.existsNonEmpty(sourceFilePath);
                if (!mkdirSucceed) {
                    FileUtils.createDirectory(sourceFilePath);
                }
                FileUtils.createFileIfAbsent(sourceFilePath + File.separator + ".nomedia");

                String destFilePath = sourceFilePath;

                ZipUtil.unzipStream(is, destFilePath);
                File file = new File(destFilePath);
                File[] files = file.listFiles();
                InputStream inputStream;
                String md5 = "";
                String url = "";
                String text = "";
                // Keys are the url strings from recommend.json and are looked up below by bare
                // file name, so those strings must equal the unpacked file names. Any file without
                // a match gets a null caption.
                Map<String, String> textMap = loadRecommendTexts();
                // An empty or unlistable directory inserts nothing, and the flags below are not
                // set.
                if (files != null && files.length > 0) {
                    db.beginTransaction();
                    for (File f : files) {
                        if (".nomedia".equals(f.getName())) {
                            continue;
                        }
                        inputStream = new FileInputStream(f);
                        // The content hash becomes exp_item_id. third_recommend has no unique
                        // index, so two identical images both get rows.
                        md5 = Md5Utils.md5Hex(inputStream);
                        ContentValues values = new ContentValues();
                        url = f.getAbsolutePath();
                        text = textMap.get(f.getName());
                        values.put("exp_item_id", md5);
                        values.put("exp_pic_url", url);
                        values.put("exp_pic_gif_url", url);
                        values.put("exp_pic_text", text);
                        values.put("exp_is_gif", 0);
                        // Every unpacked image is stored as store type 1 with no image_url, and it
                        // is also its own gif url.
                        values.put("exp_store_type", 1);
                        values.put("image_url", "");
                        db.insert("third_recommend", null, values);
                    }
                    SettingsManager.getInstance().setUpdateRecommendExpVer(0L);
                    SettingsManager.getInstance().setFlag(16, true);
                    // Marked successful only after every insert and both settings calls. An
                    // exception skips this, and endTransactionQuietly then rolls back all rows.
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SkinDao.endTransactionQuietly(db);
                SkinDao.closeQuietly((Closeable) db);
            }
        }
    }

    /**
     * 加载第三方表情文案信息
     * */
    private Map<String, String> loadRecommendTexts() throws IOException, UnsupportedEncodingException, JSONException {
        Map<String, String> contentMap = new HashMap<String, String>();
        String serverContent;
        InputStream is = context.getAssets().open("expression/recommend/recommend.json");
        BufferedReader bf;
        bf = new BufferedReader(new InputStreamReader(
                is, "UTF-8"));
        String line;
        StringBuilder builder = new StringBuilder();
        while ((line = bf.readLine()) != null) {
            builder.append(line);
        }
        bf.close();
        serverContent = builder.toString();
        JSONArray items = new JSONArray(serverContent);
        if (items.length() > 0) {
            JSONObject item;
            String url;
            String text;
            int length = items.length();
            for (int i = 0; i < length; i++) {
                item = items.optJSONObject(i);
                url = item.optString(item.optBoolean("isGif", false) ? "expPicGifUrl" : "expPicUrl");
                text = item.optString("expPicText");
                contentMap.put(url, text);
            }
        }
        return contentMap;
    }
}

/*
 * Creates and migrates the SQLite schema for favourite and recommended expressions, and fills the
 * recommended table from assets bundled with the app. onCreate builds both tables, and onUpgrade
 * adds the columns that older schema versions lack. importRecommend unpacks the bundled zip onto
 * external storage, pairs each extracted file with its caption from the bundled JSON, and inserts
 * one row per file in one transaction. importRecommend closes the database it is given, so callers
 * must not use that handle afterwards.
 */
package com.tencent.qqpinyin.expression.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.util.DigestUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.BufferedReader;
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

public class ExpressionDbHelper extends SQLiteOpenHelper{

	/**
	 * Supplies the assets and the string resources that importRecommend and loadRecommendTexts
	 * read.
	 */
	private Context context;
	public ExpressionDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		
		// 创建收藏表
        StringBuilder builder = new StringBuilder();
        builder.append("create table ").append("third_favorite").append(" (");
        builder.append("exp_id").append("  integer primary key autoincrement, ");
        builder.append("exp_item_id").append(" text, ");
        builder.append("exp_pic_url").append(" text, ");
        builder.append("exp_pic_gif_url").append(" text, ");
        builder.append("exp_pic_text").append(" text, ");
        builder.append("exp_qq_id").append(" text, ");
        builder.append("exp_create_time").append(" integer default 0, ");
        builder.append("exp_store_type").append(" integer default 0, ");
        builder.append("exp_is_gif").append(" text)");
        
        db.execSQL(builder.toString());
        
        builder.setLength(0);
        // The unique index rejects a second favourite row with the same exp_item_id, so each item
        // is stored at most once.
        builder.append("CREATE UNIQUE INDEX unique_index_fav_id ON ")
        .append("third_favorite").append(" (")
        .append("exp_item_id").append(")");
       db.execSQL(builder.toString());
        
		// 创建推荐信息表
		builder.setLength(0);
		builder.append("create table ").append("third_recommend").append(" (");
		// Differs from third_favorite: it adds image_url and exp_order, has no exp_create_time,
		// and stores exp_is_gif as an integer rather than text.
		builder.append("exp_id").append("  integer primary key autoincrement, ");
		builder.append("exp_item_id").append(" text, ");
		builder.append("exp_pic_url").append(" text, ");
		builder.append("exp_pic_gif_url").append(" text, ");
		builder.append("exp_pic_text").append(" text, ");
		builder.append("exp_qq_id").append(" text, ");
		builder.append("image_url").append(" text, ");
		builder.append("exp_store_type").append(" integer default 0, ");
		builder.append("exp_order").append(" integer default 0, ");
		builder.append("exp_is_gif").append(" integer default 0)");
		db.execSQL(builder.toString());
	}
	
	/**
	 * The asset is opened before the storage check, so a missing zip throws IOException. If
	 * storage is unavailable or short of space, nothing is imported and db stays open; otherwise
	 * db is closed in the finally block.
	 */
	public void importRecommend(SQLiteDatabase db) throws IOException{
		// 导入表情
		AssetManager aManager = context.getAssets();
		InputStream is = aManager.open("expression/recommend/recommend.zip");
		
		String emotionRootPath = context.getString(R.string.sdcard_exp_path);
		
		if(StorageUtil.isStorageAvailable() && StorageUtil.hasEnoughSpace()){
		
			try {
				String dest = StorageUtil.getStorageRoot() + emotionRootPath + File.separator + "recommendExp";
				
				// Clearing first removes files from an earlier import, so the listing below sees
				// only this zip's contents.
				com.tencent.qqpinyin.skinstore.helper.FileUtils.clearDirectory(dest);
				
				if(!FileUtils.existsNonEmpty(dest)){
					FileUtils.createDirectory(dest);
				}
				
				// The .nomedia marker stops the media scanner from indexing these images, and the
				// loop below skips it.
				FileUtils.createFileIfAbsent(dest + File.separator + ".nomedia");
				
				ZipUtil.unzipStream(is, dest);
				
				File root = new File(dest);
				File[] files = root.listFiles();
				
				Map<String, String> recommendStrings = loadRecommendTexts();
				
				if(files!= null && files.length>0){
					// The transaction begins only when the directory holds files; with none,
					// nothing is inserted.
					db.beginTransaction();
					for(File f : files){
						if(".nomedia".equals(f.getName())){
							continue;
						}
						FileInputStream fis = new FileInputStream(f);
						
						// The content hash becomes exp_item_id, so identical image files get the
						// same id whatever their names.
						String digest = DigestUtils.digestHexStream(fis);
						
						ContentValues cv = new ContentValues();
						
						String url = f.getAbsolutePath();
						
						// This is null when no JSON entry's url field equals this file name, and
						// the row then gets a null caption.
						String text = recommendStrings.get(f.getName());
						cv.put("exp_item_id", digest);
						cv.put("exp_pic_url", url);
						cv.put("exp_pic_gif_url", url);
						cv.put("exp_pic_text", text);
						
						cv.put("exp_is_gif", 0);
						cv.put("exp_store_type", 1);
						cv.put("image_url", "");
						
						db.insert("third_recommend", null, cv);
					}
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				SkinDatabase.endTransactionSafely(db);
				SkinDatabase.closeDatabase(db);
			}
			
		}
	}
	
	/**
	 * Maps each entry's picture url to its caption, using the gif url when isGif is true. For
	 * example, {"isGif":true,"expPicGifUrl":"a.gif","expPicText":"hi"} gives a.gif -> hi. Missing
	 * fields become empty strings, and a later duplicate key overwrites an earlier one.
	 */
	private Map<String, String> loadRecommendTexts() throws IOException, UnsupportedEncodingException, JSONException{
		Map<String, String> texts = new HashMap<String, String>();
		
		AssetManager aManager = context.getAssets();
		InputStream is = aManager.open("expression/recommend/recommend.json");
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line;
		StringBuilder sb = new StringBuilder();
		
		while((line = reader.readLine() ) != null){
			sb.append(line);
		}
		
		reader.close();
		
		JSONArray array = new JSONArray(sb.toString());
		if(array.length() > 0){
			int size = array.length();
			
			for(int i=0; i<size; i++){
				JSONObject obj = array.optJSONObject(i);
				boolean isGif = obj.optBoolean("isGif", false);
				String key = isGif?"expPicGifUrl":"expPicUrl";
				texts.put(obj.optString(key), obj.optString("expPicText"));
			}
		}
		
		return texts;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 版本升级
		StringBuilder builder = new StringBuilder();
		
		// Each step tests oldVersion on its own rather than as else-if, so upgrading from version
		// 1 runs all three steps in order.
		if(oldVersion < 2){
			builder.setLength(0);
			builder.append("ALTER TABLE ").append("third_recommend");
			builder.append(" ADD COLUMN ").append("exp_order");
			builder.append(" INTEGER DEFAULT 0");
			
			db.execSQL(builder.toString());
		}
		
		// The versions jump from 2 to 3000, so any oldVersion below 3000 takes this step.
		if(oldVersion < 3000){
			builder.setLength(0);
			builder.append("ALTER TABLE ").append("third_recommend");
			builder.append(" ADD COLUMN ").append("image_url");
			builder.append(" text");
			
			db.execSQL(builder.toString());
		}
		
		// The added column defaults to 0, so existing favourites are stamped with the upgrade
		// time. A SQLiteException here, for example when the column already exists, is printed and
		// ignored so the upgrade still completes.
		if(oldVersion < 3026){
			try {
				builder.setLength(0);
				builder.append("ALTER TABLE ").append("third_favorite");
				builder.append(" ADD COLUMN ").append("exp_create_time");
				builder.append(" INTEGER DEFAULT 0");
				
				db.execSQL(builder.toString());
				
				builder.setLength(0);
				builder.append("UPDATE ").append("third_favorite");
				builder.append(" set ").append("exp_create_time");
				builder.append(" = ").append(System.currentTimeMillis());
				db.execSQL(builder.toString());
				
			} catch (SQLiteException e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * The empty override replaces the base class's default, which throws on a downgrade, and
	 * leaves the schema unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 版本降级
	}

}

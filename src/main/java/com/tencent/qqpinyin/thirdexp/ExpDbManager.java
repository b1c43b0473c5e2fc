/*
 * Stores expression packages and their individual items in a SQLite database file, with one row
 * per package in exp_table and one row per picture in exp_item_table. The static builders return
 * the CREATE statements for both tables and a unique index on the package id; expInfoToValues and
 * cursorToExpInfo map between ExpInfo objects and package columns. Reads check the files behind
 * each row on storage: item rows whose files are missing are deleted during the read, and packages
 * whose icon file or directory is missing are left out of getAllExps. Most methods open a handle
 * from the helper and close it through SkinDatabase before returning, so no handle is kept between
 * calls. Package writes lock on this instance.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance builds its own helper over qqpy_exp.db, so the synchronized blocks below only
 * serialize calls made on the same manager.
 */
public class ExpDbManager {
	private ExpDbHelper dbHelper;
	/**
	 * Used to build the helper and, in isExpFileExists, to resolve the expression storage path
	 * from a string resource.
	 */
	private Context context;
	/**
	 * Builds the package table schema under a caller-chosen name; every column is nullable. Column
	 * names must match those read in cursorToExpInfo and getAllExps and written in
	 * expInfoToValues; a column absent here makes getColumnIndex return -1, and the field keeps
	 * ExpInfo's default.
	 */
	public static String createExpTableSql(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(tableName);
		sb.append(" (");
		sb.append("expPkgId");
		sb.append(" TEXT,");
		sb.append("expIconUrl");
		sb.append(" TEXT,");
		sb.append("expName");
		sb.append(" TEXT,");
		sb.append("expSize");
		sb.append(" INTEGER,");
		sb.append("expDownloadTime");
		sb.append(" TEXT,");
		sb.append("expIsNew");
		sb.append(" INTEGER,");
		sb.append("expShortDis");
		sb.append(" TEXT,");
		sb.append("expLongDis");
		sb.append(" TEXT,");
		sb.append("expZipUrl");
		sb.append(" TEXT,");
		sb.append("expIsGif");
		sb.append(" INTEGER,");
		sb.append("expAuthor");
		sb.append(" TEXT,");
		sb.append("expProducer");
		sb.append(" TEXT,");
		sb.append("expPicArrayStr");
		sb.append(" TEXT,");
		sb.append("expOrder");
		sb.append(" INTEGER,");
		sb.append("qqPkgId");
		sb.append(" INTEGER,");
		sb.append("expVersion");
		sb.append(" TEXT,");
		sb.append("apkSize");
		sb.append(" INTEGER,");
		sb.append("apkDownloadUrl");
		sb.append(" TEXT,");
		sb.append("apkDescImgUrls");
		sb.append(" TEXT,");
		sb.append("expType");
		sb.append(" INTEGER,");
		sb.append("apkPackageName");
		sb.append(" TEXT,");
		sb.append("apkPackageVersion");
		sb.append(" TEXT,");
		sb.append("isOneKeySend");
		sb.append(" INTEGER,");
		sb.append("isVIP");
		sb.append(" INTEGER,");
		sb.append("isNeedLogin");
		sb.append(" INTEGER,");
		sb.append("downloadType");
		// Rows inserted without a downloadType or expIsShare value get 0 instead of NULL.
		sb.append(" INTEGER DEFAULT 0,");
		
		//分享
		sb.append("expShareIconUrl");
		sb.append(" TEXT,");
		sb.append("expIsShare");
		sb.append(" INTEGER DEFAULT 0,");
		sb.append("expShareTitle");
		sb.append(" TEXT,");
		sb.append("expShareText");
		sb.append(" TEXT,");
		sb.append("expSharePic");
		sb.append(" TEXT,");
		sb.append("expShareUrl");
		sb.append(" TEXT,");
		
		sb.append("exp_id");
		// exp_id is declared last but is the INTEGER PRIMARY KEY, so SQLite assigns it on insert;
		// expInfoToValues never writes it.
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT)");
		return sb.toString();
	}

	/**
	 * Unique index on exp_table.expPkgId, so a second row with the same package id is rejected. It
	 * always targets exp_table, whatever name was given to createExpTableSql, and it has no IF NOT
	 * EXISTS, so running it twice on one database throws.
	 */
	public static String createExpIndexSql() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE UNIQUE INDEX ");
		sb.append("expPkgId_index ON ");
		sb.append("exp_table");
		sb.append("(");
		sb.append("expPkgId");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * The composite primary key lets the same expItemId appear under different packages, but only
	 * once per package. updateDate gives the newest-first order used by queryExpItems.
	 */
	public static String createExpItemTableSql() {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("exp_item_table");
		sb.append(" (");
		sb.append("expPkgId");
		sb.append(" TEXT,");
		sb.append("expItemId");
		sb.append(" TEXT,");
		sb.append("expPicText");
		sb.append(" TEXT,");
		sb.append("expPicUrl");
		sb.append(" TEXT,");
		sb.append("expPicGifUrl");
		sb.append(" TEXT,");
		sb.append("qqExpId");
		sb.append(" TEXT,");
		sb.append("category");
		sb.append(" TEXT,");
		sb.append("extras");
		sb.append(" TEXT,");
		sb.append("expStateImgUrl");
		sb.append(" TEXT,");
		sb.append("expType");
		sb.append(" INTEGER,");
		sb.append("enterOrder");
		sb.append(" INTEGER,");
		sb.append("updateDate");
		sb.append(" INTEGER,");
		sb.append("PRIMARY KEY (");
		sb.append("expPkgId");
		sb.append(",");
		sb.append("expItemId");
		sb.append(")");
		sb.append(")");
		return sb.toString();

	}
	
	/**
	 * Returns a package's displayable items, newest updateDate first, or an empty list on error.
	 * With action false, the purge of items with missing files opens its own writable handle after
	 * the cursor closes and before this read handle is closed.
	 */
	public List<ExpItem> getExpItems(String expPid){
		SQLiteDatabase db = null;
		List<ExpItem> list = new ArrayList<ExpItem>();
		try {
			db = dbHelper.getReadableDatabase();
			list = queryExpItems(db, expPid, false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			SkinDatabase.closeDatabase(db);
		}
		return list;
	}
	
	/**
	 * Removes every item row of one package. Returns true only when at least one row was deleted;
	 * an empty package or a caught exception (result stays 0) gives false.
	 */
	public synchronized boolean deleteExpItems(String expPid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result= 0;
		try{
			String sql = "expPkgId = ? ";
			String [] args = new String[]{expPid};
			result = db.delete("exp_item_table", sql, args);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			SkinDatabase.closeDatabase(db);
		}
		boolean ret = true;
		
		if(result <= 0){
			ret = false;
		}
		
		return ret;
	}
	
	
	
	/**
	 * Reads all item rows of pkgId and returns those that pass isExpItemValid and whose expType is
	 * not 1. Rows failing the file check are collected by item id and deleted afterwards. Type 1
	 * rows with their file present stay in the table but are not returned. action only picks which
	 * deleteItemsByIds overload does the deleting.
	 */
	private List<ExpItem> queryExpItems(SQLiteDatabase db, String pkgId, boolean action) {
		List<ExpItem> list = new ArrayList<ExpItem>();
		Cursor cursor = null;
		List<String> ids = new ArrayList<String>();
		try {
			cursor = db.query("exp_item_table", null, "expPkgId = ?", new String[] { pkgId }, null, null, "updateDate desc");
			if (cursor == null) {
				return list;
			}
			cursor.moveToFirst();
			// getColumnIndexOrThrow throws if the table lacks a column; the catch below then
			// returns the list as built so far, here still empty.
			int expPkgIdIndex = cursor.getColumnIndexOrThrow("expPkgId");
			int expItemIdIndex = cursor.getColumnIndexOrThrow("expItemId");

			int picTextIndex = cursor.getColumnIndexOrThrow("expPicText");
			int picUrlIndex = cursor.getColumnIndexOrThrow("expPicUrl");
			int picGifUrlIndex = cursor.getColumnIndexOrThrow("expPicGifUrl");
			int qqExpIdIndex = cursor.getColumnIndexOrThrow("qqExpId");
			int categoryIndex = cursor.getColumnIndexOrThrow("category");
			int extraIndex = cursor.getColumnIndexOrThrow("extras");
			int expStateImgUrlIndex = cursor.getColumnIndexOrThrow("expStateImgUrl");
			int expTypeIndex = cursor.getColumnIndexOrThrow("expType");
			int enterOrderIndex = cursor.getColumnIndexOrThrow("enterOrder");

			cursor.moveToFirst();
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			while (!cursor.isAfterLast()) {
				ExpItem item = new ExpItem();
				item.expPkgId = cursor.getString(expPkgIdIndex);
				item.expItemId = cursor.getString(expItemIdIndex);
				item.expPicText = cursor.getString(picTextIndex);
				item.expPicUrl = cursor.getString(picUrlIndex);
				item.expPicGifUrl = cursor.getString(picGifUrlIndex);
				item.qqExpId = cursor.getString(qqExpIdIndex);
				item.category = cursor.getString(categoryIndex);
				item.extraData = cursor.getString(extraIndex);
				item.expStateImgUrl = cursor.getString(expStateImgUrlIndex);
				item.expType = cursor.getInt(expTypeIndex);
				item.enterOrder = cursor.getInt(enterOrderIndex);
				
				//校验item文件存在与否，不存在则删除记录
				if(isExpItemValid(item)){
					// Example: an item of type 2 whose expPicUrl file exists and whose gif path is
					// empty is returned. An item of type 1 whose state image exists is kept in the
					// table but not returned.
					if (1 != item.expType) {
						list.add(item);
					}
				}else{
					ids.add(item.expItemId);
				}
				cursor.moveToNext();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			SkinDatabase.closeCursor(cursor);
			// Runs even after an exception. Rows whose files failed the check are removed, so
			// later reads do not return them again. When action is set it uses the db argument and
			// leaves it open; otherwise it opens and closes its own writable handle.
			if (action) {
				deleteItemsByIds(db, ids, pkgId);
			} else {
				deleteItemsByIds(ids, pkgId);
			}
		}
		return list;
	}
	
	/**
	 * Type 1 items are judged only by their state image path. Any other type needs its picture
	 * path present, plus its gif path when one is stored. An empty required path counts as
	 * missing, so that row is purged by the caller.
	 */
	private boolean isExpItemValid(ExpItem item) {
		boolean fileExist = false;
		if(1 == item.expType){
			if(!TextUtils.isEmpty(item.expStateImgUrl)){
				fileExist = FileUtils.existsNonEmpty(item.expStateImgUrl) ;
			}
		}else{
			if(!TextUtils.isEmpty(item.expPicUrl)){
				fileExist = FileUtils.existsNonEmpty(item.expPicUrl) ;
			}

			// The gif is only checked once the picture has passed, so an existing gif never
			// rescues a missing picture.
			if(fileExist){
				if(!TextUtils.isEmpty(item.expPicGifUrl)){
					fileExist = FileUtils.existsNonEmpty(item.expPicGifUrl);
				}
			}
		}
		
   
		return fileExist;
	}
	
	/**
	 * Deletes the given item ids of one package inside one transaction. setTransactionSuccessful
	 * is reached only if every delete returned, and an exception leaves this method after the
	 * transaction is ended. An empty list does nothing, and db is never closed here; it stays the
	 * caller's.
	 */
	private void deleteItemsByIds(SQLiteDatabase db, List<String> ids, String pkgId) {
		if(CollectionUtils.isNotEmpty(ids)){
			db.beginTransaction();
			try {
				for (String id : ids) {
					db.delete("exp_item_table", "expItemId = ? and expPkgId = ?", new String[] { id , pkgId});
				}
				db.setTransactionSuccessful();
			} finally {
				SkinDatabase.endTransactionSafely(db);
			}
		}
	}
	
	/**
	 * Opens a writable handle only when there is something to delete, and closes it even if a
	 * delete throws.
	 */
	private void deleteItemsByIds(List<String> ids, String pkgId) {
		if(CollectionUtils.isNotEmpty(ids)){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				deleteItemsByIds(db, ids, pkgId);
			} finally {
				SkinDatabase.closeDatabase(db);
			}
		}
	}
	
	/**
	 * The schema version is passed straight to the helper for qqpy_exp.db.
	 */
	public ExpDbManager(Context context,int version){
		this.context = context;
		dbHelper = new ExpDbHelper(this.context, "qqpy_exp.db", null,version);
	}
	

	/**
	 * Moves a package to the top of the ordering. It reads the row with the greatest expOrder,
	 * then either updates the stored row with the same package id or inserts the new one, both
	 * with order max + 1, or 0 for an empty table. Example: with stored orders 3 and 7, a new
	 * package gets 8, and re-adding the package at 3 rewrites it to 8. On the update path the
	 * stored row's fields are written back and only its order changes; the other values in expInfo
	 * are not saved.
	 */
	public boolean insertOrUpdateExp(Object expInfo) {
		synchronized (this) {
			// Callers must pass an ExpInfo; any other type throws ClassCastException here.
			ExpInfo itemInfo = (ExpInfo) expInfo;
			boolean result = false;
			SQLiteDatabase db = null;
			Cursor myCursor = null;
			ExpInfo maxOrderInfo = null ;
			db = dbHelper.getWritableDatabase();
			// If no open handle is available, maxOrderInfo stays null and the package gets order
			// 0.
			if (null != db && db.isOpen()) {
				// If several rows share the maximum, cursorToExpInfo takes the first returned;
				// only its order is used.
				myCursor = db.rawQuery("select * from exp_table where expOrder =(select max(expOrder) from exp_table)", null);
				if (myCursor != null) {
					if(myCursor.getCount() < 1){
					myCursor.close();
					}else{
						maxOrderInfo = ExpDbManager.cursorToExpInfo(myCursor);
					}
				}
			}
			SkinDatabase.closeCursor(myCursor);
			SkinDatabase.closeDatabase(db);
			//置顶：order取当前最大值加1
			int orderTop = (maxOrderInfo == null) ? 0 : maxOrderInfo.order + 1;
			itemInfo.order = orderTop ;
			
			// The lookup uses a separate readable handle. A null here also covers a busy or failed
			// lookup, which sends the call down the insert path.
			ExpInfo  tempInfo =(ExpInfo)queryExpInfo(itemInfo.expPkgId);
			if(null !=tempInfo ){
				tempInfo.order = (maxOrderInfo == null) ? 0 : maxOrderInfo.order + 1 ;
				result = updateExpRow(tempInfo);
				return result ;
			}
		
		
			ContentValues values = expInfoToValues(itemInfo);
			
			db = dbHelper.getWritableDatabase();
			// If the unique index exists and the id is already stored, insert returns -1 and the
			// method returns false.
			long id = db.insert("exp_table", "expPkgId", values);
			SkinDatabase.closeDatabase(db);
			result = id != -1;
			
			return result;
		}
	}
	

	/**
	 * Removes only the package row; its item rows stay unless deleteExpItems also runs, as in
	 * deleteExpPackage. The handle is closed directly here rather than through SkinDatabase.
	 */
	public boolean deleteExp(String expPid) {
		synchronized (this) {
			boolean result = false;
		
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			int rAffectedNum = db.delete("exp_table", "expPkgId=?", new String[] { expPid });
			if (db.isOpen()) {
				db.close();
			}
			result = rAffectedNum != -1;
			return result;
		}
	}


	/**
	 * Locked wrapper over updateExpRow; insertOrUpdateExp calls updateExpRow directly while it
	 * already holds this lock.
	 */
	public boolean updateExp(Object expInfo) {
		synchronized (this) {
			return updateExpRow(expInfo);
		}
	}
	

	/**
	 * Rewrites every column except exp_id, expOrder included, in the row whose expPkgId matches,
	 * so fields left at ExpInfo defaults overwrite stored values. The method itself is not
	 * synchronized; locking comes only from updateExp or insertOrUpdateExp.
	 */
	public boolean updateExpRow(Object expInfo) {
		ExpInfo itemInfo = (ExpInfo) expInfo;
		ContentValues values = expInfoToValues(itemInfo);

	
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rAffectedNum = -1;
		if (null != db && db.isOpen()) {
			try {
				rAffectedNum = db.update("exp_table", values, "expPkgId=?", new String[] { itemInfo.expPkgId });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SkinDatabase.closeDatabase(db);

		boolean result = true;
		if (rAffectedNum == -1) {
			result = false;
		}
		return result;
	}
	

	/**
	 * Returns an ExpInfo typed as Object, or null when the package is absent, the database is
	 * unavailable, or anything throws.
	 */
	public Object getExpInfo(String expPid) {
		synchronized (this) {
			return queryExpInfo(expPid);
		}
	}

	/**
	 * Returns null rather than waiting when the database reports a lock held by another thread, so
	 * null may mean busy as well as absent.
	 */
	private Object queryExpInfo(String expPid) {
		SQLiteDatabase db;
		try {
			db = dbHelper.getReadableDatabase();
			if (db == null || !db.isOpen() || db.isDbLockedByOtherThreads()) {
				return null;
			}
			// expPkgId is meant to be unique, and cursorToExpInfo reads only the first row anyway.
			Cursor cursor = db.rawQuery("SELECT * FROM exp_table WHERE expPkgId=?", new String[] { expPid });
			ExpInfo info = null;
			if (cursor != null) {
				if(cursor.getCount() < 1){
					cursor.close();
					if(db.isOpen()){
						db.close();
					}
					return info;
				}
				info = cursorToExpInfo(cursor);
				cursor.close();
			}
			if (db.isOpen()) {
				db.close();
			}
			return info;
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * Fills one ExpInfo from the cursor's first row, moving there itself; the caller keeps the
	 * cursor and closes it. A missing column leaves its field at the default. Integer flags become
	 * true only for exactly 1, so a stored 2 reads as false. Both callers check getCount first,
	 * since reading an empty cursor throws.
	 */
	public static ExpInfo cursorToExpInfo(Cursor cursor) {
		if (cursor == null)
			return null;
		int idIndex = cursor.getColumnIndex("exp_id");
		int expPkgIdIndex = cursor.getColumnIndex("expPkgId");
		int expIconUrlIndex = cursor.getColumnIndex("expIconUrl");
		int expNameIndex = cursor.getColumnIndex("expName");

		int expSizeIndex = cursor.getColumnIndex("expSize");
		int expDTimeIndex = cursor.getColumnIndex("expDownloadTime");
		int expIsNewIndex = cursor.getColumnIndex("expIsNew");
		int expShortDisIndex = cursor.getColumnIndex("expShortDis");
		int expLongDisIndex = cursor.getColumnIndex("expLongDis");
		int expZipUrlIndex = cursor.getColumnIndex("expZipUrl");
		int isGifIndex = cursor.getColumnIndex("expIsGif");
		int authorIndex = cursor.getColumnIndex("expAuthor");
		int producerIndex = cursor.getColumnIndex("expProducer");
		int picArrayIndex = cursor.getColumnIndex("expPicArrayStr");
		int orderIndex = cursor.getColumnIndex("expOrder");
		int qqPkgIdIndex = cursor.getColumnIndex("qqPkgId");
		int versionCodeIndex = cursor.getColumnIndex("expVersion");
		int apkSizeIndex = cursor.getColumnIndex("apkSize");
		int apkDownloadUrlIndex = cursor.getColumnIndex("apkDownloadUrl");
		int apkDescImgUrlsIndex = cursor.getColumnIndex("apkDescImgUrls");
		int expTypeIndex = cursor.getColumnIndex("expType");
		int apkPackageNameIndex = cursor.getColumnIndex("apkPackageName");
		int apkPackageVersionIndex = cursor.getColumnIndex("apkPackageVersion");
		int isOneKeySendIndex = cursor.getColumnIndex("isOneKeySend");
		int isVIPIndex = cursor.getColumnIndex("isVIP");
		int isNeedLoginIndex = cursor.getColumnIndex("isNeedLogin");
		int downloadTypeIndex = cursor.getColumnIndex("downloadType");
		
		int expIsShareIndex = cursor.getColumnIndex("expIsShare");
		int shareIconUrlIndex = cursor.getColumnIndex("expShareIconUrl");
		int shareTitleIndex = cursor.getColumnIndex("expShareTitle");
		int shareTextIndex = cursor.getColumnIndex("expShareText");
		int sharePicIndex = cursor.getColumnIndex("expSharePic");
		int shareUrlIndex = cursor.getColumnIndex("expShareUrl");

		cursor.moveToFirst();
		ExpInfo info = new ExpInfo();
		if (idIndex != -1) {
			info.id = cursor.getInt(idIndex);
		}
		if (expPkgIdIndex != -1) {
			info.expPkgId = cursor.getString(expPkgIdIndex);
		}
		if (expIconUrlIndex != -1) {
			info.iconUrl2 = cursor.getString(expIconUrlIndex);
		}
		if (expNameIndex != -1) {
			info.expName = cursor.getString(expNameIndex);
		}
		if (expSizeIndex != -1) {
			info.expSize = cursor.getInt(expSizeIndex);
		}
		if (expDTimeIndex != -1) {
			info.downloadTime = cursor.getString(expDTimeIndex);
		}
		if (expIsNewIndex != -1) {
			info.isNew = (cursor.getInt(expIsNewIndex) == 1) ? true : false;
		}
		if (expShortDisIndex != -1) {
			info.shortDesc = cursor.getString(expShortDisIndex);
		}
		if (expLongDisIndex != -1) {
			info.longDesc = cursor.getString(expLongDisIndex);
		}
		if (expZipUrlIndex != -1) {
			info.zipUrl = cursor.getString(expZipUrlIndex);
		}
		if (isGifIndex != -1) {
			info.isGif = (cursor.getInt(isGifIndex) == 1) ? true : false;
		}
		if (authorIndex != -1) {
			info.author = cursor.getString(authorIndex);
		}
		if (producerIndex != -1) {
			info.producer = cursor.getString(producerIndex);
		}
		if (picArrayIndex != -1) {
			info.picList = cursor.getString(picArrayIndex);
		}
		if (orderIndex != -1) {
			info.order = cursor.getInt(orderIndex);
		}
		if (qqPkgIdIndex != -1) {
			info.qqPkgId = cursor.getInt(qqPkgIdIndex);
		}
		if (versionCodeIndex != -1) {
			// expInfoToValues writes version as a long into this TEXT column, where SQLite stores
			// it as text; getLong converts it back to a number.
			info.version = cursor.getLong(versionCodeIndex);
		}
		if (apkSizeIndex != -1) {
			info.apkSize = cursor.getInt(apkSizeIndex);
		}
		if (apkDownloadUrlIndex != -1) {
			info.apkDownloadUrl = cursor.getString(apkDownloadUrlIndex);
		}
		if (apkDescImgUrlsIndex != -1) {
			info.apkDescImgUrls = cursor.getString(apkDescImgUrlsIndex);
		}
		if (expTypeIndex != -1) {
			info.expType = cursor.getInt(expTypeIndex);
		}
		if (apkPackageNameIndex != -1) {
			info.apkPackageName = cursor.getString(apkPackageNameIndex);
		}
		if (apkPackageVersionIndex != -1) {
			info.apkPackageVersion = cursor.getString(apkPackageVersionIndex);
		}
		if (isOneKeySendIndex != -1) {
			// isOneKeySend keeps its full integer value in sendType, unlike the 0/1 flags around
			// it.
			info.sendType = cursor.getInt(isOneKeySendIndex);
		}
		if (isVIPIndex != -1) {
			info.isVip = (cursor.getInt(isVIPIndex) == 1) ? true : false;
		}
		if (isNeedLoginIndex != -1) {
			info.needLogin = (cursor.getInt(isNeedLoginIndex) == 1) ? true : false;
		}
		// Runs after expIsGif is read, so a type 1 package never reports isGif, whatever the
		// column holds.
		if (info.expType == 1) {
			info.isGif = false;
		}
		if (downloadTypeIndex != -1){
			info.downloadType = cursor.getInt(downloadTypeIndex);
		}
		
		if (expIsShareIndex != -1) {
			info.isShare = (cursor.getInt(expIsShareIndex) == 1) ? true : false;
		}
		if (shareIconUrlIndex != -1) {
			info.shareIconUrl = cursor.getString(shareIconUrlIndex);
		}
		if (shareTitleIndex != -1) {
			info.shareTitle = cursor.getString(shareTitleIndex);
		}
		if (shareTextIndex != -1) {
			info.shareText = cursor.getString(shareTextIndex);
		}
		if (sharePicIndex != -1) {
			info.sharePic = cursor.getString(sharePicIndex);
		}
		if (shareUrlIndex != -1) {
			info.shareUrl = cursor.getString(shareUrlIndex);
		}

		return info;
	}


	/**
	 * Covers every column except exp_id, so the same values serve both insert and full-row update.
	 * Booleans are put as Boolean, which SQLite receives as 1 or 0 and which the == 1 checks read
	 * back; expIsShare is converted to those values explicitly.
	 */
	public static ContentValues expInfoToValues(ExpInfo expInfo) {
		if (expInfo == null)
			return null;
		ContentValues values = new ContentValues();
		values.put("expPkgId", expInfo.expPkgId);
		values.put("expIconUrl", expInfo.iconUrl2);
		values.put("expName", expInfo.expName);
		values.put("expSize", expInfo.expSize);
		values.put("expDownloadTime", expInfo.downloadTime);
		values.put("expIsNew", expInfo.isNew);
		values.put("expShortDis", expInfo.shortDesc);
		values.put("expLongDis", expInfo.longDesc);
		values.put("expZipUrl", expInfo.zipUrl);
		values.put("expIsGif", expInfo.isGif);
		values.put("expAuthor", expInfo.author);
		values.put("expProducer", expInfo.producer);
		values.put("expPicArrayStr", expInfo.picList);
		values.put("expOrder", expInfo.order);
		values.put("qqPkgId", expInfo.qqPkgId);
		values.put("expVersion", expInfo.version);
		values.put("apkSize", expInfo.apkSize);
		values.put("apkDownloadUrl", expInfo.apkDownloadUrl);
		values.put("apkDescImgUrls", expInfo.apkDescImgUrls);
		values.put("expType", expInfo.expType);
		values.put("apkPackageName", expInfo.apkPackageName);
		values.put("apkPackageVersion", expInfo.apkPackageVersion);
		values.put("isOneKeySend", expInfo.sendType);
		values.put("isVIP", expInfo.isVip);
		values.put("isNeedLogin", expInfo.needLogin);
		values.put("downloadType", expInfo.downloadType);
		
		values.put("expIsShare", expInfo.isShare?1:0);
		values.put("expShareIconUrl", expInfo.shareIconUrl);
		values.put("expShareTitle", expInfo.shareTitle);
		values.put("expShareText", expInfo.shareText);
		values.put("expSharePic", expInfo.sharePic);
		values.put("expShareUrl", expInfo.shareUrl);
		return values;
	}
	

	/**
	 * Counts all package rows without checking files, so it can exceed the number getAllExps
	 * returns. Returns 0 on any failure.
	 */
	public int getExpCount() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = dbHelper.getReadableDatabase();
			if (db == null || !db.isOpen()) {
				return count;
			}
			cursor = db.rawQuery("SELECT count(*) as exp_count FROM exp_table", null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("exp_count");
				if (index != -1) {
					count = cursor.getInt(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SkinDatabase.closeCursor(cursor);
			SkinDatabase.closeDatabase(db);
		}
		return count;
	}
	
	/**
	 * Returns true at the first package that passes isExpFileExists, using expIconUrl as the file
	 * path. Returns false for an empty table or on error. Unlike getAllExps, it neither orders nor
	 * keeps rows.
	 */
	public boolean hasValidExp() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean ret = false;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("exp_table", new String[] { "expPkgId", "expIconUrl" }, null, null, null, null, null);
			if (cursor != null) {
				int idIndex = cursor.getColumnIndex("expPkgId");
				int nameIndex = cursor.getColumnIndex("expIconUrl");
				cursor.moveToFirst();
				String expPid = "";
				String expName = "";
				while (!cursor.isAfterLast()) {
					if (idIndex != -1) {
						expPid = cursor.getString(idIndex);
					}
					if (nameIndex != -1) {
						expName = cursor.getString(nameIndex);
					}
					if(isExpFileExists(expPid, expName)){
						ret = true;
						break;
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SkinDatabase.closeCursor(cursor);
			SkinDatabase.closeDatabase(db);
		}
		return ret;
	}

	/**
	 * 查找膜小表情的所有信息
	 */
	public List<ExpInfo> getAllExps(boolean queryItem) {
		// Packages come back in descending expOrder, so the one last moved by insertOrUpdateExp
		// comes first. Packages failing the file check are skipped. The rest have isGif cleared
		// for type 1 and, when queryItem is set, get their displayable items.
		SQLiteDatabase db = null;
		List<ExpInfo> list = new ArrayList<ExpInfo>();
		Cursor cursor = null;
		List<String> ids = new ArrayList<String>();  //非法处理
		try {
			db = dbHelper.getReadableDatabase();
			if (db == null) {
				return list;
			}
			if (!db.isOpen()) {
				return list;
			}
			cursor = db.rawQuery("SELECT * FROM exp_table ORDER BY expOrder desc", null);
			if (cursor != null) {
				int idIndex = cursor.getColumnIndex("exp_id");
				int expPkgIdIndex = cursor.getColumnIndex("expPkgId");
				int expIconUrlIndex = cursor.getColumnIndex("expIconUrl");
				int expNameIndex = cursor.getColumnIndex("expName");

				int expSizeIndex = cursor.getColumnIndex("expSize");
				int expDTimeIndex = cursor.getColumnIndex("expDownloadTime");
				int expIsNewIndex = cursor.getColumnIndex("expIsNew");
				int expShortDisIndex = cursor.getColumnIndex("expShortDis");
				int expLongDisIndex = cursor.getColumnIndex("expLongDis");

				int expZipUrlIndex = cursor.getColumnIndex("expZipUrl");
				int isGifIndex = cursor.getColumnIndex("expIsGif");
				int authorIndex = cursor.getColumnIndex("expAuthor");
				int producerIndex = cursor.getColumnIndex("expProducer");
				int picArrayIndex = cursor.getColumnIndex("expPicArrayStr");
				int orderIndex = cursor.getColumnIndex("expOrder");
				int qqPkgIdIndex = cursor.getColumnIndex("qqPkgId");
				int versionCodeIndex = cursor.getColumnIndex("expVersion");
				int apkSizeIndex = cursor.getColumnIndex("apkSize");
				int apkDownloadUrlIndex = cursor.getColumnIndex("apkDownloadUrl");
				int apkDescImgUrlsIndex = cursor.getColumnIndex("apkDescImgUrls");
				int expTypeIndex = cursor.getColumnIndex("expType");
				int apkPackageNameIndex = cursor.getColumnIndex("apkPackageName");
				int apkPackageVersionIndex = cursor.getColumnIndex("apkPackageVersion");
				int isOneKeySendIndex = cursor.getColumnIndex("isOneKeySend");
				int isVIPIndex = cursor.getColumnIndex("isVIP");
				int isNeedLoginIndex = cursor.getColumnIndex("isNeedLogin");
				int downloadTypeIndex = cursor.getColumnIndex("downloadType");
				int expIsShareIndex = cursor.getColumnIndex("expIsShare");
				int shareIconUrlIndex = cursor.getColumnIndex("expShareIconUrl");
				int shareTitleIndex = cursor.getColumnIndex("expShareTitle");
				int shareTextIndex = cursor.getColumnIndex("expShareText");
				int sharePicIndex = cursor.getColumnIndex("expSharePic");
				int shareUrlIndex = cursor.getColumnIndex("expShareUrl");

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ExpInfo info = new ExpInfo();
					if (idIndex != -1) {
						info.id = cursor.getInt(idIndex);
					}
					if (expPkgIdIndex != -1) {
						info.expPkgId = cursor.getString(expPkgIdIndex);
					}
					if (expIconUrlIndex != -1) {
						info.iconUrl2 = cursor.getString(expIconUrlIndex);
					}
					if (expNameIndex != -1) {
						info.expName = cursor.getString(expNameIndex);
					}
					if (expSizeIndex != -1) {
						info.expSize = cursor.getInt(expSizeIndex);
					}
					if (expDTimeIndex != -1) {
						info.downloadTime = cursor.getString(expDTimeIndex);
					}
					if (expIsNewIndex != -1) {
						info.isNew = (cursor.getInt(expIsNewIndex) == 1) ? true : false;
					}
					if (expShortDisIndex != -1) {
						info.shortDesc = cursor.getString(expShortDisIndex);
					}
					if (expLongDisIndex != -1) {
						info.longDesc = cursor.getString(expLongDisIndex);
					}
					if (expZipUrlIndex != -1) {
						info.zipUrl = cursor.getString(expZipUrlIndex);
					}
					if (isGifIndex != -1) {
						info.isGif = (cursor.getInt(isGifIndex) == 1) ? true : false;
					}
					if (authorIndex != -1) {
						info.author = cursor.getString(authorIndex);
					}
					if (producerIndex != -1) {
						info.producer = cursor.getString(producerIndex);
					}
					if (picArrayIndex != -1) {
						info.picList = cursor.getString(picArrayIndex);
					}
					if (orderIndex != -1) {
						info.order = cursor.getInt(orderIndex);
					}
					if (qqPkgIdIndex != -1) {
						info.qqPkgId = cursor.getInt(qqPkgIdIndex);
					}
					if (versionCodeIndex != -1) {
						info.version = cursor.getLong(versionCodeIndex);
					}
					if (apkSizeIndex != -1) {
						info.apkSize = cursor.getInt(apkSizeIndex);
					}
					if (apkDownloadUrlIndex != -1) {
						info.apkDownloadUrl = cursor.getString(apkDownloadUrlIndex);
					}
					if (apkDescImgUrlsIndex != -1) {
						info.apkDescImgUrls = cursor.getString(apkDescImgUrlsIndex);
					}
					if (expTypeIndex != -1) {
						info.expType = cursor.getInt(expTypeIndex);
					}
					if (apkPackageNameIndex != -1) {
						info.apkPackageName = cursor.getString(apkPackageNameIndex);
					}
					if (apkPackageVersionIndex != -1) {
						info.apkPackageVersion = cursor.getString(apkPackageVersionIndex);
					}
					if (isOneKeySendIndex != -1) {
						info.sendType = cursor.getInt(isOneKeySendIndex);
					}
					if (isVIPIndex != -1) {
						info.isVip = (cursor.getInt(isVIPIndex) == 1) ? true : false;
					}
					if (isNeedLoginIndex != -1) {
						info.needLogin = (cursor.getInt(isNeedLoginIndex) == 1) ? true : false;
					}
					if(downloadTypeIndex != -1){
						info.downloadType = cursor.getInt(downloadTypeIndex);
					}
					if (expIsShareIndex != -1) {
						info.isShare = (cursor.getInt(expIsShareIndex) == 1) ? true : false;
					}
					if (shareIconUrlIndex != -1) {
						info.shareIconUrl = cursor.getString(shareIconUrlIndex);
					}
					if (shareTitleIndex != -1) {
						info.shareTitle = cursor.getString(shareTitleIndex);
					}
					if (shareTextIndex != -1) {
						info.shareText = cursor.getString(shareTextIndex);
					}
					if (sharePicIndex != -1) {
						info.sharePic = cursor.getString(sharePicIndex);
					}
					if (shareUrlIndex != -1) {
						info.shareUrl = cursor.getString(shareUrlIndex);
					}
					
					// A package is kept only when its id and expIconUrl are both non-empty, the
					// icon file exists and the directory named by its id exists.
					if (!isExpFileExists(info.expPkgId, info.iconUrl2)){
						ids.add(info.expPkgId);
					}
					else{	
						if (1 == info.expType) {
							info.isGif = false;
						}
						if(queryItem){
							// Shares this open read handle. The item cleanup inside also uses
							// it and leaves it open.
							info.expItems = queryExpItems(db, info.expPkgId, true);
						}
						list.add(info);
					}

					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SkinDatabase.closeCursor(cursor);
			SkinDatabase.closeDatabase(db);
		}
		return list;
	}
	
	/**
	 * Deletes the items first, then the package row; the row is deleted even when the first step
	 * reports false. The result is true only if both report true, so a package with no item rows
	 * returns false even after its row is gone.
	 */
	public boolean deleteExpPackage(String id) {
        boolean result = deleteExpItems(id);
        boolean result2 = deleteExp(id);
        result = result && result2;
        return result;
    }
	
    /**
     * The directory path is storage root + the expression path resource + separator + pkgId.
     * Returns true only when both arguments are non-empty, the gifUrl string passes
     * FileUtils.existsNonEmpty as given (not resolved under that directory), and the directory
     * exists.
     */
    public boolean isExpFileExists(String pkgId, String gifUrl) {
        if (!TextUtils.isEmpty(pkgId) && !TextUtils.isEmpty(gifUrl)) {
            String markExpPath = StorageUtil.getStorageRoot() + this.context.getResources().getString(R.string.sdcard_exp_path) + File.separator;
            File expPackageDir = new File(markExpPath + pkgId);
            return (FileUtils.existsNonEmpty(gifUrl) && expPackageDir.exists()) ? true : false;
        } else {
            return false;
        }
    }
}

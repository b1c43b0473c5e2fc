/*
 * Tracks dictionary catalogs in four in-memory lists (downloaded, downloading, waiting to
 * download, being analysed) held by one shared instance, and stores downloaded ones as rows in
 * DownloadedDictProvider keyed by dict_serverid. fillDictItem and fillDictValues convert between
 * those rows and DictItem fields using the same column names. The record methods change the
 * provider first and touch the in-memory downloaded list only when the provider reports success.
 * getInstance must receive a non-null Context before any record method runs, since those methods
 * read mContext. Every list lookup matches entries by mDictItem.mServerId, not by object identity.
 */
package com.tencent.qqpinyin.catedict;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.qqpinyin.dict.DictCatalog;
import com.tencent.qqpinyin.dict.DictItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类型词库数据管理
 */
public class DownloadedDictDataManager {
	/**
	 * Created on the first getInstance call and then reused for every later call.
	 */
	private static DownloadedDictDataManager mInstance = null;
	// 已下载词库列表
	private List mDownloadedDictList;
	// 下载中词库列表
	private List mInDownloadingDictList;
	// 等待下载中词库列表
	private List mReadyDownloadDictList;
	// 分析中词库列表
	private List mAnalysisingDictList;
	/**
	 * Set by getInstance and used only to reach the ContentResolver; while it is still null, the
	 * record methods throw NullPointerException at getContentResolver.
	 */
	private Context mContext = null;

	/**
	 * All four lists start empty; nothing is read from the provider here.
	 */
	protected DownloadedDictDataManager() {
		mDownloadedDictList = new ArrayList();
		mInDownloadingDictList = new ArrayList();
		mAnalysisingDictList = new ArrayList();
		mReadyDownloadDictList = new ArrayList();
	}

	/**
	 * Replaces aDictCatalog.mDictItem with a new DictItem built from the cursor's current row, so
	 * the caller must first move the cursor onto a row. getColumnIndexOrThrow throws
	 * IllegalArgumentException if any of these 19 columns is missing, so the query's projection
	 * must include all of them.
	 */
	public static void fillDictItem(DictCatalog aDictCatalog, Cursor aCursor) {
		int cIdIndex = aCursor.getColumnIndexOrThrow("dict_id");
		int cServerIdIndex = aCursor.getColumnIndexOrThrow("dict_serverid");
		int cDictNameIndex = aCursor.getColumnIndexOrThrow("dict_name");
		int cWordNumIndex = aCursor.getColumnIndexOrThrow("dict_wordnum");
		int cSizeIndex = aCursor.getColumnIndexOrThrow("dict_size");
		int cDownloadNumIndex = aCursor.getColumnIndexOrThrow("dict_downloadnum");
		int cDescriptionIndex = aCursor.getColumnIndexOrThrow("dict_description");
		int cVersionIndex = aCursor.getColumnIndexOrThrow("dict_version");
		int cDictAuthorIndex = aCursor.getColumnIndexOrThrow("dict_author");
		int cWordSampleIndex = aCursor.getColumnIndexOrThrow("dict_wordsample");
		int cUpdateTimeIndex = aCursor.getColumnIndexOrThrow("dict_updatetime");
		int cLastModifiedIndex = aCursor.getColumnIndexOrThrow("dict_lastmodified");
		int cFileUrlIndex = aCursor.getColumnIndexOrThrow("dict_fileurl");
		int cSaveFilePathIndex = aCursor.getColumnIndexOrThrow("dict_dictfilesavepath");
		int cImageUrlIndex = aCursor.getColumnIndexOrThrow("dict_imageurl");
		int cIamgeSaveFilePathIndex = aCursor.getColumnIndexOrThrow("dict_imagefilesavepath");
		int cDownloadStateIndex = aCursor.getColumnIndexOrThrow("dict_downloadstate");
		int cDownloadProgressIndex = aCursor.getColumnIndexOrThrow("dict_downloadprogress");
		int cEnabledIndex = aCursor.getColumnIndexOrThrow("dict_enabled");

		aDictCatalog.mDictItem = new DictItem();
		aDictCatalog.mDictItem.mId = aCursor.getString(cIdIndex);
		aDictCatalog.mDictItem.mServerId = aCursor.getString(cServerIdIndex);
		aDictCatalog.mDictItem.mDictName = aCursor.getString(cDictNameIndex);
		aDictCatalog.mDictItem.mWordNum = aCursor.getInt(cWordNumIndex);
		aDictCatalog.mDictItem.mSize = aCursor.getInt(cSizeIndex);
		aDictCatalog.mDictItem.mDownloadNum = aCursor.getInt(cDownloadNumIndex);
		aDictCatalog.mDictItem.mDescription = aCursor.getString(cDescriptionIndex);
		aDictCatalog.mDictItem.mVersion = aCursor.getString(cVersionIndex);
		aDictCatalog.mDictItem.mDictAuthor = aCursor.getString(cDictAuthorIndex);
		aDictCatalog.mDictItem.mWordSample = aCursor.getString(cWordSampleIndex);
		aDictCatalog.mDictItem.mLastupdate = aCursor.getString(cUpdateTimeIndex);
		aDictCatalog.mDictItem.mLastModify = aCursor.getString(cLastModifiedIndex);
		aDictCatalog.mDictItem.mFileUrl = aCursor.getString(cFileUrlIndex);
		aDictCatalog.mDictItem.mSaveFilePath = aCursor.getString(cSaveFilePathIndex);
		aDictCatalog.mDictItem.mImageUrl = aCursor.getString(cImageUrlIndex);
		aDictCatalog.mDictItem.mImageSaveFilePath = aCursor.getString(cIamgeSaveFilePathIndex);
		aDictCatalog.mDictItem.mDownloadState = aCursor.getInt(cDownloadStateIndex);
		aDictCatalog.mDictItem.mDownloadProgress = aCursor.getInt(cDownloadProgressIndex);
		// The flag is stored as an integer, and any non-zero value reads as true, so both 1 and 2
		// give enabled.
		aDictCatalog.mDictItem.mEnabled = aCursor.getInt(cEnabledIndex) != 0;
	}

	/**
	 * Writes the same 19 columns that fillDictItem reads, so a row written here reads back into an
	 * equal set of fields. A new DictItem field must be added to both methods to survive a round
	 * trip.
	 */
	private static void fillDictValues(ContentValues aValues, DictCatalog aDictCatalog) {
		aValues.put("dict_id", aDictCatalog.mDictItem.mId);
		aValues.put("dict_serverid", aDictCatalog.mDictItem.mServerId);
		aValues.put("dict_name", aDictCatalog.mDictItem.mDictName);
		aValues.put("dict_wordnum", Integer.valueOf(aDictCatalog.mDictItem.mWordNum));
		aValues.put("dict_size", Integer.valueOf(aDictCatalog.mDictItem.mSize));
		aValues.put("dict_downloadnum", Integer.valueOf(aDictCatalog.mDictItem.mDownloadNum));
		aValues.put("dict_description", aDictCatalog.mDictItem.mDescription);
		aValues.put("dict_version", aDictCatalog.mDictItem.mVersion);
		aValues.put("dict_author", aDictCatalog.mDictItem.mDictAuthor);
		aValues.put("dict_wordsample", aDictCatalog.mDictItem.mWordSample);
		aValues.put("dict_updatetime", aDictCatalog.mDictItem.mLastupdate);
		aValues.put("dict_lastmodified", aDictCatalog.mDictItem.mLastModify);
		aValues.put("dict_fileurl", aDictCatalog.mDictItem.mFileUrl);
		aValues.put("dict_dictfilesavepath", aDictCatalog.mDictItem.mSaveFilePath);
		aValues.put("dict_imageurl", aDictCatalog.mDictItem.mImageUrl);
		aValues.put("dict_imagefilesavepath", aDictCatalog.mDictItem.mImageSaveFilePath);
		aValues.put("dict_downloadstate", Integer.valueOf(aDictCatalog.mDictItem.mDownloadState));
		aValues.put("dict_downloadprogress", Integer.valueOf(aDictCatalog.mDictItem.mDownloadProgress));
		// The boolean is stored as 1 or 0 because ContentValues here holds it as an Integer
		// column.
		aValues.put("dict_enabled", Integer.valueOf(aDictCatalog.mDictItem.mEnabled ? 1 : 0));
	}

	/**
	 * A null aContext keeps the previously stored Context, while a non-null one replaces it for
	 * all callers of the shared instance.
	 */
	public static DownloadedDictDataManager getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new DownloadedDictDataManager();
		}
		if (aContext != null) {
			mInstance.mContext = aContext;
		}

		return mInstance;
	}

	private void loadDownloadedDictList() {
	}

	/**
	 * Deletes only an existing regular file; a missing path or a directory is left alone, and the
	 * result of delete is ignored. new File throws NullPointerException if aFileName is null.
	 */
	private void removeFile(String aFileName) {
		File cFile = new File(aFileName);
		if (cFile.exists() && !cFile.isDirectory()) {
			cFile.delete();
		}
	}

	/**
	 * Adds a provider row only when none exists for this server id, so repeated calls for the same
	 * dictionary insert once and then return false. On a successful insert the catalog moves from
	 * the downloading list to the downloaded list, and the method returns true.
	 */
	public synchronized boolean addDownloadedDictRecord(DictCatalog aDictCatalog) {
		boolean cResult = false;
		ContentResolver cr = mContext.getContentResolver();

		String[] cSelectArgs = null;
		String cWhere = "dict_serverid=?";
		cSelectArgs = new String[] { aDictCatalog.mDictItem.mServerId };
		Cursor cCursor = cr.query(DownloadedDictProvider.CONTENT_URI, null, cWhere, cSelectArgs, null);
		// A null cursor counts as no existing row, so the insert still proceeds.
		boolean cExists = (cCursor != null) && (cCursor.getCount() > 0);
		if (cCursor != null) {
			cCursor.close();
		}
		// An existing row returns false before anything is inserted, and the in-memory lists stay
		// as they were.
		if (cExists) {
			return cResult;
		}

		ContentValues cValues = new ContentValues();
		fillDictValues(cValues, aDictCatalog);
		Uri cNewUri = cr.insert(DownloadedDictProvider.CONTENT_URI, cValues);
		// A null Uri from insert means no row was created, so the lists are left unchanged and
		// false is returned.
		if (cNewUri != null) {
			cResult = true;
			// 删除进行中列表数据
			removeFromDownloadingDictList(aDictCatalog);
			// 添加已下载列表数据
			addToDownloadedDictList(aDictCatalog);
		}

		return cResult;
	}

	/**
	 * The guard checks the downloaded list, so a catalog that is already downloaded is not queued
	 * for analysis.
	 */
	public synchronized void addToAnalysisingDictList(DictCatalog aDictCatalog) {
		if (!isInDownloadedDictList(aDictCatalog)) {
			mAnalysisingDictList.add(aDictCatalog);
		}
	}

	/**
	 * Keeps at most one downloaded entry per server id; a second catalog with the same id is
	 * ignored.
	 */
	public synchronized void addToDownloadedDictList(DictCatalog aDictCatalog) {
		if (!isInDownloadedDictList(aDictCatalog)) {
			mDownloadedDictList.add(aDictCatalog);
		}
	}

	/**
	 * A catalog already in the analysing list is not put back into the downloading list.
	 */
	public synchronized void addToDownloadingDictList(DictCatalog aDictCatalog) {
		if (!isInAnalysisingDictList(aDictCatalog)) {
			mInDownloadingDictList.add(aDictCatalog);
		}
	}

	/**
	 * A catalog already downloading is not also queued as ready to download.
	 */
	public synchronized void addToReadyDownloadDictList(DictCatalog aDictCatalog) {
		if (!isInDownloadingDictList(aDictCatalog)) {
			mReadyDownloadDictList.add(aDictCatalog);
		}
	}

	public synchronized void clearAnalysisingDictList() {
		mAnalysisingDictList.clear();
	}

	public synchronized void clearDownloadedDictList() {
		mDownloadedDictList.clear();
	}

	public synchronized void clearDownloadingDictList() {
		mInDownloadingDictList.clear();
	}

	public synchronized void clearReadyDownloadDictList() {
		mReadyDownloadDictList.clear();
	}

	/**
	 * Removes every provider row with this server id. Only when at least one row was deleted does
	 * it also drop the analysis data through DictAnalyManager, delete the saved dictionary file
	 * and remove the in-memory entry. When no row matched, it returns false and touches nothing
	 * else.
	 */
	public synchronized boolean deleteDownloadedDictRecord(DictCatalog aDictCatalog) {
		boolean cResult = true;
		ContentResolver cr = mContext.getContentResolver();

		String[] cSelectArgs = null;
		String cWhere = "dict_serverid=?";
		cSelectArgs = new String[] { aDictCatalog.mDictItem.mServerId };
		int cCount = cr.delete(DownloadedDictProvider.CONTENT_URI, cWhere, cSelectArgs);
		if (cCount > 0) {
			// 删除分析文件及其相关数据
			DictAnalyManager cAnalyManager = DictAnalyManager.getInstance(mContext);
			cAnalyManager.deleteCateDict(aDictCatalog);
			removeFile(aDictCatalog.mDictItem.mSaveFilePath);
			removeFromDownloadedDictList(aDictCatalog);
		} else {
			cResult = false;
		}

		return cResult;
	}

	/**
	 * Returns the index of the first entry whose server id equals the argument's, or -1 when none
	 * matches. The argument's mServerId must be non-null, because equals is called on it.
	 */
	public synchronized int findInDownloadedDictList(DictCatalog aDictCatalog) {
		int cCount = mDownloadedDictList.size();
		for (int i = 0; i < cCount; i++) {
			DictCatalog cCate = (DictCatalog) mDownloadedDictList.get(i);
			if (aDictCatalog.mDictItem.mServerId.equals(cCate.mDictItem.mServerId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The getters return the live list objects, so changes made by callers reach the manager's
	 * state directly. Iterating over them outside this object's lock is not covered by the
	 * synchronized methods.
	 */
	public synchronized List getAnalysisingDictList() {
		return mAnalysisingDictList;
	}

	public synchronized int getAnalysisingDictListSize() {
		return mAnalysisingDictList.size();
	}

	public synchronized List getDownloadedDictList() {
		return mDownloadedDictList;
	}

	public synchronized List getDownloadingDictList() {
		return mInDownloadingDictList;
	}

	/**
	 * 获取准备下载列表中词库个数
	 * 
	 * @return 准备下载列表中词库个数
	 */
	public synchronized int getReadDownloadDictListSize() {
		return mReadyDownloadDictList.size();
	}

	/**
	 * 获取准备下载词库列表数据对象
	 * 
	 * @return 准备下载词库列表数据对象
	 */
	public synchronized List getReadyDownloadDictList() {
		return mReadyDownloadDictList;
	}

	/**
	 * These membership checks scan the list in order and stop at the first matching server id.
	 */
	public synchronized boolean isInAnalysisingDictList(DictCatalog aDictCatalog) {
		int cCount = mAnalysisingDictList.size();
		for (int i = 0; i < cCount; i++) {
			DictCatalog cCate = (DictCatalog) mAnalysisingDictList.get(i);
			if (aDictCatalog.mDictItem.mServerId.equals(cCate.mDictItem.mServerId)) {
				return true;
			}
		}

		return false;
	}

	public synchronized boolean isInDownloadedDictList(DictCatalog aDictCatalog) {
		int cCount = mDownloadedDictList.size();
		for (int i = 0; i < cCount; i++) {
			DictCatalog cCate = (DictCatalog) mDownloadedDictList.get(i);
			if (aDictCatalog.mDictItem.mServerId.equals(cCate.mDictItem.mServerId)) {
				return true;
			}
		}

		return false;
	}

	public synchronized boolean isInDownloadingDictList(DictCatalog aDictCatalog) {
		int cCount = mInDownloadingDictList.size();
		for (int i = 0; i < cCount; i++) {
			DictCatalog cCate = (DictCatalog) mInDownloadingDictList.get(i);
			if (aDictCatalog.mDictItem.mServerId.equals(cCate.mDictItem.mServerId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否在准备下载列表中
	 * 
	 * @param aDictCatalog 词库信息
	 * @return 是否在准备下载列表中
	 */
	public synchronized boolean isReadyDownloadDictList(DictCatalog aDictCatalog) {
		int cCount = mReadyDownloadDictList.size();
		for (int i = 0; i < cCount; i++) {
			DictCatalog cCate = (DictCatalog) mReadyDownloadDictList.get(i);
			if (aDictCatalog.mDictItem.mServerId.equals(cCate.mDictItem.mServerId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes only the first entry with a matching server id. The break is needed because remove
	 * shifts later elements down while cCount still holds the old size, so continuing could skip
	 * an entry or read past the end.
	 */
	public synchronized void removeFromAnalysisingDictList(DictCatalog aDictCatalog) {
		int cCount = mAnalysisingDictList.size();
		for (int i = 0; i < cCount; i++) {
			DictCatalog cCate = (DictCatalog) mAnalysisingDictList.get(i);
			if (aDictCatalog.mDictItem.mServerId.equals(cCate.mDictItem.mServerId)) {
				mAnalysisingDictList.remove(i);
				break;
			}
		}
	}

	/**
	 * Also called from deleteDownloadedDictRecord after the provider row is gone.
	 */
	public synchronized void removeFromDownloadedDictList(DictCatalog aDictCatalog) {
		int cCount = mDownloadedDictList.size();
		for (int i = 0; i < cCount; i++) {
			DictCatalog cCate = (DictCatalog) mDownloadedDictList.get(i);
			if (aDictCatalog.mDictItem.mServerId.equals(cCate.mDictItem.mServerId)) {
				mDownloadedDictList.remove(i);
				break;
			}
		}
	}

	/**
	 * Also called from addDownloadedDictRecord before the catalog is added to the downloaded list.
	 */
	public synchronized void removeFromDownloadingDictList(DictCatalog aDictCatalog) {
		int cCount = mInDownloadingDictList.size();
		for (int i = 0; i < cCount; i++) {
			DictCatalog cCate = (DictCatalog) mInDownloadingDictList.get(i);
			if (aDictCatalog.mDictItem.mServerId.equals(cCate.mDictItem.mServerId)) {
				mInDownloadingDictList.remove(i);
				break;
			}
		}
	}

	/**
	 * 从准备下载列表中移除
	 * 
	 * @param aDictCatalog 词库信息
	 */
	public synchronized void removeFromReadyDownlaodDictList(DictCatalog aDictCatalog) {
		int cCount = mReadyDownloadDictList.size();
		for (int i = 0; i < cCount; i++) {
			DictCatalog cCate = (DictCatalog) mReadyDownloadDictList.get(i);
			if (aDictCatalog.mDictItem.mServerId.equals(cCate.mDictItem.mServerId)) {
				mReadyDownloadDictList.remove(i);
				break;
			}
		}
	}

	public boolean updateDownloadedDict(DictCatalog aDictCatalog) {
		boolean cResult = true;

		return cResult;
	}

	/**
	 * Replaces the matching entry with the given object at the same position, so list order is
	 * kept. When no entry matches, the list is left unchanged.
	 */
	public synchronized void updateDownloadedDictList(DictCatalog aDictCatalog) {
		int cIndex = findInDownloadedDictList(aDictCatalog);
		if ((cIndex != -1) && (aDictCatalog != null)) {
			mDownloadedDictList.set(cIndex, aDictCatalog);
		}
	}

	/**
	 * Overwrites all 19 columns of every row with this server id. When no row matches, nothing is
	 * inserted and false is returned. A successful update also swaps the catalog into the
	 * in-memory downloaded list.
	 */
	public synchronized boolean updateDownloadedDictRecord(DictCatalog aDictCatalog) {
		boolean cResult = true;
		ContentResolver cr = mContext.getContentResolver();

		String[] cSelectArgs = null;
		String cWhere = "dict_serverid=?";
		cSelectArgs = new String[] { aDictCatalog.mDictItem.mServerId };
		ContentValues cValues = new ContentValues();
		fillDictValues(cValues, aDictCatalog);
		// The in-memory entry is refreshed only after the provider confirms at least one updated
		// row, so the list never reflects an update that failed to store.
		int cCount = cr.update(DownloadedDictProvider.CONTENT_URI, cValues, cWhere, cSelectArgs);
		if (cCount > 0) {
			updateDownloadedDictList(aDictCatalog);
		} else {
			cResult = false;
		}

		return cResult;
	}
}

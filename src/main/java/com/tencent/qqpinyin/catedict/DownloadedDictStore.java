/*
 * Holds in-memory lists of dictionaries in four stages (installed, downloading, pending and
 * analyzing) and mirrors installed ones to a content provider table keyed by dict_serverid. List
 * lookups and removals match nodes by file.serverId, not by object identity. The public instance
 * methods are synchronized on the singleton, so changes made from different threads are applied
 * one at a time. insertDb, updateDb and deleteDb change the provider rows first and adjust the
 * in-memory list only when that succeeds. fillValues and readFromCursor define the same column
 * mapping in each direction.
 */
package com.tencent.qqpinyin.catedict;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evrovan.qmethod.pandoraex.monitor.ContactsMonitor;
import com.tencent.qqpinyin.settings.DictInfo;
import com.tencent.qqpinyin.settings.LexiconNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 类说明：已下载成功或未下载的词库数据操作
 * </p>
 */
public class DownloadedDictStore {

	/**
	 * Created lazily with double-checked locking; only the first caller's context is kept.
	 */
	private static volatile DownloadedDictStore instance = null;
	private Context context = null;
	/**
	 * getDicts returns this list itself, not a copy, so callers see later changes.
	 */
	private List<LexiconNode> dicts = null; // 已安装词库
	private List<LexiconNode> downloadingDicts = null; // 下载中
	private List<LexiconNode> pendingDicts = null; // 等待下载
	private List<LexiconNode> analyzingDicts = null; // 解析中

	private DownloadedDictStore(Context context) {
		this.context = context.getApplicationContext();

		dicts = new ArrayList<LexiconNode>();
		downloadingDicts = new ArrayList<LexiconNode>();
		analyzingDicts = new ArrayList<LexiconNode>();
		pendingDicts = new ArrayList<LexiconNode>();
		initLists();
	}

	public static DownloadedDictStore getInstance(Context context) {
		if (instance == null) {
			synchronized (DownloadedDictStore.class) {
				if (instance == null) {
					instance = new DownloadedDictStore(context);
				}
			}
		}
		return instance;
	}

	/**
	 * A node already in the analyzing list is not put back into downloading. Duplicates of other
	 * downloading nodes are not checked here.
	 */
	public synchronized void addDownloading(LexiconNode node) {
		if (!containsAnalyzing(node)) {
			downloadingDicts.add(node);
		}
	}

	/**
	 * A node that is already installed is not added to the analyzing list.
	 */
	public synchronized void addAnalyzing(LexiconNode node) {
		if (!containsDict(node)) {
			analyzingDicts.add(node);
		}
	}

	/**
	 * A node already downloading is not recorded as pending again.
	 */
	public synchronized void addPending(LexiconNode node) {
		if (!containsDownloading(node)) {
			pendingDicts.add(node);
		}
	}

	/**
	 * Removes only the first match. Breaking right after remove(i) means the shifted indices and
	 * the stale size n are never used.
	 */
	public synchronized void removeDownloading(LexiconNode node) {
		int n = downloadingDicts.size();
		for (int i = 0; i < n; ++i) {
			if (node.file.serverId.equals(downloadingDicts.get(i).file.serverId)) {
				downloadingDicts.remove(i);
				break;
			}
		}
	}

	public synchronized void removePending(LexiconNode node) {
		int n = pendingDicts.size();
		for (int i = 0; i < n; ++i) {
			if (node.file.serverId.equals(pendingDicts.get(i).file.serverId)) {
				pendingDicts.remove(i);
				break;
			}
		}
	}

	public synchronized void removeAnalyzing(LexiconNode node) {
		int n = analyzingDicts.size();
		for (int i = 0; i < n; ++i) {
			if (node.file.serverId.equals(analyzingDicts.get(i).file.serverId)) {
				analyzingDicts.remove(i);
				break;
			}
		}
	}

	public synchronized boolean containsDownloading(LexiconNode node) {
		int n = downloadingDicts.size();
		for (int i = 0; i < n; ++i) {
			if (node.file.serverId.equals(downloadingDicts.get(i).file.serverId)) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean containsAnalyzing(LexiconNode node) {
		int n = analyzingDicts.size();
		for (int i = 0; i < n; ++i) {
			if (node.file.serverId.equals(analyzingDicts.get(i).file.serverId)) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean containsPending(LexiconNode node) {
		int n = pendingDicts.size();
		for (int i = 0; i < n; ++i) {
			if (node.file.serverId.equals(pendingDicts.get(i).file.serverId)) {
				return true;
			}
		}
		return false;
	}

	public synchronized int countAnalyzing() {
		return analyzingDicts.size();
	}

	/**
	 * Clears only the in-memory list; the provider rows stay.
	 */
	public synchronized void clearDicts() {
		dicts.clear();
	}

	public synchronized void addDict(LexiconNode dict) {
		if (!containsDict(dict)) {
			dicts.add(dict);
		}
	}

	/**
	 * Replaces the installed node that has the same server id with the given one. Nothing happens
	 * when there is no match.
	 */
	public synchronized void updateDict(LexiconNode dict) {
		int n = indexOfDict(dict);
		if (n != -1 && dict != null) {
			dicts.set(n, dict);
		}
	}

	public synchronized void removeDict(LexiconNode dict) {
		int n = dicts.size();
		for (int i = 0; i < n; ++i) {
			if (dict.file.serverId.equals(dicts.get(i).file.serverId)) {
				dicts.remove(i);
				break;
			}
		}
	}

	public synchronized boolean containsDict(LexiconNode dict) {
		int n = dicts.size();
		for (int i = 0; i < n; ++i) {
			if (dict.file.serverId.equals(dicts.get(i).file.serverId)) {
				return true;
			}
		}
		return false;
	}

	public synchronized int indexOfDict(LexiconNode dict) {
		int n = dicts.size();
		for (int i = 0; i < n; ++i) {
			if (dict.file.serverId.equals(dicts.get(i).file.serverId)) {
				return i;
			}
		}
		return -1;
	}

	public synchronized List<LexiconNode> getDicts() {
		return dicts;
	}

	/**
	 * Column names here must match readFromCursor. enabled is stored as 1 or 0.
	 */
	private static void fillValues(ContentValues values, LexiconNode dict) {
		values.put("dict_id", dict.file.id);
		values.put("dict_serverid", dict.file.serverId);
		values.put("dict_name", dict.file.name);
		values.put("dict_wordnum", dict.file.wordNum);
		values.put("dict_size", dict.file.size);
		values.put("dict_downloadnum", dict.file.downloadNum);
		values.put("dict_description", dict.file.description);
		values.put("dict_version", dict.file.version);
		values.put("dict_author", dict.file.author);
		values.put("dict_wordsample", dict.file.wordSample);
		values.put("dict_updatetime", dict.file.updateTime);
		values.put("dict_lastmodified", dict.file.lastModified);
		values.put("dict_fileurl", dict.file.fileUrl);
		values.put("dict_dictfilesavepath", dict.file.dictFileSavePath);
		values.put("dict_imageurl", dict.file.imageUrl);
		values.put("dict_imagefilesavepath", dict.file.imageFileSavePath);
		values.put("dict_downloadstate", dict.file.downloadState);
		values.put("dict_downloadprogress", dict.file.downloadProgress);
		values.put("dict_enabled", dict.file.enabled ? 1 : 0);
	}

	/**
	 * Reads the cursor's current row, so the caller must position it first. getColumnIndexOrThrow
	 * throws IllegalArgumentException for a missing column. A new DictInfo replaces dict.file, so
	 * fields that are not in the table return to their defaults.
	 */
	public static void readFromCursor(LexiconNode dict, Cursor cursor) {
		final int columnId = cursor
				.getColumnIndexOrThrow("dict_id");
		final int columnServerId = cursor
				.getColumnIndexOrThrow("dict_serverid");
		final int columnName = cursor
				.getColumnIndexOrThrow("dict_name");
		final int columnWordNum = cursor
				.getColumnIndexOrThrow("dict_wordnum");
		final int columnSize = cursor
				.getColumnIndexOrThrow("dict_size");
		final int columnDownloadNum = cursor
				.getColumnIndexOrThrow("dict_downloadnum");
		final int columnDescription = cursor
				.getColumnIndexOrThrow("dict_description");
		final int columnVersion = cursor
				.getColumnIndexOrThrow("dict_version");
		final int columnAuthor = cursor
				.getColumnIndexOrThrow("dict_author");
		final int columnWordSample = cursor
				.getColumnIndexOrThrow("dict_wordsample");
		final int columnUpdateTime = cursor
				.getColumnIndexOrThrow("dict_updatetime");
		final int columnLastModifed = cursor
				.getColumnIndexOrThrow("dict_lastmodified");
		final int columnFileUrl = cursor
				.getColumnIndexOrThrow("dict_fileurl");
		final int columnDataFileSavePath = cursor
				.getColumnIndexOrThrow("dict_dictfilesavepath");
		final int columnImageUrl = cursor
				.getColumnIndexOrThrow("dict_imageurl");
		final int columnImageFileSavePath = cursor
				.getColumnIndexOrThrow("dict_imagefilesavepath");
		final int columnDownloadState = cursor
				.getColumnIndexOrThrow("dict_downloadstate");
		final int columnDownloadProcess = cursor
				.getColumnIndexOrThrow("dict_downloadprogress");
		final int columnEnabled = cursor
				.getColumnIndexOrThrow("dict_enabled");

		dict.file = new DictInfo();
		dict.file.id = cursor.getString(columnId);
		dict.file.serverId = cursor.getString(columnServerId);
		dict.file.name = cursor.getString(columnName);
		dict.file.wordNum = cursor.getInt(columnWordNum);
		dict.file.size = cursor.getInt(columnSize);
		dict.file.downloadNum = cursor.getInt(columnDownloadNum);
		dict.file.description = cursor.getString(columnDescription);
		dict.file.version = cursor.getString(columnVersion);
		dict.file.author = cursor.getString(columnAuthor);
		dict.file.wordSample = cursor.getString(columnWordSample);
		dict.file.updateTime = cursor.getString(columnUpdateTime);
		dict.file.lastModified = cursor.getString(columnLastModifed);
		dict.file.fileUrl = cursor.getString(columnFileUrl);
		dict.file.dictFileSavePath = cursor.getString(columnDataFileSavePath);
		dict.file.imageUrl = cursor.getString(columnImageUrl);
		dict.file.imageFileSavePath = cursor.getString(columnImageFileSavePath);
		dict.file.downloadState = cursor.getInt(columnDownloadState);
		dict.file.downloadProgress = cursor.getInt(columnDownloadProcess);
		// Any nonzero value counts as enabled, matching the 1/0 written by fillValues.
		dict.file.enabled = cursor.getInt(columnEnabled) != 0;
	}

	public synchronized boolean updateDb(LexiconNode dict) {
		final ContentResolver resolver = context.getContentResolver();
		boolean result = true;
		int count = 0;
		String[] selectionArgs = { dict.file.serverId };
		ContentValues values = new ContentValues();
		fillValues(values, dict);
		// Matches rows by server id and never inserts. The in-memory list is refreshed only when
		// at least one row changed; otherwise the method returns false.
		count = resolver.update(DownloadedDictProvider.CONTENT_URI,
				values, "dict_serverid=?",
				selectionArgs);
		if (count > 0) {
			updateDict(dict);
		} else {
			result = false;
		}
		return result;
	}

	public synchronized boolean insertDb(LexiconNode dict) {
		final ContentResolver resolver = context.getContentResolver();
		boolean result = true;
		String[] selectionArgs = { dict.file.serverId };
		// An existing row with this server id makes insertDb return false without writing. The
		// cursor is closed on both paths.
		Cursor cursor = ContactsMonitor.query(resolver,
				DownloadedDictProvider.CONTENT_URI, null,
                "dict_serverid=?", selectionArgs, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return false;
		}
		if (cursor != null) {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		fillValues(values, dict);
		Uri uri = resolver.insert(DownloadedDictProvider.CONTENT_URI,
				values);
		if (uri != null) {
			// 移出下载中列表
			removeDownloading(dict);
			addDict(dict);
		} else {
			result = false;
		}
		return result;
	}

	public synchronized boolean deleteDb(LexiconNode dict) {
		final ContentResolver resolver = context.getContentResolver();
		boolean result = true;
		String[] selectionArgs = { dict.file.serverId };
		int ret = resolver.delete(DownloadedDictProvider.CONTENT_URI,
				"dict_serverid=?", selectionArgs);
		// The name is recorded, the file deleted and the node removed only after a row is actually
		// deleted. With no matching row the method returns false and the file is kept.
		if (ret > 0) {
			SettingsDictImporter.getInstance(context).recordDictName(dict); // 记录词库名称
			deleteFile(dict.file.dictFileSavePath);
			removeDict(dict);
		} else {
			result = false;
		}
		return result;
	}

	private void initLists() {

	}
	
	/**
	 * Missing paths and directories are skipped, and the result of delete is not checked.
	 */
	private void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists() && !file.isDirectory()) {
			file.delete();
		}
	}
}

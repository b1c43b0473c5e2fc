/*
 * Keeps an in-process registry of category dictionaries in four lists (all, installed, queued,
 * pending), where entries are matched by file.serverId, and keeps the "all" list in step with a
 * content provider table of downloaded dictionaries. Callers share one instance through
 * getInstance, which must have been given a non-null Context before any database method runs,
 * because those methods get their ContentResolver from it. saveToDb, updateInDb and deleteFromDb
 * change a provider row first. They touch the in-memory "all" list only when the provider reports
 * success. fillValues and readFromCursor use the same nineteen column names, so a row written by
 * one can be read back by the other.
 */
package com.tencent.qqpinyin.catedict;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.tencent.qqpinyin.settings.DictInfo;
import com.tencent.qqpinyin.settings.LexiconNode;

public final class DownloadedDictManager {
	private Context context = null;	
	private List<LexiconNode> allDicts = null;
	private List<LexiconNode> installedDicts = null;
	private List<LexiconNode> pendingDicts = null;
	private List<LexiconNode> queuedDicts = null; 
	
	private static DownloadedDictManager instance = null;
	
	protected DownloadedDictManager() {
		allDicts = new ArrayList<LexiconNode>();
		installedDicts = new ArrayList<LexiconNode>();
		queuedDicts = new ArrayList<LexiconNode>();
		pendingDicts = new ArrayList<LexiconNode>();
	}
	
	/**
	 * Creates the instance on the first call. A null context keeps whatever Context an earlier
	 * call stored, so getInstance(null) still leaves the database methods usable if an earlier
	 * call supplied one.
	 */
	public static DownloadedDictManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadedDictManager();
		}
		if (context != null) {
			instance.context = context;
		}
		
		return instance;
	}
	
	/**
	 * Skips a dictionary whose serverId is already queued. It does not check the installed list
	 * itself, so adding the same node twice gives two entries.
	 */
	public synchronized void addInstalled(LexiconNode dictNode) {
		if (!containsQueued(dictNode)) {
			installedDicts.add(dictNode);
		}
	}
	
	/**
	 * A dictionary already in the all list is never queued. Duplicates within the queue itself are
	 * not filtered.
	 */
	public synchronized void addQueued(LexiconNode dictNode) {
		if (!containsAll(dictNode)) {
			queuedDicts.add(dictNode);
		}
	}
	
	/**
	 * Pending entries are refused when the same serverId is already installed.
	 */
	public synchronized void addPending(LexiconNode dictNode) {
		if (!containsInstalled(dictNode)) {
			pendingDicts.add(dictNode);
		}
	}
	
	/**
	 * Removes only the first entry with a matching serverId. The break also matters because size
	 * is read before the loop: after a removal the list is one shorter, and a continued loop would
	 * reach an index past its end.
	 */
	public synchronized void removeInstalled(LexiconNode dictNode) {
		int size = installedDicts.size();
		for (int i = 0; i < size; i++) {
			if (dictNode.file.serverId.equals(installedDicts.get(i).file.serverId)) {
				installedDicts.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Same first-match removal as removeInstalled, with the same reason for the break.
	 */
	public synchronized void removePending(LexiconNode dictNode) {
		int size = pendingDicts.size();
		for (int i = 0; i < size; i++) {
			if (dictNode.file.serverId.equals(pendingDicts.get(i).file.serverId)) {
				pendingDicts.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Same first-match removal as removeInstalled, with the same reason for the break.
	 */
	public synchronized void removeQueued(LexiconNode dictNode) {
		int size = queuedDicts.size();
		for (int i = 0; i < size; i++) {
			if (dictNode.file.serverId.equals(queuedDicts.get(i).file.serverId)) {
				queuedDicts.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Linear scan comparing serverId with equals. The argument's file and serverId must be
	 * non-null, or this and every other lookup here throws NullPointerException.
	 */
	public synchronized boolean containsInstalled(LexiconNode dictNode) {
		int size = installedDicts.size();
		for (int i = 0; i < size; i++) {
			if (dictNode.file.serverId.equals(installedDicts.get(i).file.serverId)) {
				return true;
			}
		}
		
		return false;
	}
	
	public synchronized boolean containsQueued(LexiconNode dictNode) {
		int size = queuedDicts.size();
		for (int i = 0; i < size; i++) {
			if (dictNode.file.serverId.equals(queuedDicts.get(i).file.serverId)) {
				return true;
			}
		}
		
		return false;
	}
	
	public synchronized boolean containsPending(LexiconNode dictNode) {
		int size = pendingDicts.size();
		for (int i = 0; i < size; i++) {
			if (dictNode.file.serverId.equals(pendingDicts.get(i).file.serverId)) {
				return true;
			}
		}
		
		return false;
	}
	
	public synchronized int getQueuedCount() {
		return queuedDicts.size();
	}
	
	/**
	 * Empties only the in-memory list; provider rows stay.
	 */
	public synchronized void clearAllDicts() {
		allDicts.clear();
	}
	
	public synchronized void addToAll(LexiconNode dict) {
		if (!containsAll(dict)) {
			allDicts.add(dict);
		}
	}
	
	/**
	 * Overwrites the entry with the same serverId with the given object, so later getAllDicts
	 * readers see the new fields. When nothing matches, nothing is added.
	 */
	private synchronized void replaceInAll(LexiconNode dict) {
		int index = indexInAll(dict);
		if (index != -1) {
			if (dict != null) {
				allDicts.set(index, dict);
			}
		}
	}
	
	private synchronized void removeFromAll(LexiconNode dict) {
		int size =allDicts.size();
		for (int i = 0; i < size; i++) {
			if (dict.file.serverId.equals(allDicts.get(i).file.serverId)) {
				allDicts.remove(i);
				break;
			}
		}
	}
	
	public synchronized boolean containsAll(LexiconNode dict) {
		int size = allDicts.size();
		for (int i = 0; i < size; i++) {
			if (dict.file.serverId.equals(allDicts.get(i).file.serverId)) {
				return true;
			}
		}
		
		return false;
	}
	
	private synchronized int indexInAll(LexiconNode dict) {
		int size = allDicts.size();
		for (int i = 0; i < size; i++) {
			if (dict.file.serverId.equals(allDicts.get(i).file.serverId)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns the backing list itself rather than a copy. Callers therefore see later additions
	 * and removals, and any change they make alters this manager's state directly.
	 */
	public synchronized List<LexiconNode> getAllDicts() {
		return allDicts;
	}
	
	/**
	 * Maps each DictInfo field to its dict_ column. enabled is written as 1 or 0, which
	 * readFromCursor turns back into a boolean by testing for non-zero.
	 */
	private static void fillValues(ContentValues values, LexiconNode dict) {
		values.put("dict_id", dict.file.dictId);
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
		values.put("dict_enabled", (dict.file.enabled ? 1 : 0));
	}
	
	/**
	 * Reads the cursor's current row, so the caller must already have moved the cursor onto a row.
	 * A missing column makes getColumnIndexOrThrow throw IllegalArgumentException before dict is
	 * touched. The node's file is replaced by a fresh DictInfo rather than updated in place.
	 */
	public final static void readFromCursor(LexiconNode dict, Cursor c) {
		int ididx = c.getColumnIndexOrThrow("dict_id");
		int serverididx = c.getColumnIndexOrThrow("dict_serverid");
		int nameidx = c.getColumnIndexOrThrow("dict_name");
		int wordnumidx = c.getColumnIndexOrThrow("dict_wordnum");
		int sizeidx = c.getColumnIndexOrThrow("dict_size");
		int downloadnumidx = c.getColumnIndexOrThrow("dict_downloadnum");
		int descriptionidx = c.getColumnIndexOrThrow("dict_description");
		int versionidx = c.getColumnIndexOrThrow("dict_version");
		int authoridx = c.getColumnIndexOrThrow("dict_author");
		int wordsampleidx = c.getColumnIndexOrThrow("dict_wordsample");
		int updatetimeidx = c.getColumnIndexOrThrow("dict_updatetime");
		int lastmodifiedidx = c.getColumnIndexOrThrow("dict_lastmodified");
		int fileurlidx = c.getColumnIndexOrThrow("dict_fileurl");
		int dictsavefileidx = c.getColumnIndexOrThrow("dict_dictfilesavepath");
		int imgurlidx = c.getColumnIndexOrThrow("dict_imageurl");
		int imgsavefileidx = c.getColumnIndexOrThrow("dict_imagefilesavepath");
		int downloadstateidx = c.getColumnIndexOrThrow("dict_downloadstate");
		int downloadprogressidx = c.getColumnIndexOrThrow("dict_downloadprogress");
		int enabledidx = c.getColumnIndexOrThrow("dict_enabled");
		
		dict.file = new DictInfo();
		dict.file.dictId = c.getString(ididx);
		dict.file.serverId = c.getString(serverididx);
		dict.file.name = c.getString(nameidx);
		dict.file.wordNum = c.getInt(wordnumidx);
		dict.file.size = c.getInt(sizeidx);
		dict.file.downloadNum = c.getInt(downloadnumidx);
		dict.file.description = c.getString(descriptionidx);
		dict.file.version = c.getString(versionidx);
		dict.file.author = c.getString(authoridx);
		dict.file.wordSample = c.getString(wordsampleidx);
		dict.file.updateTime = c.getString(updatetimeidx);
		dict.file.lastModified = c.getString(lastmodifiedidx);
		dict.file.fileUrl = c.getString(fileurlidx);
		dict.file.dictFileSavePath = c.getString(dictsavefileidx);
		dict.file.imageUrl = c.getString(imgurlidx);
		dict.file.imageFileSavePath = c.getString(imgsavefileidx);
		dict.file.downloadState = c.getInt(downloadstateidx);
		dict.file.downloadProgress = c.getInt(downloadprogressidx);
		dict.file.enabled = (c.getInt(enabledidx) != 0);
	}
	
	/**
	 * Updates every row whose dict_serverid equals the node's serverId. A count of zero yields
	 * false and leaves memory untouched. On success only an existing all-list entry is replaced; a
	 * node missing from that list is not added.
	 */
	public synchronized boolean updateInDb(LexiconNode dict) {
		boolean ret = true;
		ContentResolver cr = context.getContentResolver();
		String condition = "dict_serverid=?";
		String[] selectionArgs = { dict.file.serverId };
		ContentValues values = new ContentValues();
		fillValues(values, dict);
		int suc = cr.update(DownloadedDictProvider.CONTENT_URI, values, condition, selectionArgs);
		
		if (suc > 0) {
			replaceInAll(dict);
		} else {
			ret = false;
		}
		
		return ret;
	}
	
	public synchronized boolean saveToDb(LexiconNode dict) {
		boolean ret = false;
		ContentResolver cr = context.getContentResolver();
		String condition = "dict_serverid=?";
		String[] selectionArgs = { dict.file.serverId };
		// This lookup decides between insert and no-op: an existing row is never overwritten, and
		// the method then returns false.
		Cursor c = cr.query(DownloadedDictProvider.CONTENT_URI, null, condition, selectionArgs, null);
		
		//if no overwrite
		if (c != null && c.getCount() > 0) {
		} else {
			ContentValues values = new ContentValues();
			fillValues(values, dict);
			Uri insertedUri = cr.insert(DownloadedDictProvider.CONTENT_URI, values);
			// On a successful insert the node leaves the installed list and joins the all list. A
			// null Uri from the provider returns false with the lists unchanged.
			if (insertedUri != null) {
				removeInstalled(dict);
				addToAll(dict);
				ret = true;
			} else {
				ret = false;
			}
		}
		
		// The lookup cursor is closed on both branches, including when no insert was attempted.
		if (c != null) {
			c.close();
		}
		
		return ret;
	}
	
	public synchronized boolean deleteFromDb(LexiconNode dict) {
		boolean ret = true;
		ContentResolver cr = context.getContentResolver();
		String condition = "dict_serverid=?";
		String[] selectionArgs = { dict.file.serverId };
		int suc = cr.delete(DownloadedDictProvider.CONTENT_URI, condition, selectionArgs);
		
		if (suc > 0) {
			// After the row is deleted, the node is passed to LocalDictUpdater.applyDict. Then the
			// saved file is removed only if it exists and is not a directory.
			LocalDictUpdater lu = LocalDictUpdater.getInstance(context);
			lu.applyDict(dict);
			String savePath = dict.file.dictFileSavePath;
			File dictFile = new File(savePath);
			if (dictFile.exists() && !dictFile.isDirectory()) {
				dictFile.delete();
			}
			// The all-list entry is dropped last, and only when the provider deleted at least one
			// row. Otherwise the method returns false and the file is kept.
			removeFromAll(dict);
		} else {
			ret = false;
		}
		
		return ret;
	}
}

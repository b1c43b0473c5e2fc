/*
 * Keeps one StatEntry per id with six separate counters, and each public record method raises
 * exactly one of them. recordShow raises showCount, recordPrimary raises clickCount,
 * recordSecondary raises downloadCount, recordTertiary raises installCount, recordCancel raises
 * cancelCount and recordByKey raises activateCount. recordSecondary and recordTertiary also
 * remember which id and name a key belongs to, so a later recordByKey call that knows only the key
 * can be credited to the same id. The changed flag stays set from any update until resetChanged is
 * called.
 */
package com.tencent.qqpinyin.report.sogou;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PairedEventReport {

	private Map<String, StatEntry> entries;
	/**
	 * Maps a key to the id and name last recorded with it by recordSecondary or recordTertiary. It
	 * is the only lookup recordByKey uses.
	 */
	private Map<String, Pair<String, String>> pairIndex;

	private boolean changed;

	/**
	 * These values select the counter that updateEntry raises; the mapping from value to StatEntry
	 * field is given by the switch statements below.
	 */
	private static final int REPORT_ENTRY_TYPE_CREATE = 0;
	private static final int REPORT_ENTRY_TYPE_CLICK = 1;
	private static final int REPORT_ENTRY_TYPE_GET = 2;
	private static final int REPORT_ENTRY_TYPE_DELETE = 3;
	private static final int REPORT_ENTRY_TYPE_TOP_NUM = 4;
	private static final int REPORT_ENTRY_TYPE_REMOVE = 5;

	public PairedEventReport() {
		entries = new HashMap<String, StatEntry>();
		pairIndex = new HashMap<String, Pair<String,String>>();
	}

	public void recordShow(String id, String name, String key) {
		updateEntry(REPORT_ENTRY_TYPE_CREATE, id, name, key);
	}

	public void recordCancel(String id, String name, String key) {
		updateEntry(REPORT_ENTRY_TYPE_TOP_NUM, id, name, key);
	}

	public void recordPrimary(String id, String name, String key) {
		updateEntry(REPORT_ENTRY_TYPE_CLICK, id, name, key);
	}

	public void recordSecondary(String id, String name, String key) {
		updateEntry(REPORT_ENTRY_TYPE_GET, id, name, key);

		// A later call with the same key overwrites this pair, so recordByKey credits whichever id
		// most recently used that key.
		pairIndex.put(key, Pair.create(id, name));
	}

	public void recordTertiary(String id, String name, String key) {
		updateEntry(REPORT_ENTRY_TYPE_DELETE, id, name, key);

		pairIndex.put(key, Pair.create(id, name));
	}

	/**
	 * Nothing is counted for a null or empty key, or for a key that was never passed to
	 * recordSecondary or recordTertiary since the last clear.
	 */
	public void recordByKey(String key) {
		if(TextUtils.isEmpty(key)) {
			return;
		}

		Pair<String, String> pair = pairIndex.get(key);
		if(pair == null) {
			return;
		}

		updateEntry(REPORT_ENTRY_TYPE_REMOVE, pair.first, pair.second, key);
	}

	/**
	 * For a known id it raises the counter chosen by type in place. For a new id it creates an
	 * entry with that single counter set to 1. For example, recordShow then recordPrimary on a new
	 * id gives showCount 1 and clickCount 1.
	 */
	private void updateEntry(int type, String id, String name, String key) {
		if(entries == null) {
			return;
		}

		StatEntry entry;
		if(entries.containsKey(id)) {
			entry = entries.get(id);
			// The stored key is always replaced by the key from the latest call, whatever the
			// event type.
			entry.key = key;
			if(entry != null) {
				switch (type) {
					case REPORT_ENTRY_TYPE_CREATE:
						entry.showCount++;
						break;
					case REPORT_ENTRY_TYPE_CLICK:
						entry.clickCount++;
						break;
					case REPORT_ENTRY_TYPE_GET:
						entry.downloadCount++;
						break;
					case REPORT_ENTRY_TYPE_DELETE:
						entry.installCount++;
						break;
					case REPORT_ENTRY_TYPE_TOP_NUM:
						entry.cancelCount++;
						break;
					case REPORT_ENTRY_TYPE_REMOVE:
						entry.activateCount++;
						break;
					default:
						break;
				}
				entries.put(id, entry);
				changed = true;
				return;
			}
		}

		entry = new StatEntry();
		entry.id = id;
		entry.name = name;
		entry.key = key;

		switch (type) {
			case REPORT_ENTRY_TYPE_CREATE:
				entry.showCount = 1;
				break;
			case REPORT_ENTRY_TYPE_CLICK:
				entry.clickCount = 1;
				break;
			case REPORT_ENTRY_TYPE_GET:
				entry.downloadCount = 1;
				break;
			case REPORT_ENTRY_TYPE_DELETE:
				entry.installCount = 1;
				break;
			case REPORT_ENTRY_TYPE_TOP_NUM:
				entry.cancelCount = 1;
				break;
			case REPORT_ENTRY_TYPE_REMOVE:
				entry.activateCount = 1;
				break;
			default:
				break;
		}

		entries.put(id, entry);
		changed = true;
	}

	public void clear() {
		entries.clear();
		pairIndex.clear();
	}

	public Map<String, StatEntry> getEntries() {
		return entries;
	}

	public boolean isChanged() {
		return changed;
	}

	public void resetChanged() {
		changed = false;
	}

	/**
	 * Entries added here are not put into pairIndex, so recordByKey cannot find their keys until
	 * recordSecondary or recordTertiary is called again.
	 */
	public void addEntry(StatEntry entry) {
		if(entry != null && !TextUtils.isEmpty(entry.id)) {
			entries.put(entry.id, entry);
		}
	}

	private static class SingletonHolder {
		private static final PairedEventReport instance = new PairedEventReport();
	}

	public static PairedEventReport getInstance() {
		return SingletonHolder.instance;
	}
}

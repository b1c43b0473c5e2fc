/*
 * Keeps one process-wide tally per event id in a map of StatEntry objects, adding one to an
 * entry's count on each increment call. The changed flag records that counts have grown since the
 * last resetChanged call. Whole entries can be read out with getEntries and put back with
 * addEntry.
 */
package com.tencent.qqpinyin.report.sogou;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class EventCountReport {

	private Map<String, StatEntry> entries;

	private boolean changed;

	public EventCountReport() {
		entries = new HashMap<String, StatEntry>();
	}

	public void increment(String id, String name) {
		addCount(id, name, 1);
	}

	private void addCount(String id, String name, int count) {
		if(entries == null) {
			return;
		}

		StatEntry entry;
		// The name is stored only when an id is first seen, so later calls with a different name
		// for the same id leave it unchanged.
		if(entries.containsKey(id)) {
			entry = entries.get(id);
			entry.count += count;
			entries.put(id, entry);
		} else {
			entry = new StatEntry();
			entry.id = id;
			entry.name = name;
			entry.count = count;
			entries.put(id, entry);
		}
		this.changed = true;
	}

	public void clear() {
		entries.clear();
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
	 * This replaces any entry with the same id without setting the changed flag, and entries with
	 * a null or empty id are dropped.
	 */
	public void addEntry(StatEntry entry) {
		if(entry != null && !TextUtils.isEmpty(entry.id)) {
			entries.put(entry.id, entry);
		}
	}

	/**
	 * The holder class is loaded on the first getInstance call, which creates the single shared
	 * instance at that point.
	 */
	private static class SingletonHolder {
		private static final EventCountReport instance = new EventCountReport();
	}

	public static EventCountReport getInstance() {
		return SingletonHolder.instance;
	}
}

/*
 * Keeps two independent tallies, primary and secondary, each mapping a non-empty id to a StatEntry
 * whose count rises by one per record call. The constructor is private, so the holder's instance
 * returned by getInstance is the only one. The changed flag marks new counts until resetChanged is
 * called. add*Entry and get*Entries move whole entries in and out of the maps.
 */
package com.tencent.qqpinyin.report.sogou;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportStats {

	private Map<String, StatEntry> primaryEntries;
	private Map<String, StatEntry> secondaryEntries;

	private boolean changed;

	private ReportStats() {
		primaryEntries = new HashMap<String, StatEntry>();
		secondaryEntries = new HashMap<String, StatEntry>();
	}

	/**
	 * Null or empty ids are ignored. The name is kept from the first call for an id, and later
	 * calls only add one to count.
	 */
	public void recordSecondary(String id, String name) {
		if(secondaryEntries == null) {
			return;
		}

		if(TextUtils.isEmpty(id)) {
			return;
		}

		StatEntry entry;
		if(secondaryEntries.containsKey(id)) {
			entry = secondaryEntries.get(id);
			if(entry != null) {
				entry.count++;
				secondaryEntries.put(id, entry);
				changed = true;
				return;
			}
		}

		entry = new StatEntry();
		entry.id = id;
		entry.name = name;
		entry.count = 1;
		secondaryEntries.put(id, entry);
		changed = true;
	}

	/**
	 * This works the same way as recordSecondary, but on the primary map, so the same id is
	 * counted separately in each map.
	 */
	public void recordPrimary(String id, String name) {
		if(primaryEntries == null) {
			return;
		}

		if(TextUtils.isEmpty(id)) {
			return;
		}

		StatEntry entry;
		if(primaryEntries.containsKey(id)) {
			entry = primaryEntries.get(id);
			if(entry != null) {
				entry.count++;
				primaryEntries.put(id, entry);
				changed = true;
				return;
			}
		}

		entry = new StatEntry();
		entry.id = id;
		entry.name = name;
		entry.count = 1;
		primaryEntries.put(id, entry);
		changed = true;
	}

	/**
	 * Both maps are emptied but the changed flag keeps its value.
	 */
	public void clear() {
		primaryEntries.clear();
		secondaryEntries.clear();
	}

	public Map<String, StatEntry> getPrimaryEntries() {
		return primaryEntries;
	}

	public Map<String, StatEntry> getSecondaryEntries() {
		return secondaryEntries;
	}

	public boolean isChanged() {
		return changed;
	}

	public void resetChanged() {
		changed = false;
	}

	/**
	 * This replaces any primary entry with the same id wholesale without setting the changed flag,
	 * and entries with an empty id are dropped.
	 */
	public void addPrimaryEntry(StatEntry entry) {
		if(entry != null && !TextUtils.isEmpty(entry.id)) {
			primaryEntries.put(entry.id, entry);
		}
	}

	public void addSecondaryEntry(StatEntry entry) {
		if(entry != null && !TextUtils.isEmpty(entry.id)) {
			secondaryEntries.put(entry.id, entry);
		}
	}

	private static class SingletonHolder {
		private static final ReportStats instance = new ReportStats();
	}

	public static ReportStats getInstance() {
		return SingletonHolder.instance;
	}
}

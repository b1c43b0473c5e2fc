/*
 * Keeps two independent in-memory tallies, primary and secondary, each mapping an id to an entry
 * whose count rises by one per add call. The uploader reads both maps through their getters, and
 * clear empties both together after a send.
 */
package com.tencent.qqpinyin.report.sogou;

import java.util.HashMap;
import java.util.Map;

public final class PrimaryStatsCollector {

	private static PrimaryStatsCollector instance = null;

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static PrimaryStatsCollector getInstance() {
		if (instance == null) {
			instance = new PrimaryStatsCollector();
		}
		return instance;
	}

	private Map<String, StatEntry> primaryStats = new HashMap<String, StatEntry>();

	private Map<String, StatEntry> secondaryStats = new HashMap<String, StatEntry>();

	public final void addPrimary(String id, String name) {
		if (primaryStats != null) {
			// The first add for an id fixes its name; repeats only increment the count.
			if (primaryStats.containsKey(id)) {
				StatEntry statentry = primaryStats.get(id);
				statentry.count = statentry.count + 1;
				primaryStats.put(id, statentry);
			} else {
				StatEntry statentry = new StatEntry();
				statentry.id = id;
				statentry.name = name;
				statentry.count = 1;
				primaryStats.put(id, statentry);
			}
		}
	}

	public final void addSecondary(String id, String name) {
		if (secondaryStats != null) {
			// Same rule as addPrimary, but applied to the separate secondary map, so one id can
			// have different counts in each.
			if (secondaryStats.containsKey(id)) {
				StatEntry statentry = secondaryStats.get(id);
				statentry.count = statentry.count + 1;
				secondaryStats.put(id, statentry);
			} else {
				StatEntry statentry = new StatEntry();
				statentry.id = id;
				statentry.name = name;
				statentry.count = 1;
				secondaryStats.put(id, statentry);
			}
		}
	}

	public final void clear() {
		primaryStats.clear();
		secondaryStats.clear();
	}
	
	/**
	 * Both getters return the live maps, so later adds and clear are visible to whoever holds
	 * them.
	 */
	public final Map<String, StatEntry> getPrimaryStats() {
		return primaryStats;
	}

	public final Map<String, StatEntry> getSecondaryStats() {
		return secondaryStats;
	}
}

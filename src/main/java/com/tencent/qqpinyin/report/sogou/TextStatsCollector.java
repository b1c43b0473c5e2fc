/*
 * Counts how often each text id is recorded, in one shared in-memory map that the uploader reads
 * with getStats and sends in its exp section, then empties with clear.
 */
package com.tencent.qqpinyin.report.sogou;

import java.util.HashMap;
import java.util.Map;

public final class TextStatsCollector {

	private static TextStatsCollector instance = null;

	/**
	 * @return TextStatsCollector之唯一实例
	 */
	public static TextStatsCollector getInstance() {
		// Created on the first call; later calls return the same object.
		if (instance == null) {
			instance = new TextStatsCollector();
		}
		return instance;
	}

	private Map<String, StatEntry> stats = new HashMap<String, StatEntry>();

	/**
	 * The first call for an id stores its name with a count of 1, and later calls only add one. A
	 * key mapped to null gets a fresh entry, and a null id is accepted as a HashMap key.
	 */
	public final void record(String id, String name) {
		if (stats != null) {
			if (stats.containsKey(id)) {
				StatEntry statentry = stats.get(id);
				if (statentry != null) {
					statentry.count = statentry.count + 1;
					stats.put(id, statentry);
				} else {
					statentry = new StatEntry();
					statentry.id = id;
					statentry.name = name;
					statentry.count = 1;
					stats.put(id, statentry);
				}
			} else {
				StatEntry statentry = new StatEntry();
				statentry.id = id;
				statentry.name = name;
				statentry.count = 1;
				stats.put(id, statentry);
			}
		}
	}

	public final void clear() {
		stats.clear();
	}

	public final Map<String, StatEntry> getStats() {
		return stats;
	}
}

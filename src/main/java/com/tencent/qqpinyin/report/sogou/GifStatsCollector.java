/*
 * Counts how often each GIF id is recorded, in one shared in-memory map that the uploader reads
 * with getStats and empties with clear.
 */
package com.tencent.qqpinyin.report.sogou;

import java.util.HashMap;
import java.util.Map;

public final class GifStatsCollector {

	private static GifStatsCollector instance = null;

	/**
	 * @return GifStatsCollector之唯一实例
	 */
	public static GifStatsCollector getInstance() {
		// Created on the first call; later calls return the same object.
		if (instance == null) {
			instance = new GifStatsCollector();
		}
		return instance;
	}

	private Map<String, StatEntry> stats = new HashMap<String, StatEntry>();

	/**
	 * The first call for an id stores its name with a count of 1, and later calls only add one, so
	 * a different name is ignored. A key that maps to null is replaced by a fresh entry.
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

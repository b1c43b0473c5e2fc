/*
 * Keeps one shared, in-memory tally of how often each emoji category is recorded, keyed by a
 * numeric id string. A caller first stores the current label with setCategory and then calls
 * recordCategory, which maps that label to an id and a display name and adds one to that id's
 * entry. The uploader reads the map with getStats and empties it with clear after a successful
 * send.
 */
package com.tencent.qqpinyin.report.sogou;

import java.util.HashMap;
import java.util.Map;

public final class EmojiStatsCollector {

	private static EmojiStatsCollector instance = null;

	/**
	 * @return EmojiStatsCollector之唯一实例
	 */
	public static EmojiStatsCollector getInstance() {
		// Created on the first call; every later call returns that same object.
		if (instance == null) {
			instance = new EmojiStatsCollector();
		}
		return instance;
	}

	/**
	 * Maps the id string to its entry; the same map object is handed out by getStats, so callers
	 * see later records and clear.
	 */
	private Map<String, StatEntry> stats = new HashMap<String, StatEntry>();
	private String category = "";
	/**
	 * Persists across calls: it starts at -1 and is overwritten only when the label matches one of
	 * the known categories.
	 */
	private int categoryId = -1;

	public final void setCategory(String category) {
		this.category = category;
	}

	public final void recordCategory() {
		String cname = "";
		// An unrecognised label keeps the id from the previous call and leaves the name empty. For
		// example, "car" then "xyz" gives one entry "4" with count 2, while an unknown label
		// before any match lands under "-1".
		if (category.equals("最近")) {
			categoryId = 0;
			cname = "最近";
		} else if (category.equals("smile")) {
			categoryId = 1;
			cname = "笑脸";
		} else if (category.equals("flower")) {
			categoryId = 2;
			cname = "花朵";
		} else if (category.equals("bell")) {
			categoryId = 3;
			cname = "铃铛";
		} else if (category.equals("car")) {
			categoryId = 4;
			cname = "汽车";
		} else if (category.equals("symbol")) {
			categoryId = 5;
			cname = "符号";
		} else if (category.equals("hot")) {
			categoryId = 6;
			cname = "推荐";
		} else if (category.equals("animal")) {
			categoryId = 7;
			cname = "动物";
		} else if (category.equals("food")) {
			categoryId = 8;
			cname = "食物";
		} else if (category.equals("flag")) {
			categoryId = 9;
			cname = "国旗";
		}
		// The first record for an id fixes its display name; later ones only raise the count.
		String id = String.valueOf(categoryId);
		if (stats != null) {
			if (stats.containsKey(id)) {
				StatEntry statentry = stats.get(id);
				statentry.count = statentry.count + 1;
				stats.put(id, statentry);
			} else {
				StatEntry statentry = new StatEntry();
				statentry.id = id;
				statentry.name = cname;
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

/*
 * Tallies quick-phrase banner, category and search events in three maps keyed by id, and
 * round-trips them through JSON. bannerCounts counts banner events. cateCounts counts category
 * events in count and search events in clickCount. searchCounts splits searches into count for
 * searches that returned results and emptyCount for searches that did not. writeToJson emits each
 * non-empty map as an array, and loadFromJson reads the same keys back through parseEntry,
 * skipping items without an id.
 */
package com.tencent.qqpinyin.report.sogou;

import android.text.TextUtils;

import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickPhraseStats {

	private Map<String, StatEntry> cateCounts;
	private Map<String, StatEntry> bannerCounts;
	private Map<String, StatEntry> searchCounts;

	private boolean changed;

	public QuickPhraseStats() {
		bannerCounts = new HashMap<String, StatEntry>();
		cateCounts = new HashMap<String, StatEntry>();
		searchCounts = new HashMap<String, StatEntry>();
	}

	public void countBanner(String id, String name) {
		incrementCount(bannerCounts, id, name);
	}

	public void countCate(String id, String name) {
		incrementCount(cateCounts, id, name);
	}

	/**
	 * The search goes into cateCounts as clickCount, not into searchCounts. A search and a
	 * category event with the same id therefore share one entry: one of each gives count 1 and
	 * clickCount 1.
	 */
	public void countSearch(String id, String name) {
		incrementClickCount(cateCounts, id, name);
	}

	/**
	 * A search with results raises count and one without raises emptyCount. For example, true,
	 * true, false gives count 2 and emptyCount 1. No name is stored for these entries.
	 */
	public void recordSearchResult(String id, boolean hasResult) {

		if(searchCounts == null) {
			return;
		}

		StatEntry entry;
		if(searchCounts.containsKey(id)) {
			entry = searchCounts.get(id);
			if(entry != null) {
				if(hasResult) {
					entry.count++;
				} else {
					entry.emptyCount++;
				}
				searchCounts.put(id, entry);
				changed = true;

				return;
			}
		}

		entry = new StatEntry();
		entry.id = id;
		if(hasResult) {
			entry.count = 1;
		} else {
			entry.emptyCount = 1;
		}
		searchCounts.put(id, entry);

		changed = true;
	}

	/**
	 * The changed flag is not reset here; only resetChanged clears it.
	 */
	public void clear() {
		bannerCounts.clear();
		cateCounts.clear();
		searchCounts.clear();
	}

	/**
	 * The name is set only when an id first appears, and later calls only add one to count.
	 */
	private void incrementCount(Map<String, StatEntry> counts, String id, String name) {
		if(counts == null) {
			return;
		}

		StatEntry entry;
		if(counts.containsKey(id)) {
			entry = counts.get(id);
			if(entry != null) {
				entry.count++;
				counts.put(id, entry);
				changed = true;
				return;
			}
		}

		entry = new StatEntry();
		entry.id = id;
		entry.name = name;
		entry.count = 1;
		counts.put(id, entry);
		changed = true;
	}

	/**
	 * This works like incrementCount, but raises clickCount instead of count, so the same map can
	 * hold both tallies.
	 */
	private void incrementClickCount(Map<String, StatEntry> counts, String id, String name) {
		if(counts == null) {
			return;
		}

		StatEntry entry;
		if(counts.containsKey(id)) {
			entry = counts.get(id);
			if(entry != null) {
				entry.clickCount++;
				counts.put(id, entry);
				changed = true;
				return;
			}
		}

		entry = new StatEntry();
		entry.id = id;
		entry.name = name;
		entry.clickCount = 1;
		counts.put(id, entry);
		changed = true;
	}

	public boolean isEmpty() {
		return CollectionUtils.isEmpty(bannerCounts) && CollectionUtils.isEmpty(cateCounts)
				&& CollectionUtils.isEmpty(searchCounts);
	}

	private JSONArray bannerToJsonArray() {
		return toJsonArray(bannerCounts, false);
	}

	private JSONArray cateToJsonArray() {
		return toJsonArray(cateCounts, true);
	}

	private JSONArray searchToJsonArray() {
		return toSearchJsonArray(searchCounts);
	}

	/**
	 * A key is written only when its array is non-null. That means the map was not empty and
	 * building its array did not throw a JSONException.
	 */
	public void writeToJson(JSONObject jsonObj) throws JSONException {
		JSONArray banner = bannerToJsonArray();
		if(banner != null) {
			jsonObj.put("quick_phrase_banner", banner);
		}
		JSONArray cate = cateToJsonArray();
		if(cate != null) {
			jsonObj.put("quick_phrase_cate", cate);
		}
		JSONArray search = searchToJsonArray();
		if(search != null) {
			jsonObj.put("quick_phrase_search", search);
		}
	}

	/**
	 * Returns null for an empty map or on a JSONException, and the caller then leaves the key out.
	 * Only the category array passes click as true, since clickCount is only ever raised in
	 * cateCounts.
	 */
	private JSONArray toJsonArray(Map<String, StatEntry> counts, boolean click) {
		if(CollectionUtils.isEmpty(counts)) {
			return null;
		}

		try {
			JSONArray jsonArray = new JSONArray();
			for (Map.Entry<String, StatEntry> entry : counts.entrySet()) {
				JSONObject json = new JSONObject();
				StatEntry countEntry = entry.getValue();
				json.put("id", countEntry.id);
				json.put("count", countEntry.count);
				// An empty name is left out, and on loading optString then gives back an empty
				// string for that entry's name.
				if(!TextUtils.isEmpty(countEntry.name)) {
					json.put("name", countEntry.name);
				}
				if(click) {
					json.put("click_count", countEntry.clickCount);
				}
				jsonArray.put(json);
			}
			return jsonArray;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Search entries write count and empty_count but no name, because recordSearchResult never
	 * stores one.
	 */
	private JSONArray toSearchJsonArray(Map<String, StatEntry> counts) {
		if(CollectionUtils.isEmpty(counts)) {
			return null;
		}

		try {
			JSONArray jsonArray = new JSONArray();
			for (Map.Entry<String, StatEntry> entry : counts.entrySet()) {
				JSONObject json = new JSONObject();
				StatEntry countEntry = entry.getValue();
				json.put("id", countEntry.id);
				json.put("count", countEntry.count);
				json.put("empty_count", countEntry.emptyCount);
				jsonArray.put(json);
			}
			return jsonArray;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public boolean isChanged() {
		return changed;
	}

	public void resetChanged() {
		changed = false;
	}

	/**
	 * Loaded entries replace in-memory entries with the same id rather than adding to their
	 * counts, and the changed flag is not set.
	 */
	public void loadFromJson(JSONObject jsonObj) {
		JSONArray banner = jsonObj.optJSONArray("quick_phrase_banner");
		if (banner != null && banner.length() > 0) {
			int size = banner.length();
			for (int i = 0; i < size; i++) {
				StatEntry countEntry = parseEntry(banner.optJSONObject(i));
				if (countEntry != null) {
					addBanner(countEntry);
				}
			}
		}

		JSONArray cate = jsonObj.optJSONArray("quick_phrase_cate");
		if (cate != null && cate.length() > 0) {
			int size = cate.length();
			for (int i = 0; i < size; i++) {
				StatEntry countEntry = parseEntry(cate.optJSONObject(i));
				if (countEntry != null) {
					addCate(countEntry);
				}
			}
		}
		JSONArray search = jsonObj.optJSONArray("quick_phrase_search");
		if (search != null && search.length() > 0) {
			int size = search.length();
			for (int i = 0; i < size; i++) {
				StatEntry countEntry = parseEntry(search.optJSONObject(i));
				if (countEntry != null) {
					addSearch(countEntry);
				}
			}
		}
	}

	/**
	 * Entries are stored under their id, so a later item with the same id in the array overwrites
	 * an earlier one.
	 */
	private void addBanner(StatEntry entry) {
		if(entry != null && !TextUtils.isEmpty(entry.id)) {
			bannerCounts.put(entry.id, entry);
		}
	}

	private void addCate(StatEntry entry) {
		if(entry != null && !TextUtils.isEmpty(entry.id)) {
			cateCounts.put(entry.id, entry);
		}
	}

	private void addSearch(StatEntry entry) {
		if(entry != null && !TextUtils.isEmpty(entry.id)) {
			searchCounts.put(entry.id, entry);
		}
	}

	/**
	 * Returns null for a null object or a missing or empty id. Otherwise optString and optInt turn
	 * a missing name into an empty string and missing counts into 0.
	 */
	private StatEntry parseEntry(JSONObject jsonObj) {
		if(jsonObj == null) {
			return null;
		}

		String id = jsonObj.optString("id");
		if(TextUtils.isEmpty(id)) {
			return null;
		}

		StatEntry entry = new StatEntry();
		entry.id = id;
		entry.name = jsonObj.optString("name");
		entry.count = jsonObj.optInt("count");
		entry.clickCount = jsonObj.optInt("click_count");
		entry.emptyCount = jsonObj.optInt("empty_count");

		return entry;
	}

	/**
	 * The holder class is loaded on the first getInstance call, which creates the one shared
	 * instance.
	 */
	private static class SingletonHolder {
		private static final QuickPhraseStats instance = new QuickPhraseStats();
	}

	public static QuickPhraseStats getInstance() {
		return SingletonHolder.instance;
	}
}

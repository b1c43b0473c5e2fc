/*
 * Collects quick-phrase usage in three maps and round-trips them through a JSON object.
 * clickCounts is keyed by package id and is filled by addQuickPhraseClick. diyPackageCounts is
 * keyed by package name and is filled by addDiyPackageCount. packageCounts is filled only when
 * loading JSON. saveToJson writes each non-empty map as an array under its own key, and
 * loadFromJson reads those same three keys back into the maps.
 */
package com.tencent.qqpinyin.report.sogou;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickPhraseReport {

	private Map<String, StatEntry> clickCounts;
	/**
	 * No method in this class adds to this map except loadFromJson, so its contents are only
	 * entries that were read back from JSON.
	 */
	private Map<String, StatEntry> packageCounts;
	private Map<String, StatEntry> diyPackageCounts;

	private boolean changed;

	public QuickPhraseReport() {
		packageCounts = new HashMap<String, StatEntry>();
		diyPackageCounts = new HashMap<String, StatEntry>();
		clickCounts = new HashMap<String, StatEntry>();
	}

	/**
	 * Counts for the same package name are summed: a call with 3 followed by a call with 2 leaves
	 * count at 5. Calls with a null or empty name are ignored.
	 */
	public void addDiyPackageCount(String packageName, int count) {
		if(TextUtils.isEmpty(packageName)) {
			return;
		}

		if(diyPackageCounts == null) {
			return;
		}

		StatEntry entry;
		if(diyPackageCounts.containsKey(packageName)) {
			entry = diyPackageCounts.get(packageName);
			if(entry != null) {
				entry.key = packageName;
				entry.count += count;
				diyPackageCounts.put(packageName, entry);
				changed = true;
				return;
			}
		}

		entry = new StatEntry();
		entry.key = packageName;
		entry.count = count;
		diyPackageCounts.put(packageName, entry);
		changed = true;
	}

	/**
	 * clickCount rises by one on each call, but count is overwritten with the latest value rather
	 * than summed. For example, calls with count 4 and then 6 give clickCount 2 and count 6. The
	 * name is also replaced on each call.
	 */
	public void addQuickPhraseClick(String packageId,String packageName,int count) {
		if(clickCounts == null) {
			return;
		}

		StatEntry entry;
		if(clickCounts.containsKey(packageId)) {
			entry = clickCounts.get(packageId);
			if(entry != null) {
				entry.id = packageId;
				entry.name = packageName;
				entry.clickCount ++;
				entry.count = count;
				clickCounts.put(packageId, entry);
				changed = true;
				return;
			}
		}
		entry = new StatEntry();
		entry.id = packageId;
		entry.name = packageName;
		entry.clickCount = 1;
		entry.count = count;
		clickCounts.put(packageId, entry);
		changed = true;
	}

	/**
	 * The changed flag is left as it is, so isChanged can still return true after a clear.
	 */
	public void clear() {
		clickCounts.clear();
		packageCounts.clear();
		diyPackageCounts.clear();
	}

	public boolean isEmpty() {
		return packageCounts.isEmpty() && diyPackageCounts.isEmpty() && clickCounts.isEmpty();
	}

	public boolean isChanged() {
		return changed;
	}

	public void resetChanged() {
		changed = false;
	}

	/**
	 * jsonObj must not be null. A missing array comes back as null from optJSONArray and is
	 * skipped by loadEntries. Entries that are read replace in-memory entries with the same key
	 * instead of adding to them, and the changed flag is not set.
	 */
	public void loadFromJson(JSONObject jsonObj) {
		JSONArray click = jsonObj.optJSONArray("quickphraseClick");
		JSONArray packageCount = jsonObj.optJSONArray("quickphrase_package");
		JSONArray diyPackageCount = jsonObj.optJSONArray("quickphrase_diy_package");
		loadEntries(click, clickCounts);
		loadEntries(packageCount, packageCounts);
		loadEntries(diyPackageCount, diyPackageCounts);
		return;
	}
	
	/**
	 * Only non-empty maps are written, so the JSON object has no key at all for an empty map
	 * rather than an empty array.
	 */
	public void saveToJson(JSONObject jsonObj) throws JSONException {
		if (clickCounts != null && !clickCounts.isEmpty()) {
			JSONArray jsonArray = new JSONArray();
			for (Map.Entry<String, StatEntry> entry : clickCounts.entrySet()) {
				JSONObject json = new JSONObject();
				StatEntry click_entry = entry.getValue();
				json.put("id", click_entry.id);
				json.put("name", click_entry.name);
				json.put("clickCount", click_entry.clickCount);
				// The tally from addQuickPhraseClick's count argument is stored under the name
				// phraseCount.
				json.put("phraseCount", click_entry.count);
				jsonArray.put(json);
			}
			jsonObj.put("quickphraseClick", jsonArray);
		}

		if (packageCounts != null && !packageCounts.isEmpty()) {
			JSONArray jsonArray = new JSONArray();
			for (Map.Entry<String, StatEntry> entry : packageCounts.entrySet()) {
				JSONObject json = new JSONObject();
				StatEntry package_entry = entry.getValue();
				// Package entries carry their package name in key, which is written as
				// package_name. The fallback in loadEntries reads that same field back.
				json.put("package_name", package_entry.key);
				json.put("count", package_entry.count);
				jsonArray.put(json);
			}
			jsonObj.put("quickphrase_package", jsonArray);

		}

		if (diyPackageCounts != null && !diyPackageCounts.isEmpty()) {
			JSONArray jsonArray = new JSONArray();
			for (Map.Entry<String, StatEntry> entry : diyPackageCounts.entrySet()) {
				JSONObject json = new JSONObject();
				StatEntry diy_package_entry = entry.getValue();
				json.put("package_name", diy_package_entry.key);
				json.put("count", diy_package_entry.count);
				jsonArray.put(json);
			}
			jsonObj.put("quickphrase_diy_package", jsonArray);
		}
	}
	
	/**
	 * Items that parseEntry turns into null are skipped, except the package counts, which carry a
	 * package name and no id and go back under their package name.
	 */
	private void loadEntries(JSONArray array, Map<String, StatEntry> counts) {
		if (array != null && array.length() > 0) {
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = array.optJSONObject(i);
				StatEntry countEntry = WallDataUploader.parseEntry(obj);
				// The fallback applies only when the object exists and has a non-empty
				// package_name. count reads as 0 when it is absent.
				if (countEntry == null && obj != null && !TextUtils.isEmpty(obj.optString("package_name"))) {
					countEntry = new StatEntry();
					countEntry.key = obj.optString("package_name");
					countEntry.count = obj.optInt("count");
				}
				if (countEntry != null) {
					// Entries with an id go back under that id, as in clickCounts. The others go
					// back under their package name, as in the package maps.
					counts.put(TextUtils.isEmpty(countEntry.id) ? countEntry.key : countEntry.id, countEntry);
				}
			}
		}
	}

	private static class SingletonHolder {
		private static final QuickPhraseReport instance = new QuickPhraseReport();
	}

	public static QuickPhraseReport getInstance() {
		return SingletonHolder.instance;
	}
}

/*
 * Accumulates counts for four categories of events in four id-keyed maps held by one shared
 * instance. The first two categories add a caller-given amount per record and are read back as
 * live maps. The third and fourth add one per record through a shared helper and are read back as
 * JSON arrays of objects holding id, an optional name and count. Every record call sets a dirty
 * flag that stays set until resetDirty, and isEmpty is true only when all four maps are empty.
 */
package com.tencent.qqpinyin.report.sogou;

import android.text.TextUtils;

import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCollector {

    public static ReportCollector getInstance() {
        return CollectorHolder.instance;
    }

    private static class CollectorHolder {
        private static final ReportCollector instance = new ReportCollector();
    }

    private Map<String, StatEntry> primaryEntries = new HashMap<>();
    private Map<String, StatEntry> secondaryEntries = new HashMap<>();
    private Map<String, StatEntry> thirdEntries = new HashMap<>();
    private Map<String, StatEntry> fourthEntries = new HashMap<>();

    private boolean dirty;

    /**
     * The count is added as given, so zero leaves the tally unchanged but still marks the
     * collector dirty, and a negative value lowers it; recording "k" with 3 and then with 2 yields
     * count 5 under the first name seen.
     */
    public void recordPrimary(String id, String name, int count) {
        if (primaryEntries == null) {
            return;
        }
        if (primaryEntries.containsKey(id)) {
            StatEntry entry = primaryEntries.get(id);
                entry.count += count;
                primaryEntries.put(id, entry);
        } else {
            StatEntry entry = new StatEntry();
            entry.id = id;
            entry.name = name;
            entry.count = count;
            primaryEntries.put(id, entry);
        }
        dirty = true;
    }

    public void recordSecondary(String id, String name, int count) {
        if (secondaryEntries == null) {
            return;
        }
        if (secondaryEntries.containsKey(id)) {
            StatEntry entry = secondaryEntries.get(id);
            entry.count += count;
            secondaryEntries.put(id, entry);
        } else {
            StatEntry entry = new StatEntry();
            entry.id = id;
            entry.name = name;
            entry.count = count;
            secondaryEntries.put(id, entry);
        }
        dirty = true;
    }

    /**
     * The dirty flag is left unchanged here, so resetDirty has to be called on its own to mark the
     * collector clean.
     */
    public void clear() {
        primaryEntries.clear();
        secondaryEntries.clear();
        thirdEntries.clear();
        fourthEntries.clear();
    }


    public void recordThird(String id, String name) {
        recordInto(thirdEntries, id, name);
    }

    public void recordFourth(String id, String name) {
        recordInto(fourthEntries, id, name);
    }

    /**
     * When the key is present but maps to null, control falls through and a fresh entry with count
     * 1 replaces the null value.
     */
    private void recordInto(Map<String, StatEntry> entries, String id, String name) {
        if (entries == null) {
            return;
        }
        if (entries.containsKey(id)) {
            StatEntry entry = entries.get(id);
            if (entry != null) {
                entry.count++;
                entries.put(id, entry);
                dirty = true;
                return;
            }
        }
        StatEntry reportEntry = new StatEntry();
        reportEntry.id = id;
        reportEntry.name = name;
        reportEntry.count = 1;
        entries.put(id, reportEntry);
        dirty = true;
    }

    public boolean isEmpty() {
        return CollectionUtils.isEmpty(primaryEntries) &&
                CollectionUtils.isEmpty(secondaryEntries) &&
                CollectionUtils.isEmpty(thirdEntries) &&
                CollectionUtils.isEmpty(fourthEntries);
    }


    public Map<String, StatEntry> getPrimary() {
        return primaryEntries;
    }

    public Map<String, StatEntry> getSecondary() {
        return secondaryEntries;
    }

    public JSONArray getThirdJson() {
        return toJsonArray(thirdEntries);
    }


    public JSONArray getFourthJson() {
        return toJsonArray(fourthEntries);
    }

    /**
     * Returns null rather than an empty array when the map is null or empty, so callers must check
     * for null; a JSONException also yields null and discards the objects built so far. Object
     * order follows HashMap iteration, not the order of recording.
     */
    private JSONArray toJsonArray(Map<String, StatEntry> mapData) {
        if (CollectionUtils.isEmpty(mapData)) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, StatEntry> entry : mapData.entrySet()) {
                JSONObject jsonObject = new JSONObject();
                StatEntry value = entry.getValue();
                jsonObject.put("id", value.id);
                // The name key is omitted when the name is null or empty, so such entries carry
                // only id and count.
                if (!TextUtils.isEmpty(value.name)) {
                    jsonObject.put("name", value.name);
                }
                jsonObject.put("count", value.count);
                jsonArray.put(jsonObject);
            }
            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    /**
     * An entry with a null or empty id is ignored; one with an existing id replaces the stored
     * entry and its count, and the dirty flag is not touched.
     */
    public void putPrimary(StatEntry cacheReportEntry) {
        if (cacheReportEntry == null || TextUtils.isEmpty(cacheReportEntry.id)) {
            return;
        }
        primaryEntries.put(cacheReportEntry.id, cacheReportEntry);

    }

    public void putSecondary(StatEntry cacheReportEntry) {
        if (cacheReportEntry == null || TextUtils.isEmpty(cacheReportEntry.id)) {
            return;
        }
        secondaryEntries.put(cacheReportEntry.id, cacheReportEntry);
    }


    /**
     * Follows the same rule as putPrimary, for the third map; putFourth does the same for the
     * fourth.
     */
    public void putThird(StatEntry reportEntry) {
        if (reportEntry == null || TextUtils.isEmpty(reportEntry.id)) {
            return;
        }
        thirdEntries.put(reportEntry.id, reportEntry);
    }

    public void putFourth(StatEntry reportEntry) {
        if (reportEntry == null || TextUtils.isEmpty(reportEntry.id)) {
            return;
        }
        fourthEntries.put(reportEntry.id, reportEntry);
    }
}

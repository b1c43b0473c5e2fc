/*
 * Keeps two process-wide tallies of events, each a map from id to an entry that counts how many
 * times that id was recorded. Recording either creates an entry with count 1 or increments the
 * existing one, and sets a dirty flag that stays set until resetDirty is called, so a caller can
 * tell whether anything changed since the flag was last cleared. The put methods store whole
 * entries without touching the flag, and the getters return the live maps.
 */
package com.tencent.qqpinyin.report.sogou;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportCache {

    /**
     * The holder class is loaded only on the first call, so the single instance is created lazily
     * and the JVM's class initialization guards its creation.
     */
    public static ReportCache getInstance() {
        return CacheHolder.instance;
    }

    private static class CacheHolder {
        private static final ReportCache instance = new ReportCache();
    }

    private Map<String, StatEntry> primaryEntries = new HashMap<>();
    private Map<String, StatEntry> secondaryEntries = new HashMap<>();
    private boolean dirty;

    public void recordPrimary(String id, String name) {
        if (primaryEntries == null) {
            return;
        }
        // The name is kept from the first record only; recording "a" with name "x" and then "a"
        // with name "y" leaves name "x" and count 2.
        if (primaryEntries.containsKey(id)) {
            StatEntry entry = primaryEntries.get(id);
            if (entry != null) {
                entry.count++;
                primaryEntries.put(id, entry);
                dirty = true;
            }
        } else {
            StatEntry entry = new StatEntry();
            entry.id = id;
            entry.name = name;
            entry.count = 1;
            primaryEntries.put(id, entry);
            dirty = true;
        }
    }

    public void recordSecondary(String id, String name) {
        if (secondaryEntries == null) {
            return;
        }
        // A key that is present but maps to null is left as it is, and the dirty flag is not set.
        if (secondaryEntries.containsKey(id)) {
            StatEntry entry = secondaryEntries.get(id);
            if (entry != null) {
                entry.count++;
                secondaryEntries.put(id, entry);
                dirty = true;
            }
        } else {
            StatEntry entry = new StatEntry();
            entry.id = id;
            entry.name = name;
            entry.count = 1;
            secondaryEntries.put(id, entry);
            dirty = true;
        }
    }

    public void clear() {
        primaryEntries.clear();
        clearSecondary();
    }

    public void clearSecondary() {
        secondaryEntries.clear();
    }

    public Map<String, StatEntry> getPrimary() {
        return primaryEntries;
    }

    public Map<String, StatEntry> getSecondary() {
        return secondaryEntries;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    public void putPrimary(StatEntry cacheReportEntry) {
        // An entry with a null or empty id is dropped, and one with an existing id replaces the
        // stored entry and its count outright.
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
}

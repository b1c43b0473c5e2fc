/*
 * Keeps a single tally of events as a map from id to entry, where record adds a caller-given
 * amount and creates the entry on first use. Each record call marks the data dirty until
 * resetDirty is called. The instance is created on the first getInstance call, and clear empties
 * the map without resetting the flag.
 */
package com.tencent.qqpinyin.report.sogou;

import java.util.HashMap;
import java.util.Map;

public class ReportCounter {

    private static ReportCounter instance;

    public static ReportCounter getInstance() {

        if (instance == null) {
            instance = new ReportCounter();
        }

        return instance;
    }

    private Map<String, StatEntry> entries = new HashMap<>();

    private boolean dirty;

    public void record(String id, String name, int count) {
        if (entries == null) {
            return;
        }
        // A key present with a null value falls through and is given a new entry holding count.
        if (entries.containsKey(id)) {
            StatEntry entry = entries.get(id);
            if (entry != null) {
                entry.count += count;
                entries.put(id, entry);
                dirty = true;
                return;
            }
        }

        StatEntry entry = new StatEntry();
        entry.id = id;
        entry.name = name;
        entry.count = count;
        entries.put(id, entry);
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    public void clear() {
        entries.clear();
    }

    public Map<String, StatEntry> getEntries() {
        return entries;
    }
}

/*
 * Keeps one shared id-keyed map of usage counts. Each record adds to an entry's count and raises a
 * changed flag, which callers read and clear separately. putEntry lets stored entries be placed
 * back without touching the flag.
 */
package com.tencent.qqpinyin.report.sogou;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UsageRecorder {
    private Map<String, StatEntry> entries = new HashMap();
    private boolean changed;

    public static UsageRecorder getInstance() {
        return UsageRecorder.InstanceHolder.INSTANCE;
    }

    private UsageRecorder() {
    }

    /**
     * Numeric ids are stored as decimal strings, so id 12 shares an entry with anything keyed
     * "12".
     */
    public void recordById(int id, String name) {
        this.record(String.valueOf(id), name, 1);
    }

    /**
     * An existing id keeps its first name and adds count. Example: two recordById calls for id 3
     * give count 2.
     */
    private void record(String id, String name, int count) {
        if (this.entries == null) {
            return;
        } else {
            if (this.entries.containsKey(id)) {
                StatEntry entry = this.entries.get(id);
                entry.count += count;
                this.entries.put(id, entry);
            } else {
                StatEntry entry = new StatEntry();
                entry.id = id;
                entry.name = name;
                entry.count = count;
                this.entries.put(id, entry);
            }

            this.changed = true;
        }
    }

    /**
     * Clearing leaves the changed flag as it is.
     */
    public void clear() {
        if (this.entries != null) {
            this.entries.clear();
        }
    }

    /**
     * Returns the live map, so changes made by a caller act on the recorder directly.
     */
    public Map<String, StatEntry> getEntries() {
        return this.entries;
    }

    public boolean hasChanges() {
        return this.changed;
    }

    public void resetChanges() {
        this.changed = false;
    }

    /**
     * Replaces any entry with the same id and ignores entries with an empty id; the changed flag
     * is left as it is.
     */
    public void putEntry(StatEntry entry) {
        if (entry != null && !TextUtils.isEmpty(entry.id)) {
            this.entries.put(entry.id, entry);
        }
    }

    private static class InstanceHolder {
        private static final UsageRecorder INSTANCE = new UsageRecorder();

        private InstanceHolder() {
        }
    }
}

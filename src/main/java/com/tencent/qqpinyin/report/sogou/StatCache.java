/*
 * Keeps one shared map from id to StatEntry counter that the uploader reads, clears after sending
 * and refills from its saved file through put; increment raises a changed flag, which the uploader
 * reads with isChanged and lowers with resetChanged to decide when to save.
 */
package com.tencent.qqpinyin.report.sogou;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class StatCache {
  private static class InstanceHolder {
    private static final StatCache INSTANCE = new StatCache();
  }

  public static StatCache getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private Map<String, StatEntry> entries;

  public StatCache() {
    entries = new HashMap<String, StatEntry>();
  }

  /**
   * The first call for an id stores a new entry with count 1 and the given name; later calls add 1
   * and keep the first name.
   */
  public void increment(String id, String name) {
    if (entries == null) {
      return;
    }

    StatEntry entry = null;
    if (entries.containsKey(id)) {
      entry = entries.get(id);
      if (entry != null) {
        entry.count++;
        entries.put(id, entry);
        changed = true;
        return;
      }
    }

    entry = new StatEntry();
    entry.id = id;
    entry.name = name;
    entry.count = 1;
    entries.put(id, entry);
    changed = true;
  }

  public void clear() {
    entries.clear();
  }

  public Map<String, StatEntry> getEntries() {
    return entries;
  }

  private boolean changed;

  public boolean isChanged() {
    return changed;
  }

  public void resetChanged() {
    changed = false;
  }

  /**
   * Replaces any entry with the same id and leaves the changed flag alone.
   */
  public void put(StatEntry entry) {
    if (entry == null || TextUtils.isEmpty(entry.id)) {
      return;
    }

    entries.put(entry.id, entry);
  }
}

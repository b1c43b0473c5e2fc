/*
 * Holds one named period of egg groups, keyed by group name, with a title and description; the
 * manager reads these groups to prepare resources and to look groups up by name.
 */
package com.tencent.qqpinyin.eggs;

import java.util.HashMap;
import java.util.Map;

public final class EasterEggCategory {
  private String name = null;

  private String title = null;

  private String description = null;

  private Map<String, EasterEggGroup> entries = null;

  public EasterEggCategory() {
    entries = new HashMap<String, EasterEggGroup>();
  }

  public final String getName() {
    return name;
  }

  /**
   * Null is ignored so an existing name is kept; an empty string is still stored.
   */
  public final void setName(String name) {
    if (name != null) {
      this.name = name;
    }
  }

  public final String getTitle() {
    return title;
  }

  public final void setTitle(String title) {
    if (title != null) {
      this.title = title;
    }
  }

  public final String getDescription() {
    return description;
  }

  public final void setDescription(String description) {
    if (description != null) {
      this.description = description;
    }
  }

  /**
   * The first group added under a name wins: later groups with the same name, groups without a
   * name, and null are all dropped.
   */
  public final void addEntry(EasterEggGroup entry) {
    if (entry != null && entry.getName() != null && !entries.containsKey(entry.getName())) {
      entries.put(entry.getName(), entry);
    }
  }

  public final boolean isEntriesEmpty() {
    return this.entries.isEmpty();
  }

  public final Map<String, EasterEggGroup> getEntries() {
    return this.entries;
  }

}

/*
 * Builds the egg entries of one group from parsed info records. Each record becomes an EggText,
 * and its key also goes into a deduplicated word list that the manager uses for downloads and
 * lookups. Records are sorted into one default entry, a list of ordinary entries, and one Chinese
 * and one English slot.
 */
package com.tencent.qqpinyin.eggs;

import java.util.ArrayList;
import java.util.List;

public final class EasterEggGroup {
  private String name = null;

  private int index = -1;

  private int slotCount = 0;

  private int maxRepeat = 0;

  // 超过该轮数后改用默认彩蛋，-1为不限制
  private int current = 0;

  private List<EggText> entries = null;

  private List<String> words = null;

  private EggText chinese = null;

  private EggText english = null;

  private EggText defaultEntry = null;

  private String key = null;

  public EasterEggGroup() {
    entries = new ArrayList<EggText>();
    words = new ArrayList<String>();
  }

  /**
   * Maps id to title, path to content and key to subtitle. A record with a null or empty id gets
   * no title and is dropped, but its key has already been added to the words.
   */
  public final void addEntry(EasterEggInfo info) {
    EggText text = new EggText();

    String title = info.getId();
    if (title != null && !"".equals(title)) {
      text.setTitle(title);
    }

    String content = info.getPath();
    if (content != null) {
      text.setContent(content);
    }

    String subtitle = info.getKey();
    if (subtitle != null && !"".equals(subtitle)) {
      text.setSubtitle(subtitle);

      if (!this.words.contains(subtitle)) {
        this.words.add(subtitle);
      }
    }

    if (text.getTitle() != null) {
      String language = info.getLanguage();
      // A later record in the same language replaces the earlier one, and default records fill
      // these slots as well.
      if ("chinese".equals(language)) {
        this.chinese = text;
      } else if ("english".equals(language)) {
        this.english = text;
      }

      // Only one default is kept; a later default record replaces it.
      if (info.isDefault()) {
        this.defaultEntry = text;
      } else {
        this.entries.add(text);
      }
    }

  }

  public final boolean isEntriesEmpty() {
    return entries.isEmpty();
  }

  public final boolean isWordsEmpty() {
    return words.isEmpty();
  }

  public final List<EggText> getEntries() {
    return this.entries;
  }

  public final List<String> getWords() {
    return this.words;
  }

  public final EggText getChinese() {
    return this.chinese;
  }

  public final EggText getEnglish() {
    return this.english;
  }

  public final boolean hasLanguage() {
    return this.chinese != null || this.english != null;
  }

  public final String getName() {
    return name;
  }

  /**
   * An empty name is ignored, but null is stored.
   */
  public final void setName(String name) {
    if (!"".equals(name)) {
      this.name = name;
    }
  }

  public final void setSlotCount(int slotCount) {
    this.slotCount = slotCount;
  }

  public final void setMaxRepeat(int maxRepeat) {
    this.maxRepeat = maxRepeat;
  }

  public final int getCurrent() {
    return current;
  }

  public final void setCurrent(int current) {
    this.current = current;
  }

  public final EggText getDefaultEntry() {
    return this.defaultEntry;
  }

  public final String getKey() {
    return key;
  }

  public final void setKey(String key) {
    if (!"".equals(key)) {
      this.key = key;
    }
  }
}

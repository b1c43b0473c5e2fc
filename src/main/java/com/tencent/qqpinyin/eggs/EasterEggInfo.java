/*
 * Holds one parsed egg record: id, path, key, language and a default flag, which
 * EasterEggGroup.addEntry turns into an EggText.
 */
package com.tencent.qqpinyin.eggs;

public final class EasterEggInfo {
  private int flags = 0x00;

  private String id = null;

  private String path = null;

  private String key = null;

  private String language = null; // 语言（chinese/english）

  private boolean isDefaultFlag = false; // 是否为默认彩蛋

  public final String getId() {
    return id;
  }

  /**
   * Each string setter ignores an empty string but stores null, so passing null clears a value set
   * earlier.
   */
  public final void setId(String id) {
    if (!"".equals(id)) {
      this.id = id;
    }
  }

  public final String getPath() {
    return path;
  }

  public final void setPath(String path) {
    if (!"".equals(path)) {
      this.path = path;
    }
  }

  public final String getKey() {
    return key;
  }

  public final void setKey(String key) {
    if (!"".equals(key)) {
      this.key = key;
    }
  }

  public final String getLanguage() {
    return language;
  }

  public final void setLanguage(String language) {
    if (!"".equals(language)) {
      this.language = language;
    }
  }

  public final boolean isDefault() {
    return isDefaultFlag;
  }

  public final void setDefault(boolean isDefault) {
    this.isDefaultFlag = isDefault;
  }

}

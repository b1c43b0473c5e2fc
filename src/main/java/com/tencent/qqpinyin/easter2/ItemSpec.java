/*
 * Plain holder for one parsed entry's word, path, key, language and default flag, which
 * EasterScheme.addEntry turns into a period.
 */
package com.tencent.qqpinyin.easter2;

public class ItemSpec {

	private int wordUnused = 0;
	private String word = null;
	private String path = null;
	private String key = null;
	private String language = null;
	private boolean isDefault = false;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		// Empty strings are ignored and leave the previous value, while null passes the check and
		// is stored.
		if (!"".equals(word)){
			this.word = word;
		}
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		if (!"".equals(path)){
			this.path = path;
		}
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		if (!"".equals(key)){
			this.key = key;
		}
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		if (!"".equals(language)){
			this.language = language;
		}
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean aDefault) {
		isDefault = aDefault;
	}

}

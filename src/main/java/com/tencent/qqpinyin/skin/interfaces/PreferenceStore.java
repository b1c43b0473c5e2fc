/*
 * Reads values by string key, by int key with or without a default, and by index below getCount.
 * trySetValue returns a boolean.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface PreferenceStore {
	public String getStringValue(String key);

	public int getIntValue(int key);

	public int getIntValueOrDefault(int paramInt1, int paramInt2);

	public String getStringOrDefault(String paramString);

	public boolean trySetValue(int paramInt, String keyname);

	public String getStringAt(int idx);
	
	public String getStringAtOrDefault(int idx, int defaultValue);

	public int getCount();

	public int getIntAt(int idx);
}

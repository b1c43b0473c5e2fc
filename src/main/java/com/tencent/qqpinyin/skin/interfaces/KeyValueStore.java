/*
 * Reads ints by string key, optionally with a default, and reads or removes strings by index.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface KeyValueStore {
	public void clear();
	public int getInt(String key);
	public int getIntOrDefault(String key, int defaultVar);
	public String getStringAt(int idx);
	public void remove(int idx);
}

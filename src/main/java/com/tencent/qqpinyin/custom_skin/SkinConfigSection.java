/*
 * Keeps a list of key/value entries and looks up values by key. The list is created lazily by
 * addEntry, so getValue expects at least one addEntry call first. Lookup scans entries in
 * insertion order.
 */
package com.tencent.qqpinyin.custom_skin;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * 配置节：保存键值条目，按键查找值
 */
public final class SkinConfigSection
{
	private int version;
	private long timestamp;
	private String name;
	private ArrayList<KeyValueEntry> entries;

	/**
	 * Entries are appended without checking for an existing key, so duplicates are all kept.
	 */
	public final void addEntry(String name, String key, String value)
	{
		if (entries == null)
		{
			this.entries = new ArrayList<KeyValueEntry>();
		}

		KeyValueEntry e = new KeyValueEntry(name, key, value);
		this.entries.add(e);
	}

	/**
	 * Returns the value of the first entry whose key equals the argument, and returns null for a
	 * null key or when no entry matches.
	 */
	public final String getValue(String key)
	{
		if (key != null)
		{

			Iterator<KeyValueEntry> iterator = this.entries.iterator();
			while (iterator.hasNext())
			{
				KeyValueEntry pair = iterator.next();
				if (key.equals(pair.key))
				{
					return pair.value;
				}
			}
		}

		return null;
	}

	public final void setVersion(int version)
	{
		this.version = version;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	private final class KeyValueEntry
	{
		public String section;
		public String key;
		public String value;

		public KeyValueEntry(String name, String key, String value)
		{
			this.section = name;
			this.key = key;
			this.value = value;
		}
	}
}

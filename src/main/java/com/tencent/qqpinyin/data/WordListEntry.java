/*
 * Holds a word and its pinyin, read from a JSON object's "word" and "pinyin" keys.
 */
package com.tencent.qqpinyin.data;

import org.json.JSONObject;

public final class WordListEntry 
{
	private String word;
	private String pinyin;
	
	public WordListEntry()
	{
		
	}

	public WordListEntry(JSONObject json)
	{
		// optString gives "" for a missing key; the no-argument constructor leaves both fields
		// null.
		word = json.optString("word");
		pinyin = json.optString("pinyin");
	}

	public final String getPinyin() {
		return pinyin;
	}

	public final String getWord() {
		return word;
	}
}

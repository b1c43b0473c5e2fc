/*
 * Holds one dictionary word built from JSON. The string constructor parses its text into an
 * object, then both constructors read "word" into content and "pinyin" into pinyin; index is set
 * only through its setter.
 */
package com.tencent.qqpinyin.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单词
 */
public class Word {

	/**
	 * 词典数据索引ID
	 */
	private String index;

	/**
	 * 拼音
	 */
	private String pinyin;

	/**
	 * 单词内容
	 */
	private String content;

	public Word() {
		super();
	}

	public Word(String jsonStr) {
		this.parseJsonFromString(jsonStr);
	}

	public Word(JSONObject jobj) {
		this.paraJsonFromObject(jobj);
	}

	/**
	 * optString turns a missing key into an empty string rather than throwing.
	 */
	private Word paraJsonFromObject(JSONObject jobj) {
		setContent(jobj.optString("word"));
		setPinyin(jobj.optString("pinyin"));
		return this;
	}

	private Word parseJsonFromString(String jsonStr) {

		// Malformed JSON is only logged, leaving content and pinyin null.
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			this.paraJsonFromObject(jobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return this;
	}

	public String getContent() {
		return content;
	}

	public String getIndex() {
		return index;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}

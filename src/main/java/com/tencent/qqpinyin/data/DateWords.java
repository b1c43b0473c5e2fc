package com.tencent.qqpinyin.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The words typed in one month, as one "month" entry of the statistics reply.
 */
public class DateWords implements Serializable {
	private static final long serialVersionUID = 1L;
	private String date;
	private String words;

	public DateWords(JSONObject json) {
		date = json.optString("date");
		words = json.optString("words");
	}

	public String getDate() {
		return date;
	}

	public String getWords() {
		return words;
	}
}

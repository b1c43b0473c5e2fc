/*
 * Wraps a JSON response as both the JSONObject and its text. A null object clears json but leaves
 * the old text in place.
 */
package com.tencent.qqpinyin.skinstore.http;

import org.json.JSONObject;

public class StringEntity implements IEntity {
	public JSONObject json;
	public String text;

	public StringEntity() {
	}

	public void readFromJson(JSONObject json) throws AppException {
		if (json != null) {
			this.text = json.toString();
		}

		this.json = json;
	}

	public String toString() {
		return this.text;
	}
}

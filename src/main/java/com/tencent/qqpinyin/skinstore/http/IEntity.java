/*
 * Declares how a response object fills itself from a JSONObject.
 */
package com.tencent.qqpinyin.skinstore.http;

import org.json.JSONException;
import org.json.JSONObject;

public interface IEntity {
	void readFromJson(JSONObject json) throws AppException, JSONException;
}

/*
 * Parses a JSON reply into a total count and the preview url of the first entry of pageList.
 */
package com.tencent.qqpinyin.home.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinDownloadedInfo implements IEntity {
	
	public int totalCount;
	
	public String previewUrl;
	
	@Override
	public void readFromJson(JSONObject json) throws AppException, JSONException {
		if (json == null) {
			return;
		}
		
		// optInt gives 0 when totalCount is absent; previewUrl stays null unless pageList has a
		// non-null first object, and later entries are ignored.
		totalCount = json.optInt("totalCount");
		JSONArray pageList = json.optJSONArray("pageList");
		if (pageList != null && pageList.length() > 0) {
    		JSONObject pageObj = pageList.optJSONObject(0);
    		if (pageObj != null) {
    			previewUrl = pageObj.optString("preview");
    		}
		}
	}
}

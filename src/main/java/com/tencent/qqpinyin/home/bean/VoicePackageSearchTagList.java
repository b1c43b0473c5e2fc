/*
 * Parses a search tag reply: a version, a default search word and the list of labels with
 * non-empty ids.
 */
package com.tencent.qqpinyin.home.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoicePackageSearchTagList implements IEntity {
	
	public String ver;
	public String defaultWord = "";
	
	public List<VoicePackageSearchTag> tags;
	
	@Override
	public void readFromJson(JSONObject json) throws AppException {
		if (json == null) {
			return;
		}
		
		ver = json.optString("ver");
		defaultWord = json.optString("defaultWord");
		
		// optString returns the text "null" for a JSON null value, so that text is mapped back to
		// an empty string.
		if("null".equals(defaultWord)){
			defaultWord = "";
		}
		
		JSONArray labelList = json.optJSONArray("labelList");
		// tags stays null when labelList is missing or empty; non-object elements end with an
		// empty id and are dropped.
		if (labelList != null && labelList.length() > 0) {
			tags = new ArrayList<VoicePackageSearchTag>();
			int length = labelList.length();
			for (int i = 0; i < length; i++) {
				JSONObject labelObj = labelList.optJSONObject(i);
				VoicePackageSearchTag tag = new VoicePackageSearchTag();
				tag.readFromJson(labelObj);
				
				if (!TextUtils.isEmpty(tag.id)) {
					tags.add(tag);
				}
			}
		}
	}
}

/*
 * Parses one banner entry; each field takes the matching banner key, or an empty string when the
 * key is missing, and null input leaves all fields null.
 */
package com.tencent.qqpinyin.home.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

public class VoicePackageBanner implements IEntity {
	
	public String id;
	public String name;
	public String pic;
	public String url;
	public String type;
	
	@Override
	public void readFromJson(JSONObject json) throws AppException {
		if (json == null) {
			return;
		}
		
		id = json.optString("bannerId");
		name = json.optString("bannerName");
		pic = json.optString("bannerPic");
		url = json.optString("bannerUrl");
		type = json.optString("bannerType");
	}
}

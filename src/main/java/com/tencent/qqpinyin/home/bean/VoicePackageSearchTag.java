/*
 * Parses one search label; id, name and effect come from labelId, labelName and labelEffect, or
 * empty strings when absent.
 */
package com.tencent.qqpinyin.home.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

public class VoicePackageSearchTag implements IEntity {
	
	public String id;
	public String name;
	public String effect;
	
	@Override
	public void readFromJson(JSONObject json) throws AppException {
		if (json == null) {
			return;
		}
		
		id = json.optString("labelId");
		name = json.optString("labelName");
		effect = json.optString("labelEffect");
		
	}
}

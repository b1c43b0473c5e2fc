/*
 * Parses one module or category entry from JSON into string fields. lockType is not read from
 * JSON; it stays 0 unless the module list parser sets it.
 */
package com.tencent.qqpinyin.home.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

public class VoicePackageModule implements IEntity {

	public String id;
	public String name;
	public String type;
	public String hasMore;
	
	public String cateId;
	public String cateName;
	public String cateLogo;
	public String contentOne;
	public String contentTwo;
	
	public String pkgNum;
	public String pkgLabel;
	public String pkgContent;
	public int lockType;
	
	@Override
	public void readFromJson(JSONObject json) throws AppException {
		if (json == null) {
			return;
		}
		
		id = json.optString("moduleId");
		name = json.optString("moduleName");
		type = json.optString("moduleType");
		hasMore = json.optString("hasMore");

		cateId = json.optString("cateId");
		cateName = json.optString("cateName");
		cateLogo = json.optString("cateLogo");
		
		// contentOne and contentTwo get a "01 " or "02 " prefix when present; for example "hello"
		// becomes "01 hello", and an empty or missing value leaves the field null.
		String str_1 = json.optString("contentOne");
		String str_2 = json.optString("contentTwo");
		if(!TextUtils.isEmpty(str_1)){
			contentOne = "01" + " " + str_1;
		}
		if(!TextUtils.isEmpty(str_2)){
			contentTwo = "02" + " " + str_2;
		}
		
		pkgNum = json.optString("pkgNum");
		pkgLabel = json.optString("pkgLabel");
		pkgContent = json.optString("pkgContent");
		
	}
}

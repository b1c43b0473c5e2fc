/*
 * Reads the background image url from the bg_img key; a missing key yields an empty string, and
 * null input leaves the field null.
 */
package com.tencent.qqpinyin.home.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

public class UserBgImgInfo implements IEntity{

	public String bgImageUrl;

	

	@Override
	public void readFromJson(JSONObject json) throws AppException {
		if (json == null) {
			return;
		}

		bgImageUrl = json.optString("bg_img");
	}
	
}

/*
 * Builds a list of banners from the bannerList array, keeping only entries whose id is non-empty.
 */
package com.tencent.qqpinyin.home.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoicePackageBannerList implements IEntity {

	public List<VoicePackageBanner> banners;
	
	@Override
	public void readFromJson(JSONObject json) throws AppException {
		if (json == null) {
			return;
		}
		
		JSONArray bannerList = json.optJSONArray("bannerList");
		// banners stays null when the array is missing or empty, so callers must allow for null as
		// well as an empty list.
		if (bannerList != null && bannerList.length() > 0) {
			banners = new ArrayList<VoicePackageBanner>();
			int length = bannerList.length();
			for (int i = 0; i < length; i++) {
				JSONObject bannerObj = bannerList.optJSONObject(i);
				// A non-object element yields null, which the banner parser ignores, leaving an
				// empty id so the entry is dropped.
				VoicePackageBanner banner = new VoicePackageBanner();
				banner.readFromJson(bannerObj);
				
				if (!TextUtils.isEmpty(banner.id)) {
					banners.add(banner);
				}
			}
		}
	}
}

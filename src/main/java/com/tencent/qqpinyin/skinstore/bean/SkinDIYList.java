/*
 * Parses a response's "data" array into a list of SkinItem entries for user-made skins, reading
 * the same per-skin keys as the other skin-list parsers. A missing "data" key raises
 * JSONException, which is printed and swallowed, so skinItems stays null, as it does for an empty
 * array.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList.SkinItem;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinDIYList implements IEntity{
	
	public boolean hasMore;
	public List<SkinInfo> extras;
	public List<SkinItem> skinItems;

	@Override
	public void readFromJson(JSONObject json) throws AppException {
		try {
			// getJSONArray throws instead of returning null when "data" is absent, so control
			// jumps to the catch and no items are kept.
			JSONArray jsonArray = json.getJSONArray("data");
			if (jsonArray != null && jsonArray.length() > 0) {
				skinItems = new ArrayList<SkinItem>();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject skinJson = jsonArray.optJSONObject(i);
					SkinItem skinItem = new SkinItem();
					skinItem.skinId = skinJson.optLong("skin_id");
					skinItem.skinName = skinJson.optString("skin_name");
					skinItem.previewUrl = skinJson.optString("preview");
					skinItem.authorName = skinJson.optString("author_name");
					skinItem.size = skinJson.optLong("size");
					skinItem.usedCount = skinJson.optString("used_count");
					skinItem.isSound = skinJson.optInt("is_sound", 0) == 1;
					skinItem.isAnimation = skinJson.optInt("is_animation", 0) ==1;
					skinItem.createTime = skinJson.optString("create_time");
					// Not read from JSON: every entry here is marked user-made regardless of the
					// payload.
					skinItem.isUgc = true;
					skinItem.is3d = skinJson.optInt("is3d", 0) ==1;
					// The flag comes from the key "is_dey", which the other parsers in this
					// package read as well.
					skinItem.isDiy = skinJson.optInt("is_dey", 0) ==1;
					skinItem.isOfficialRecommend = skinJson.optInt("ofcl_rcmd", 0) ==1;
					skinItems.add(skinItem);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Flattens a tag list response into one flat DiyTag list plus its "ver" number. Each JSON item
 * yields one entry built with 1, followed by one entry built with 2 for each ';'-separated
 * keyword, and all of them share the item's id.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinDIYTagList implements IEntity {
	
	public List<DiyTag> tags;
	public long version;
	
	@Override
	public void readFromJson(JSONObject json) throws AppException {
		if (json == null) return;
		version = json.optLong("ver");
		JSONArray taglist = json.optJSONArray("list");
		// A missing or empty "list" leaves tags null while version is still set.
		if (taglist == null || taglist.length() == 0) return;
		tags = new ArrayList<DiyTag>();
		int len = taglist.length();
		for (int i = 0; i < len; i++) {
			JSONObject item = taglist.optJSONObject(i);
			// Stops at the first entry that is not an object, so any items after it are dropped
			// rather than skipped.
			if (item == null) break;
			int id = item.optInt("id");
			String name = item.optString("name");
			String bgColor = item.optString("color");
			String iconUrl = item.optString("icon");
			DiyTag tag = new DiyTag(id, name, 1,
					iconUrl, bgColor);
			tags.add(tag);
			
			// For example "tags":"red;blue" adds two entries built with 2, both with this item's
			// id, right after the entry built with 1.
			String keywords = item.optString("tags");
			if (!TextUtils.isEmpty(keywords)) {
				// String.split drops trailing empty parts, so "a;b;" gives two keywords, while
				// "a;;b" still yields an empty keyword between them.
				String[] splits = keywords.split(";");
				if (splits != null && splits.length > 0) {
					for (String keyword : splits) {
						tag = new DiyTag(id, keyword, 2);
						tags.add(tag);
					}
				}
			}
		}
	}
}

/*
 * Parses a skin list response with up to four separate arrays: plain skins, skins friends are
 * using, hot skins and a paged list. Each non-empty array gets its own list, and addSkins fills
 * it, picking the target by a numeric type code. The counters total, calcCount, friendCount and
 * isBlockFriends are read only alongside the arrays that carry them.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList.SkinFriend;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList.SkinItem;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinList implements IEntity {

	/**
	 * Each of the four lists stays null unless its JSON array is present and non-empty.
	 */
	public List<SkinItem> skins;
	public List<SkinItem> friendsUsingSkins;
	public List<SkinItem> hotSkins;
	public List<SkinItem> pagedSkins;
	public List<SkinInfo> settings;

	public int total;
	public int calcCount;
	public int friendCount;
	public boolean isBlockFriends;
	// Saved to settings by the friends screen; not part of the parsed JSON.
	public String listInfo;
	public String listMark;

	@Override
	public void readFromJson(JSONObject json) throws AppException {
		// Each list has to be created before addSkins runs, since addSkins adds straight into the
		// field chosen by the type code.
		JSONArray skinList = json.optJSONArray("skin_list");
		if (skinList != null && skinList.length() > 0) {
			skins = new ArrayList<SkinItem>();
			addSkins(skinList, 1);
		}
		JSONArray friendList = json.optJSONArray("friends_using_list");
		if (friendList != null && friendList.length() > 0) {
			friendsUsingSkins = new ArrayList<SkinItem>();
			addSkins(friendList, 2);

			// total is written by several branches in turn: with both friends_using_list and
			// pageList present, the final value is "totalCount" from the paged branch.
			total = json.optInt("total");
			calcCount = json.optInt("calc_count");
			// Counted from the array's length, not read from a JSON key.
			friendCount = friendList.length();
			isBlockFriends = json.optBoolean("isblockfriends", false);
		}
		JSONArray hotSkinList = json.optJSONArray("hot_skin_list");
		if (hotSkinList != null && hotSkinList.length() > 0) {
			hotSkins = new ArrayList<SkinItem>();
			addSkins(hotSkinList, 3);

			total = json.optInt("total");
			isBlockFriends = json.optBoolean("isblockfriends", false);
		}

		JSONArray pageSkinList = json.optJSONArray("pageList");
		if (pageSkinList != null && pageSkinList.length() > 0) {
			pagedSkins = new ArrayList<SkinItem>();
			addSkins(pageSkinList, 5);
			total = json.optInt("totalCount");
		}
	}

	/**
	 * Type codes: 1 skins, 2 friendsUsingSkins, 3 hotSkins, 5 pagedSkins; with any other code the
	 * items are built and then dropped.
	 */
	private void addSkins(JSONArray array, int type) {
		if (array == null || array.length() <= 0)
			return;
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject skinJson = array.optJSONObject(i);
			SkinItem skinItem = new SkinItem();
			skinItem.skinId = skinJson.optLong("skin_id");
			skinItem.skinName = skinJson.optString("skin_name");
			skinItem.previewUrl = skinJson.optString("preview");
			skinItem.authorName = skinJson.optString("author_name");
			skinItem.createTime = skinJson.optString("create_time");
			skinItem.size = skinJson.optLong("size");
			skinItem.usedCount = skinJson.optString("used_count");
			skinItem.isSound = skinJson.optInt("is_sound", 0) == 1;
			skinItem.isAnimation = skinJson.optInt("is_animation", 0) == 1;
			skinItem.isUgc = skinJson.optInt("is_ugc") == 1;
			skinItem.is3d = skinJson.optInt("is3d", 0) == 1;
			skinItem.isDiy = skinJson.optInt("is_dey", 0) == 1;
			skinItem.isOfficialRecommend = skinJson.optInt("ofcl_rcmd", 0) == 1;

			// 附加的好友信息
			JSONArray friends = skinJson.optJSONArray("friends_list");
			// parseFriends always returns a list, so friends is never null on items parsed here.
			skinItem.friends = parseFriends(friends);

			switch (type) {
			case 1:
				skins.add(skinItem);
				break;
			case 2:
				friendsUsingSkins.add(skinItem);
				break;
			case 3:
				hotSkins.add(skinItem);
				break;
			case 5:
				pagedSkins.add(skinItem);
				break;
			}
		}
	}

	/**
	 * An absent or empty array gives an empty list; if an exception is thrown partway through, the
	 * friends parsed before it are kept.
	 */
	private List<SkinFriend> parseFriends(JSONArray friends) {
		List<SkinFriend> parsedFriends = new ArrayList<SkinFriend>();
		if (friends != null && friends.length() > 0) {
			try {
				int len = friends.length();
				for (int i = 0; i < len; i++) {
					JSONObject friend = friends.optJSONObject(i);
					if (friend != null) {
						SkinFriend sf = new SkinFriend();
						sf.userId = friend.optString("id");
						sf.nickname = friend.optString("nick");
						sf.headUrl = friend.optString("headurl");
						// optDouble returns NaN when "total_active_days" is missing.
						sf.totalActiveDays = friend.optDouble("total_active_days");
						parsedFriends.add(sf);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return parsedFriends;
	}
}

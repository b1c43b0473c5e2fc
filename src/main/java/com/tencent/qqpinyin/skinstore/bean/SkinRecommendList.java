/*
 * Parses recommendation groups, each a label plus its skins, and defines SkinItem and SkinFriend,
 * the Parcelable skin and friend records also used by the other list parsers. readFromJson makes
 * one SkinGroup per JSON entry and calls parseSkinItems with the group's index, so each skin
 * records which group it came from. The Parcelable classes write and read their fields in a fixed
 * order that has to match on both sides.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqpinyin.skinstore.fragment.SkinRecommendFragment;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinRecommendList implements IEntity {
	
	/**
	 * The label and skins of one recommendation group; type marks whether it is the first group.
	 */
	public static class SkinGroup {
		public String label;
		public List<SkinItem> skins;
		public int type; // 0: first group, 1: other groups
	}
	
	/**
	 * A skin list entry that can be passed between Android components; isUgc, createTime and rank
	 * are not written to the parcel, so a copy rebuilt from one has defaults for them.
	 */
	public static class SkinItem implements Parcelable {
		public long skinId;
		public String skinName;
		public String previewUrl;
		public String authorName;
		public long size;
		public String usedCount;
		public boolean isSound;
		public boolean isAnimation;
		public boolean isSelected;
		public boolean is3d;
		public int position;
		public boolean isDownloaded;
		public int status;
		public boolean isUgc;
		public List<SkinFriend> friends = new ArrayList<SkinFriend>();
		public String createTime;// 皮肤上传时间
		public boolean isDiy; // 是否DIY皮肤
		public boolean isOfficialRecommend; // 是否官方推荐皮肤
		public long rank;

		public SkinItem() {
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * Booleans go out as single bytes (1 or 0); the Parcel constructor has to read the same
		 * fields in this exact order, or every later value shifts.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeLong(this.skinId);
			out.writeString(this.skinName);
			out.writeString(this.previewUrl);
			out.writeString(this.authorName);
			out.writeLong(this.size);
			out.writeString(this.usedCount);
			out.writeByte((byte) (this.isSound ? 1 : 0));
			out.writeByte((byte) (this.isAnimation ? 1 : 0));
			out.writeByte((byte) (this.isSelected ? 1 : 0));
			out.writeByte((byte) (this.is3d ? 1 : 0));
			out.writeInt(this.position);
			out.writeByte((byte) (this.isDownloaded ? 1 : 0));
			out.writeInt(this.status);
			// A null friends list is written as a -1 count, which createTypedArrayList reads back
			// as null rather than an empty list.
			out.writeTypedList(this.friends);
			out.writeByte((byte) (this.isDiy ? 1 : 0));
			out.writeByte((byte) (this.isOfficialRecommend ? 1 : 0));
		}

		/**
		 * Reads the fields in exactly the order writeToParcel wrote them.
		 */
		protected SkinItem(Parcel in) {
			this.skinId = in.readLong();
			this.skinName = in.readString();
			this.previewUrl = in.readString();
			this.authorName = in.readString();
			this.size = in.readLong();
			this.usedCount = in.readString();
			this.isSound = in.readByte() != 0;
			this.isAnimation = in.readByte() != 0;
			this.isSelected = in.readByte() != 0;
			this.is3d = in.readByte() != 0;
			this.position = in.readInt();
			this.isDownloaded = in.readByte() != 0;
			this.status = in.readInt();
			this.friends = in.createTypedArrayList(SkinFriend.CREATOR);
			this.isDiy = in.readByte() != 0;
			this.isOfficialRecommend = in.readByte() != 0;
		}

		public static final Parcelable.Creator<SkinItem> CREATOR = new Parcelable.Creator<SkinItem>() {
			public SkinRecommendList.SkinItem createFromParcel(Parcel source) {
				return new SkinRecommendList.SkinItem(source);
			}

			public SkinRecommendList.SkinItem[] newArray(int size) {
				return new SkinRecommendList.SkinItem[size];
			}
		};
	}

	/**
	 * One friend of the user, attached to a skin; parcelled as three strings and then a double, in
	 * that order.
	 */
	public static class SkinFriend implements Parcelable {
		public String userId;
		public String nickname;
		public String headUrl;
		public double totalActiveDays;

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeString(this.userId);
			out.writeString(this.nickname);
			out.writeString(this.headUrl);
			out.writeDouble(this.totalActiveDays);
		}

		public SkinFriend() {
		}

		protected SkinFriend(Parcel in) {
			this.userId = in.readString();
			this.nickname = in.readString();
			this.headUrl = in.readString();
			this.totalActiveDays = in.readDouble();
		}

		public static final Parcelable.Creator<SkinFriend> CREATOR = new Parcelable.Creator<SkinFriend>() {
			public SkinRecommendList.SkinFriend createFromParcel(Parcel source) {
				return new SkinRecommendList.SkinFriend(source);
			}

			public SkinRecommendList.SkinFriend[] newArray(int size) {
				return new SkinRecommendList.SkinFriend[size];
			}
		};
	}

	@Override
	public void readFromJson(JSONObject json) throws AppException {
		// groups is replaced by a new list on each call, so it is empty rather than null when
		// "list" is missing or empty.
		JSONArray skinList = json.optJSONArray("list");
		groups = new ArrayList<SkinRecommendList.SkinGroup>();
		if (skinList != null && skinList.length() > 0) {
			int len = skinList.length();
			for (int i = 0; i < len; i++) {
				SkinGroup group = new SkinGroup();
				JSONObject groupJson = skinList.optJSONObject(i);
				group.label = groupJson.optString("label");
				// The loop index goes in as position, so every skin in the third group (i = 2)
				// gets position 2.
				group.skins = parseSkinItems(groupJson,i);
				// Only the first group gets type 0; all later groups get 1.
				group.type = (i == 0 ? 0 : 1);
				groups.add(group);
			}
		}
	}

	public List<SkinGroup> groups;
	/**
	 * Not filled by readFromJson.
	 */
	public List<SkinRecommendFragment.RecommendRow> fragmentItems;

	/**
	 * Returns an empty list rather than null when json is null or has no "skin_list"; only id,
	 * name, preview, flags and position are set on each item.
	 */
	private List<SkinItem> parseSkinItems(JSONObject json, int position) {
		List<SkinItem> skins = new ArrayList<SkinItem>();
		if (json == null)
			return skins;
		JSONArray skinList = json.optJSONArray("skin_list");
		if (skinList != null && skinList.length() > 0) {
			int len = skinList.length();
			for (int i = 0; i < len; i++) {
				JSONObject skinJson = skinList.optJSONObject(i);
				SkinItem skin = new SkinItem();
				skin.skinId = skinJson.optLong("skin_id");
				skin.skinName = skinJson.optString("skin_name");
				skin.previewUrl = skinJson.optString("preview");
				skin.isSound = skinJson.optInt("is_sound") == 1;
				skin.isAnimation = skinJson.optInt("is_animation") == 1;
				skin.is3d = skinJson.optInt("is3d") == 1;
				skin.isDiy = skinJson.optInt("is_dey", 0) == 1;
				skin.position = position;
				skins.add(skin);
			}
		}

		return skins;
	}

}

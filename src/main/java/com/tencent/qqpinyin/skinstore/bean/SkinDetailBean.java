/*
 * Holds the detail of one skin, read from the "list" object of a detail response, together with
 * optional nested recommendation, relation and ad records. readFromJson copies flat keys into
 * fields, turns 0/1 ints into booleans and hands the nested objects to parseRecommendInfo and
 * parseRelation. The ad classes parse their own JSON through IEntity, and fields from isVip onward
 * are not filled by any parser here.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;

import org.json.JSONObject;

public class SkinDetailBean implements IEntity {

	/**
	 * Starts true and is never changed by readFromJson.
	 */
	public boolean visible = true;
	public long skinId;
	public String skinName;
	public String authorName;
	/**
	 * Boxed Long; it stays null until readFromJson reaches the "list" object.
	 */
	public Long size;
	/**
	 * Created with the bean so the parser can append to it; a second readFromJson call on the same
	 * bean appends again, giving duplicates.
	 */
	public ArrayList<String> previewUrls = new ArrayList<String>();
	public String zipUrl;
	public boolean isAnimation;
	public boolean isSound;
	public boolean is3d;
	public String videoUrl;
	public String shareUrl;
	public String lowVersion;
	public String highVersion;
	/**
	 * Set only when "checked" equals 2; 1 or any other value leaves it false.
	 */
	public boolean isChecked;
	public boolean isSelected;
	public String subtitle;
	public boolean isShared;
	public boolean loginRequired;
	public int recommendType;
	public RecommendInfo recommendInfo;
	public String shareTitle;
	public String shareDesc;
	public String shareWeiboMsg;
	public long updateTime;
	public int shareType;
	public String authorUid;
	public RelationInfo relation;
	public SkinDetailAdInfo adInfo;
	public SkinDetailAdInfo promoInfo;
	public boolean isUgc;
	public boolean isPremium;
	public String authorIcon;
	public String authorId;
	public int downloadCount;
	public int checkState;
	public boolean isModeNormal;
	public boolean isDiy;
	
	public boolean isOfficialRecommend; //官方推荐
	
	public int backgroundId;
	
	public int auditState;

	/**
	 * The square preview ("pic_square"), also the first entry of previewUrls when present.
	 */
	public String previewUrl;

	// Not in the detail JSON: set by the screens that hand this bean on to the installer.
	public boolean isVip;
	public boolean isUpdate;
	public boolean isPurchased;
	public boolean isTheme;
	public boolean hasMask;
	public boolean isOffline;
	public boolean isColorful;
	public boolean hasRotateAnim;
	public long version;
	public int price;
	public String description;
	public String tags;
	public String labels;
	public String category;
	public String thumbnailUrl;
	public String previewPath;
	public String shareImageUrl;
	public String shareTag;
	public int sizeLevel;
	public int diyType;
	public int shareMode;
	public int lockType;
	/**
	 * LockInfo and lockType are not read by readFromJson; they keep their defaults unless set by
	 * other code.
	 */
	public LockInfo lockInfo;

	public static class LockInfo {
		public int type;
		public String skinKey;
	}
	
	public static class RecommendInfo {
		public String imageUrl;
		public String text;
		public String url;
		public int urlType;
		public String buttonName;
		public String packageName;
	}
	
	public static class RelationInfo {
		public long skinId;
		public int relationType;
		public int shareType;
		public String skinName;
		public String picSquare;
		public String shareTitle;
		public String shareDesc;
		public String shareWeiboMsg;
		public String shareTag;
		public int sizeLevel;
	}
	
	/**
	 * Ad record read by its own readFromJson; the "imgs", "banner" and "appInfo" sub-objects
	 * become SkinAdImg and SkinAdAppInfo instances only when present, otherwise those fields stay
	 * null.
	 */
	public static class SkinDetailAdInfo implements IEntity {
		public int adId;
		public String title;
		public String summary;
		public String link;
		public int adType;
		public int downloadAd;
		public SkinAdImg imageAd;
		public SkinAdImg bannerAd;
		public SkinAdAppInfo appInfo;
		public int showType;
		public String buttonName;

		@Override
		public void readFromJson(JSONObject json) throws AppException {
			adId = json.optInt("adId");
			title = json.optString("title");
			summary = json.optString("summary");
			link = json.optString("link");
			adType = json.optInt("adType");
			downloadAd = json.optInt("downloadAd");
			JSONObject imgs = json.optJSONObject("imgs");
			if (imgs != null) {
				imageAd = new SkinAdImg();
				imageAd.readFromJson(imgs);
			}
			JSONObject banner = json.optJSONObject("banner");
			if (banner != null) {
				bannerAd = new SkinAdImg();
				bannerAd.readFromJson(banner);
			}
			JSONObject appInfoJson = json.optJSONObject("appInfo");
			if (appInfoJson != null) {
				appInfo = new SkinAdAppInfo();
				appInfo.readFromJson(appInfoJson);
			}
			showType = json.optInt("showType");
			buttonName = json.optString("buttonName");
		}
	}

	public static class SkinAdImg implements IEntity {
		public String url;
		public int width;
		public int height;

		@Override
		public void readFromJson(JSONObject json) throws AppException {
			url = json.optString("url");
			width = json.optInt("width");
			height = json.optInt("height");
		}
	}

	public static class SkinAdAppInfo implements IEntity {
		public String icon;
		public String packageName;
		public int size;
		public String md5;
		public String version;
		public String deepLink;

		@Override
		public void readFromJson(JSONObject json) throws AppException {
			icon = json.optString("icon");
			packageName = json.optString("pkgName");
			size = json.optInt("size");
			md5 = json.optString("md5");
			version = json.optString("version");
			deepLink = json.optString("deepLink");
		}
	}

	@Override
	public void readFromJson(JSONObject json) throws AppException {
		// A null argument or a missing "list" object returns early, so every field keeps its
		// default, including visible = true and size = null.
		if (json == null) return;
		JSONObject list = json.optJSONObject("list");
		if (list == null) return;
		skinId = list.optLong("skin_id");
		skinName = list.optString("skin_name");
		authorName = list.optString("author_name");
		String authorUidStr = list.optString("author_uid");
		// A blank value or the literal text "null" both become "", so callers get an empty string
		// instead of null or "null".
		if (TextUtils.isEmpty(authorUidStr) || "null".equals(authorUidStr)) {
			authorUid = "";
		} else {
			authorUid = authorUidStr;
		}
		size = list.optLong("size");
		// The local previewUrl shadows the field, which is written below through this. For
		// example, an empty pic_square with pic_normal "x" gives previewUrls ["x"] and leaves the
		// field null.
		String previewUrl = list.optString("pic_square");
		String previewUrl2 = list.optString("pic_normal");
		if (!TextUtils.isEmpty(previewUrl) && !"null".equals(previewUrl)) {
			previewUrls.add(previewUrl);
			this.previewUrl = previewUrl;
		}
		if (!TextUtils.isEmpty(previewUrl2) && !"null".equals(previewUrl2)) {
			previewUrls.add(previewUrl2);
		}
		zipUrl = list.optString("zip_url");
		isAnimation = list.optInt("is_animation", 0) == 1;
		isSound = list.optInt("is_sound", 0) == 1;
		is3d = list.optInt("is3d", 0) == 1;
		videoUrl = list.optString("video_url");
		shareUrl = list.optString("share_url");
		lowVersion = list.optString("lowver");
		highVersion = list.optString("highver");
		// isChecked and checkState come from different keys ("checked" and "is_check").
		isChecked = list.optInt("checked") == 2;
		loginRequired = list.optInt("is_login") == 1;
		recommendType = list.optInt("recommend_type");
		recommendInfo = parseRecommendInfo(list.optJSONObject("recommend_info"));
		shareTitle = list.optString("share_title");
		shareDesc = list.optString("share_desc");
		shareWeiboMsg = list.optString("share_weibo_msg");
		updateTime = list.optLong("update_timestamp");
		shareType = list.optInt("share_type");
		isShared = list.optInt("is_share") == 1;
		relation = parseRelation(list.optJSONObject("relation"));
		isUgc = list.optInt("is_ugc") == 1;
		authorIcon = list.optString("skin_author_icon");
		authorId = list.optString("author_id");
		downloadCount = list.optInt("download");
		// Defaults to 6 when "is_check" is absent, unlike the other ints, which default to 0.
		checkState = list.optInt("is_check", 6);
		isDiy = list.optInt("is_dey", 0)== 1;
		isOfficialRecommend = list.optInt("ofcl_rcmd", 0)==1;
		isModeNormal = list.optInt("skin_mode_type") == 1;
		backgroundId = list.optInt("bg_id", 0);
		auditState = list.optInt("audit", 0);
	}

	/**
	 * Returns null when "recommend_info" is absent; otherwise every field is filled, blank strings
	 * included.
	 */
	private RecommendInfo parseRecommendInfo(JSONObject info) {
		if (info == null) return null;
		RecommendInfo recommendInfo = new RecommendInfo();
		recommendInfo.imageUrl = info.optString("image_url");
		recommendInfo.text = info.optString("text");
		recommendInfo.url = info.optString("url");
		recommendInfo.urlType = info.optInt("url_type");
		recommendInfo.buttonName = info.optString("btn_name");
		recommendInfo.packageName = info.optString("package_name");
		return recommendInfo;
	}

	/**
	 * Returns null both when "relation" is absent and when its skin_id is 0 or missing, so callers
	 * can treat a non-null relation as pointing at a real skin.
	 */
	private RelationInfo parseRelation(JSONObject relation) {
		if (relation == null) return null;
		long skinId = relation.optLong("skin_id");
		if (skinId == 0) return null;

		RelationInfo info = new RelationInfo();
		info.skinId = skinId;
		info.relationType = relation.optInt("relation_type");
		info.shareType = relation.optInt("share_type");
		info.skinName = relation.optString("skin_name");
		info.picSquare = relation.optString("pic_square");
		info.shareTitle = relation.optString("share_title");
		info.shareDesc = relation.optString("share_desc");
		info.shareWeiboMsg = relation.optString("share_weibo_msg");
		// shareTag and sizeLevel of RelationInfo are not read here and stay at their defaults.
		return info;
	}
}

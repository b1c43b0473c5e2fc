/*
 * Gson model of a user profile reply with a code, a message and a profile object, built by
 * fromJson through JsonUtils. getData never returns null: a missing data object yields a fresh
 * empty UserProfile. That lets callers read profile fields without a null check. The placeholder
 * is not stored back into the response, though, so edits made through its setters are not kept.
 * Inside UserProfile, only some fields can be changed after parsing: nickname, mobile, sex,
 * birthday, signature and unionid have setters, while uid, editable, figureUrl, sgid and bgImg are
 * read-only.
 */
package com.tencent.qqpinyin.account.response;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class UserProfileResponse {

	@SerializedName("code")
	private int code;
	
	@SerializedName("msg")
	private String msg;
	
	@SerializedName("data")
	private UserProfile data;

	public static UserProfileResponse fromJson(String json) {
		return JsonUtils.fromJsonOrNew(json, UserProfileResponse.class);
	}
	
	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public UserProfile getData() {
		// When data is absent, each call builds a new empty profile, so two calls return different
		// objects and setter changes on either are lost.
		return data == null ? new UserProfile() : data;
	}

	
	public static class UserProfile {
		@SerializedName("editable")
		private int editable;
		
		@SerializedName("uid")
		private String uid;
		
		@SerializedName("nickname")
		private String nickname;
		
		@SerializedName("mobile")
		private String mobile;
		
		@SerializedName("figureUrl")
		private String figureUrl;
		
		@SerializedName("sex")
		private int sex;
		
		@SerializedName("birthday")
		private String birthday;
		
		@SerializedName("signature")
		private String signature;
		
		@SerializedName("unionid")
		private String unionid;

		@SerializedName("sgid")
		private String sgid;
		
		@SerializedName("bgImg")
		private String bgImg;
		
		public int getEditable() {
			return editable;
		}

		public String getUid() {
			return uid;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getFigureUrl() {
			return figureUrl;
		}

		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public String getUnionid() {
			return unionid;
		}

		public void setUnionid(String unionid) {
			this.unionid = unionid;
		}

		public String getSgid() {
			return sgid;
		}

		public String getBgImg() {
			return bgImg;
		}
	}

}

/*
 * Parses a third-party login user from JSON and then derives two numeric codes from the provider
 * type string. Platform and loginType are always overwritten after parsing, so any JSON values
 * under those names are discarded. QQ, WeChat and Weibo each get their own code in both mappings.
 * UNIONPHONE gets its own login type but shares the fallback platform code with every other type.
 * The remaining fields hold the parsed profile data and are exposed read-only.
 */
package com.tencent.qqpinyin.account.response;

import com.google.gson.annotations.SerializedName;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class ThirdPartyUser {

	/**
	 * 返回type, 三方用户唯一标识userid, 性别gender, 昵称uniqname，用户头像large_avatar
	 */
	@SerializedName("type")
	private String type;

	/**
	 * Set only by fromJson from the provider type.
	 */
	private int platform;

	private int loginType;

	@SerializedName("userid")
	private String userId;

	@SerializedName("gender")
	private int gender;

	@SerializedName("uniqname")
	private String uniqName;

	@SerializedName("large_avatar")
	private String largeAvatar;

	@SerializedName("sgid")
	private String sgid;

	@SerializedName("mobile")
	private String mobile;

	public static ThirdPartyUser fromJson(String json) {
		ThirdPartyUser userinfo = JsonUtils.fromJsonOrNew(json, ThirdPartyUser.class);
		// derive platform and login type codes from the provider type
		LoginManagerFactory.ProviderType providerType = LoginManagerFactory.ProviderType.valueByName(userinfo.getType());
		// Platform codes: QQ gives 2, WECHAT gives 4, WEIBO gives 5, and any other provider type
		// gives 3.
		if (providerType == LoginManagerFactory.ProviderType.QQ) {
			userinfo.platform = 2;
		} else if (providerType == LoginManagerFactory.ProviderType.WECHAT) {
			userinfo.platform = 4;
		} else if (providerType == LoginManagerFactory.ProviderType.WEIBO) {
			userinfo.platform = 5;
		} else {
			userinfo.platform = 3;
		}

		// Login type codes differ from platform codes: QQ gives 1, WECHAT 2, WEIBO 3, UNIONPHONE 5
		// and anything else 4, so a UNIONPHONE user ends with platform 3 and login type 5.
		if (providerType == LoginManagerFactory.ProviderType.QQ) {
			userinfo.loginType = 1;
		} else if (providerType == LoginManagerFactory.ProviderType.WECHAT) {
			userinfo.loginType = 2;
		} else if (providerType == LoginManagerFactory.ProviderType.WEIBO) {
			userinfo.loginType = 3;
		} else if (providerType == LoginManagerFactory.ProviderType.UNIONPHONE) {
			userinfo.loginType = 5;
		} else {
			userinfo.loginType = 4;
		}

		return userinfo;
	}

	public String getUniqName() {
		return uniqName;
	}

	public int getGender() {
		return gender;
	}

	public String getType() {
		return type;
	}

	public int getPlatform() {
		return platform;
	}

	public int getLoginType() {
		return loginType;
	}

	public String getUserId() {
		return userId;
	}

	public String getLargeAvatar() {
		return largeAvatar;
	}

	public String getSgid() {
		return sgid;
	}

	public String getMobile() {
		return mobile;
	}
}

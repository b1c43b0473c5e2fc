/*
 * Deprecated Gson model of level data read from snake_case keys; fromJson builds it through
 * JsonUtils.fromJsonOrNew, and AccountInfoResponse.populate turns its numbers into strings.
 */
package com.tencent.qqpinyin.account.response;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

@Deprecated
public class LevelInfo {

	@SerializedName("level")
	private int level;
	
	@SerializedName("total_active_days")
	private float totalActiveDays;

	@SerializedName("days_to_upgrade")
	private float daysToUpgrade;

	public float getDaysToUpgrade() {
		return daysToUpgrade;
	}
	
	public int getLevel() {
		return level;
	}
	
	public float getTotalActiveDays() {
		return totalActiveDays;
	}

	public static LevelInfo fromJson(String json) {
		return JsonUtils.fromJsonOrNew(json, LevelInfo.class);
	}

}

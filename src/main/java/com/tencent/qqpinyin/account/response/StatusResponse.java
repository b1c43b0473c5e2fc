/*
 * Deprecated Gson model holding one integer status, which AccountInfoResponse.populate copies into
 * AccountData's speedUp field.
 */
package com.tencent.qqpinyin.account.response;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

@Deprecated
public class StatusResponse {

	@SerializedName("status")
	private int status;

	public int getStatus() {
		return status;
	}

	public static StatusResponse fromJson(String json) {
		return JsonUtils.fromJsonOrNew(json, StatusResponse.class);
	}

}

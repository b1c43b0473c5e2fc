/*
 * Gson target for a JSON reply holding a numeric "code" and a "msg" text, exposed read-only.
 */
package com.tencent.qqpinyin.data;

import com.google.gson.annotations.SerializedName;

public class ApiCodeResponse {
	
	@SerializedName("code")
	private int code;
	
	@SerializedName("msg")
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}

/*
 * Parses a server JSON reply into status and data codes once, at construction.
 */
package com.tencent.qqpinyin.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应返回
 * 
 */
public final class ServerResponse {
	
	private int status;
	
	/**
	 * Stays -1 only when the JSON cannot be parsed; a parsed reply without "data" gets 0 from
	 * optInt.
	 */
	private int data = -1;
	
	private String msg;
	
	public ServerResponse (String json) {
		parse(json);
	}
	
	private ServerResponse parse(String json) {
		
		try {
			JSONObject jObject = new JSONObject(json);
			// optInt gives 0 for a missing or unconvertible field.
			this.status = jObject.optInt("status");
			this.msg = jObject.optString("msg");
			this.data = jObject.optInt("data");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return this;
	}
	
	public final int getStatus() {
		return this.status;
	}
	
	public final int getData() {
		return this.data;
	}
	
}

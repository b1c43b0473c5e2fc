/*
 * Builds a friend-ranking result from one JSON response string while the constructor runs. The
 * top-level status and msg are copied. If a data object is present, its order counts are read and
 * each element of its list becomes a Friend appended to mLists. The setters only overwrite fields
 * after that parse.
 */
package com.tencent.qqpinyin.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QQTop10Friends implements Serializable {

	private static final long serialVersionUID = 3565635492282978379L;
	
	private String status;
	private String msg;
	public int totalOrderNum;
	public int activeOrderNum;
	private List<Friend> mLists;
	
	public QQTop10Friends(String allJsonStr) {
		parse(allJsonStr);
	}
	
	/**
	 * Fills this object in place and returns it. A missing status or msg becomes an empty string.
	 * A missing data object leaves both counts at 0 and mLists null, and so does an empty list.
	 * getJSONArray throws when data has no list array; the catch then keeps the fields already
	 * set, including the counts.
	 */
	private QQTop10Friends parse(String allJsonStr) {
		try {
			JSONObject allJsonObj = new JSONObject(allJsonStr);
			this.setStatus(allJsonObj.optString("status", ""));
			this.setMsg(allJsonObj.optString("msg", ""));
			
			JSONObject dataObj = allJsonObj.optJSONObject("data");
			if(dataObj != null){
				activeOrderNum = dataObj.optInt("active_order_num");
				totalOrderNum = dataObj.optInt("total_order_num");
				JSONArray mLatests = dataObj.getJSONArray("list");
				if (mLatests != null && mLatests.length() > 0) {
					Friend friend = null;
					if (mLists == null) {
						mLists = new ArrayList<Friend>();
					}
					int length = mLatests.length();
					for (int i = 0; i < length; i++) {
						friend = new Friend(mLatests.getJSONObject(i));
						mLists.add(friend);
					}
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<Friend> getmLists() {
		return mLists;
	}

	public void setmLists(List<Friend> mLists) {
		this.mLists = mLists;
	}

}

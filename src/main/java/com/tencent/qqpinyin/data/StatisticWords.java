/*
 * Parses a statistics reply in JSON into status, msg and two lists of DateWords, one for each
 * platform, all within the constructor. Each entry of "data" is routed by its "platform" value,
 * and its "month" array becomes DateWords objects appended to the Android or the PC list. Callers
 * read the results through the getters after construction. A list stays null when no month entries
 * arrived for its platform.
 */
package com.tencent.qqpinyin.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticWords implements Serializable{

	private static final long serialVersionUID = 1L;
	private String status;
	private String msg;
	private List<DateWords> mAndroidLists;
	private List<DateWords> mPcLists;
	
	/**
	 * Not final and not initialised, so it holds 0 unless other code assigns it, while the PC id
	 * is 1.
	 */
	public static int ID_ANDROID_STATISTICWORDS;
	public static int ID_PC_STATISTICWORDS = 1;
	
	
	public StatisticWords(String json){
		parse(json);
	}
	
	/**
	 * Returns this on success and null on a JSONException, but the constructor ignores the result.
	 * After a failure the object keeps whatever was set before the throw: a reply with no "data"
	 * leaves status and msg set and both lists null.
	 */
	private StatisticWords parse(String json) {
		StatisticWords stw = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			this.setStatus(jsonObject.optString("status"));
			this.setMsg(jsonObject.optString("msg"));
			JSONArray ja = jsonObject.getJSONArray("data");
			if(ja != null && ja.length() > 0) {
				int jaLen = ja.length();
				for(int i = 0; i < jaLen; i++) {
					jsonObject = ja.getJSONObject(i);
					String platform =  jsonObject.optString("platform");
					// getJSONArray throws when an entry lacks "month", which ends the whole parse
					// and leaves the later entries unread.
					JSONArray dates = jsonObject.getJSONArray("month");
					// platform "2" is Android, "1" is PC
					if("2".equals(platform)) {
						if(dates != null && dates.length() > 0) {
							if(this.mAndroidLists == null) {
								this.mAndroidLists = new ArrayList<DateWords>();
							} 
							int count = dates.length();
							for(int j = 0; j < count; j++){
								DateWords dW = new DateWords(dates.getJSONObject(j));
								mAndroidLists.add(dW);
							}
						}
					} else if("1".equals(platform)) {
						if(dates != null && dates.length() > 0) {
							if(this.mPcLists == null) {
								this.mPcLists = new ArrayList<DateWords>();
							} 
							int count = dates.length();
							for(int j = 0; j < count; j++){
								DateWords dW = new DateWords(dates.getJSONObject(j));
								mPcLists.add(dW);
							}
						}
					}
				}
			}
			stw = this;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stw;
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

	public List<DateWords> getmAndroidLists() {
		return mAndroidLists;
	}

	public void setmAndroidLists(List<DateWords> mAndroidLists) {
		this.mAndroidLists = mAndroidLists;
	}

	public List<DateWords> getmPcLists() {
		return mPcLists;
	}

	public void setmPcLists(List<DateWords> mPcLists) {
		this.mPcLists = mPcLists;
	}
	
}

/*
 * Parses a JSON response into a status, message, timestamp, version and a list of ExpInfo entries
 * built from the "piclist" array. Parsing runs in the constructor and errors are swallowed. Fields
 * set before a failure keep their values, and the rest stay at their defaults.
 */
package com.tencent.qqpinyin.data;

import android.text.TextUtils;

import com.tencent.qqpinyin.thirdexp.ExpInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecThirdData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status ; // 状态码
	private String msg; // 提示信息
	private String ver;
	private int timestamp;
	private List<ExpInfo> lists;
	

	public RecThirdData(String jsonStr){
		parseJsonStr(jsonStr);
	}
	
	private RecThirdData parseJsonStr(String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);
			setStatus(object.optString("status"));
			setMsg(object.optString("msg"));
			setTimestamp(object.optInt("timestamp"));
			// "data" is read as a string and parsed again, so it works whether the field holds a
			// nested object or a JSON-encoded string. An absent field gives "" and skips this
			// part.
			String temp = object.optString("data");
			if (!TextUtils.isEmpty(temp)) {
				JSONObject object2 = new JSONObject(temp);
				setVer(object2.optString("ver"));
				JSONArray array = object2.optJSONArray("piclist");
				if (array != null && array.length() > 0) {
					int size = array.length();
					// lists stays null unless piclist has at least one element; elements that are
					// not objects are skipped.
					if (lists == null) {
						lists = new ArrayList<ExpInfo>();
					}
					for (int i = 0; i < size; i++) {
						JSONObject theme = array.optJSONObject(i);
						if (theme != null) {
							ExpInfo info = new ExpInfo(theme);
							lists.add(info);
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			return null;
		}
		
		return this;
    }
	
	public List<ExpInfo> getLists() {
		return lists;
	}

	public void setLists(List<ExpInfo> lists) {
		this.lists = lists;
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

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}


}

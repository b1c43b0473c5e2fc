/*
 * Holds the result of a speed-up request parsed from a JSON string. It keeps its own status,
 * message and speed-up status in place of QQUser's accessors.
 */
package com.tencent.qqpinyin.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QQSpeedUpUser extends QQUser implements Serializable {

    private static final long serialVersionUID = 1L;
    private String msg; // 提示信息
    private int speedup_status;
    private String status; // 状态码

    public QQSpeedUpUser(String jsonStr){
    	parseJsonStr(jsonStr);
    }
    
    public QQSpeedUpUser(){
    	
    }

    private QQSpeedUpUser parseJsonStr(String jsonStr) {
        try {
			JSONObject object = new JSONObject(jsonStr);
			
			setStatus(object.optString("status"));
			setMsg(object.optString("msg"));
			// getJSONObject throws when "data" is missing or not an object, but status and msg are
			// already set by then. The catch returns null, which the constructor ignores, so the
			// object is left with speedup_status 0.
			setSpeedup_status(object.getJSONObject("data").optInt("speedup_status"));
			return this;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}            
    }

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getMsg() {
		return msg;
	}

	@Override
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getSpeedup_status() {
		return speedup_status;
	}

	public void setSpeedup_status(int speedup_status) {
		this.speedup_status = speedup_status;
	}

}

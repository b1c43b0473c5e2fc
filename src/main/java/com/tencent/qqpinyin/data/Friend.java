/*
 * Holds one friend entry parsed from a JSON object, serializable with a fixed version id. The
 * constructor reads every field with opt methods, so a missing key leaves a string empty and a
 * number at 0 rather than throwing.
 */
package com.tencent.qqpinyin.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * QQ 标识类
 * 
 */
public class Friend implements Serializable {
	
	private static final long serialVersionUID = -2672324194549706973L;
	private String userid;
	private String nickName;
	private String figureurl_qq;
	private String level;
	private String total_active_days;
	private int order_num;
	private int speedup_status;
	public boolean isActive;
	
	public Friend(JSONObject object){
		setUserid(object.optString("userid"));
		setNickName(object.optString("nickname"));
		setFigureurl_qq(object.optString("figureurl_qq"));
        setLevel(object.optString("level"));
        // Level and active days are kept as strings even when the JSON holds numbers, because
        // optString converts them.
        setTotal_active_days(object.optString("total_active_days"));
        setOrder_num(object.optInt("order_num"));
        setSpeedup_status(object.optInt("speedup_status"));
        // Only an "active" value of exactly 1 counts as active; 0, a missing key or any other
        // number gives false.
        isActive = object.optInt("active") == 1;
	}
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFigureurl_qq() {
		return figureurl_qq;
	}

	public void setFigureurl_qq(String figureurl_qq) {
		this.figureurl_qq = figureurl_qq;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getOrder_num() {
		return order_num;
	}

	public void setOrder_num(int order_num) {
		this.order_num = order_num;
	}

	public String getTotal_active_days() {
		return total_active_days;
	}

	public void setTotal_active_days(String total_active_days) {
		this.total_active_days = total_active_days;
	}

	public int getSpeedup_status() {
		return speedup_status;
	}

	public void setSpeedup_status(int speedup_status) {
		this.speedup_status = speedup_status;
	}
	
	

}

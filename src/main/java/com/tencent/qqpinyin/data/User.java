/*
 * Holds a user's account, profile and level fields under Gson key names, and parses two kinds of
 * JSON replies into new instances. Most getters ignore the instance fields and read current values
 * from the AccountApi singleton built on the application context, so a setter's value does not
 * come back from its getter. Status, msg and the date part of today's word count are the
 * exceptions. The static parsers fill fields through setters and swallow JSONException, returning
 * whatever was filled before the failure.
 */
package com.tencent.qqpinyin.data;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class User implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
		
	@SerializedName("uid")
	private String uid;

	//账户信息
	@SerializedName("userId")
	private String userId;	
	@SerializedName("sgid")
	private String sgid;
	@SerializedName("Name")
	private String Name;
	/**
	 * These defaults apply to new instances (empty strings, gender "2", editable true), yet the
	 * matching getters never read them.
	 */
	@SerializedName("PhoneNumber")
	private String PhoneNumber = "";
	@SerializedName("Gender")
	private String Gender = "2";
	@SerializedName("Signature")
	private String Signature = "";
	@SerializedName("ThirdpartName")
	private String ThirdpartName;
	@SerializedName("IsEditable")
	private boolean IsEditable = true;
	//社区信息
	@SerializedName("PortraitFilePath")
	private String PortraitFilePath;
	@SerializedName("PortraitUrl")
	private String PortraitUrl;
	//仙侣信息
	@SerializedName("Level")
	private String Level;
	@SerializedName("ActiveDay")
	private String ActiveDay;
	@SerializedName("daysToUpgrade")
	private String daysToUpgrade;
	@SerializedName("todayInputWords")
	private String todayInputWords;
	@SerializedName("TodayPcInputWords")
	private String TodayPcInputWords;
	@SerializedName("TotalInputWords")
	private String TotalInputWords;
	@SerializedName("TotalPcInputWords")
	private String TotalPcInputWords;
	@SerializedName("ContinueLoginDays")
	private String ContinueLoginDays;
	@SerializedName("Birthday")
	 private String Birthday;
	
	/**
	 * Milliseconds at which setTodayInputWords last ran. The value 0 means it never ran, and
	 * getTodayInputWords then skips the day check.
	 */
	@SerializedName("inputWordsDate")
    private long inputWordsDate;

	
	/**
	 * Starts as client QQ login, but getLoginType reads the account API rather than this field.
	 */
	@SerializedName("loginType")
	private int loginType = LOGIN_TYPE_CLIENT_QQ;//登录类型
	
	@SerializedName("unionId")
	private String unionId = "";
	
	@SerializedName("originUserId")
	private String originUserId = "";
	
	@SerializedName("status")
	private String status;
	
	@SerializedName("msg")
	private String msg;
	
	@SerializedName("speedup_status")
	private boolean speedup_status;
	
	@SerializedName("order_num")
	private int order_num;

	public static final int LOGIN_TYPE_WEB_QQ = 1;//网页QQ登录
	public static final int LOGIN_TYPE_CLIENT_QQ = 2;//QQ客户端登录
	public static final int LOGIN_TYPE_PHONE = 3;//手机登录
	public static final int LOGIN_TYPE_WEIXIN = 4;//微信登录
	public static final int LOGIN_TYPE_WEIBO = 5;//微博登录

	/**
	 * Like most getters below, this asks the account API on every call, so the userId stored by
	 * setUserId is not what it returns.
	 */
	public String getUserId() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getUserId();
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSgid() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getSogouId();
	}

	public void setSgid(String sgid) {
		this.sgid = sgid;
	}

	public String getName() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getName();
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getSignature() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getSignature();
	}

	public void setSignature(String signature) {
		this.Signature = signature;
	}

	public String getPhoneNumber() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getPhoneNumber();
	}

	public void setPhoneNumber(String phone_number) {
		this.PhoneNumber = phone_number;
	}

	public void setThirdPartName(String ThirdpartName) {
		this.ThirdpartName = ThirdpartName;
	}

	public String getThirdPartName() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getThirdpartName();
	}

	public boolean getEditable() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getEditable();
	}

	public void setEditable(boolean iSEditable) {
		this.IsEditable = iSEditable;
	}

	public String getPortraitUrl() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getPortraitUrl();
	}

	public void setPortraitUrl(String portraitUrl) {
		this.PortraitUrl = portraitUrl;
	}

	public String getLevel() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getLevel();
	}

	public void setLevel(String level) {
		Level = level;
	}

	public String getActiveDay() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getActiveDay();
	}

	public void setActiveDay(String activeDay) {
		ActiveDay = activeDay;
	}

	public String getDaysToUpgrade() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getDaysToUpgrade();
	}

	public void setDaysToUpgrade(String daysToUpgrade) {
		this.daysToUpgrade = daysToUpgrade;
	}

	/**
	 * When a stamp exists and UiUtils.isSameDay reports false for it, the method returns "0"
	 * without asking the account API. Otherwise it returns the account API's count, never the
	 * todayInputWords field.
	 */
	public String getTodayInputWords() {
		if(inputWordsDate != 0){
			if(!UiUtils.isSameDay(inputWordsDate)){
				return "0";
			}
		}
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getTodayInputWords();
	}

	/**
	 * Stamping the current time here is what lets getTodayInputWords later switch to "0" for this
	 * instance.
	 */
	public void setTodayInputWords(String todayInputWords) {
		this.todayInputWords = todayInputWords;
		inputWordsDate = System.currentTimeMillis();
	}

	public String getTotalInputWords() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getTotalInputWords();
	}

	public void setTotalInputWords(String totalInputWords) {
		TotalInputWords = totalInputWords;
	}

	public String getContinueLoginDays() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getContinueLoginDays();
	}

	public void setContinueLoginDays(String continueLoginDays) {
		ContinueLoginDays = continueLoginDays;
	}

	/**
	 * Status and msg are the only pairs whose getter returns what the setter or a parser stored.
	 */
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

	public boolean isSpeedup_status() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).isSpeedupStatus();
	}

	public void setSpeedup_status(boolean speedup_status) {
		this.speedup_status = speedup_status;
	}

	public String getTotalPcInputWords() {
		return  AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getTotalPcInputWords();
	}

	public void setTotalPcInputWords(String totalPcInputWords) {
		TotalPcInputWords = totalPcInputWords;
	}

	public String getPortraitFilePath() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getPortraitFilePath();
	}

	public void setPortraitFilePath(String portraitFilePath) {
		this.PortraitFilePath = portraitFilePath;
	}

	public int getOrder_num() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getOrderNum();
	}

	public void setOrder_num(int order_num) {
		this.order_num = order_num;
	}


	public String getTodayPcInputWords() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getTodayPcInputWords();
	}

	public void setTodayPcInputWords(String todayPcInputWords) {
		TodayPcInputWords = todayPcInputWords;
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the account API's gender text is null or
	 * not a plain integer: "" fails, while "2" gives 2.
	 */
	public int getGender() {
		return Integer.parseInt(AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getGender());
	}

	/**
	 * Stores the number as text, so 1 becomes "1" to match the String field, which getGender does
	 * not read.
	 */
	public void setGender(int gender) {
		this.Gender = Integer.toString(gender);
	}


	public String getBirthday() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getBirthday();
	}

	public void setBirthday(String birthday) {
		this.Birthday = birthday;
	}

	/**
	 * Returns the account API's value, which the LOGIN_TYPE constants above name; the loginType
	 * field is not consulted.
	 */
	public int getLoginType() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getLoginType();
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	public String getUnionId() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getUnionId();
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}
	public String getOriginUserId() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getOriginUserId();
	}

	public void setOriginUserId(String originUserId) {
		this.originUserId = originUserId;
	}
	
	/**
	 * Reads the community uid from the account API, not the uid field that setUid writes.
	 */
	public String getUid() {
		return AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).getCommunityUid();
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Reads a user-center profile reply: status and msg, and in "data" the nickname, portrait,
	 * signature and birthday. A reply that is not JSON gives a user with no fields set.
	 */
	public static User parseSogouUserData(String jsonString) {
		User user = new User();
		try {
			JSONObject object = new JSONObject(jsonString);
			user.setStatus(object.optString("status"));
			user.setMsg(object.optString("msg"));
			// optJSONObject yields null when "data" is absent or not an object, leaving only
			// status and msg set.
			JSONObject data = object.optJSONObject("data");
			if (data != null) {
				// These setters fill fields that getName, getPortraitUrl, getSignature and
				// getBirthday do not read, so the parsed values are reachable only through the
				// fields themselves.
				user.setName(data.optString("nickname"));
				user.setPortraitUrl(data.optString("figureUrl"));
				user.setSignature(data.optString("signature"));
				user.setBirthday(data.optString("birthday"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	public static User parseUserEmojiName(String jsonString) {
		return new User();
	}

	/**
	 * Reads a level reply: status and msg, and in "data" the level, the days of activity and the
	 * days left to the next level.
	 */
	public static User parseQQUserInfoData(String jsonString) {
		User user = new User();
		try {
			// The JSONObject constructor throws on text that is not JSON, and the catch below
			// turns that into a user with nothing set instead of an exception for the caller.
			JSONObject object = new JSONObject(jsonString);
			user.setStatus(object.optString("status"));
			user.setMsg(object.optString("msg"));
			JSONObject data = object.optJSONObject("data");
			if (data != null) {
				// The reply keys differ from the field names: "total_active_days" feeds ActiveDay
				// and "days_to_upgrade" feeds daysToUpgrade. Their getters read the account API,
				// not these values.
				user.setLevel(data.optString("level"));
				user.setActiveDay(data.optString("total_active_days"));
				user.setDaysToUpgrade(data.optString("days_to_upgrade"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	@Override
	public User clone() {
		return this;
	}
}

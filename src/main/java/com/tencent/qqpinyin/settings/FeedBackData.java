package com.tencent.qqpinyin.settings;

/**
 * One feedback report: what the user wrote, and the device and app details sent with it. The
 * feedback screens fill it (or restore it from a saved draft) and FeedbackUploadTask posts it.
 */
public class FeedBackData {
	public String contact;
	public String content;
	public String phoneModel;
	public String imei;
	public String systemVersion;
	public String resolution;
	public String version;
	public int versionCode;
	public String network;
	public String channelId;
	public String userId;
	public String uniqueId;
	public int inputStyle;
	public String extraInfo;
	public String settingValue;
	/** Which screen the report comes from; sent as aim_type. */
	public int fromType;
}

/*
 * Holds one user's account and profile data under the JSON keys given by the SerializedName
 * annotations, and exposes it through the UserInfo interface. Login state comes from loginType:
 * the initial -1 means logged out and any positive value means logged in. getUserId prefers a
 * non-empty unionId over userId, while getOriginUserId always returns the stored original id.
 * Several getters substitute defaults for null or empty strings: level "0", continuous login days
 * "1", active days "1" and days to upgrade "3".
 */
package com.tencent.qqpinyin.account.login;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.account.api.UserInfo;

/**
 * 用户信息
 *
 */
public class AccountInfo implements UserInfo{

    // 用户ID
    @SerializedName("userId")
    private String userId;
    //搜狗的id
    @SerializedName("sgid")
    private String sgid;
    // 用户名/昵称
    @SerializedName("Name")
    private String name;
    // 登录类型
    @SerializedName("loginType")
    private int loginType = -1;
    // 第三方别名
    @SerializedName("ThirdpartName")
    private String thirdpartName;
    // 手机号
    @SerializedName("PhoneNumber")
    private String phoneNumber = "";
    // 是否可以编辑
    @SerializedName("IsEditable")
    private boolean editable = true;
    // 性别
    @SerializedName("Gender")
    private String gender = "2";
    // 生日
    @SerializedName("Birthday")
    private String birthday;
    // 头像url
    @SerializedName("PortraitUrl")
    private String portraitUrl;
    // 头像文件路径
    @SerializedName("PortraitFilePath")
    private String portraitFilePath;
    // 等级
    @SerializedName("Level")
    private String level;
    // 连续登录天数
    @SerializedName("ContinueLoginDays")
    private String continueLoginDays;
    // 激活天数
    @SerializedName("ActiveDay")
    private String activeDay;
    // 升级所需天数
    @SerializedName("daysToUpgrade")
    private String daysToUpgrade;

    /* 用户签名 */
    @SerializedName("Signature")
    private String signature = "";

    /* 今日输入字数 */
    @SerializedName("todayInputWords")
    private String todayInputWords;
    /* 总输入字数 */
    @SerializedName("TotalInputWords")
    private String totalInputWords;
    /* pc总字数 */
    @SerializedName("TotalPcInputWords")
    private String totalPcInputWords;
    /* 今日pc输入字数 */
    @SerializedName("TodayPcInputWords")
    private String todayPcInputWords;

    /* 社区uid */
    @SerializedName("uid")
    private String communityUid;

    /* 是否是加速用户 */
    @SerializedName("speedup_status")
    private boolean speedupStatus;

    /* 订单数 */
    @SerializedName("order_num")
    private int orderNum;

    /* 统计字数的开始时间 */
    @SerializedName("inputWordsDate")
    private long inputWordsDate;

    /**
     * The empty default makes getUserId fall back to userId until a union id is set; Gson builds
     * the object through the implicit no-arg constructor, so keys missing from JSON keep defaults
     * like this.
     */
    @SerializedName("unionId")
    private String unionId = "";

    /**
     * Kept apart from getUserId's result; the SMS login fills it with the same userid as userId.
     */
    @SerializedName("originUserId")
    private String originUserId = "";

    @SerializedName("bgImg")
    private String backgroundImg;

    /**
     * Only a positive loginType counts, so both the initial -1 and 0 read as logged out.
     */
    @Override
    public boolean isLogin(){
        return loginType > 0;
    }

    // unionId 不为空时优先返回 unionId
    @Override
    public String getUserId() {
        // TextUtils.isEmpty treats null and "" alike, so a null unionId also falls back; unionId
        // "" with userId "42" returns "42".
        if(TextUtils.isEmpty(unionId)) {
            return userId;
        } else {
            return unionId;
        }
    }

    /**
     * mode has no SerializedName, so Gson uses the field name; it reads 0 until setMode is called.
     */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private int mode;

    /**
     * Returns the same sgid as getSgid.
     */
    @Override
    public String getSogouId() {
        return sgid;
    }

    /**
     * This value is hidden by getUserId whenever unionId is non-empty.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSgid() {
        return sgid;
    }

    public void setSgid(String sgid) {
        this.sgid = sgid;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getThirdpartName() {
        return thirdpartName;
    }

    public void setThirdpartName(String thirdpartName) {
        this.thirdpartName = thirdpartName;
    }

    @Override
    public String getPhoneNumber() {
        // Starts as an empty string rather than null.
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public String getGender() {
        // Returns "2" until a value is set or deserialized.
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    @Override
    public String getPortraitFilePath() {
        return portraitFilePath;
    }

    public void setPortraitFilePath(String portraitFilePath) {
        this.portraitFilePath = portraitFilePath;
    }

    @Override
    public String getLevel() {
        // Null or empty level reads as "0", so callers never get null or empty here.
        return TextUtils.isEmpty(level)?"0":level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public String getContinueLoginDays() {
        // Null or empty reads as "1".
        return TextUtils.isEmpty(continueLoginDays)?"1":continueLoginDays;
    }

    public void setContinueLoginDays(String continueLoginDays) {
        this.continueLoginDays = continueLoginDays;
    }

    @Override
    public String getActiveDay() {
        // Null or empty reads as "1".
        return TextUtils.isEmpty(activeDay)?"1":activeDay;
    }

    public void setActiveDay(String activeDay) {
        this.activeDay = activeDay;
    }

    @Override
    public String getDaysToUpgrade() {
        // Null or empty reads as "3".
        return TextUtils.isEmpty(daysToUpgrade)?"3":daysToUpgrade;
    }

    public void setDaysToUpgrade(String daysToUpgrade) {
        this.daysToUpgrade = daysToUpgrade;
    }

    @Override
    public String getTodayInputWords() {
        return todayInputWords;
    }

    public void setTodayInputWords(String todayInputWords) {
        this.todayInputWords = todayInputWords;
    }

    @Override
    public String getTotalInputWords() {
        return totalInputWords;
    }

    public void setTotalInputWords(String totalInputWords) {
        this.totalInputWords = totalInputWords;
    }

    @Override
    public String getTotalPcInputWords() {
        return totalPcInputWords;
    }

    public void setTotalPcInputWords(String totalPcInputWords) {
        this.totalPcInputWords = totalPcInputWords;
    }

    @Override
    public String getTodayPcInputWords() {
        return todayPcInputWords;
    }

    @Override
    public boolean isSpeedupStatus() {
        return speedupStatus;
    }

    public void setSpeedupStatus(boolean speedupStatus) {
        this.speedupStatus = speedupStatus;
    }

    @Override
    public int getOrderNum() {
        return orderNum;
    }

    @Override
    public int getLoginType(){
        return loginType;
    }

    /**
     * Values above 0 make isLogin true; 0 or negatives mark the account logged out.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public long getInputWordsDate() {
        return inputWordsDate;
    }

    public void setInputWordsDate(long inputWordsDate) {
        this.inputWordsDate = inputWordsDate;
    }

    @Override
    public String getSignature() {
        // Starts as an empty string rather than null.
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String getUnionId() {
        return unionId;
    }

    /**
     * A non-empty value overrides userId in getUserId; setting null or "" restores userId.
     */
    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    @Override
    public String getOriginUserId() {
        return originUserId;
    }

    @Override
    public String getCommunityUid() {
        return communityUid;
    }

    /**
     * Interface form of isEditable; the field starts as true.
     */
    @Override
    public boolean getEditable() {
        return isEditable();
    }

    public void setCommunityUid(String communityUid) {
        this.communityUid = communityUid;
    }

    public void setOriginUserId(String originUserId) {
        this.originUserId = originUserId;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }
}

package com.tencent.qqpinyin.common.api;

/**
 * Another user's public profile from the community service, filled from its JSON by field name.
 */
public class OtherInfoBean {
    public String nickName;
    public String avatarUrl;
    public String backgroundUrl;
    public String signature;
    public String birthday;
    /** 0 female, 1 male, anything larger unknown. */
    public int gender;
    public int level;
    public int activeDays;
    public int wordsNum;
    public int postNum;
    public int likedNum;
    public int followNum;
    public int fansNum;
    /** 1 when the signed-in user follows this one. */
    public int followStatus;
}

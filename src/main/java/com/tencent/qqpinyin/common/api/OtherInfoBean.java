/*
 * A plain holder for one user's public profile: readFromJson copies each field from the JSON
 * object of the same key. Text fields take the string at their key, and counts and flags take the
 * int at theirs.
 */
package com.tencent.qqpinyin.common.api;

import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * Another user's public profile from the community service, filled from its JSON by field name.
 */
public class OtherInfoBean implements IEntity {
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

    @Override
    public void readFromJson(JSONObject json) {
        // With no JSON, every field keeps its earlier value.
        if (json == null) {
            return;
        }
        // The null fallback makes a missing key give null, not an empty string.
        nickName = json.optString("nickName", null);
        avatarUrl = json.optString("avatarUrl", null);
        backgroundUrl = json.optString("backgroundUrl", null);
        signature = json.optString("signature", null);
        birthday = json.optString("birthday", null);
        // optInt gives 0 for a key that is missing or not numeric.
        gender = json.optInt("gender");
        level = json.optInt("level");
        activeDays = json.optInt("activeDays");
        wordsNum = json.optInt("wordsNum");
        postNum = json.optInt("postNum");
        likedNum = json.optInt("likedNum");
        followNum = json.optInt("followNum");
        fansNum = json.optInt("fansNum");
        followStatus = json.optInt("followStatus");
    }
}

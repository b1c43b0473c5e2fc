/*
 * Holds one contributor record read from JSON. Missing string keys become empty strings and
 * missing numbers become 0.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * 快捷短语贡献者信息
 */
public class QuickPhraseAuthorInfo implements IEntity {

    public String userId;
    public String nickname;
    public String signature;
    public String figureUrl;
    public int sex;
    public int sydr;

    /**
     * Not set by readFromJson, so it stays false unless a caller sets it.
     */
    public boolean valid;

    @Override
    public void readFromJson(JSONObject json) throws AppException {

        // A null object leaves all fields at their defaults.
        if (json == null) return;

        userId = json.optString("userId");
        nickname = json.optString("nickname");
        signature = json.optString("signature");
        figureUrl = json.optString("figureUrl");
        sex = json.optInt("sex");
        sydr = json.optInt("sydr");
    }
}

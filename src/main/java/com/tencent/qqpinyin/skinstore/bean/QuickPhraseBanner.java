/*
 * Maps one banner JSON object onto fields, reading each from its banner-prefixed key. A missing
 * key gives an empty string, and a null object leaves all fields null.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * 快捷短语Banner
 */
public class QuickPhraseBanner implements IEntity {

    public String id;
    public String name;
    public String pic;
    public String url;
    public String type;

    @Override
    public void readFromJson(JSONObject json) throws AppException {

        if (json == null) return;

        id = json.optString("bannerId");
        name = json.optString("bannerName");
        pic = json.optString("bannerPic");
        url = json.optString("bannerUrl");
        type = json.optString("bannerType");
    }
}

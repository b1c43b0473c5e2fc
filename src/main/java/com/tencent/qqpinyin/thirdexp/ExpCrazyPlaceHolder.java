/*
 * Holds a placeholder image's version and URL, read from "ver" and "url". A null object leaves
 * them at 0 and null.
 */
package com.tencent.qqpinyin.thirdexp;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * 表情占位图
 * 
 */
public class ExpCrazyPlaceHolder implements IEntity {

    public long version;
    public String url;

    @Override
    public void readFromJson(JSONObject str) throws AppException {
        if (null == str) {
            return;
        }
        version = str.optLong("ver");
        // A missing "url" gives "" rather than null.
        url = str.optString("url");
    }
}

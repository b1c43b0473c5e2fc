/*
 * Reads the splash ad settings for expressions: a daily cap, a request interval and, only when a
 * "data" object is present, a SplashAdData that is filled by its own readFromJson from the whole
 * object passed in.
 */
package com.tencent.qqpinyin.thirdexp;

import com.tencent.qqpinyin.skinstore.bean.SplashAdData;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * 表情开屏广告
 * 
 */
public class ExpCrazyDoutuAd implements IEntity {

    public SplashAdData splashAd;
    public int maxPerDay; // 每日最大次数
    public int interval; // 请求广告时间间隔

    @Override
    public void readFromJson(JSONObject str) throws AppException {
        // Both values default to 0 when their keys are missing.
        maxPerDay = str.optInt("maxPerDay");
        interval = str.optInt("interval");
        JSONObject adDo = str.optJSONObject("data");
        if (null != adDo) {
            splashAd = new SplashAdData();
            splashAd.readFromJson(str);
        }
    }
}

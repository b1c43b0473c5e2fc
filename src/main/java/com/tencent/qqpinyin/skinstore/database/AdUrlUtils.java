/*
 * Static helpers for ad tracking URLs and splash-ad pingbacks. Templates are URL-decoded, stripped
 * of spaces and have their size and touch-coordinate macros filled from AdPlaceholderData. Report
 * methods build dash-joined values and log them, doing nothing for a null ad object.
 */
package com.tencent.qqpinyin.skinstore.database;

import android.text.TextUtils;

import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.skinstore.bean.AdPlaceholderData;
import com.tencent.qqpinyin.skinstore.bean.SplashAdData;
import com.tencent.qqpinyin.skinstore.helper.UrlPinger;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class AdUrlUtils {

    /**
     * An empty or null URL is skipped without a request.
     */
    public static void pingUrl(String url){
        if(!TextUtils.isEmpty(url)){
            UrlPinger.pingUrl(url);
        }
    }

    /**
     * Empty input returns "". If decoding yields nothing or data is null, the URL comes back
     * unchanged and still encoded. For example, "a%20b__WIDTH__" with imageWidth "320" decodes to
     * "a b__WIDTH__", loses the space and becomes "ab320".
     */
    public static String replacePlaceholders(String url,AdPlaceholderData data){
        if(TextUtils.isEmpty(url)){
           return "";
        }
        String convertUrl = "";
        try {
            convertUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(convertUrl)||data==null){
            return  url;
        }
        // Every space is removed, including those decoded from %20 or '+', before the macros are
        // substituted.
        return convertUrl.replace(" ", "")
                .replace("__REQ_WIDTH__", data.viewWidth)
                .replace("__REQ_HEIGHT__", data.viewHeight)
                .replace("__WIDTH__", data.imageWidth)
                .replace("__HEIGHT__", data.imageHeight)
                .replace("__DOWN_X__", data.downX)
                .replace("__DOWN_Y__", data.downY)
                .replace("__UP_X__", data.upX)
                .replace("__UP_Y__", data.upY);
    }

    /**
     * Always returns a new list in input order, empty for a null or empty input; null elements
     * become "".
     */
    public static List<String> replacePlaceholders(List<String> urls, AdPlaceholderData data){
        List<String> formatUrls = new ArrayList<String>();
        if(CollectionUtils.isNotEmpty(urls)){
            for(String url: urls){
                formatUrls.add(replacePlaceholders(url,data));
            }
        }
        return formatUrls;
    }

    /**
     * 上报开屏pingback
     */
    public static void reportSplashEvent(String key, SplashAdData.SplashAdObject obj) {
        if (obj != null) {
            // The value is creativeId-title-1, with a trailing 1 that is fixed.
            PingbackLogger.logKeyValue(key, obj.creativeId + "-" + obj.title + "-" + "1");
        }
    }

    /**
     * 上报开屏广告行为
     */
    public static void reportSplashAction(SplashAdData.SplashAdObject obj, boolean isSdkRender) {
        if (obj != null) {
            int action = 1;
            String key = "c263";
            // The render field is 1 for SDK rendering and 2 otherwise, and the action is always 1.
            // For example, creativeId 7 and title "x" with SDK rendering log "7-x-1-1" under c263.
            String value = obj.creativeId + "-" + obj.title + "-" + (isSdkRender ? 1 : 2) + "-" + action;
            PingbackLogger.logKeyValue(key, value);
        }
    }
}

/*
 * Holds one toolbar ad as read from a JSON object. readFromJson copies each scalar key into a
 * public field and turns four string arrays into lists through parseStringArray. The fields mirror
 * the toolbar_ad table columns. iconPath is not filled here.
 */
package com.tencent.qqpinyin.toolbar.ad;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolBarAdBean implements IEntity {
    public String monitorPlatform;
    public int adPosition;
    public String requestPeriod;
    public String serverVer;
    public String serverIp;
    public String adId;
    public String adName;
    public int serverFlag;
    public String iconUrl;
    public String startTime;
    public String endTime;
    public String minInterval;
    public String maxShowTimes;
    public int jumpType;
    public String deeplink;
    public String innerH5Url;
    public String outerH5Url;
    public String apkDownload;
    public String apkPackage;
    public String apkVersion;
    public List<String> whiteList;
    public List<String> blackList;
    public List<String> displayTrackUrl;
    public List<String> adClickTrackUrl;
    public String iconPath;

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        // A null object leaves every field as it was, and no exception is thrown.
        if (json == null)
            return;

        // optInt and optString do not throw on a missing key: an absent number becomes 0 and an
        // absent string becomes the empty string, so text fields should be tested with isEmpty
        // rather than for null.
        this.adPosition = json.optInt("adPosition");
        this.requestPeriod = json.optString("requestPeriod");
        this.serverVer = json.optString("serverVer");
        this.serverIp = json.optString("serverIp");
        this.adId = json.optString("adId");
        this.adName = json.optString("adName");
        this.serverFlag = json.optInt("serverFlag");
        this.iconUrl = json.optString("iconUrl");
        this.startTime = json.optString("startTime");
        this.endTime = json.optString("endTime");
        this.minInterval = json.optString("minInterval");
        this.maxShowTimes = json.optString("maxShowTimes");
        this.jumpType = json.optInt("jumpType");
        this.deeplink = json.optString("deeplink");
        this.innerH5Url = json.optString("innerH5Url");
        this.outerH5Url = json.optString("outerH5Url");
        this.apkDownload = json.optString("apkDownload");
        this.apkPackage = json.optString("apkPackage");
        this.apkVersion = json.optString("apkVersion");

        // Unlike the text fields, a list field is null when its key is missing or its array is
        // empty, so users of these lists must check for null.
        this.whiteList = parseStringArray(json.optJSONArray("whiteList"));
        this.blackList = parseStringArray(json.optJSONArray("blackList"));
        this.monitorPlatform = json.optString("monitorPlatform");
        this.displayTrackUrl = parseStringArray(json.optJSONArray("displayTrackUrl"));
        this.adClickTrackUrl = parseStringArray(json.optJSONArray("adClickTrackUrl"));
    }

    /**
     * Returns null for a missing or zero-length array; otherwise it returns a new list of the
     * non-empty entries. For ["a", "", "b"] it yields [a, b], and an array holding only empty
     * strings gives an empty list, not null.
     */
    private static List<String> parseStringArray(JSONArray arr) {
        if (arr == null || arr.length() <= 0) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0, c = arr.length(); i < c; i++) {
            String str = arr.optString(i);
            if (!TextUtils.isEmpty(str)) {
                list.add(str);
            }
        }
        return list;
    }
}

/*
 * Parses the easter-egg ad response into public fields. readFromJson takes clientIp from the top
 * level, then code and version from the android_easter_eggs_ad object, then each ad field from its
 * payload object. A missing object or payload stops parsing early and leaves the later fields at
 * their defaults. Strings read with optString become empty when absent, ints become 0, and list
 * fields come from parseStringList.
 */
package com.tencent.qqpinyin.easter.ad;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EasterEggAdBean implements IEntity {
    /**
     * Stays -1 when the ad object is missing or has no code.
     */
    public int code = -1;// 返回码
    public String version;

    public String requestPeriod;
    public String adId;
    public String adName;
    public String startTime;
    public String endTime;
    public int materielType;
    public String materielUrl;
    public String deeplink;
    public String innerH5Url;
    public String outerH5Url;
    public String labelText;
    public List<String> keywords;
    public int maxShowTimes;
    public String minInterval;
    public int showNetwork;
    public int needAdMark;
    public List<String> whiteList;
    public List<String> blackList;
    public List<String> displayTrackUrl;
    public List<String> adClickTrackUrl;
    public String clientIp;
    public String monitorPlatform;

    @Override
    public void readFromJson(JSONObject json) throws AppException, JSONException {
        // Null input leaves every field at its default, including code -1.
        if (json == null) {
            return;
        }
        JSONObject jsonObject = json.optJSONObject("android_easter_eggs_ad");
        // Read before the ad object is checked, so it is set even when no ad comes back.
        clientIp = json.optString("clientIp");
        if (jsonObject == null) {
            return;
        }
        code = jsonObject.optInt("code", -1);
        version = jsonObject.optString("version");
        JSONObject payloadObject = jsonObject.optJSONObject("payload");
        // Without a payload, code and version are still kept while every ad field stays unset.
        if (payloadObject == null) {
            return;
        }
        requestPeriod = payloadObject.optString("requestPeriod");
        adId = payloadObject.optString("adId");
        adName = payloadObject.optString("adName");
        startTime = payloadObject.optString("startTime");
        endTime = payloadObject.optString("endTime");
        materielType = payloadObject.optInt("materielType");
        materielUrl = payloadObject.optString("materielUrl");
        deeplink = payloadObject.optString("deeplink");
        innerH5Url = payloadObject.optString("innerH5Url");
        outerH5Url = payloadObject.optString("outerH5Url");
        labelText = payloadObject.optString("labelText");
        keywords = parseStringList(payloadObject.optJSONArray("keywords"));
        maxShowTimes = payloadObject.optInt("maxShowTimes");
        minInterval = payloadObject.optString("minInterval");
        showNetwork = payloadObject.optInt("showNetwork");
        needAdMark = payloadObject.optInt("needAdMark");
        whiteList = parseStringList(payloadObject.optJSONArray("whiteList"));
        blackList = parseStringList(payloadObject.optJSONArray("blackList"));
        monitorPlatform = payloadObject.optString("monitorPlatform");
        displayTrackUrl = parseStringList(payloadObject.optJSONArray("displayTrackUrl"));
        adClickTrackUrl = parseStringList(payloadObject.optJSONArray("adClickTrackUrl"));
    }

    /**
     * Returns null for a missing or empty array and drops empty strings. For example ["a", "",
     * "b"] gives [a, b], while [""] gives an empty list, not null.
     */
    private static List<String> parseStringList(JSONArray jsonArray) {
        List<String> result = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            result = new ArrayList<>();
            int length = jsonArray.length();
            for (int i = 0; i < length; ++i) {
                String str = jsonArray.optString(i);
                if (!TextUtils.isEmpty(str)) {
                    result.add(str);
                }
            }
        }
        return result;
    }
}

/*
 * Parses a splash-ad server response into a tree of plain objects and offers shortcuts to the
 * first ad in it. SplashAdData.readFromJson first reads display and caching settings from the top
 * level, then walks data.groups. Each nested class parses its own JSON object the same way, down
 * to images, app info, splash info, video and event tracks. Lists are created only when their JSON
 * array is present and non-empty, so absent data shows up as null rather than as an empty list.
 * The getters go through getFirstAdObject and return empty, zero or null values when no ad was
 * parsed.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.text.TextUtils;
import android.util.Pair;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAdData implements IEntity {
    public String requestId;
    public long timestamp;
    public List<SplashAdGroup> groups;
    public String removeLabel;
    /**
     * These six values stay strings; readFromJson gives each a fixed numeric string when its key
     * is absent, so readers must parse them.
     */
    public String maxShowTimesPerDay;
    public String minShowInterval;
    public String minLoadingMs;
    public String maxLoadingMs;
    public String cacheDuration;
    public String requestPeriod;
    /**
     * Null unless the "offline" array had at least one entry; empty strings in it are skipped.
     */
    public List<String> offlineUrls;

    /**
     * A null object returns at once and leaves every field untouched. The settings are read before
     * the "data" object is looked up, so they are filled even when "data" is missing. In that case
     * the method returns early with requestId, timestamp and groups unset. Example: a response
     * holding only {"requestPeriod":"600"} yields requestPeriod "600", maxShowTimesPerDay "5" and
     * groups null.
     */
    @Override
    public void readFromJson(JSONObject object) throws AppException {
        if(object==null)
            return;

        this.removeLabel = object.optString("removeLabel");
        JSONArray array = object.optJSONArray("offline");
        if(array != null && array.length() > 0) {
            int len1 = array.length();
            offlineUrls = new ArrayList<String>();
            for(int j=0 ; j<len1 ; j++) {
                String offline = "";
                try {
                    offline = array.optString(j);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(offline)) {
                    offlineUrls.add(offline);
                }
            }
        }
        // The JSON key is "maxShowTimesDay", not the field name.
        this.maxShowTimesPerDay = object.optString("maxShowTimesDay", "5");
        this.minShowInterval = object.optString("minShowInterval", "120");
        this.minLoadingMs = object.optString("minLoadingMs", "500");
        this.maxLoadingMs = object.optString("maxLoadingMs", "1000");
        this.cacheDuration = object.optString("cacheDuration", "10800");
        this.requestPeriod = object.optString("requestPeriod", "1800");

        JSONObject json=object.optJSONObject("data");
        if(json==null)
            return;

        this.requestId = json.optString("requestId");
        this.timestamp = json.optLong("ts");

        JSONArray groupArray = json.optJSONArray("groups");
        // Null entries in the array are skipped, so group indexes need not match the JSON
        // positions.
        if (groupArray != null && groupArray.length() > 0) {
            groups = new ArrayList<SplashAdGroup>();

            int len = groupArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject json1 = groupArray.optJSONObject(i);
                if (json1 != null) {
                    SplashAdGroup group=new SplashAdGroup();
                    group.readFromJson(json1);
                    groups.add(group);
                }
            }
        }
    }

    /**
     * Returns the url of the first image of the first ad, or the empty string when there is no ad
     * or the ad has no images.
     */
    public String getImageUrl () {
        SplashAdObject adObject = getFirstAdObject();
        if (adObject != null && !com.tencent.qqpinyin.util.CollectionUtils.isEmpty(adObject.imgs)) {
            SplashAdImg img = adObject.imgs.get(0);
            if (img == null) {
                return "";
            }
            return img.url;
        }
        return "";
    }

    /**
     * Gives width and height as text built from the doubles with String.valueOf, so 720 by 1280
     * becomes ("720.0", "1280.0"). Returns null when there is no ad or no image, or when either
     * side is zero or negative. That includes sizes missing from the JSON, since they default to
     * 0.
     */
    public Pair<String, String> getImageSize() {
        SplashAdObject adObject = getFirstAdObject();
        if (adObject != null && !com.tencent.qqpinyin.util.CollectionUtils.isEmpty(adObject.imgs)) {
            SplashAdImg img = adObject.imgs.get(0);
            if (img == null) {
                return null;
            }
            if (img.width > 0 && img.height > 0) {
                return Pair.create(String.valueOf(img.width), String.valueOf(img.height));
            }
            return null;
        }
        return null;
    }

    /**
     * Looks only at groups[0].ads[0]: if the first group has no ads, null is returned even when a
     * later group has some.
     */
    public SplashAdObject getFirstAdObject() {
        if (CollectionUtils.isEmpty(groups)) {
            return null;
        }
        SplashAdGroup group = groups.get(0);
        if (group == null) {
            return null;
        }

        List<SplashAdObject> ads = group.ads;
        if (CollectionUtils.isEmpty(ads)) {
            return null;
        }
        return ads.get(0);
    }

    /**
     * Returns "0" when there is no ad. An ad whose JSON lacks creativeId also gives "0", because
     * optLong defaults to 0; otherwise the result is the decimal text of the long.
     */
    public String getCreativeId() {
        SplashAdObject adObject = getFirstAdObject();
        String result = "0";
        if (adObject != null) {
            result = String.valueOf(adObject.creativeId);
        }
        return result;
    }

    /**
     * Returns the ad's own list, not a copy. The result is null either when there is no ad or when
     * its clickTrackUrls array was absent or empty.
     */
    public List<String> getClickTrackUrls() {
        SplashAdObject adObject = getFirstAdObject();
        if (adObject != null) {
            return adObject.clickTrackUrls;
        }
        return null;
    }

    /**
     * Same rules as getClickTrackUrls, applied to the impression tracking list.
     */
    public List<String> getImpTrackUrls() {
        SplashAdObject adObject = getFirstAdObject();
        if (adObject != null) {
            return adObject.impTrackUrls;
        }
        return null;
    }

    /**
     * One group of ads; impId is 0 when the key is absent.
     */
    public static class SplashAdGroup implements IEntity {
        public int impId;
        public List<SplashAdObject> ads;

        /**
         * The json argument must be non-null, since it is dereferenced at once;
         * SplashAdData.readFromJson only passes non-null objects. ads stays null for an absent or
         * empty array, and null elements are skipped.
         */
        @Override
        public void readFromJson(JSONObject json) throws AppException {
            this.impId = json.optInt("impId");

            JSONArray array = json.optJSONArray("ads");
            if(array != null && array.length() > 0) {
                ads = new ArrayList<SplashAdObject>();

                int len = array.length();
                for(int i=0 ; i<len ; i++) {
                    JSONObject json1 = array.optJSONObject(i);
                    if (json1 == null) {
                        continue;
                    }
                    SplashAdObject adObject = new SplashAdObject();
                    adObject.readFromJson(json1);
                    ads.add(adObject);
                }
            }
        }
    }

    /**
     * One ad creative with its tracking urls, images and optional app, splash and video parts.
     */
    public static class SplashAdObject implements IEntity {
        public int id;
        public long creativeId;
        public String title;
        public String summary;
        public String link;
        public List<String> clickTrackUrls;
        public List<String> impTrackUrls;
        public double adWidth;
        public double adHeight;
        public int adType;
        public int downloadAd;
        public String source;
        public int nativeAdType;
        public int price;
        public List<SplashAdImg> imgs;
        public SplashAdAppInfo appInfo;
        public SplashAdSplashInfo splashInfo;
        public SplashAdVideo video;

        /**
         * Needs a non-null json. A tracking list is created whenever its array has entries, so an
         * array holding only empty strings yields an empty list rather than null. imgs and the
         * three nested objects stay null when their keys are absent or not objects. Missing
         * numbers read as 0 and missing strings as the empty string.
         */
        @Override
        public void readFromJson(JSONObject json) throws AppException {
            this.id = json.optInt("id");
            this.creativeId = json.optLong("creativeId");
            this.title = json.optString("title");
            this.summary = json.optString("summary");
            this.link = json.optString("link");
            JSONArray array = json.optJSONArray("clickTrackUrls");
            if(array != null && array.length() > 0) {
                int len = array.length();
                clickTrackUrls = new ArrayList<String>();
                for(int i=0 ; i<len ; i++) {
                    String url = array.optString(i);
                    if (!TextUtils.isEmpty(url)) {
                        clickTrackUrls.add(url);
                    }
                }
            }

            array = json.optJSONArray("impTrackUrls");
            if(array != null && array.length() > 0) {
                int len = array.length();
                impTrackUrls = new ArrayList<String>();
                for(int i=0 ; i<len ; i++) {
                    String url = array.optString(i);
                    if (!TextUtils.isEmpty(url)) {
                        impTrackUrls.add(url);
                    }
                }
            }

            // Read as doubles so fractional sizes survive; an absent key reads as 0.
            this.adWidth = json.optDouble("adWidth", 0);
            this.adHeight = json.optDouble("adHeight", 0);
            this.adType = json.optInt("adType");
            this.downloadAd = json.optInt("downloadAd");
            this.source = json.optString("source");
            this.nativeAdType = json.optInt("nativeAdType");
            this.price = json.optInt("price");

            array = json.optJSONArray("imgs");
            if(array != null && array.length() > 0) {
                imgs = new ArrayList<SplashAdImg>();

                int len = array.length();
                for(int i=0 ; i<len ; i++) {
                    JSONObject json1 = array.optJSONObject(i);
                    if (json1 == null) {
                        continue;
                    }
                    SplashAdImg img = new SplashAdImg();
                    img.readFromJson(json1);
                    imgs.add(img);
                }
            }

            JSONObject json1 = json.optJSONObject("appInfo");
            if (json1 != null) {
                this.appInfo = new SplashAdAppInfo();
                this.appInfo.readFromJson(json1);
            }

            json1 = json.optJSONObject("splashInfo");
            if (json1 != null) {
                this.splashInfo = new SplashAdSplashInfo();
                this.splashInfo.readFromJson(json1);
            }

            json1 = json.optJSONObject("video");
            if (json1 != null) {
                this.video = new SplashAdVideo();
                this.video.readFromJson(json1);
            }
        }
    }

    /**
     * width and height are doubles defaulting to 0, which getImageSize treats as having no size.
     */
    public static class SplashAdImg implements IEntity {
        public String url;
        public double width;
        public double height;
        public String desc;

        @Override
        public void readFromJson(JSONObject json) throws AppException {
            this.url = json.optString("url");
            this.width = json.optDouble("width", 0);
            this.height = json.optDouble("height", 0);
            this.desc = json.optString("desc");
        }
    }

    public static class SplashAdAppInfo implements IEntity {
        public String icon;
        public String pkgName;
        public long size;
        public String md5;
        public String version;
        public String dsUrl;
        public String dfUrl;
        public String sfUrl;
        public String deepLink;

        /**
         * Copies each app field as is; absent strings become the empty string and an absent size
         * becomes 0.
         */
        @Override
        public void readFromJson(JSONObject json) throws AppException {
            this.icon = json.optString("icon");
            this.pkgName = json.optString("pkgName");
            this.size = json.optLong("size");
            this.md5 = json.optString("md5");
            this.version = json.optString("version");
            this.dsUrl = json.optString("dsUrl");
            this.dfUrl = json.optString("dfUrl");
            this.sfUrl = json.optString("sfUrl");
            this.deepLink = json.optString("deepLink");
        }
    }

    public static class SplashAdSplashInfo implements IEntity {
        public int countDown;
        public int maxPerDay;
        public int interval;
        public long startTime;
        public long endTime;
        public int type;

        /**
         * All six values read as 0 when their key is absent; startTime is not checked against
         * endTime here.
         */
        @Override
        public void readFromJson(JSONObject json) throws AppException {
            this.countDown = json.optInt("countDown");
            this.maxPerDay = json.optInt("maxPerDay");
            this.interval = json.optInt("interval");
            this.startTime = json.optLong("startTime");
            this.endTime = json.optLong("endTime");
            this.type = json.optInt("type");
        }
    }

    public static class SplashAdVideo implements IEntity {
        public int duration;
        public int mimeType;//视频格式
        public int width;//视频宽度
        public int height;//视频高度
        public String videoUrl;
        public String coverUrl;//视频封面
        public int length;
        public List<SplashAdEventTrack> eventTracks;

        /**
         * Inside the loop, the local length shadows the length field. The field therefore keeps
         * the value of the "length" key, while the loop bound is the array size. eventTracks stays
         * null for an absent or empty array, and null elements are skipped.
         */
        @Override
        public void readFromJson(JSONObject json) throws AppException {
            this.duration = json.optInt("duration");
            this.mimeType = json.optInt("mimeType");
            this.width = json.optInt("width");
            this.height = json.optInt("height");
            this.videoUrl = json.optString("videoUrl");
            this.coverUrl = json.optString("coverUrl");
            this.length = json.optInt("length");
            JSONArray array = json.optJSONArray("eventTracks");
            if(array != null && array.length() > 0) {
                this.eventTracks = new ArrayList<SplashAdEventTrack>();

                int length = array.length();
                for(int i=0 ; i<length ; i++) {
                    JSONObject json1 = array.optJSONObject(i);
                    if (json1 == null) {
                        continue;
                    }
                    SplashAdEventTrack eventTrack=new SplashAdEventTrack();
                    eventTrack.readFromJson(json1);
                    eventTracks.add(eventTrack);
                }
            }
        }

        /**
         * Returns the url list of the first track whose eventType matches, or null when no track
         * matches. A matching track whose url array was absent or empty also yields null, so the
         * result alone does not tell the two cases apart.
         */
        public List<String> getEventTrackUrls(int eventType) {
            if (CollectionUtils.isNotEmpty(eventTracks)) {
                for (SplashAdEventTrack eventTrack : eventTracks) {
                    if (eventType == eventTrack.eventType) {
                        return eventTrack.eventTrackUrls;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Ties one event type to its tracking urls; eventType is 0 when absent, and empty url strings
     * are dropped.
     */
    public static class SplashAdEventTrack implements IEntity {
        public int eventType;
        public List<String> eventTrackUrls;

        @Override
        public void readFromJson(JSONObject json) throws AppException {
            this.eventType = json.optInt("eventType");
            JSONArray array = json.optJSONArray("eventTrackUrls");
            if(array != null && array.length() > 0) {
                eventTrackUrls = new ArrayList<String>();
                int length = array.length();
                for(int i=0 ; i<length ; i++) {
                    String url = array.optString(i);
                    if (!TextUtils.isEmpty(url)) {
                        eventTrackUrls.add(url);
                    }
                }
            }
        }
    }

}

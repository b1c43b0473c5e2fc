/*
 * Parses a versioned list of splash screen entries. Each entry's effect and expire date strings
 * are turned into epoch milliseconds, so times can be compared as numbers.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenList implements IEntity {
    /**
     * Starts empty and is only appended to, so it is never null, and a second readFromJson call
     * adds to the entries already present.
     */
    public List<SplashScreenEntry> list = new ArrayList<>();
    public long ver;

    /**
     * A null json returns at once. Array elements that are not objects come back from parseEntry
     * as null and are dropped.
     */
    @Override
    public void readFromJson(JSONObject json) throws AppException {
        if(json==null)
            return;

        this.ver = json.optLong("ver");

        JSONArray array = json.optJSONArray("list");
        if(array!=null && array.length()>0) {
            int len = array.length();
            for(int i=0 ; i<len; i++) {
                JSONObject json1 = array.optJSONObject(i);
                SplashScreenEntry entry = parseEntry(json1);
                if (entry != null) {
                    list.add(entry);
                }
            }
        }
    }

    private SplashScreenEntry parseEntry(JSONObject json) {
        SplashScreenEntry item = null;
        if (json != null) {
            item = new SplashScreenEntry();
            item.adId = json.optInt("ad_id");
            item.adName = json.optString("ad_name");
            item.adType = json.optInt("ad_type");
            item.browserProcess = json.optBoolean("isBrowserProcess");
            item.adIcon = json.optString("ad_icon");
            item.adLink = json.optString("ad_link");
            item.effectDate = json.optString("effect_date");
            item.expireDate = json.optString("expire_date");
            item.countdown = json.optInt("countdown");
            // Only the value 1 marks an ad; an absent key, 0 or any other number gives false.
            item.isAd = json.optInt("is_ad") == 1;
            item.effectTime = parseTimeMillis(item.effectDate);
            item.expireTime = parseTimeMillis(item.expireDate);
        }
        return item;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the device's default time zone. A null or empty
     * string, or text that cannot be parsed, gives 0, so 0 stands for an unknown time. A fresh
     * formatter is built on each call, so no parse state is shared between calls.
     */
    private long parseTimeMillis(String str) {
        long ms = 0;
        if (!TextUtils.isEmpty(str)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = format.parse(str);
                ms = date.getTime();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return ms;
    }

    public static class SplashScreenEntry {
        public int adId;
        public String adName;
        public int adType;
        public boolean browserProcess;
        public String adIcon;
        public String adLink;
        public long effectTime;
        public long expireTime;
        public String effectDate;
        public String expireDate;
        public int countdown;
        public boolean isAd;
    }
}

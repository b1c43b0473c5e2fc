/*
 * Parses the skin store response into recommended ads and search entrances, held in the nested
 * SkinAd and Entrance classes. readFromJson reads the list array into ads and the entrance array
 * into entrances in two independent passes, mapping each object field by field. An ad is kept
 * whenever its element is an object. An entrance is kept only when it has a non-empty icon
 * address.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 皮肤商城广告和搜索入口数据
 * 
 */
public class SkinAdList implements IEntity
{
    /** 皮肤商城中推荐位广告。 */
    public List<SkinAd> ads;
    
    /** 搜索入口 */
    public List<Entrance> entrances;

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException
    {
        // ads
        JSONArray skinAdJSONArray = jsonObject.optJSONArray("list");
        // ads stays null when list is missing or empty. Non-object elements are skipped, so the
        // list can be shorter than the array.
        if (skinAdJSONArray != null && skinAdJSONArray.length() > 0)
        {
            int skinSize = skinAdJSONArray.length();
            ads = new ArrayList<SkinAd>();
            for (int i = 0; i < skinSize; i++)
            {
                JSONObject skinAdJSONObject = skinAdJSONArray.optJSONObject(i);
                if (skinAdJSONObject != null)
                {
                    SkinAd skinAd = new SkinAd();
                    skinAd.adId = skinAdJSONObject.optInt("ad_id");
                    skinAd.adName = skinAdJSONObject.optString("ad_name");
                    // A missing ad_type falls back to 1 rather than 0, matching the default noted
                    // on SkinAd.adType.
                    skinAd.adType = skinAdJSONObject.optInt("ad_type", 1);
                    // adUrl, adPic and pkgName become empty strings, not null, when their keys are
                    // missing.
                    skinAd.adUrl = skinAdJSONObject.optString("ad_url");

                    skinAd.adPic = skinAdJSONObject.optString("ad_pic");

                    // 打开所需要的应用包名
                    skinAd.pkgName = skinAdJSONObject.optString("pkg_name");
                    // 是否在浏览器进程中打开
                    skinAd.browserProcess = skinAdJSONObject.optBoolean("isBrowserProcess");

                    ads.add(skinAd);
                }
            }
        }

        // entrances
        JSONArray entranceJSONArray = jsonObject.optJSONArray("entrance");
        // entrances is handled like ads: it is null for a missing or empty array, and non-object
        // elements are skipped.
        if (entranceJSONArray != null && entranceJSONArray.length() > 0)
        {
            int skinSize = entranceJSONArray.length();
            entrances = new ArrayList<Entrance>();
            for (int i = 0; i < skinSize; i++)
            {
                JSONObject entranceJSONObject = entranceJSONArray.optJSONObject(i);
                if (entranceJSONObject != null)
                {

                    Entrance entrance = new Entrance();
                    entrance.entranceId = entranceJSONObject.optInt("id");
                    entrance.entranceName = entranceJSONObject.optString("name");
                    entrance.entranceTag = entranceJSONObject.optString("tag");

                    entrance.entranceIcon = entranceJSONObject.optString("icon");

                    // The flag fields are stored as received, with no check of the time window
                    // here. A missing flag_type gives 0, and missing times give empty strings.
                    entrance.flagType = entranceJSONObject.optInt("flag_type");
                    entrance.flagStartTime = entranceJSONObject.optString("flag_start_time");
                    entrance.flagEndTime = entranceJSONObject.optString("flag_end_time");

                    // 没有图标，无法显示入口，不把此入口存入列表
                    if (!TextUtils.isEmpty(entrance.entranceIcon))
                    {
                        entrances.add(entrance);
                    }
                }
            }
        }
    }
    
    
    /**
     * 皮肤商城广告数据
     * 
     */
    public static class SkinAd
    {
        /** 广告Id */
        public int adId;

        /** 广告标题或者说明 */
        public String adName;

        /** 广告类型，默认为1 */
        public int adType;

        /** 广告跳转的地址 */
        public String adUrl;
        
        /** 广告展示的图片*/
        public String adPic;
        
        /** 打开所需要的应用包名 */
        public String pkgName;
        
        /** 是否在浏览器进程中打开 */
        public boolean browserProcess;
    }
    
    /**
     * 搜索入口
     * 
     */
    public static class Entrance
    {
        /** 入口Id */
        public int entranceId;

        /** 入口名称 */
        public String entranceName; 

        /** 入口标志 */
        public String entranceTag;

        /** 入口图标的地址*/
        public String entranceIcon;

        /** 入口特殊标识类型(角标或动画) */
        public int flagType;

        /** 显示时间的开始时间 */
        public String flagStartTime;

        /** 显示时间的结束时间 */
        public String flagEndTime;
    }
    
}

/*
 * Parses the ad entries for online expression packs from a JSON reply into a list of Bundles.
 * readFromJson passes the "adslist" array to parseAds and prints and swallows any exception. Each
 * valid entry becomes one Bundle of string values under the same key names as the JSON.
 */
package com.tencent.qqpinyin.thirdexp;

import android.os.Bundle;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线表情包广告加载
 */
public class ExpAdsData implements IEntity {
    
    /**
     * Stays null until a non-empty "adslist" is parsed. Besides the three documented keys, each
     * Bundle also carries adsType and four share fields.
     */
    public ArrayList<Bundle> adsList;
    
    /*
     * 
     * adslist:[
     *        {
     *            expPkgId:"表情包id"
     *            adsPicUrl:"广告位图url"
     *            adsActUrl:"广告位活动页url"
     *        }
     *  ]
     * 
     */
    
    @Override
    public void readFromJson(JSONObject data) throws AppException {
        if (data != null) {
            try {
                // optJSONArray gives null when the key is missing or not an array, and parseAds
                // then leaves adsList untouched.
                parseAds(data.optJSONArray("adslist"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void parseAds(JSONArray ads) {
        
        if (ads != null && ads.length() > 0) {
            int len = ads.length();
            JSONObject obj;
            // Each successful parse replaces the list and does not append to an earlier one.
            adsList = new ArrayList<Bundle>();
            Bundle b = null;
            for (int i = 0; i < len; i++) {              
                
                try {
                    b = new Bundle();
                    obj = ads.optJSONObject(i);
                    // getString throws JSONException when expPkgId or adsPicUrl is missing, and
                    // that entry is dropped. The optional keys fall back to "" through optString.
                    b.putString("expPkgId", obj.getString("expPkgId"));
                    b.putString("adsPicUrl", obj.getString("adsPicUrl"));
                    b.putString("adsType", obj.optString("adsType"));                 
                    b.putString("adsActUrl", obj.optString("adsActUrl"));
                    b.putString("adsActShareUrl", obj.optString("adsActShareUrl"));
                    b.putString("adsActSharePic", obj.optString("adsActSharePic"));
                    b.putString("adsActShareTitle", obj.optString("adsActShareTitle"));
                    b.putString("adsActShareSummary", obj.optString("adsActShareSummary"));

                } catch (JSONException e) {                   
                    e.printStackTrace();
                    b = null;
                }
                
                if (b != null) {
                    adsList.add(b);
                }
                
             
            }
        }
    }

}

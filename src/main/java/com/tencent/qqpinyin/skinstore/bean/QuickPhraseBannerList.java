/*
 * Builds the banner list from the bannerList array, parsing each entry with QuickPhraseBanner and
 * dropping entries that have no id.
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
 * 快捷短语Banner列表
 */
public class QuickPhraseBannerList implements IEntity {

    public List<QuickPhraseBanner> banners;

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        if (json == null) return;

        JSONArray bannersArray = json.optJSONArray("bannerList");
        // banners stays null, not empty, when the array is absent or has no entries.
        if (bannersArray != null && bannersArray.length() > 0) {
            banners = new ArrayList<QuickPhraseBanner>();

            int size = bannersArray.length();
            JSONObject bannerJson;
            QuickPhraseBanner banner;
            for (int i=0; i<size; i++) {
                bannerJson = bannersArray.optJSONObject(i);
                banner = new QuickPhraseBanner();
                banner.readFromJson(bannerJson);
                // Entries that are not objects parse to a banner with a null id and are skipped
                // here, so the list may still end up empty.
                if (!TextUtils.isEmpty(banner.id)) {
                    banners.add(banner);
                }
            }
        }
    }
}

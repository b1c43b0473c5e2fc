/*
 * Reads an ad-list payload: the "ver" number, plus each object in "ad_list" parsed by its own
 * SettingBoardAd.readFromJson, kept in array order.
 */
package com.tencent.qqpinyin.toolboard.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingBaordAdList implements IEntity {


    public long version;
    public List<SettingBoardAd> adList;

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException {
        // optLong gives 0 when "ver" is missing or not numeric.
        version = jsonObject.optLong("ver");
        JSONArray jsonArray = jsonObject.optJSONArray("ad_list");
        // adList is left as it was (null on a new instance) when "ad_list" is absent or empty.
        // Non-object entries are skipped, so the list can be shorter than the array.
        if (jsonArray != null && jsonArray.length() > 0) {
            adList = new ArrayList<>();
            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    SettingBoardAd ad = new SettingBoardAd();
                    ad.readFromJson(object);
                    adList.add(ad);
                }
            }
        }
    }
}

/*
 * Parses the user's downloaded phrase summary and its typeList into QuickPhraseMineItem entries,
 * keeping only entries that have a typeId.
 */
package com.tencent.qqpinyin.skinstore.bean;

import android.text.TextUtils;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickPhraseMineDetail implements IEntity {

    public String userVer;
    public String downloadedCountText = "0";
    public String downloadedCateLogo;
    public int downloadedCount;
    public List<QuickPhraseMineItem> items;

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        if (json == null) return;

        userVer = json.optString("userVer");
        // The same key is read twice: as text, with "0" when absent, and as an int, with 0 when
        // absent or not a number.
        downloadedCountText = json.optString("downloadedCount", "0");
        downloadedCateLogo = json.optString("downloadedCateLogo");
        downloadedCount = json.optInt("downloadedCount");

        JSONArray itemsArray = json.optJSONArray("typeList");
        if (itemsArray != null && itemsArray.length() > 0) {
            items = new ArrayList<QuickPhraseMineItem>();

            int size = itemsArray.length();
            JSONObject itemJson;
            QuickPhraseMineItem mineItem;
            for (int i=0; i<size; i++) {
                itemJson = itemsArray.optJSONObject(i);
                mineItem = new QuickPhraseMineItem();
                mineItem.readFromJson(itemJson);
                if (!TextUtils.isEmpty(mineItem.typeId)) {
                    // The count read above grows by one per kept item, so a JSON value of 3 with
                    // two items that have a typeId ends at 5.
                    downloadedCount++;

                    items.add(mineItem);
                }
            }
        }
    }
}

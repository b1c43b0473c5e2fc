/*
 * Parses a plain list of wallpaper items from the "list" array, each built with priority 0.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallPaperCategoryList implements IEntity {

    public ArrayList<WallPaperCategoryData.WallPaperItem> items;

    /**
     * Needs a non-null json. When "list" is absent, items keeps its previous value, which is null
     * on a new object. An empty array gives an empty list, and missing fields read as 0 or the
     * empty string.
     */
    @Override
    public void readFromJson(JSONObject json) throws AppException {
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            int length = array.length();
            ArrayList<WallPaperCategoryData.WallPaperItem> items = new ArrayList<WallPaperCategoryData.WallPaperItem>();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                int id = object.optInt("id");
                String provider = object.optString("provider");
                String previewUrl = object.optString("preview_url");
                items.add(new WallPaperCategoryData.WallPaperItem(id, provider, previewUrl));
            }
            this.items = items;
        }
    }
}

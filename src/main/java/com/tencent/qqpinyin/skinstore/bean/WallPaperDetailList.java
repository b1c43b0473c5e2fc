/*
 * Parses wallpaper detail pictures from the "data" array into simple id, type and url records.
 */
package com.tencent.qqpinyin.skinstore.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallPaperDetailList implements IEntity {

    public List<WallPaperDetailItem> items;

    /**
     * Needs a non-null json. items is replaced only when "data" is an array; otherwise it keeps
     * its previous value, which is null for a new object. An empty array gives an empty list, and
     * an absent pic_id or pic_type reads as 0.
     */
    @Override
    public void readFromJson(JSONObject json) throws AppException {
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            int length = array.length();
            ArrayList<WallPaperDetailItem> items = new ArrayList<WallPaperDetailItem>();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                int picId = object.optInt("pic_id");
                int picType = object.optInt("pic_type");
                String picUrl = object.optString("pic_url");
                items.add(new WallPaperDetailItem(picId, picType, picUrl));
            }
            this.items = items;
        }
    }

    /**
     * One picture of a wallpaper; its public fields are set once by the constructor here.
     */
    public static class WallPaperDetailItem {
        public int picId;
        public int picType;
        public String picUrl;

        public WallPaperDetailItem(int picId, int picType, String picUrl) {
            this.picId = picId;
            this.picType = picType;
            this.picUrl = picUrl;
        }
    }
}

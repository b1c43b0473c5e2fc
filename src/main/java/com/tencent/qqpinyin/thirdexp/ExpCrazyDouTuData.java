/*
 * Parses a template-expression list reply into ExpItem objects plus the reply's text, trace and
 * template-ad flag. readFromJson keeps the serialized "list" array in rawList and hands it to the
 * static parseItems. parseItems turns each object into an item, adds template text layout from
 * "tplInfo" and ad tracking data from "adInfo", and copies the shared template text into every
 * item. AdInfo reads the ad label flag and the click and impression tracking URL lists.
 */
package com.tencent.qqpinyin.thirdexp;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpCrazyDouTuData implements IEntity {

    // 表情集合
    public List<ExpItem> items;
    /**
     * Taken from "trace" and set to "" when the key is missing.
     */
    public String trace;

    public String text;
    // 表情列表原始JSON
    public String rawList = "";
    // 是否有模板广告
    public boolean hasTemplateAd;
    public boolean enabled;
    public boolean isShowAd;

    @Override
    public void readFromJson(JSONObject data) throws AppException {
        if (null == data) {
            return;
        }
        text = data.optString("text");
        trace = data.optString("trace");
        // Only the integer 1 counts as true; a missing key defaults to 0 and gives false.
        hasTemplateAd = data.optInt("hasTemplateAd", 0) == 1;
        JSONArray dataArr = data.optJSONArray("list");
        // When "list" is missing or empty, items and rawList keep their earlier values, which
        // start as null and "".
        if (null != dataArr && dataArr.length() > 0) {
            rawList = dataArr.toString();
            items = parseItems(text, dataArr);
        }
    }

    /**
     * 解析表情包数据数组
     * 
     * @param text 模板文字
     * @param dataArr 表情数据数组
     * @return 表情列表，数组为空时为 null
     */
    public static List<ExpItem> parseItems(String text, JSONArray dataArr) {
        List<ExpItem> items = null;
        // Returns null for a null or empty array. Entries that are not objects are skipped, so the
        // list can be shorter than the array, or empty.
        if (null != dataArr && dataArr.length() > 0) {
            items = new ArrayList<ExpItem>();
            int size = dataArr.length();
            for (int index = 0; index < size; index++) {
                JSONObject itemInfo = dataArr.optJSONObject(index);
                if (null == itemInfo) {
                    continue;
                }
                ExpItem info = new ExpItem();
                info.expItemId = itemInfo.optString("id");
                info.expPicUrl = itemInfo.optString("url");
                // The picture url and the gif url both come from the same "url" key.
                info.expPicGifUrl = itemInfo.optString("url");
                // A missing "source" gives 0.
                info.sourceType = itemInfo.optInt("source");

                // 模板文字信息
                JSONObject tplInfoJO = itemInfo.optJSONObject("tplInfo");
                if (null != tplInfoJO) {
                    ExpTextItem expTextItem = new ExpTextItem();
                    // Missing numeric keys default to 0 and missing colour keys to "". Font size,
                    // text box position and size, and image size are copied as given.
                    expTextItem.textSize = tplInfoJO.optInt("fontSize");
                    expTextItem.color = tplInfoJO.optString("fontColor");
                    expTextItem.borderColor = tplInfoJO.optString("marginColor");
                    expTextItem.left = tplInfoJO.optInt("ltX");
                    expTextItem.top = tplInfoJO.optInt("ltY");
                    expTextItem.textWidth = tplInfoJO.optInt("fontWidth");
                    expTextItem.textHeight = tplInfoJO.optInt("fontHeight");
                    expTextItem.imageWidth = tplInfoJO.optInt("width");
                    expTextItem.imageHeight = tplInfoJO.optInt("height");
                    // Every item gets the same template text passed in by the caller.
                    expTextItem.text = text;
                    info.textItem = expTextItem;
                }
                // 广告位信息

                JSONObject adInfoJO = itemInfo.optJSONObject("adInfo");
                if (null != adInfoJO) {
                    try {
                        // If AdInfo parsing throws AppException, crazyAdInfo is set back to null
                        // but the item is still added.
                        info.crazyAdInfo = new AdInfo();
                        info.crazyAdInfo.readFromJson(adInfoJO);
                    } catch (AppException e) {
                        e.printStackTrace();
                        info.crazyAdInfo = null;
                    }
                }
                items.add(info);
            }
        }
        return items;
    }

    public static class AdInfo implements IEntity {
        public boolean showAdLabel;
        public List<String> impTrackUrls;
        public List<String> clickTrackUrls;

        @Override
        public void readFromJson(JSONObject str) throws AppException {
            // Each tracking list stays null when its array is missing or empty; otherwise it holds
            // one string per array slot.
            JSONArray clickTrackUrlsJS = str.optJSONArray("clickTrackUrls");
            if (null != clickTrackUrlsJS && clickTrackUrlsJS.length() > 0) {
                int size = clickTrackUrlsJS.length();
                clickTrackUrls = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    String obj = clickTrackUrlsJS.optString(i);
                    clickTrackUrls.add(obj);
                }
            }
            // Only "isShowAdLabel" equal to 1 turns the label on.
            showAdLabel = str.optInt("isShowAdLabel", 0) == 1;
            JSONArray impTrackUrlsJS = str.optJSONArray("impTrackUrls");
            if (null != impTrackUrlsJS && impTrackUrlsJS.length() > 0) {
                int size = impTrackUrlsJS.length();
                impTrackUrls = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    String obj = impTrackUrlsJS.optString(i);
                    impTrackUrls.add(obj);
                }
            }
        }
    }

}

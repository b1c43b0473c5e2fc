package com.tencent.qqpinyin.toolboard.bean;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

/**
 * One ad of the setting board: where it shows (position 1 on an item, 2 in the banner), its
 * name, icon and link, whether it may be shared and with which title and summary, whether it was
 * shown already, and the time span in which it runs. The keys are the columns of toolboard_ad.
 */
public class SettingBoardAd implements IEntity {
    public int id;
    public int position = 1;
    public String name;
    public String iconUrl;
    public String title;
    public String url;
    public int shareFlag;
    public String shareTitle;
    public String shareSummary;
    public int hasShown;
    public long startTime;
    public long endTime;

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        id = json.optInt("id");
        position = json.optInt("position", 1);
        name = json.optString("name");
        iconUrl = json.optString("icon");
        title = json.optString("title");
        url = json.optString("link");
        shareFlag = json.optInt("share");
        shareTitle = json.optString("share_title");
        shareSummary = json.optString("share_desc");
        startTime = json.optLong("start_time");
        endTime = json.optLong("end_time");
    }
}

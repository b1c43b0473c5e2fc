/*
 * Holds a gift activity parsed from JSON, either from a raw string or through readFromJson. Both
 * read an integer result and call parseFields only when it is 0. parseFields expands the gif frame
 * list by the play count and saves the whole JSON with SettingsManager.setGiftContent once every
 * field has parsed. The two entry points report parse errors differently: the string constructor
 * sets result 1, readFromJson sets 2.
 */
package com.tencent.qqpinyin.event;

import android.text.TextUtils;

import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物活动数据对象
 */
public class GiftEventBean implements IEntity {

    private String id;
    private long startTime;
    private long endTime;
    private String name;
    private String iconUrl;
    private String iconEnUrl;
    private String shareUrl;
    private String surprise;
    private String shareTitle;
    private String sharePic;
    private String shareSummary;
    private String video;
    private int result;
    /**
     * Stays 1 when the JSON has no playtimes.
     */
    private int playTimes = 1;
    private ArrayList<GifFrame> gifFrames;

    public GiftEventBean() {
    }

    public GiftEventBean(String json) {
        try {
            parseJson(json);
        } catch (JSONException e) {
            // Also reached when parseFields fails after result was read as 0, and the fields set
            // before the failure stay in place.
            result = 1;
            e.printStackTrace();
        }
    }

    private void parseJson(String jsonString) throws JSONException {
        // An empty string leaves result at 0 with every field null, which getResult reports the
        // same way as success.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        JSONObject jsonObj = new JSONObject(jsonString);

        result = jsonObj.getInt("result");
        if (result == 0) {
            parseFields(jsonObj);
        }
    }

    private void parseFields(JSONObject jsonObj) throws JSONException {
        id = jsonObj.getString("id");
        startTime = jsonObj.getLong("start");
        endTime = jsonObj.getLong("end");
        iconUrl = jsonObj.getString("icon_url");
        iconEnUrl = jsonObj.getString("icon_en_url");
        name = jsonObj.getString("name");
        shareUrl = jsonObj.getString("share_url");
        surprise = jsonObj.getString("surprise");
        shareTitle = jsonObj.getString("share_title");
        sharePic = jsonObj.getString("share_sharepic");
        shareSummary = jsonObj.getString("share_sharesummary");
        video = jsonObj.getString("video");
        // 播放次数非正时帧只展开一次
        int loopTimes = 1;
        // When playtimes is absent, playTimes stays 1. A non-positive value is stored, but the
        // frames are listed only once.
        if(jsonObj.has("playtimes")) {
            playTimes = jsonObj.getInt("playtimes");
            if (playTimes > 0) {
                loopTimes = playTimes;
            }
        }
        JSONArray jsonArray = jsonObj.getJSONArray("gif_url");
        int size = jsonArray.length();
        gifFrames = new ArrayList<GifFrame>();
        // Frames repeat loopTimes times and a copy of the first frame ends the list, so 2 frames
        // with playtimes 3 give 7 entries.
        for (int i = 0; i < loopTimes; ++i) {
            for (int j = 0; j < size; ++j) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                GifFrame gifFrame = new GifFrame();
                gifFrame.url = jsonObject.getString("url");
                gifFrame.duration = jsonObject.getInt("duration");
                gifFrames.add(gifFrame);
            }
        }
        if (!gifFrames.isEmpty()) {
            gifFrames.add(new GifFrame(gifFrames.get(0)));
        }

        // Reached only when every required key has parsed, since getString and getInt throw on a
        // missing one.
        SettingsManager.getInstance().setGiftContent(jsonObj.toString());
    }

    public String getShareSummary() {
        return shareSummary;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getSharePic() {
        return sharePic;
    }

    public String getName() {
        return name;
    }

    /**
     * A missing id reads as "-1".
     */
    public String getId() {
        return id == null ? "-1" : id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconEnUrl() {
        return iconEnUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSurprise() {
        return surprise;
    }

    public int getResult() {
        return result;
    }

    public ArrayList<GifFrame> getGifFrames() {
        return gifFrames;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public String getVideo() {
        return video;
    }

    @Override
    public void readFromJson(JSONObject json) throws AppException {
        try {
            result = json.getInt("result");
            // Maps -1 and unknown codes to 2, keeps 1 and 3, and parses the fields for 0. A
            // missing result or a failing field also gives 2.
            switch (result) {
                case -1:
                case 2:
                    result = 2;
                    break;
                case 0:
                    parseFields(json);
                    break;
                case 1:
                    result = 1;
                    break;
                case 3:
                    result = 3;
                    break;
                default:
                    result = 2;
                    break;
            }
        } catch (JSONException e) {
            result = 2;
            e.printStackTrace();
        }
    }

    public static class GifFrame {
        public String url;
        public int duration;

        public GifFrame(){
            
        }

        /**
         * Copy constructor, used to append a separate copy of the first frame.
         */
        public GifFrame(GifFrame other) {
            url = other.url;
            duration = other.duration;
        }
    }
}

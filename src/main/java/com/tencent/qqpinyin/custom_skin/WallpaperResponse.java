package com.tencent.qqpinyin.custom_skin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's answer for one wallpaper: its status line and the picture's url for each size
 * ("pic_type", the screen width it is made for, such as "480", "720" or "1080").
 */
class WallpaperResponse {
    private int status;
    private String msg;
    private long timestamp;
    private String id;
    private final Map<String, String> urls = new LinkedHashMap<String, String>();

    void setStatus(int status) {
        this.status = status;
    }

    void setMsg(String msg) {
        this.msg = msg;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    void addWallpaper(String id, String picType, String picUrl) {
        this.id = id;
        urls.put(picType, picUrl);
    }

    /** The url of the picture made for this size, or null when there is none. */
    String getUrl(String picType) {
        return urls.get(picType);
    }
}

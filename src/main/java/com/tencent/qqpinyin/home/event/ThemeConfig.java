/*
 * Holds a screen styling request parsed from page JSON: a toolbar color, a theme number and a
 * transparency flag. It is posted as an event by the setActivityConfiger bridge call.
 */
package com.tencent.qqpinyin.home.event;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

// 皮肤配置信息
public class ThemeConfig {

    /**
     * When Gson fills a new instance and the JSON omits toolbar_color, the field keeps 0xffffffff,
     * which is opaque white.
     */
    @SerializedName("toolbar_color")
    private int toolbarColor = 0xffffffff;

    @SerializedName("theme")
    private int theme;

    @SerializedName("transparent")
    private boolean transparent;

    public static ThemeConfig fromJson(String json) {
        return JsonUtils.fromJsonOrNew(json, ThemeConfig.class);
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public int getTheme() {
        return theme;
    }

    public boolean getTransparent() {
        return transparent;
    }
}

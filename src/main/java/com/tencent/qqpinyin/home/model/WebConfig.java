package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * How a web page opened by the page script wants its status bar: drawn under a transparent bar
 * (theme or full screen), else padded below a bar of toolbar_color; transparent 0 asks for light
 * status bar text.
 */
public class WebConfig {

    @SerializedName("toolbar_color")
    private int toolbarColor = 0xffffffff;

    @SerializedName("theme")
    private boolean theme;

    @SerializedName("full_screen")
    private boolean fullScreen;

    @SerializedName("transparent")
    private int transparent;

    public int getToolbarColor() {
        return toolbarColor;
    }

    public boolean getTheme() {
        return theme;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public int getTransparent() {
        return transparent;
    }
}

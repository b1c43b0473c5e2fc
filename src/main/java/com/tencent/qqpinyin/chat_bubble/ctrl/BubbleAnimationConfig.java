/*
 * Reads the GIF animation settings from one INI section afresh on every call; the frame count
 * falls back to 1, and the duration comes back as raw text for GifBubbleMaker to split.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

public class BubbleAnimationConfig {

    private IniEditor ini;
    private String section;

    public BubbleAnimationConfig(IniEditor ini, String section) {
        this.ini = ini;
        this.section = section;
    }

    public int getFrameCount() {
        return UiUtils.parseIntOrDefault(this.ini.get(section, "frames"), 1);
    }

    public String getDuration() {
        return ini.get(section, "duration");
    }
}

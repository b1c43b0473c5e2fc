/*
 * Reads one alpha section of the INI, named by the caller, into the fade rule that
 * BubbleElement.resolveAlpha applies per frame: a start frame, the alpha set on that frame, an
 * offset added on each later frame and the alpha used before the start. The start frame and the
 * offset come from the parsed lists on each call, and both are 0 when their key is absent.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

public class AlphaConfig {

    private int[] startFrames;
    private int startAlpha;
    private int[] alphaOffsets;
    private int defaultAlpha;

    public AlphaConfig(String alpha, IniEditor ini) {
        String startFrame = ini.get(alpha, "start_frame");
        String startAlpha = ini.get(alpha, "start_alpha");
        String alphaOffsets = ini.get(alpha, "alpha_offset");
        String defaultAlpha = ini.get(alpha, "default_alpha");

        this.startFrames = BubbleParser.parseIntArray(startFrame);
        // 255 is passed as the fallback for both alpha values, which is fully opaque on Android's
        // 0 to 255 alpha scale.
        this.startAlpha = UiUtils.parseIntOrDefault(startAlpha, 255);
        this.alphaOffsets = BubbleParser.parseIntArray(alphaOffsets);
        this.defaultAlpha = UiUtils.decodeIntOrDefault(defaultAlpha, 255);
    }

    public int getStartFrame() {
        if (startFrames == null) {
            return 0;
        }
        return BubbleParser.randomInRange(startFrames);
    }

    public int getStartAlpha() {
        return startAlpha;
    }

    public int getDefaultAlpha() {
        return defaultAlpha;
    }

    public int getAlphaOffset() {
        if (alphaOffsets == null) {
            return 0;
        }
        return BubbleParser.randomInRange(alphaOffsets);
    }
}

/*
 * Reads skin-config.ini from the skin folder under the app data directory, once, in the
 * constructor, and exposes its colors. applyConfig copies several values into fields and adjusts
 * some of them. A light border on a light background is swapped for a visible color, and the text
 * color follows it. In skin mode 1 the toolbar color comes from the toolbar image, or from a faded
 * key color when the image cannot be decoded. Only getToolbarColor and getCachedToolbarColor
 * reflect these adjustments; the other getters read the parsed config directly.
 */
package com.tencent.qqpinyin.skin.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.SkinConfigParser;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class SkinConfig {
    int backgroundColor;
    int textColor;
    int borderColor;
    int toolbarColor;
    int keyColor;
    com.tencent.qqpinyin.custom_skin.SkinConfig skinConfig = null;
    /**
     * Stays Integer.MIN_VALUE unless skin mode 1 decodes toolbar_portrait.png. The faded-key
     * fallback does not set it, so the sentinel shows that no image color was taken.
     */
    private int cachedToolbarColor = Integer.MIN_VALUE;
    Context context = QQPYInputMethodApplication.getApplictionContext();

    public SkinConfig() throws IOException {
        loadConfig();
    }

    private void loadConfig() throws IOException {
        // The path is the app data directory, then the skin folder string, then
        // "/skin-config.ini".
        String path = FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder) + "/skin-config.ini";
        skinConfig = SkinConfigParser.parse(new File(path));
        applyConfig();
    }

    private void applyConfig() {
        backgroundColor = skinConfig.getBalloonBgColor();
        textColor = skinConfig.getBalloonNormalColor();
        borderColor = skinConfig.getBalloonFocusColor();
        toolbarColor = skinConfig.getComposeBgColor();
        keyColor = skinConfig.getKeyNormalColor();
        // Adjusts only when both background and border are light. The border goes through
        // toVisibleColor, and the text color is then taken from that new border with alpha factor
        // 0.6, replacing the balloon normal color.
        if (com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.isLightColor(backgroundColor) && com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.isLightColor(borderColor)) {
            borderColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.toVisibleColor(borderColor);
            textColor = com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(borderColor, 0.6f);
        }
        boolean tag = skinConfig != null && skinConfig.getSkinMode() == 1;
        if (tag) {
            Bitmap bitmap1 = BitmapFactory.decodeFile(FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder) + File.separator + "toolbar_portrait.png");
            if (bitmap1 != null) {
                // Samples the top 20 pixel rows across the full width of the image.
                toolbarColor = ColorBlendUtils.getDominantColor(bitmap1, new Rect(0, 0, bitmap1.getWidth(), 20));
                cachedToolbarColor = toolbarColor;
            } else {
                // Without a decodable image, the toolbar uses the key normal color with its alpha
                // multiplied by 0.7.
                toolbarColor = ColorBlendUtils.multiplyAlpha(keyColor, 0.7f);
            }
        }
    }

    public int getCachedToolbarColor() {
        return cachedToolbarColor;
    }

    public int getPanelColor() {
        return skinConfig.getButtonAlpha();
    }

    public int getKeyColor() {
        return skinConfig.getKeyNormalColor();
    }

    public int getKeyTextColor() {
        return skinConfig.getKeyPressColor();
    }

    public int getKeyBorderColor() {
        return skinConfig.getFuncNormalColor();
    }

    public int getKeyDownColor() {
        return skinConfig.getFuncPressColor();
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public int getBackgroundColor() {
        // Returns the raw balloon background, not the backgroundColor field, which applyConfig may
        // have adjusted.
        return skinConfig.getBalloonBgColor();
    }

    public int getCandidateColor() {
        return skinConfig.getNightCandFontColor();
    }

    public int getCandidateTextColor() {
        return skinConfig.getCandFontColor();
    }

    public int getComposingColor() {
        return skinConfig.getNightKeyNormalColor();
    }

    public int getKeyFillColor() {
        return skinConfig.getKeyNormalColor();
    }

    public int getKeyShadowColor() {
        // Uses the function-key normal color with its alpha multiplied by 0.25 through
        // ColorBlendUtils, whereas getPressedKeyColor uses SkinColorUtils.withAlpha.
        return ColorBlendUtils.multiplyAlpha(skinConfig.getFuncNormalColor(), 0.25f);
    }

    public int getKeyBodyColor() {
        return getKeyFillColor();
    }

    public int getPressedKeyColor() {
        return com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(getKeyColor(), 0.6f);
    }
}

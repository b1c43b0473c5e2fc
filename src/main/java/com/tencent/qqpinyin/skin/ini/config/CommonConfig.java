/*
 * Loads common_config.ini from a skin folder into an IniEditor once, at construction, and answers
 * typed lookups against it. Name lookups turn a missing or empty value into a sentinel string, and
 * numeric lookups go through UiUtils.parseIntOrDefault with a fixed fallback. applyBounds turns an
 * ini section into a SkinKeyInfo through the inherited parseKeyInfo, caches it by section name,
 * and writes a background rectangle into the caller's SkinLayoutBuilder. The ini is not reloaded,
 * so the cache stays consistent with it for the object's life.
 */
package com.tencent.qqpinyin.skin.ini.config;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.data.impl.SkinLayoutBuilder;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CommonConfig extends SkinValueParser {
    private Context context;
    private IniEditor ini;
    /**
     * Section name to parsed key info, filled lazily by applyBounds and never cleared.
     */
    private Map<String, SkinKeyInfo> rectCache = new HashMap<>();

    public CommonConfig(Context context) throws IOException {
        this.context = context;
        // A null folder makes loadConfig fall back to the default skin folder.
        loadConfig(null);
    }

    public CommonConfig(Context context, String skinFolder) throws IOException {
        this.context = context;
        loadConfig(skinFolder);
    }

    /**
     * The argument is a folder, not a file; the fixed file name is appended here. An empty or null
     * folder resolves to the app data dir plus the skin_file_folder resource string. An
     * IOException from load propagates out of the constructor.
     */
    private void loadConfig(String filePath) throws IOException {
        this.ini = new IniEditor(true);
        if (TextUtils.isEmpty(filePath)) {
            filePath = FileUtils.getAppDataDir(this.context) + this.context.getString(R.string.skin_file_folder);
        }
        StringBuilder common_config = new StringBuilder().append(filePath).append(File.separator);
        common_config.append("common_config.ini");
        filePath = common_config.toString();
        this.ini.load(filePath, "UTF-8");
    }

    public int getToolbarBgColor() {
        // What a missing section or key yields depends on the inherited parseColor.
        return parseColor(this.ini.get("ToolBar_BG_Color", "color"));
    }

    public boolean hasTextColor() {
        // True only when the Text_Color section has a non-empty color entry.
        return !TextUtils.isEmpty(this.ini.get("Text_Color", "color"));
    }

    public String getTextColorType() {
        return this.ini.get("Text_Color", "type");
    }

    public String getTextColor() {
        return this.ini.get("Text_Color", "color");
    }

    public int getKeyAlpha() {
        // 255 is the fallback handed to the parser when the value is missing or unparsable.
        return UiUtils.parseIntOrDefault(this.ini.get("Key_alpha", "value"), 255);
    }

    public int getBackgroundLight() {
        return UiUtils.parseIntOrDefault(this.ini.get("Background_light", "value"), 0);
    }

    public String getKeyStyleName() {
        String value = this.ini.get("Key_Style", "name");
        // "-1" stands for an absent style name; getSoundType, getFontType, getKeyboardBgType and
        // getAnimationType use the same sentinel.
        return TextUtils.isEmpty(value)? "-1" : value;
    }

    public String getKeyStyleType() {
        String value = this.ini.get("Key_Style", "key_type");
        // Unlike the name lookups, this defaults to "0".
        return TextUtils.isEmpty(value)? "0" : value;
    }

    public String getSoundType() {
        String value = this.ini.get("Sound_Type", "name");
        return TextUtils.isEmpty(value)? "-1" : value;
    }

    public String getFontType() {
        String value = this.ini.get("Font_Type", "name");
        return TextUtils.isEmpty(value)? "-1" : value;
    }

    public String getKeyboardBgType() {
        String value = this.ini.get("Keyboard_Bg_Type", "name");
        return TextUtils.isEmpty(value)? "-1" : value;
    }

    public String getAnimationType() {
        String value = this.ini.get("Animation_Type", "name");
        return TextUtils.isEmpty(value)? "-1" : value;
    }

    public SkinLayoutBuilder applyBounds(SkinLayoutBuilder builder, String keyName) {
        // An empty name or an unknown section leaves the builder untouched and returns it, so
        // callers can keep chaining.
        if (TextUtils.isEmpty(keyName) || !this.ini.hasSection(keyName)) {
            return builder;
        }
        SkinKeyInfo skinKeyInfo = this.rectCache.get(keyName);
        if (skinKeyInfo == null) {
            // Only the first request for a section parses it; later calls reuse the cached object.
            skinKeyInfo = parseKeyInfo(this.ini, keyName);
            this.rectCache.put(keyName, skinKeyInfo);
        }
        // The rectangle takes index 1 and 2 of each layout array as left/right and top/bottom. For
        // example, horizontal {0,10,90} and vertical {0,5,60} give Rect(10,5,90,60).
        builder.setUpBackground(skinKeyInfo.keyName, new Rect(skinKeyInfo.horizontalLayout[1], skinKeyInfo.verticalLayout[1], skinKeyInfo.horizontalLayout[2], skinKeyInfo.verticalLayout[2]));
        return builder;
    }

    public boolean hasSkinEntry(String keyName) {
        // Same test as the guard in applyBounds, but it leaves the cache untouched.
        return !TextUtils.isEmpty(keyName) && this.ini.hasSection(keyName);
    }
}

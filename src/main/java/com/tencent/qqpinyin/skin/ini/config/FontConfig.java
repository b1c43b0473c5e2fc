/*
 * Loads qq_font_config.ini and immediately turns every section into a FontEntry keyed by section
 * name. After construction, lookups read only the fontEntries map and never the ini again. An
 * unknown key makes getFontName return a fixed default name, while getIconName, getSize and
 * getEntry return null.
 */
package com.tencent.qqpinyin.skin.ini.config;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontConfig extends SkinValueParser {
    private Context context;
    private IniEditor ini;
    private List<String> fontNames;
    private Map<String, FontEntry> fontEntries = new HashMap<>();

    /**
     * One per ini section; size is null when the section's size value is empty.
     */
    public static class FontEntry {
        public String fontName;
        public String iconName;
        public int[] size;
    }

    public FontConfig(Context context) throws IOException {
        this.context = context;
        loadConfig(null);
        // Must follow loadConfig, because it reads the ini that loadConfig fills.
        loadEntries();
    }

    public FontConfig(Context context, String path) throws IOException {
        this.context = context;
        loadConfig(path);
        loadEntries();
    }

    private void loadConfig(String path) throws IOException {
        this.ini = new IniEditor(true);
        if (TextUtils.isEmpty(path)) {
            path = FileUtils.getAppDataDir(this.context) + this.context.getString(R.string.skin_file_folder);
        }
        StringBuilder font_config = new StringBuilder().append(path).append(File.separator);
        font_config.append("qq_font_config.ini");
        path = font_config.toString();
        this.ini.load(path, "UTF-8");
    }



    /**
     * Walks every section name; a repeated name would overwrite the earlier entry in the map.
     */
    private void loadEntries() {
        this.fontNames = this.ini.sectionNames();
        for (String key : this.fontNames) {
            FontEntry fontEntry = new FontEntry();
            fontEntry.fontName = this.ini.get(key, "font");
            fontEntry.iconName = this.ini.get(key, "icon");
            fontEntry.size = parseSize(this.ini.get(key, "size"));
            this.fontEntries.put(key, fontEntry);
        }
    }

    /**
     * Uses only the first two comma-separated parts: "24,30,40" yields {24,30}. An empty or null
     * string yields null.
     */
    private int[] parseSize(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] split = str.split(",");
        return new int[]{UiUtils.parseIntOrZero(split[0]), UiUtils.parseIntOrZero(split[1])};
    }

    public FontEntry getEntry(String key) {
        return (FontEntry) this.fontEntries.get(key);
    }

    public String getFontName(String key) {
        FontEntry fontEntry = (FontEntry) this.fontEntries.get(key);
        // An unknown key gets a fixed default font name; a known key returns its stored font
        // value, which may itself be null.
        return fontEntry == null ? "微软雅黑" : fontEntry.fontName;
    }

    public String getIconName(String key) {
        FontEntry fontEntry = (FontEntry) this.fontEntries.get(key);
        return fontEntry == null ? null : fontEntry.iconName;
    }

    public int[] getSize(String key) {
        FontEntry fontEntry = (FontEntry) this.fontEntries.get(key);
        return fontEntry == null ? null : fontEntry.size;
    }

}

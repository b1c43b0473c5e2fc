/*
 * Reads image references for the skin from skin.ini and serves them by key. The first lookup of a
 * key parses its normal and press options into an ImageEntry that is cached for later calls. Each
 * option is a comma-separated image name followed by four integers. The named getters at the end
 * pass fixed keys to the normal or press lookups.
 */
package com.tencent.qqpinyin.skin.ini;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 皮肤图片配置类
 */
public class SkinImageConfig {
    private IniEditor iniEditor;
    private Context context;
    private HashMap<String, ImageEntry> entryCache = new HashMap<>();

    public SkinImageConfig() throws IOException {
        context = QQPYInputMethodApplication.getApplictionContext();
        loadIni(null);
    }

    public SkinImageConfig(String path) throws IOException {
        context = QQPYInputMethodApplication.getApplictionContext();
        loadIni(path);
    }

    /**
     * An empty or null path falls back to the app data directory joined with the skin_file_folder
     * string resource; any IOException from loading ends construction.
     */
    private void loadIni(String path) throws IOException {
        iniEditor = new IniEditor(true);
        String iniPath = (TextUtils.isEmpty(path)
                ? FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder)
                : path) + File.separator + "skin.ini";
        iniEditor.load(iniPath, "UTF-8");
    }

    /**
     * For a value such as "img,0,0,40,30", the name becomes "img" and the Rect gets left 0, top 0,
     * right 40 and bottom 30, each piece trimmed and parsed by UiUtils.parseIntOrZero. A non-empty
     * value with fewer than five pieces throws ArrayIndexOutOfBoundsException. An empty or null
     * value leaves that name and rect null, and the entry is cached either way.
     */
    private SkinImageConfig.ImageEntry getEntry(String key) {
        if (entryCache.containsKey(key)) {
            return entryCache.get(key);
        } else {
            SkinImageConfig.ImageEntry img = new SkinImageConfig.ImageEntry();
            String v = iniEditor.get(key, "normal");
            if (!TextUtils.isEmpty(v)) {
                String[] pieces = v.split(",");
                img.normalImage = pieces[0].trim();
                img.normalRect = new Rect(UiUtils.parseIntOrZero(pieces[1].trim()),
                        UiUtils.parseIntOrZero(pieces[2].trim()),
                        UiUtils.parseIntOrZero(pieces[3].trim()),
                        UiUtils.parseIntOrZero(pieces[4].trim()));
            }
            v = iniEditor.get(key, "press");
            if (!TextUtils.isEmpty(v)) {
                String[] pieces = v.split(",");
                img.pressImage = pieces[0].trim();
                img.pressRect = new Rect(UiUtils.parseIntOrZero(pieces[1].trim()),
                        UiUtils.parseIntOrZero(pieces[2].trim()),
                        UiUtils.parseIntOrZero(pieces[3].trim()),
                        UiUtils.parseIntOrZero(pieces[4].trim()));
            }

            entryCache.put(key, img);
            return img;
        }
    }

    public String getNormalImage(String key) {
        return TextUtils.isEmpty(key) ? null : getEntry(key).normalImage;
    }

    /**
     * An empty key returns a new empty Rect, but a key whose option was empty returns the null
     * rect cached in its entry; getPressRect behaves the same.
     */
    public Rect getNormalRect(String key) {
        return TextUtils.isEmpty(key) ? new Rect() : getEntry(key).normalRect;
    }

    public String getPressImage(String key) {
        return TextUtils.isEmpty(key) ? null : getEntry(key).pressImage;
    }

    public Rect getPressRect(String key) {
        return TextUtils.isEmpty(key) ? new Rect() : getEntry(key).pressRect;
    }

    private static class ImageEntry {
        public String normalImage;
        public Rect normalRect;
        public String pressImage;
        public Rect pressRect;
    }

    /**
     * Each normal and press getter pair shares one cached entry, so calling the second getter
     * reuses the parse done for the first.
     */
    public String getKey9Bg() {
        return getNormalImage("key9_bg");
    }

    public String getKey9BgPress() {
        return getPressImage("key9_bg");
    }

    public String getFunc9Bg() {
        return getNormalImage("func9_bg");
    }

    public String getFunc9BgPress() {
        return getPressImage("func9_bg");
    }

    public String getKey26Bg() {
        return getNormalImage("key26_bg");
    }

    public String getKey26BgPress() {
        return getPressImage("key26_bg");
    }

    public String getFunc26Bg() {
        return getNormalImage("func26_bg");
    }

    public String getFunc26BgPress() {
        return getPressImage("func26_bg");
    }

    public String getNum26Bg() {
        return getNormalImage("num26_bg");
    }

    public String getNum26BgPress() {
        return getPressImage("num26_bg");
    }

    public String getGridPress() {
        return getPressImage("grid");
    }

    public String getToolbarBg() {
        return getNormalImage("toolbar_bg");
    }


}

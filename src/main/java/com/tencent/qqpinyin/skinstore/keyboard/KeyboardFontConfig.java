/*
 * Reads the font and an icon for the keyboard from skin archive 2's ini config and skin folder.
 * Each is cached lazily until clearCache or onSkinLoaded drops it. It also keeps a font color as a
 * hex string.
 */
package com.tencent.qqpinyin.skinstore.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;

import java.io.File;
import java.io.IOException;

/**
 * 键盘字体配置
 */
public class KeyboardFontConfig extends SkinLoader {

    private Drawable iconDrawable;
    private String colorHex;

    private Typeface fontTypeface;

    public String getColorHex() {
        return colorHex;
    }

    /**
     * Stores the color as hex without '#', so 0xFF000000 becomes "ff000000". A value of 0 is
     * stored as an empty string.
     */
    public void getZipPath(int color) {
        if (color == 0) {
            colorHex = "";
        } else {
            colorHex = Integer.toHexString(color);
        }
    }

    public KeyboardFontConfig(Context context, boolean isStatic) {
        super(context, isStatic);
    }

    /**
     * Loads the font named by the Main_font/font key from skinDir. Any failure, including a
     * missing config or file, caches Typeface.DEFAULT, which is not retried until the cache is
     * cleared.
     */
    public Typeface getTypeface() {
        if (fontTypeface == null) {
            try {
                String fontFile = (String) iniConfig.getValue("Main_font", "font");
                fontTypeface = Typeface.createFromFile(skinDir + File.separator + fontFile);
            } catch (Exception e) {
                e.printStackTrace();
                fontTypeface = Typeface.DEFAULT;
            }
        }
        return fontTypeface;
    }

    /**
     * Uses the icon named in the config when it decodes. If it does not, the bundled
     * ic_pre_keyboard_yan is used, and that fallback is cached too.
     */
    public Drawable getIconDrawable() {
        if (iconDrawable == null) {
            try {
                String iconDrawableName = (String) iniConfig.getValue("Icon_Keyboard_Yan", "icon");
                if (!TextUtils.isEmpty(iconDrawableName)) {
                    iconDrawable = Drawable.createFromPath(skinDir + File.separator + iconDrawableName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (iconDrawable == null) {
                iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_pre_keyboard_yan);
            }
        }
        return iconDrawable;
    }

    /**
     * Drops both caches, then reloads archive 2 so the next getters read fresh values.
     */
    public void clearCache() {
        fontTypeface = null;
        iconDrawable = null;

        try {
            loadSkinZip(2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSkinLoaded() {
        fontTypeface = null;
        iconDrawable = null;
    }
}

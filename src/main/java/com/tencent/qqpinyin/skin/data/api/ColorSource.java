package com.tencent.qqpinyin.skin.data.api;

import android.graphics.Bitmap;

import com.tencent.qqpinyin.skin.ini.ResourceRef;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;

/**
 * The colours, sizes and background one skin gives its toolboard and candidate bar. Implemented
 * by SkinStyleAdapter (ini skins), ColorScheme (custom skins) and NightSkinColors (night mode).
 */
public interface ColorSource {
    int getNormalColor();

    int getPressedColor();

    int getAccentColor();

    int getBaseColor();

    /**
     * The skin's main colour, tinted for night mode.
     */
    int getMainColor();

    /**
     * The main colour as the skin gives it, untinted.
     */
    int getSourceColor();

    int getHeight();

    int getBackgroundColor();

    int getIconColor();

    int getForegroundColor();

    /**
     * 0 for a single-colour skin, whose accent colours all fall back to the base colour.
     */
    int getColorMode();

    ResourceRef getResourceRef();

    Bitmap getBackgroundBitmap(ImageManager imageManager);
}

/*
 * Exposes one parsed skin ImageStyle as a SkinTextStyle: the image name as the face, its region as
 * the color rectangle, its params as bounds and size, and a copy of its bounds as padding. Getters
 * read bgData without a null check, so they need a non-null ImageStyle from the one-argument
 * constructor.
 */
package com.tencent.qqpinyin.skin.style;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.layout.grid.SkinTextStyle;

public final class BackgroundImage implements SkinTextStyle {
    private SkinIniReader.ImageStyle bgData;

    public BackgroundImage(SkinIniReader.ImageStyle bgData) {
        this.bgData = bgData;
    }

    public BackgroundImage() {
    }

    @Override
    public String getFace() {
        return bgData.name;
    }

    @Override
    public FloatRect getColor() {
        return bgData.region == null ? new FloatRect(0.0F, 0.0F, 0.0F, 0.0F) : bgData.region;
    }

    @Override
    public Rect getBounds() {
        // Rect takes left, top, right, bottom, so four params {1,2,3,4} give 1,3,2,4; six params
        // use indexes 1,4,2,5; null params give null and any other length an all-zero Rect.
        Rect rect = bgData.params == null ? null : new Rect();
        if (bgData.params != null) {
            if (bgData.params.length == 4) {
                rect = new Rect(bgData.params[0] , bgData.params[2],
                        bgData.params[1], bgData.params[3]);
            } else if (bgData.params.length == 6){
                rect = new Rect(bgData.params[1], bgData.params[4],
                        bgData.params[2], bgData.params[5]);
            }
        }
        return rect;
    }

    @Override
    public int getSize() {
        // One more than the params count, so four params report 5; null params report 0.
        return bgData.params == null ? 0 : bgData.params.length + 1;
    }

    @Override
    public int getAlpha() {
        return -1;
    }

    @Override
    public Rect getPadding() {
        return bgData.bounds == null ? new Rect(): new Rect(bgData.bounds);
    }
}

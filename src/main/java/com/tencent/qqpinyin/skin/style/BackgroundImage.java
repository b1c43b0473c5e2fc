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
        return bgData.image;
    }

    @Override
    public FloatRect getColor() {
        return bgData.colorRect == null ? new FloatRect(0.0F, 0.0F, 0.0F, 0.0F) : bgData.colorRect;
    }

    @Override
    public Rect getBounds() {
        // Only 4- and 6-element bounds map to a Rect. {a,b,c,d} becomes Rect(a, c, b, d), and six
        // elements use indices 1, 4, 2, 5. Other lengths give an empty Rect, and null bounds give
        // null.
        Rect rect = bgData.bounds == null ? null : new Rect();
        if (bgData.bounds != null) {
            if (bgData.bounds.length == 4) {
                rect = new Rect(bgData.bounds[0] , bgData.bounds[2],
                        bgData.bounds[1], bgData.bounds[3]);
            } else if (bgData.bounds.length == 6){
                rect = new Rect(bgData.bounds[1], bgData.bounds[4],
                        bgData.bounds[2], bgData.bounds[5]);
            }
        }
        return rect;
    }

    @Override
    public int getSize() {
        // The bounds length plus one, or 0 when there are no bounds.
        return bgData.bounds == null ? 0 : bgData.bounds.length + 1;
    }

    @Override
    public int getAlpha() {
        return -1;
    }

    @Override
    public Rect getPadding() {
        // The padding is copied, so callers may change the returned Rect freely.
        return bgData.padding == null ? new Rect(): new Rect(bgData.padding);
    }
}

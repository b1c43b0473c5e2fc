/*
 * Names an indicator from parsed styles: the key is the text style's fontName, or "QSIndicator"
 * when there is no text style, and the value is the image name, or null when there is no image
 * data.
 */
package com.tencent.qqpinyin.skin.style;

import com.tencent.qqpinyin.skin.layout.grid.SkinNamed;

public final class IndicatorStyle implements SkinNamed {
    private int index;
    private SkinIniReader.ImageStyle bgData;
    private SkinIniReader.TextStyle textStyle;

    public IndicatorStyle(SkinIniReader.ImageStyle bgData, SkinIniReader.TextStyle textStyle) {
        this.bgData = bgData;
        this.textStyle = textStyle;
    }

    public IndicatorStyle() {
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String getKey() {
        return textStyle == null ? "QSIndicator" : textStyle.fontName;
    }

    @Override
    public String getValue() {
        return bgData == null ? null : bgData.name;
    }
}

/*
 * Presents an indicator as a name/value pair: the name comes from the text style's font name and
 * the value from the image spec's path.
 */
package com.tencent.qqpinyin.skin.style2;

import com.tencent.qqpinyin.skin.data.api.NamePair;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.ImageSpec;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.TextStyle;

public class IndicatorStyle implements NamePair {

    private ImageSpec style;
    private TextStyle textStyle;
    private int index;

    public IndicatorStyle(){
        super();
    }

    public IndicatorStyle(ImageSpec style, TextStyle textStyle) {
        this.style = style;
        this.textStyle = textStyle;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Without a text style the name is the fixed "QSIndicator"; with one it is the font name,
     * which may itself be null.
     */
    @Override
    public String getKeyName() {
        return textStyle == null ? "QSIndicator" : textStyle.fontName;
    }

    @Override
    public String getValue() {
        if (style == null)
            return null;
        return style.imagePath;
    }

}

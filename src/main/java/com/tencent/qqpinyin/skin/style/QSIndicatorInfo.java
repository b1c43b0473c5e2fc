/*
 * Wraps an optional text style as a SkinControlState. The name and Y come from the style, while X
 * and the flags come from values stored by setType and setOffset. The state always reports itself
 * invisible and has no palette.
 */
package com.tencent.qqpinyin.skin.style;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;
import com.tencent.qqpinyin.skin.layout.grid.SkinPalette;

public final class QSIndicatorInfo implements SkinControlState
{

    public QSIndicatorInfo() {}

    public QSIndicatorInfo(SkinIniReader.TextStyle skin)
    {
        this.skin = skin;
    }

    @Override
    public final String getName()
    {
    	// Falls back to "QSIndicator" when there is no style or the style's font name is null or
    	// empty.
    	return (skin == null || TextUtils.isEmpty(this.skin.fontName)) ? "QSIndicator" : skin.fontName;
    }

    @Override
    public final int getX()
    {
        return type;
    }

    public final void setType(int value)
    {
        type = value;
    }

    @Override
    public final int getY()
    {
        // Y reports the style's weight, or 0 when no style was given.
        return skin == null ? 0 : skin.weight;
    }

    @Override
    public final boolean isVisible()
    {
        return false;
    }

    @Override
    public final SkinPalette getSkin()
    {
        return null;
    }

    @Override
    public final int getFlags()
    {
    	return offset;
    }

    public final void setOffset(int value)
    {
    	offset = value;
    }
    
    private int type;
    private int offset;
    
    private SkinIniReader.TextStyle skin;
}

/*
 * Holds one skin entry's colors, font size, alpha and background image for LayoutConfig callers,
 * and takes each color from one of two sources that the constructor fixes. The no-argument
 * constructor sets a NightSkinStyle, and every color getter that checks it then delegates there.
 * The ButtonStyle constructor leaves nightStyle null, so colors come from the setColors array when
 * one is set, or else from the button's normal and focus text styles. Most color getters pass the
 * result through NightMode.applyToColor; getColorValue and getBackgroundColorAlt return raw
 * values.
 */
package com.tencent.qqpinyin.skin.style;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.bitmap2.BitmapLoader;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skin.layout.grid.LayoutConfig;
import com.tencent.qqpinyin.skin.ctrldata.NightSkinStyle;
import com.tencent.qqpinyin.skin.style.SkinIniReader.ButtonStyle;
import com.tencent.qqpinyin.skin.style.SkinIniReader.ImageStyle;

import java.util.Arrays;

public final class SkinConfigItem implements LayoutConfig
{
    private int alpha;
    /**
     * Index 0 feeds getPrimaryColor and getColorValue, and index 1 feeds getSecondaryColor, so
     * without a night style a non-null array needs at least two entries.
     */
    private int[] colors;
    private int fontSize;
    private int highlightColor;
    private ImageStyle imageStyle;
    private NightSkinStyle nightStyle;

    private Rect margins;

    private int textColor;
    /**
     * Its normalStyle.color is the accent fallback and its focusStyle.color is the background
     * fallback.
     */
    private ButtonStyle buttonStyle;

    {
        // Instance initializers run before either constructor body, so both constructors start
        // with this sentinel, fontSize 72 and alpha 0.
        highlightColor = Integer.MIN_VALUE;
    }

    {
        fontSize = 72;
    }

    {
        alpha = 0;
    }

    /**
     * Only this constructor sets nightStyle, so an item built here answers every
     * nightStyle-checking getter from NightSkinStyle and never reads colors or buttonStyle in
     * them.
     */
    public SkinConfigItem()
    {
        nightStyle = new NightSkinStyle();
    }

    /**
     * Leaves nightStyle null, so the color getters read colors or btstyle; btstyle and its
     * normalStyle and focusStyle must be non-null whenever a getter falls back to them.
     */
    public SkinConfigItem(ButtonStyle btstyle)
    {
        buttonStyle = btstyle;
    }

    @Override
    public final int getPrimaryColor()
    {
        // Without a night style, colors null gives getAccentColor, which is
        // applyToColor(buttonStyle.normalStyle.color), and colors set gives
        // applyToColor(colors[0]); either way NightMode is applied once.
        return nightStyle != null ? nightStyle.getPrimaryColor() : colors == null ? getAccentColor() : NightMode.applyToColor(colors[0]);
    }

    @Override
    public final int getSecondaryColor()
    {
        // Mirrors getPrimaryColor with index 1, falling back to getBackgroundColor, which reads
        // focusStyle.color.
        return nightStyle != null ? nightStyle.getSecondaryColor() : colors == null ? getBackgroundColor() : NightMode.applyToColor(colors[1]);
    }

    public final void setColors(int c[])
    {
        // Keeps the caller's array reference, so later writes to that array show through the
        // getters.
        colors = c;
    }

    /**
     * Raw counterpart of getPrimaryColor: with colors null it returns
     * buttonStyle.normalStyle.color, the same value getAccentColor passes to NightMode.
     */
    public final int getColorValue()
    {
        // Unlike getPrimaryColor, this does not pass the value through NightMode.applyToColor.
        return nightStyle != null ? nightStyle.getAccentColor() : colors == null ? buttonStyle.normalStyle.color : colors[0];
    }

    @Override
    public final int getAccentColor()
    {
        return nightStyle != null ? nightStyle.getAccentColor() : NightMode.applyToColor(buttonStyle.normalStyle.color);
    }

    @Override
    public final int getBackgroundColor()
    {
        return nightStyle != null ? nightStyle.getBackgroundColor() : NightMode.applyToColor(buttonStyle.focusStyle.color);
    }

    /**
     * Same source as getBackgroundColor, focusStyle.color, but returned without
     * NightMode.applyToColor.
     */
    public final int getBackgroundColorAlt()
    {
        return nightStyle != null ? nightStyle.getBackgroundColor() : buttonStyle.focusStyle.color;
    }

    /**
     * With a night style set it returns a fixed color passed through NightMode and ignores
     * setHighlightColor.
     */
    @Override
    public final int getHighlightColor()
    {
        // 0x80000000 equals the unset default, so only a value given to setHighlightColor is
        // returned unchanged; unset, it is the highlighted text colour, as getBackgroundColor gives.
        return nightStyle != null ? NightMode.applyToColor(0xFFEFF6F9) : highlightColor == 0x80000000 ? getBackgroundColor() : highlightColor;
    }

    /**
     * Passing Integer.MIN_VALUE restores the unset behavior, because getHighlightColor compares
     * against that exact value.
     */
    public final void setHighlightColor(int color)
    {
        highlightColor = color;
    }

    @Override
    public final int getFontSize()
    {
        return fontSize;
    }

    public final void setFontSize(int size)
    {
        fontSize = size;
    }

    @Override
    public final int getAlpha()
    {
        return alpha;
    }

    public final void setAlpha(int a)
    {
        alpha = a;
    }

    @Override
    public final int getTextColor()
    {
        // Unlike font size and alpha, the text color goes through NightMode.applyToColor on every
        // read, while the stored value stays raw.
        return NightMode.applyToColor(textColor);
    }

    public final void setTextColor(int color)
    {
        textColor = color;
    }

    @Override
    public final Bitmap getBackgroundBitmap(ResourceProvider resources)
    {
        Bitmap result;
        // There are three outcomes: no image style gives a bitmap of all-zero pixels, an empty
        // name gives a bitmap filled with imageStyle.color, and a name loads that file from the
        // skin folder.
        if (imageStyle != null)
        {
            // TextUtils.isEmpty is true for null as well as for an empty string, so a style with
            // only a color is drawn as a solid fill.
            if (TextUtils.isEmpty(imageStyle.name))
            {
                // 720 * 582 = 419,040 pixels; at four bytes each in ARGB_8888 that is about 1.68
                // MB, allocated again on every call.
                int[] rgb = new int[720 * 582];
                Arrays.fill(rgb, imageStyle.color);
                result = Bitmap.createBitmap(rgb, 720, 582, Bitmap.Config.ARGB_8888);
            }
            else
            {
                // Read from the skin folder, as the skin's image manager does.
                result = BitmapLoader.loadFile(ImeSkinController.skinFolderPath + imageStyle.name);
            }
        }
        else
        {
            int[] rgb = new int[720 * 582];
            // All-zero ARGB pixels are fully transparent.
            Arrays.fill(rgb, 0);
            result = Bitmap.createBitmap(rgb, 720, 582, Bitmap.Config.ARGB_8888);
        }
        return result;
    }

    public final void setImageStyle(ImageStyle imgstyle)
    {
        // Read only by getBackgroundBitmap, where null selects the transparent bitmap.
        imageStyle = imgstyle;
    }

    public final void setMargins(Rect rect)
    {
        margins = rect;
    }
}

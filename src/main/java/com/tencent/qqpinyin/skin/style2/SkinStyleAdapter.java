/*
 * Supplies colours, a height and a background bitmap for one skin element through the ColorSource
 * interface. Each colour getter takes the first available source: the NightSkinColors created by
 * the no-argument constructor, then an array from setColors, then the label or minor label style
 * of the PanelLayout given to the other constructor. Tinted getters pass the result through
 * NightModeFilter.tintColor, while the raw ones return it untouched. Image specs given to the
 * setters drive getBackgroundBitmap, and each is paired with a SkinElement built when it is set.
 */
package com.tencent.qqpinyin.skin.style2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.bitmap2.BitmapLoader;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.skin.impl.DrawableManager.SkinElement;
import com.tencent.qqpinyin.skin.data.api.ColorSource;
import com.tencent.qqpinyin.skin.data.impl.NightSkinColors;
import com.tencent.qqpinyin.skin.ini.ResourceRef;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.ImageSpec;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.PanelLayout;
import com.tencent.qqpinyin.skin.interfaces.ImageManager;

import java.util.Arrays;
import java.util.UUID;

public class SkinStyleAdapter implements ColorSource {

    
    private int[] colors;
    /**
     * Integer.MIN_VALUE marks it unset, so that exact ARGB value cannot serve as an override;
     * SkinIniParser.getColor returns the same value for an empty section name, which leaves it
     * unset.
     */
    private int overrideColor = Integer.MIN_VALUE; 
    private PanelLayout layout;
    /**
     * Defaults to 72, but getHeight reports 66 for any value of zero or below.
     */
    private int height = 72;
    private Rect bounds;
    private int alpha = 0;
    

    private String uuid;
    private int iconColor;
    private SkinElement bgColorState;
    private SkinElement pressedColorState;
    private SkinElement disabledColorState;
    private NightSkinColors themeColors;
    private ImageSpec bgSpec;
    private ImageSpec pressedSpec;
    private ImageSpec disabledSpec;
    /**
     * Leaves layout null; since themeColors is set here, every colour getter returns before layout
     * would be read.
     */
    public SkinStyleAdapter() {
        uuid = UUID.randomUUID().toString();
        themeColors = new NightSkinColors();
    }
    
    /**
     * Leaves themeColors null, so colours come from setColors or from layout, whose labelStyle and
     * minorLabelStyle must be non-null when those branches run.
     */
    public SkinStyleAdapter(PanelLayout layout) {
        uuid = UUID.randomUUID().toString();
        this.layout = layout;
    }
    
    @Override
    public int getNormalColor() {
        if (themeColors != null) {
            return themeColors.getNormalColor();
        }
        // Without an array the normal colour falls back to the minor label colour via
        // getBaseColor; colors[0] is normal and colors[1] pressed, the order
        // SkinIniParser.getTextColors produces.
        return colors == null ? getBaseColor(): NightModeFilter.tintColor(colors[0]);
    }

    @Override
    public int getPressedColor() {
        if (themeColors != null) {
            return themeColors.getPressedColor();
        }
        // Reading colors[1] needs an array of at least two entries.
        return colors == null ? getAccentColor() : NightModeFilter.tintColor(colors[1]);
    }
    
    public void setColors(int[] colors) {
        this.colors = colors;
    }
    
    public int getRawLabelColor() {
        if (themeColors != null) {
            return themeColors.getAccentColor();
        }
        // Untinted; prefers colors[0] over the label style when an array was set, unlike
        // getAccentColor, which ignores the array.
        return colors == null ? layout.labelStyle.normalColor : colors[0];
    }
    
    @Override
    public int getAccentColor() {
        if (themeColors != null) {
            return themeColors.getAccentColor();
        }
        return NightModeFilter.tintColor(layout.labelStyle.normalColor);
    }
    
    @Override
    public int getBaseColor() {
        if (themeColors != null) {
            return themeColors.getBaseColor();
        }
        return NightModeFilter.tintColor(layout.minorLabelStyle.normalColor);
    }
    
    public int getRawMinorLabelColor() {
        if (themeColors != null) {
            return themeColors.getBaseColor();
        }
        return layout.minorLabelStyle.normalColor;
    }
    
    @Override
    public int getMainColor() {
        if (themeColors != null) {
            return themeColors.getMainColor();
        }
        // Unset, it is the highlighted candidate text colour, as getAccentColor gives.
        return NightModeFilter.tintColor(this.overrideColor == Integer.MIN_VALUE ?
                layout.labelStyle.normalColor : this.overrideColor);
    }

    @Override
    public int getSourceColor() {
        if (themeColors != null) {
            return themeColors.getSourceColor();
        }
        // Same choice as getMainColor, without the tint.
        return this.overrideColor == Integer.MIN_VALUE ?
                layout.labelStyle.normalColor : this.overrideColor;
    }

    @Override
    public Bitmap getBackgroundBitmap(ImageManager imageManager) {
        // A spec without imagePath, as the BG_COLOR case builds, becomes a 720 by 582 bitmap
        // filled with its colour; a spec with a path is loaded through the ImageManager.
        Bitmap bm = null;
        if (this.bgSpec != null) {
            if (TextUtils.isEmpty(this.bgSpec.imagePath)) {
                int[] buffer = new int[720 * 582];
                Arrays.fill(buffer, this.bgSpec.color);
                bm = BitmapLoader.createFilled(720, 582, this.bgSpec.color, this.uuid);
            } else {
                bm = imageManager.loadSkinBitmap(this.bgSpec.imagePath);
            }
        }
        
        // No spec, or a null load, falls back to a fully transparent 720 by 582 fill.
        if (bm == null) {
            bm = BitmapLoader.createFilled(720, 582, 0x00000000, this.uuid);
        }
        
        return bm;
    }
    
    public void setBackgroundSpec(ImageSpec spec) {
        this.bgSpec = spec;
        this.bgColorState = this.createElement(spec);
    }
    
    public void setPressedSpec(ImageSpec spec) {
        this.pressedSpec = spec;
        this.pressedColorState = this.createElement(spec);
    }
    
    public void setDisabledSpec(ImageSpec spec) {
        this.disabledSpec = spec;
        this.disabledColorState = this.createElement(spec);
    }
    
    /**
     * Rebuilt each time a spec is set, so the element always matches the current spec; its
     * padding, style, name and margin come from the spec through ImageStyle.
     */
    private SkinElement createElement(ImageSpec spec) {
        SkinElement s = new SkinElement();
        ImageStyle style = new ImageStyle(spec);
        
        s.setPadding(style.getBounds());
        s.setStyle(style.getLegacyPadding());
        s.setName(style.getName());
        s.setMargin(style.getPaddingRect());
        
        return s;
    }
    
    public void setOverrideColor(int overrideColor) {
        this.overrideColor = overrideColor;
    }
    
    public void setHeight(int height) {
        this.height = height;
    }
    @Override
    public int getHeight() {
        // For example setHeight(0) or setHeight(-5) makes this report 66, while a fresh instance
        // reports 72.
        return this.height <= 0 ? 66 : this.height;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
    
    @Override
    public int getBackgroundColor() {
        return alpha;
    }
    
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
    
    @Override
    public int getIconColor() {
        return NightModeFilter.tintColor(iconColor);
    }
    
    public void setIconColor(int color) {
        this.iconColor = color;
    }

    @Override
    public int getForegroundColor() {
        return 0;
    }

    @Override
    public int getColorMode() {
        return 0;
    }

    @Override
    public ResourceRef getResourceRef() {
        // Not supported by this class; every call throws.
        throw new UnsupportedOperationException();
    }

}

/*
 * Reads skin settings from an INI file held in an IniEditor and turns them into plain holder
 * objects: colours, text styles, image specs, margins, rectangles and visibility flags. Many keys
 * hold the name of another section rather than a value. TEXT_STYLE, LABEL_STYLE and
 * MINOR_LABEL_STYLE each name a section whose TEXT_COLOR keys are read. BG_IMAGES or BG_IMAGE name
 * a section whose state keys are each parsed as an image line. Most getters return null for an
 * empty section name or an absent entry, while position and visibility getters fall back to
 * defaults when the skin manager reports no skin version.
 */
package com.tencent.qqpinyin.skin.style2;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.ThemeSkinManager;
import com.tencent.qqpinyin.skin.data.api.Label;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinIniParser {
    /**
     * Skin info cached by isDefaultTheme; it stays null, and is fetched again on the next call,
     * while the skin manager returns null.
     */
    ThemeSkinManager.ThemeConfig settings;

    
    
    /**
     * Colour and font settings for one piece of text; getTextStyle fills only the two colours, so
     * fontSize and weight stay 0 and fontName stays null unless a caller sets them.
     */
    public static class TextStyle {
        public int normalColor;
        public int focusColor;        
        
        public int fontSize;
        public String fontName;
        public int weight = 0;
        
        public String labelText;
        
        
        /**
         * Builds a new instance by hand instead of calling super.clone, so the class needs no
         * Cloneable; every field but labelText is copied, and labelText is null in the result.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            TextStyle style = new TextStyle();
            style.normalColor = this.normalColor;
            style.focusColor = this.focusColor;
            style.fontSize = this.fontSize;
            style.fontName = this.fontName;
            style.weight = this.weight;
            return style;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("normal : ").append(this.normalColor).append(" ## ")
              .append("focus >> ").append(this.focusColor).append(" ## ")
              .append("fontSize >> ").append(fontSize).append(" ### ")
              .append("labenRect >> ");
            return sb.toString();
        }
        
        
    }
    
    /**
     * Holder for one element's resolved skin settings; toString lists only the state images and
     * text styles, one per line.
     */
    public static class SkinConfig {
        public Map<String, ImageSpec> stateImages = new HashMap<String, ImageSpec>();
        public Rect margins;
        public List<TextStyle> textStyles = new ArrayList<TextStyle>();
        
        public TextStyle labelStyle;
        public TextStyle minorLabelStyle;
        
        public List<Label> primaryItems = new ArrayList<Label>();
        
        public List<Label> secondaryItems = new ArrayList<Label>();
        public List<Label> tertiaryItems = new ArrayList<Label>();
        
        public int iconSize;
        
        public int fontSize;
        
        public boolean labelVisible = true;
        public RectF labelRect;
        public int labelColor;
        
        public int minorLabelColor;
        public boolean minorLabelVisible = true;
        public RectF minorLabelRect;
        
        public RectF iconRect;
        
        public boolean hasBorder = false;
        
        @Override
        public String toString() {
            StringBuffer buf = new StringBuffer();
            if (stateImages != null) {
                for(Map.Entry<String, ImageSpec> entry : stateImages.entrySet()) {
                    buf.append(entry).append("\n");
                }
            }
            
            if(this.textStyles != null) {
                for(TextStyle style : this.textStyles) {
                    buf.append(style).append("\n");
                }
            }
            
            return buf.toString();
        }
    }
    
    
    /**
     * Values read from the General section by getColorScheme; spaceIconColors has one entry per
     * comma-separated field of SPACE_ICON_COLOR.
     */
    public static class ColorScheme {
        public int bgPressedColor;
        public int iconColor;
        public int highLightIconColor;
        public int[] spaceIconColors;
        public int popupBgColor;
        public int width;
        public int height;
        
        
        @Override
        public String toString() {
            return super.toString();
        }
    }
    
    
    /**
     * Every section and key lookup in this class reads this editor.
     */
    protected IniEditor ini;
    
    public SkinIniParser(IniEditor ini) {
        this.ini = ini;
    }
    
    public boolean hasSection(String section) {
        return ini.hasSection(section);
    }
    
    public boolean hasKey(String section, String key) {
        return ini.hasKey(section, key);
    }
    
    /**
     * Null for an empty section name without touching the INI; otherwise whatever IniEditor.get
     * returns for the key.
     */
    public String getString(String section, String key) {
        if (TextUtils.isEmpty(section)) {
            return null;
        }
        return ini.get(section, key);
    }
    
    /**
     * Returns Integer.MIN_VALUE for an empty section name. Otherwise the raw value, which is null
     * when the key is absent, goes straight to ColorBlendUtils.parseHexColor.
     */
    public int getColor(String section, String key) {
        if (TextUtils.isEmpty(section)) {
            return Integer.MIN_VALUE;
        }
        String encoded = ini.get(section, key);
        return ColorBlendUtils.parseHexColor(encoded);
    }
    
    public int getTextColor(String section) {
        return getColor(section, "TEXT_COLOR");
    }
    
    public int getPressedTextColor(String section) {
        return getColor(section, "TEXT_COLOR_PRESSED");
    }
    
    /**
     * Pair of [normal, pressed] colours, or null when the section name is empty or the section
     * does not exist; a missing key inside an existing section still goes through getColor.
     */
    public int[] getTextColors(String section) {
           if (TextUtils.isEmpty(section)) {
            return null;
        }

        if (ini.hasSection(section)) {
            return new int[] {getTextColor(section), getPressedTextColor(section)};
        }
        return null;
    }
    
        
    /**
     * Only the two colours come from the section, via TEXT_COLOR and TEXT_COLOR_PRESSED; null when
     * the section is missing, and getTextStyles passes that null on into its list.
     */
    public TextStyle getTextStyle(String section) {
        if (TextUtils.isEmpty(section)) {
            return null;
        }

        if (ini.hasSection(section)) {
            TextStyle style = new TextStyle();
            style.normalColor = this.getTextColor(section);
            style.focusColor = this.getPressedTextColor(section);
            return style;
        }
        return null;
    }
    
    /**
     * Parses a line of the form path,int,int,...: "bg.png,4,8" gives imagePath "bg.png" and params
     * [4, 8]. A single field leaves params null, and because String.split drops trailing empty
     * strings, "bg.png," also counts as a single field. Fields are not trimmed before
     * UiUtils.parseIntOrZero. Null when the key is absent or empty.
     */
    public ImageSpec getImageSpec(String section, String key) {
        String line = ini.get(section, key);
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        ImageSpec spec = new ImageSpec();
        String[] fields = line.split(",");
        if (fields.length > 1) {
            spec.imagePath = fields[0];
            spec.params = new int[fields.length - 1];
            // offset runs one ahead of i because fields[0] is the path.
            int offset = 1;
            for (int i = 0; i < fields.length - 1; i++) {
                spec.params[i] = UiUtils.parseIntOrZero(fields[offset]);
                offset++;
            }
        } else {
            (spec).imagePath = fields[0];
        }
        return spec;
    }
    
    /**
     * One image or colour entry; getImageSpec sets imagePath and params, while the BG_COLOR branch
     * of getBackgroundImages sets only color.
     */
    public static class ImageSpec {
        public int color;
        public FloatRect drawable;
        public Rect padding;
        
        public String imagePath;
        public int[] params;
        
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(imagePath).append(" ## ")
                   .append("params").append(" ## ")
                   .append(params)
                   ;
            
            return builder.toString();
        }
    }
    
    /**
     * Looks up the five state keys in the named section; a key that is absent or empty is skipped,
     * so the map holds only the states present, and null replaces an empty map.
     */
    public Map<String, ImageSpec> getStateImages(String section) {
        if (TextUtils.isEmpty(section)) {
            return null;
        }
        String[] keys = new String[] {"PRESSED", "NORMAL", "DISABLED", "NORMAL_ON", "PRESSED_ON"};
        HashMap<String, ImageSpec> images = new HashMap<String, ImageSpec>();

        for (String key : keys) {
            ImageSpec spec = this.getImageSpec(section, key);
            if (spec != null) {
                images.put(key, spec);
            }
        }
        if (!images.isEmpty()) {
            return images;
        }
        return null;
    }
    
        /**
         * All values come from the General section; a missing colour key yields whatever
         * ColorBlendUtils.parseHexColor returns for null, and WIDTH and HEIGHT go through
         * UiUtils.parseIntOrZero.
         */
        public ColorScheme getColorScheme() {
        ColorScheme scheme = new ColorScheme();

        scheme.bgPressedColor = this.getColor("General", "BG_PRESSED_COLOR");

        scheme.iconColor = this.getColor("General", "ICON_COLOR");

        scheme.highLightIconColor = this.getColor("General", "HIGH_LIGHT_ICON_COLOR");;

        scheme.popupBgColor = this.getColor("General", "POPUP_BG_COLOR");;

        scheme.width = UiUtils.parseIntOrZero(this.getString("General", "WIDTH"));

        scheme.height = UiUtils.parseIntOrZero(this.getString("General", "HEIGHT"));

        String str = this.getString("General", "SPACE_ICON_COLOR");
        if (TextUtils.isEmpty(str)) {
            // The fallback splits into two fields, "0x00000000" and " 0x00000000" with its leading
            // space, both handed to parseHexColor unchanged.
            str = "0x00000000, 0x00000000";
        }
        // The array length follows the field count, while getSpaceIconStyle reads entries 0 and 1.
        String[] strs = str.split(",");
        scheme.spaceIconColors = new int[strs.length];
        for(int i = 0; i < strs.length; i++) {
            scheme.spaceIconColors[i] = ColorBlendUtils.parseHexColor(strs[i]);
        }
        
        return scheme;
    }
    

    /**
     * Checks three keys in order and uses the first present: BG_IMAGES, then BG_IMAGE, each naming
     * another section read by getStateImages, then BG_COLOR, which yields a single NORMAL spec
     * holding only a colour. With none of them, or a named section without state keys, the result
     * is null rather than an empty map.
     */
    public Map<String, ImageSpec> getBackgroundImages(String section) {
        Map<String, ImageSpec> map = new HashMap<String, ImageSpec>();
        if (ini.hasKey(section, "BG_IMAGES")) {
            String bgImagesStr = this.getString(section, "BG_IMAGES");
            map = getStateImages(bgImagesStr);
        } else if (ini.hasKey(section, "BG_IMAGE")) {
            String bgImageStr = this.getString(section, "BG_IMAGE");
            map = getStateImages(bgImageStr);
        } else if(ini.hasKey(section, "BG_COLOR")) {
            ImageSpec spec = new ImageSpec();
            spec.color = this.getColor(section, "BG_COLOR");
            map.put("NORMAL", spec);
        }

        // getStateImages itself returns null when nothing is found, hence the null check before
        // isEmpty.
        if (map == null || map.isEmpty()) {
            return null;
        }

        return map;
    }
    
    
    /**
     * Collects styles in the fixed order TEXT_STYLE, LABEL_STYLE, MINOR_LABEL_STYLE, skipping
     * absent keys, so list indices depend on which keys are present; a key naming a missing
     * section adds a null entry. Null when none of the three keys is present.
     */
    public List<TextStyle> getTextStyles(String section) {
        if (TextUtils.isEmpty(section)) {
            return null;
        }
        List<TextStyle> styles = new ArrayList<TextStyle>();

        String textStyleStr;
        if (ini.hasKey(section, "TEXT_STYLE")) {
            textStyleStr = this.getString(section, "TEXT_STYLE");
            TextStyle style = this.getTextStyle(textStyleStr);
            styles.add(style);
        }

        if (ini.hasKey(section, "LABEL_STYLE")) {
            textStyleStr = this.getString(section, "LABEL_STYLE");
            TextStyle style = this.getTextStyle(textStyleStr);
            styles.add(style);
        }

        if (ini.hasKey(section, "MINOR_LABEL_STYLE")) {
            textStyleStr = this.getString(section, "MINOR_LABEL_STYLE");
            TextStyle style = this.getTextStyle(textStyleStr);
            styles.add(style);
        }

        return styles.isEmpty() ? null : styles;
    }
    
    /**
     * Resolves the section named by LABEL_STYLE through getTextStyle; null when the name is empty,
     * the key is absent, or the named section is missing.
     */
    public TextStyle getLabelStyle(String section) {
        if (TextUtils.isEmpty(section)) {
            return null;
        }

        if (ini.hasKey(section, "LABEL_STYLE")) {
            String textStyleStr = this.getString(section, "LABEL_STYLE");
            return this.getTextStyle(textStyleStr);
        }

        return null;
    }
    
    /**
     * Same lookup as getLabelStyle, through MINOR_LABEL_STYLE.
     */
    public TextStyle getMinorLabelStyle(String section) {
        if (TextUtils.isEmpty(section)) {
            return null;
        }

        if (ini.hasKey(section, "MINOR_LABEL_STYLE")) {
            String textStyleStr = this.getString(section, "MINOR_LABEL_STYLE");
            return this.getTextStyle(textStyleStr);
        }

        return null;
    }
    
    /**
     * Reads the same LABEL_STYLE key as getLabelStyle, so both return styles with equal colours,
     * each as a new instance.
     */
    public TextStyle getLabelTextStyle(String section) {
        if (TextUtils.isEmpty(section)) {
            return null;
        }

        if (ini.hasKey(section, "LABEL_STYLE")) {
            String textStyleStr = this.getString(section, "LABEL_STYLE");
            return this.getTextStyle(textStyleStr);
        }

        return null;
    }
    

    /**
     * MARGINS is left,top,right,bottom, for example "4,2,4,2", and needs four comma-separated
     * fields. A missing section or key gives an all-zero Rect, while an empty section name gives
     * null.
     */
    public  Rect getMargins(String section) {
        if (TextUtils.isEmpty(section)) {
            return null;
        }

        String margins;
        if (ini.hasSection(section) && (margins = ini.get(section, "MARGINS")) != null) {
            String[] margs = margins.split(",");
            Rect margin = new Rect();
            margin.left = UiUtils.parseIntOrZero(margs[0]);
            margin.top = UiUtils.parseIntOrZero(margs[1]);
            margin.right = UiUtils.parseIntOrZero(margs[2]);
            margin.bottom = UiUtils.parseIntOrZero(margs[3]);
            return margin;
        }

        return new Rect();
    }
    

    /**
     * Null for the default theme; otherwise LABEL_POSITION parsed by parseRectF, which also gives
     * null when the key is missing.
     */
    public RectF getLabelRect(String section) {
        if (TextUtils.isEmpty(section) || this.isDefaultTheme()) {
            return null;
        }
        String labelRectStr = this.ini.get(section, "LABEL_POSITION");
        return this.parseRectF(labelRectStr);
    }


    public RectF getMinorLabelRect(String section) {
        if (TextUtils.isEmpty(section) || this.isDefaultTheme()) {
            return null;
        }
        String minorLabelRectStr = this.ini.get(section, "MINOR_LABEL_POSITION");
        return this.parseRectF(minorLabelRectStr);
    }
    
    /**
     * Same rules as getLabelRect, reading ICON_RECT.
     */
    public RectF getIconRect(String section) {
        if (TextUtils.isEmpty(section) || this.isDefaultTheme()) {
            return null;
        }
        String minorLabelRectStr = this.ini.get(section, "ICON_RECT");
        return this.parseRectF(minorLabelRectStr);
    }
    
    /**
     * Parses left,top,right,bottom as floats, e.g. "0.1,0.2,0.9,0.5" gives RectF(0.1, 0.2, 0.9,
     * 0.5); needs at least four fields, and extra ones are ignored.
     */
    public RectF parseRectF(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] values = text.split(",");
        RectF rect = new RectF();
        rect.left = UiUtils.parseFloatOrZero(values[0]);
        rect.top = UiUtils.parseFloatOrZero(values[1]);
        rect.right = UiUtils.parseFloatOrZero(values[2]);
        rect.bottom = UiUtils.parseFloatOrZero(values[3]);

        return rect;
    }
    


    /**
     * Only an exact "0" hides the minor label; a missing, empty, "1" or any other value keeps it
     * visible, as does the default theme or an empty section name.
     */
    public boolean isMinorLabelVisible(String section) {
        if (TextUtils.isEmpty(section) || this.isDefaultTheme()) {
            return true;
        }


        String minorLabelVisible = this.ini.get(section, "MINOR_LABEL_VISIBLE");
        if (TextUtils.isEmpty(minorLabelVisible) || "1".equals(minorLabelVisible)) {
            return true;
        }
        if ("0".equals(minorLabelVisible)) {
            return false;
        }
        return true;
    }

    /**
     * Same rules as isMinorLabelVisible, using LABEL_VISIBLE.
     */
    public boolean isLabelVisible(String section) {
        if (TextUtils.isEmpty(section) || this.isDefaultTheme()) {
            return true;
        }

        String labelVisible = this.ini.get(section, "LABEL_VISIBLE");
        if (TextUtils.isEmpty(labelVisible) || "1".equals(labelVisible)) {
            return true;
        }
        if ("0".equals(labelVisible)) {
            return false;
        }
        return true;
    }
    
    /**
     * Counts as the default theme when no skin info is available or its skinVersion is empty; the
     * SkinManager singleton is asked only until a non-null result is cached.
     */
    private boolean isDefaultTheme() {
        if (settings == null) {
            settings = SkinManager.getInstance().getSkinInfo();
        }
        return settings == null || TextUtils.isEmpty(settings.skinVersion);
    }
    

    /**
     * Recomputes the whole ColorScheme on each call. Only the section name SPACE_ICON_COLOR fills
     * the colours, normal from entry 0 and focus from entry 1; any other name returns a style with
     * both colours 0.
     */
    public TextStyle getSpaceIconStyle(String section) {

        ColorScheme scheme = this.getColorScheme();
        TextStyle style = new TextStyle();
        if ("SPACE_ICON_COLOR".equals(section)) {
            style.focusColor = scheme.spaceIconColors[1];
            style.normalColor = scheme.spaceIconColors[0];
        }
        
        return style;
    }


    

    /**
     * pressedImages starts null while the other maps start empty, so readers must check it before
     * use.
     */
    public static class StyleSet {
        public TextStyle labelStyle;
        public List<TextStyle> textStyles = new ArrayList<TextStyle>();
        public Map<String, ImageSpec> normalImages = new HashMap<String, ImageSpec>();
        
        public Map<String, ImageSpec> pressedImages;
        
        public Map<String, ImageSpec> disabledImages = new HashMap<String, ImageSpec>();
        
        public Map<String, ImageSpec> normalOnImages = new HashMap<String, ImageSpec>();
        
        public Map<String, ImageSpec> pressedOnImages = new HashMap<String, ImageSpec>();
        
        public Map<String, ImageSpec> iconImages = new HashMap<String, ImageSpec>();
        public List<TextStyle> labelStyles = new ArrayList<TextStyle>();

    }

    
    /**
     * SkinStyleAdapter reads its label and minor label colours from these styles.
     */
    public static class PanelLayout {
        public Rect margins;
        public int fontSize;
        public Map<String, ImageSpec> stateImages;
        public TextStyle labelStyle;
        public TextStyle minorLabelStyle;
    }
    
    public static class KeyLayout {
        public Rect margins;
        public TextStyle textStyle;
        public TextStyle labelStyle;
        public Map<String, ImageSpec> stateImages;
    }
    
    public static class LabelLayout{
        public Rect margins;
        public TextStyle labelStyle;
        public TextStyle minorLabelStyle;
        public Map<String, ImageSpec> stateImages;
    }
}

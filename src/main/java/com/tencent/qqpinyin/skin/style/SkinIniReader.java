/*
 * Reads skin style settings from an INI document through IniEditor and turns them into small value
 * objects: colors, text styles, per-state image styles, margins and float rectangles. Many lookups
 * chain two sections: an option such as TEXT_STYLE, LABEL_STYLE or BG_IMAGE holds the name of
 * another section, which is then read for its colors or per-state image entries. An empty section
 * name gives null, and most collection results are null rather than empty. Position, icon and
 * visibility reads first check the current skin info from SkinManager, cached after the first
 * non-null answer, and fall back to defaults when it has no skin version.
 */
package com.tencent.qqpinyin.skin.style;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.ThemeSkinManager;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.ColorUtils;
import com.tencent.qqpinyin.util.IniEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SkinIniReader
{
    /**
     * Every read goes through this editor, and the reader only queries it, never writes.
     */
    protected IniEditor iniEditor;
    /**
     * Filled lazily by isThemeDefault; it stays null until SkinManager returns skin info.
     */
    ThemeSkinManager.ThemeConfig themeSettings;

    public SkinIniReader(IniEditor editor)
    {
        iniEditor = editor;
    }

    public final boolean hasSection(String key)
    {
        return iniEditor.hasSection(key);
    }

    public final boolean hasKey(String key, String path)
    {
        return iniEditor.hasOption(key, path);
    }

    public final String getValue(String key, String path)
    {
        // An empty section name yields null without touching the editor; otherwise the editor's
        // value comes back unchanged.
        return TextUtils.isEmpty(key) ? null : iniEditor.get(key, path);
    }

    public final int getColor(String key, String subKey)
    {
        // Integer.MIN_VALUE marks an empty section name; otherwise the raw option text, whatever
        // it holds, goes to ColorUtils.parseColor.
        return TextUtils.isEmpty(key) ? Integer.MIN_VALUE : ColorUtils.parseColor(iniEditor.get(key, subKey));
    }

    public final int[] getColors(String key)
    {
        // Both checks lead to null, so a caller gets an array only when the section exists.
        if (TextUtils.isEmpty(key) || !iniEditor.hasSection(key))
        {
            return null;
        }
        // Element 0 is the normal text color and element 1 the pressed one, which matches
        // SkinConfigItem's colors order: index 0 primary, index 1 secondary.
        return new int[]{
                getColor(key, "TEXT_COLOR"), getColor(key, "TEXT_COLOR_PRESSED")
        };
    }

    /**
     * Always reads the fixed General section, whatever control section the caller is working on.
     */
    public final SpaceColors getSpaceColors()
    {
        // The four single colors are read unconditionally; only the space icon list is optional.
        SpaceColors colors = new SpaceColors();
        colors.bgPressedColor = getColor("General", "BG_PRESSED_COLOR");
        colors.iconColor = getColor("General", "ICON_COLOR");
        colors.highlightIconColor = getColor("General", "HIGH_LIGHT_ICON_COLOR");
        colors.popupBgColor = getColor("General", "POPUP_BG_COLOR");
        String value = getValue("General", "SPACE_ICON_COLOR");
        // Without SPACE_ICON_COLOR the list stays null, which getSpaceIconStyle checks before
        // indexing.
        if (value == null)
        {
            return colors;
        }
        // Example: a value with three comma-separated entries gives a three-element array in the
        // same order; split drops trailing empty parts, so a trailing comma adds no entry.
        String[] parts = value.split(",");
        colors.spaceIconColors = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            colors.spaceIconColors[i] = ColorUtils.parseColor(parts[i]);
        }
        return colors;
    }

    public final TextStyle getTextStyle(String key)
    {
        TextStyle style = null;
        // Returns null for an empty key or when iniEditor.hasSection(key) is false.
        if (!TextUtils.isEmpty(key) && iniEditor.hasSection(key))
        {
            // Only the two colors are filled; size, fonts, weight, alpha and type keep their field
            // defaults.
            style = new TextStyle();
            style.color = getColor(key, "TEXT_COLOR");
            style.pressedColor = getColor(key, "TEXT_COLOR_PRESSED");
        }
        return style;
    }

    /**
     * Parses an option of the form name,n1,n2 and so on: the first part becomes the image name and
     * the rest become integer params through AppUtils.parseIntOrZero. Example: a value bg,4,8
     * gives name bg and params {4, 8}, and a value bg gives name bg with params null. A null or
     * empty value returns null, and color is never set here, so it stays 0.
     */
    private ImageStyle parseImageStyle(String key, String path)
    {
        ImageStyle style = null;
        String value = iniEditor.get(key, path);
        if (!TextUtils.isEmpty(value))
        {
            style = new ImageStyle();
            String[] parts = value.split(",");
            if (parts.length > 1)
            {
                style.name = parts[0];
                style.params = new int[parts.length - 1];
                for (int i = 0; i < parts.length - 1; i++)
                {
                    style.params[i] = AppUtils.parseIntOrZero(parts[i + 1]);
                }
            }
            else
            {
                style.name = parts[0];
            }
        }
        return style;
    }

    public final Map<String, ImageStyle> getImageStyles(String key)
    {
        Map<String, ImageStyle> styles = null;
        if (!TextUtils.isEmpty(key))
        {
            // The five state option names looked up in the named section; a state whose option is
            // empty is left out of the map.
            String[] keys = {
                "PRESSED", "NORMAL", "DISABLED", "NORMAL_ON", "PRESSED_ON"
            };
            styles = new HashMap<>();
            for (String tempKey : keys)
            {
                ImageStyle imageStyle = parseImageStyle(key, tempKey);
                if (imageStyle != null)
                {
                    styles.put(tempKey, imageStyle);
                }
            }
            // Returns null rather than an empty map when no state has an image, so callers need
            // only test for null.
            if (styles.isEmpty())
            {
                styles = null;
            }
        }
        return styles;
    }

    /**
     * Collects up to three text styles in a fixed order, TEXT_STYLE, LABEL_STYLE, then
     * MINOR_LABEL_STYLE, and each option names a section that getTextStyle reads. An option that
     * names a missing section adds a null entry. An absent option shifts the later positions, so
     * index 1 is not always the label style. An empty list becomes null.
     */
    public final List<TextStyle> getTextStyles(String key)
    {
        List<TextStyle> styles = null;
        if (!TextUtils.isEmpty(key))
        {
            styles = new ArrayList<>();
            if (iniEditor.hasOption(key, "TEXT_STYLE"))
            {
                TextStyle style = getTextStyle(getValue(key, "TEXT_STYLE"));
                styles.add(style);
            }
            if (iniEditor.hasOption(key, "LABEL_STYLE"))
            {
                TextStyle style = getTextStyle(getValue(key, "LABEL_STYLE"));
                styles.add(style);
            }
            if (iniEditor.hasOption(key, "MINOR_LABEL_STYLE"))
            {
                TextStyle style = getTextStyle(getValue(key, "MINOR_LABEL_STYLE"));
                styles.add(style);
            }
            if (styles.isEmpty())
            {
                styles = null;
            }
        }
        return styles;
    }

    /**
     * Reads the section named by LABEL_STYLE; null when the key is empty, the option is absent, or
     * the named section is missing.
     */
    public final TextStyle getLabelStyle(String key)
    {
        if (!TextUtils.isEmpty(key) && iniEditor.hasOption(key, "LABEL_STYLE"))
        {
            return getTextStyle(getValue(key, "LABEL_STYLE"));
        }
        return null;
    }

    /**
     * Same rules as getLabelStyle, following MINOR_LABEL_STYLE instead.
     */
    public final TextStyle getMinorLabelStyle(String key)
    {
        if (!TextUtils.isEmpty(key) && iniEditor.hasOption(key, "MINOR_LABEL_STYLE"))
        {
            return getTextStyle(getValue(key, "MINOR_LABEL_STYLE"));
        }
        return null;
    }

    /**
     * Calls getSpaceColors, which reads every General color on each call, though only the space
     * icon list is used here. SPACE_ICON_COLOR must hold at least two entries, since element 1 is
     * indexed directly.
     */
    public final TextStyle getSpaceIconStyle(String key)
    {
        SpaceColors colors = getSpaceColors();
        TextStyle style = new TextStyle();
        // Only this key fills the colors, when the General section has them: element 0 becomes
        // normal and element 1 focus. Otherwise the style has both colors 0.
        if ("SPACE_ICON_COLOR".equals(key) && colors.spaceIconColors != null)
        {
            int[] spaceIconColors = colors.spaceIconColors;
            style.pressedColor = spaceIconColors[1];
            style.color = spaceIconColors[0];
        }
        return style;
    }

    /**
     * Performs the same lookup as getLabelStyle.
     */
    public final TextStyle getLabelStyleAlt(String key)
    {
        if (!TextUtils.isEmpty(key) && iniEditor.hasOption(key, "LABEL_STYLE"))
        {
            return getTextStyle(getValue(key, "LABEL_STYLE"));
        }
        return null;
    }

    /**
     * There are three results: null for an empty section name, an all-zero Rect when the section
     * or its MARGINS option is missing, and otherwise a Rect built from the first four
     * comma-separated integers. Example: 2,4,6,8 gives left 2, top 4, right 6, bottom 8. A value
     * with fewer than four parts throws ArrayIndexOutOfBoundsException.
     */
    public final Rect getMargins(String key)
    {
        Rect rect = null;
        if (TextUtils.isEmpty(key))
        {
            rect = null;
        }
        else
        {
            if (iniEditor.hasSection(key))
            {
                String value = iniEditor.get(key, "MARGINS");
                if (value != null)
                {
                    String[] matches = value.split(",");
                    {
                        rect = new Rect();
                        rect.left = AppUtils.parseIntOrZero(matches[0]);
                        rect.top = AppUtils.parseIntOrZero(matches[1]);
                        rect.right = AppUtils.parseIntOrZero(matches[2]);
                        rect.bottom = AppUtils.parseIntOrZero(matches[3]);
                        // Returning here means the all-zero Rect below is reached only when the
                        // section or option is missing.
                        return rect;
                    }
                }
            }
            rect = new Rect();
        }
        return rect;
    }

    /**
     * Null when the key is empty or isThemeDefault holds, so a default skin never takes label
     * positions from the INI; otherwise LABEL_POSITION goes to parseRectF.
     */
    public final RectF getLabelPosition(String key)
    {
        if (TextUtils.isEmpty(key) || isThemeDefault())
        {
            return null;
        }
        String value = iniEditor.get(key, "LABEL_POSITION");
        return parseRectF(value);
    }

    /**
     * Same rules as getLabelPosition, reading MINOR_LABEL_POSITION.
     */
    public final RectF getMinorLabelPosition(String key)
    {
        if (TextUtils.isEmpty(key) || isThemeDefault())
        {
            return null;
        }
        String value = iniEditor.get(key, "MINOR_LABEL_POSITION");
        return parseRectF(value);
    }

    /**
     * Null or empty text gives null. Example: 0.1,0.2,0.9,0.8 yields left 0.1, top 0.2, right 0.9,
     * bottom 0.8, and a value with fewer than four parts throws ArrayIndexOutOfBoundsException.
     */
    public static RectF parseRectF(String value)
    {
        if (TextUtils.isEmpty(value))
        {
            return null;
        }
        RectF rect = null;
        String[] positions = value.split(",");
        rect = new RectF();
        rect.left = AppUtils.parseFloatOrZero(positions[0]);
        rect.top = AppUtils.parseFloatOrZero(positions[1]);
        rect.right = AppUtils.parseFloatOrZero(positions[2]);
        rect.bottom = AppUtils.parseFloatOrZero(positions[3]);
        return rect;
    }

    /**
     * Picks one background source in order of precedence: BG_IMAGES, then BG_IMAGE, then BG_COLOR.
     * The first two name a section that getImageStyles reads, and that read may give null.
     * BG_COLOR builds a single NORMAL entry with a null name and a color from getColor. A null or
     * empty result becomes null.
     */
    public final Map<String, ImageStyle> getBackgroundStyles(String key)
    {
        Map<String, ImageStyle> styles = new HashMap<>();
        if (iniEditor.hasOption(key, "BG_IMAGES"))
        {
            styles = getImageStyles(getValue(key, "BG_IMAGES"));
        }
        else if (iniEditor.hasOption(key, "BG_IMAGE"))
        {
            styles = getImageStyles(getValue(key, "BG_IMAGE"));
        }
        else if (iniEditor.hasOption(key, "BG_COLOR"))
        {
            // An ImageStyle with a null name is drawn by SkinConfigItem.getBackgroundBitmap as a
            // solid fill of its color.
            ImageStyle style = new ImageStyle();
            style.color = getColor(key, "BG_COLOR");
            styles.put("NORMAL", style);
        }
        if (styles == null || styles.isEmpty())
        {
            styles = null;
        }
        return styles;
    }

    /**
     * Defaults to true; only the exact text 0 hides the minor label, and only when the key is
     * non-empty and the skin is not the default one. Example: 2 or false still give true.
     */
    public final boolean isMinorLabelVisible(String key)
    {
        if (!TextUtils.isEmpty(key) && !isThemeDefault())
        {
            String value = iniEditor.get(key, "MINOR_LABEL_VISIBLE");
            if (!TextUtils.isEmpty(value))
            {
                if ("1".equals(value))
                {
                    return true;
                }
                if ("0".equals(value))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rules as isMinorLabelVisible, applied to LABEL_VISIBLE.
     */
    public final boolean isLabelVisible(String key)
    {
        if (!TextUtils.isEmpty(key) && !isThemeDefault())
        {
            String value = iniEditor.get(key, "LABEL_VISIBLE");
            if (!TextUtils.isEmpty(value))
            {
                if ("1".equals(value))
                {
                    return true;
                }
                if ("0".equals(value))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same null rules as getLabelPosition, parsing ICON_RECT.
     */
    public final RectF getIconRect(String key)
    {
        if (TextUtils.isEmpty(key) || isThemeDefault())
        {
            return null;
        }
        String value = iniEditor.get(key, "ICON_RECT");
        return parseRectF(value);
    }

    /**
     * Asks SkinManager for skin info only while the cache is null, so a null answer is retried on
     * the next call, and a non-null one is reused for the rest of this reader's life. Null info
     * and an empty skinVersion both count as default.
     */
    private boolean isThemeDefault()
    {
        if (themeSettings == null)
        {
            themeSettings = SkinManager.getInstance().getSkinInfo();
        }
        if (themeSettings == null)
        {
            return true;
        }
        if (TextUtils.isEmpty(themeSettings.skinVersion))
        {
            return true;
        }
        return false;
    }

    /**
     * Mutable holder for one section's text settings; getTextStyle sets only color and
     * pressedColor.
     */
    public static final class TextStyle
    {
        public int alpha = 0;
        public String fontFamily;
        public String fontName;
        public int size;
        public int pressedColor;
        public int color;
        public int weight;
        /** LABEL_STYLE or MINOR_LABEL_STYLE, for styles built from a mapping's label style. */
        public String type;

        /**
         * Builds a new instance field by field instead of calling super.clone, so no Cloneable is
         * needed and the declared exception is never thrown.
         */
        @Override
        protected final Object clone() throws CloneNotSupportedException
        {
            TextStyle txtstyle = new TextStyle();
            txtstyle.color = color;
            txtstyle.pressedColor = pressedColor;
            txtstyle.size = size;
            txtstyle.fontName = fontName;
            txtstyle.alpha = alpha;
            txtstyle.weight = weight;
            txtstyle.type = type;
            return txtstyle;
        }

        @Override
        public final String toString()
        {
            return "normal : " + color + " ## focus >> " + pressedColor + " ## size >> " + size + " ### labenRect >> ";
        }
    }

    /**
     * LabelStyle and PanelStyle hold the same fields as ButtonStyle except fontSize.
     */
    public static final class LabelStyle
    {
        public Map<String, ImageStyle> styles;
        public Rect margins;
        public TextStyle normalStyle;
        public TextStyle focusStyle;
    }

    public static final class PanelStyle
    {
        public Map<String, ImageStyle> styles;
        public Rect margins;
        public TextStyle normalStyle;
        public TextStyle focusStyle;

    }

    /**
     * Its normalStyle and focusStyle colors are what SkinConfigItem falls back to for the accent
     * and background colors.
     */
    public static final class ButtonStyle
    {
        public Map<String, ImageStyle> styles;
        public int fontSize;
        public Rect margins;
        public TextStyle normalStyle;
        public TextStyle focusStyle;
    }

    /**
     * One state's image: a file name with optional integer params from parseImageStyle, or a solid
     * color from BG_COLOR.
     */
    public static final class ImageStyle
    {
        public int color;
        public String name;
        public int[] params;
        public com.tencent.qqpinyin.skin.geometry.FloatRect region;
        public Rect bounds;

        @Override
        public final String toString()
        {
            return name + " ## params ## " + params;
        }
    }

    /**
     * Per-state background maps and text-style lists for one control kind, held as public mutable
     * fields.
     */
    public static final class StateStyles
    {
        public Map<String, ImageStyle> defaultBackground;
        public Map<String, ImageStyle> unsuggestedBackground;
        public Map<String, ImageStyle> suggestedL1Background;
        public Map<String, ImageStyle> suggestedL2Background;
        public Map<String, ImageStyle> suggestedL3Background;
        public Map<String, ImageStyle> popupBackground;
        public TextStyle popupTextStyle;
        public List<TextStyle> textStyles;
        public List<TextStyle> longPressTextStyles;
    }

    /**
     * Mutable description of one control's geometry, images, text styles, icons and flags.
     */
    public static final class ControlStyle
    {
        public int x;
        public int y;
        public int width;
        public int height;
        public Rect margins;
        public Map<String, ImageStyle> images;
        public List<TextStyle> texts;
        public TextStyle labelStyle;
        public TextStyle minorLabelStyle;
        /** Label position; visible is the label's visibility, enabled the minor label's. */
        public RectF pressedBounds;
        public RectF marginBounds;
        public RectF iconRect;
        public String iconNormal;
        public String iconPressed;
        public String iconDisabled;
        public boolean visible;
        public boolean enabled;
        public boolean pressed;
        public boolean useCustomTextSize;
        public int alignment;
        public int offsetX;
        public int offsetY;

        {
            // Defaults: images and texts are empty, and visible and enabled are true.
            images = new HashMap<>();
        }
        {
            texts = new ArrayList<>();
        }
        {
            visible = true;
        }
        {
            enabled = true;
        }

        /**
         * Lists each image entry, then each text style, one per line; the null checks are needed
         * because both fields are public and can be set to null.
         */
        @Override
        public final String toString()
        {
            StringBuffer buffer = new StringBuffer();
            if (images != null)
            {
                for (Map.Entry<String, ImageStyle> entry : images.entrySet())
                {
                    buffer.append(entry);
                    buffer.append("\n");
                }
            }
            if (texts != null)
            {
                for (TextStyle style : texts)
                {
                    buffer.append(style);
                    buffer.append("\n");
                }
            }
            return buffer.toString();
        }
    }

    /**
     * Filled by getSpaceColors; spaceIconColors stays null when SPACE_ICON_COLOR is absent.
     */
    public static final class SpaceColors
    {
        public int bgPressedColor;
        public int highlightIconColor;
        public int iconColor;
        public int[] spaceIconColors;
        public int popupBgColor;

        @Override
        public final String toString()
        {
            return super.toString();
        }
    }
}

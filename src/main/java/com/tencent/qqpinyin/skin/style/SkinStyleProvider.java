/*
 * Reads the phone skin INI file once at construction and answers style queries from it for keys
 * and for the candidate, composing, cloud and popup views. The constructor loads the file and
 * precomputes key backgrounds and text style fallbacks into styleCache. The other getters either
 * pass a section name straight to SkinIniReader or build a view style on first call and keep it in
 * a field for the life of the provider. buildKeyStyle does the heavy work: it merges a key's INI
 * section with the attributes of its MapParser.KeyMapping and may decode icon bitmaps to recolor
 * labels.
 */
package com.tencent.qqpinyin.skin.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SkinSettings;
import com.tencent.qqpinyin.skin.xml.MapParser;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.ColorUtils;
import com.tencent.qqpinyin.util.IniEditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SkinStyleProvider {
    /**
     * Tri-state cache for hasSoundFile: -1 not yet checked, 1 the file exists, 0 it does not.
     */
    private int soundFileState = -1;
    private Context context;
    private SkinIniReader iniReader;
    /**
     * Filled only in the constructor; holds the default, unsuggested and three suggested key
     * backgrounds plus the text, popup and long-press styles.
     */
    private SkinIniReader.StateStyles styleCache;
    /**
     * This field and the next four stay null until their getter first runs, and are then reused
     * unchanged.
     */
    private SkinIniReader.PanelStyle composingStyle;
    private SkinIniReader.ButtonStyle candidateStyle;
    private SkinIniReader.ButtonStyle candidateLandStyle;
    private SkinIniReader.LabelStyle cloudStyle;
    private SkinIniReader.SpaceColors baseStyle;

    public SkinStyleProvider() throws IOException {
        this.context = QQPYInputMethodApplication.getContext();
        IniEditor ini = new IniEditor(false);
        // The folder resource is joined to dataDir with no separator added, so it has to supply
        // its own leading one.
        String iniPath = context.getApplicationInfo().dataDir
                + context.getString(R.string.skin_file_folder)
                + File.separator + "phoneSkin.ini";
        ini.load(iniPath, "UTF-8");
        this.iniReader = new SkinIniReader(ini);
        // In a constructor the field is still null, so this block runs for every new provider.
        if (styleCache == null) {
            styleCache = new SkinIniReader.StateStyles();
            styleCache.defaultBackground = iniReader.getImageStyles("KeyBg_Default");
            styleCache.unsuggestedBackground = iniReader.getImageStyles("KeyBg_UnSuggested");
            styleCache.suggestedL1Background = iniReader.getImageStyles("KeyBg_SuggestedL1");
            styleCache.suggestedL2Background = iniReader.getImageStyles("KeyBg_SuggestedL2");
            styleCache.suggestedL3Background = iniReader.getImageStyles("KeyBg_SuggestedL3");
            styleCache.textStyles = iniReader.getTextStyles("FGStyle");
            // Skins without an FGStyle list get a one-element list built from the single TextStyle
            // section instead.
            if (styleCache.textStyles == null) {
                styleCache.textStyles = new ArrayList<SkinIniReader.TextStyle>();
                SkinIniReader.TextStyle textStyle = iniReader.getTextStyle("TextStyle");
                styleCache.textStyles.add(textStyle);
            }
            // The popup text style likewise prefers FGStyle_Popup and falls back to
            // TextStyle_Popup.
            styleCache.popupTextStyle = iniReader.getLabelStyleAlt("FGStyle_Popup");
            if (styleCache.popupTextStyle == null) {
                styleCache.popupTextStyle = iniReader.getTextStyle("TextStyle_Popup");
            }
            styleCache.longPressTextStyles = iniReader.getTextStyles("FGStyle_Phone_Popup_LongPress");
            if (styleCache.longPressTextStyles == null) {
                // The fallback builds the list as label then minor label and tags each with its
                // type; it writes type on both results without a null check.
                styleCache.longPressTextStyles = new ArrayList<SkinIniReader.TextStyle>();
                SkinIniReader.TextStyle textStyle = iniReader.getTextStyle("TextStyle_Popup_Phone_LongPress");
                textStyle.type = "LABEL_STYLE";
                SkinIniReader.TextStyle minorTextStyle = iniReader.getTextStyle("TextStyle_Popup_Phone_Minor_LongPress");
                minorTextStyle.type = "MINOR_LABEL_STYLE";
                styleCache.longPressTextStyles.add(textStyle);
                styleCache.longPressTextStyles.add(minorTextStyle);
            }
            // Popup backgrounds come from the PopupBG background styles, else from the
            // BgPopup_Rect image styles.
            styleCache.popupBackground = iniReader.getBackgroundStyles("PopupBG");
            if (styleCache.popupBackground == null) {
                styleCache.popupBackground = iniReader.getImageStyles("BgPopup_Rect");
            }
        }

    }

    public SkinIniReader.TextStyle getTextStyle(String name) {
        return iniReader.getTextStyle(name);
    }

    public Map<String, SkinIniReader.ImageStyle> getBgMap(String sectionName, String keyName) {
        // Two-step lookup: the value stored under keyName is itself the name passed to
        // getImageStyles; a missing section or key gives null.
        return iniReader.hasSection(sectionName) && iniReader.hasKey(sectionName, keyName) ?
                iniReader.getImageStyles(iniReader.getValue(sectionName, keyName)) : null;
    }

    public int[] getIntArray(String name) {
        return iniReader.getColors(name);
    }

    public int getColor(String sectionName, String keyName) {
        return iniReader.getColor(sectionName, keyName);
    }

    public Map<String, SkinIniReader.ImageStyle> buildBackgroundMap(MapParser.KeyMapping map) {
        // Builds a single-entry map keyed "NORMAL" from the section named by the mapping target;
        // the result is null when that section is missing or BG_STYLE is neither "1" nor "2".
        String id = map.getTarget();
        Map<String, SkinIniReader.ImageStyle> styles = null;
        String qwertKey = map.getAttributes().get("BG_QWERTY_IMAGE");
        if (iniReader.hasSection(id)) {
            String bgStyle = iniReader.getValue(id, "BG_STYLE");
            if ("1".equals(bgStyle)) {
                // BG_QWERTY_IMAGE names which INI key to read for the image; if that attribute, or
                // the value found under it, is empty, BG_IMAGE is used, so an attribute naming a
                // key the section lacks still ends up with the BG_IMAGE value.
                String key = TextUtils.isEmpty(qwertKey) ? "BG_IMAGE" : qwertKey;
                String image = iniReader.getValue(id, key);
                image = TextUtils.isEmpty(image) ? iniReader.getValue(id, "BG_IMAGE") : image;
                SkinIniReader.ImageStyle imageStyle = new SkinIniReader.ImageStyle();
                imageStyle.name = image;
                styles = new HashMap<String, SkinIniReader.ImageStyle>();
                styles.put("NORMAL", imageStyle);

            } else if ("2".equals(bgStyle)) {
                SkinIniReader.ImageStyle imageStyle = new SkinIniReader.ImageStyle();
                // Style "2" gives a color-only ImageStyle with no image name.
                imageStyle.color = iniReader.getColor(id, "BG_COLOR");
                styles = new HashMap<String, SkinIniReader.ImageStyle>();
                styles.put("NORMAL", imageStyle);
            }
        }
        return styles;
    }

    public Map<String, SkinIniReader.ImageStyle> getBgStyleMap(String id) {
        // Works like buildBackgroundMap without the mapping attribute, so style "1" always reads
        // BG_IMAGE.
        Map<String, SkinIniReader.ImageStyle> styles = null;
        if (iniReader.hasSection(id)) {
            String bgStyle = iniReader.getValue(id, "BG_STYLE");
            if ("1".equals(bgStyle)) {
                String image = iniReader.getValue(id, "BG_IMAGE");
                SkinIniReader.ImageStyle imageStyle = new SkinIniReader.ImageStyle();
                imageStyle.name = image;
                styles = new HashMap<String, SkinIniReader.ImageStyle>();
                styles.put("NORMAL", imageStyle);

            } else if ("2".equals(bgStyle)) {
                SkinIniReader.ImageStyle imageStyle = new SkinIniReader.ImageStyle();
                imageStyle.color = iniReader.getColor(id, "BG_COLOR");
                styles = new HashMap<String, SkinIniReader.ImageStyle>();
                styles.put("NORMAL", imageStyle);
            }
        }
        return styles;
    }

    public Map<String, SkinIniReader.ImageStyle> getBgMapByName(String name) {
        return iniReader.getImageStyles(name);
    }

    public SkinIniReader.ControlStyle buildKeyStyle(MapParser.KeyMapping map) {
        // The result stays null when the mapping has no target; otherwise the steps below all fill
        // this one ControlStyle.
        SkinIniReader.ControlStyle style = null;
        if (!TextUtils.isEmpty(map.getTarget())) {
            style = new SkinIniReader.ControlStyle();
            String id = map.getTarget();
            // A target without its own section falls back to the mapping's default value as the
            // section id, and that id is not checked again.
            if (!iniReader.hasSection(id)) {
                id = map.getDefaultValue();
            }
            Map<String, String> shotkeys = map.getAttributes();
            // Backgrounds come from the section's background styles, else from the image styles
            // named by the BG_IMAGES attribute.
            style.images = iniReader.getBackgroundStyles(id);
            if (style.images == null) {
                style.images = iniReader.getImageStyles(shotkeys.get(
                        "BG_IMAGES"));
            }

            String styleName = iniReader.getValue(id, "FG_STYLE");
            boolean textVisible = hasTextVisible(shotkeys);
            // QQ_TEXT_VISIBLE set to "1" forces the label on even when the FG_STYLE section hides
            // it.
            style.visible = iniReader.isLabelVisible(styleName) || textVisible;
            style.pressedBounds = iniReader.getLabelPosition(styleName);
            String value = shotkeys.get("Recal");
            // pressed is true only for a Recal attribute of exactly "1".
            style.pressed = !TextUtils.isEmpty(value) && (value.equals("1"));
            if (style.visible) {
                style.labelStyle = iniReader.getLabelStyle(styleName);
                // When the section's FG_STYLE has no label style, visibility, position and style
                // are all read again from the mapping's FG_STYLE attribute.
                if (style.labelStyle == null) {
                    style.visible = iniReader.isLabelVisible(shotkeys.get(
                            "FG_STYLE")) || textVisible;
                    style.pressedBounds = iniReader.getLabelPosition(shotkeys.get(
                            "FG_STYLE"));
                    style.labelStyle = iniReader.getLabelStyle(shotkeys.get("FG_STYLE"));
                }
                if (style.labelStyle == null) {
                    // Last resorts, in order: the mapping's own label style name, tagged
                    // LABEL_STYLE, then the space icon style named by the General attribute.
                    if (!TextUtils.isEmpty(map.getLabelStyle())) {
                        SkinIniReader.TextStyle textStyle =
                                iniReader.getTextStyle(map.getLabelStyle());
                        if (textStyle != null) {
                            textStyle.type = "LABEL_STYLE";
                            style.labelStyle = textStyle;
                        }
                    } else if (!TextUtils.isEmpty(shotkeys.get("General"))) {
                        style.labelStyle = iniReader.getSpaceIconStyle(shotkeys.get("General"));
                    }
                }
                if (style.labelStyle != null) {
                    // The mapping's Label attribute replaces fontName on whichever style was
                    // found, overwriting the INI value, even with null when the attribute is
                    // absent.
                    style.labelStyle.fontName = shotkeys.get("Label");
                    // QQ_POSITION "1" clears the position; otherwise a missing position comes from
                    // the LABEL_POSITION attribute.
                    if ("1".equals(shotkeys.get("QQ_POSITION"))) {
                        style.pressedBounds = null;
                    } else if (style.pressedBounds == null) {
                        style.pressedBounds =
                                iniReader.parseRectF(shotkeys.get("LABEL_POSITION"));
                    }
                    // 字重
                    if (!hasSoundFile() && !TextUtils.isEmpty(shotkeys.get("Weight"))) {
                        // Weight is applied only when hasSoundFile finds no arial.ttf, with 0 as
                        // the parse default.
                        style.labelStyle.weight = AppUtils.parseIntOrDefault(shotkeys.get("Weight"), 0);
                    }

                    style.texts.add(style.labelStyle);
                }
            }
            // The minor label is worked out even when the label is hidden, using the same
            // visibility override and fallback order as the label.
            style.enabled = iniReader.isMinorLabelVisible(styleName) || textVisible;
            style.marginBounds = iniReader.getMinorLabelPosition(styleName);
            if (style.enabled) {
                style.minorLabelStyle = iniReader.getMinorLabelStyle(styleName);
                if (style.minorLabelStyle == null) {
                    style.enabled = iniReader.isMinorLabelVisible(shotkeys.get(
                            "FG_STYLE")) || textVisible;
                    style.marginBounds = iniReader.getMinorLabelPosition(shotkeys.get(
                            "FG_STYLE"));
                    style.minorLabelStyle = iniReader.getMinorLabelStyle(shotkeys.get(
                            "FG_STYLE"));
                }
                // After the FG_STYLE fallbacks, the mapping's minor label style name is tried and
                // tagged MINOR_LABEL_STYLE.
                if (style.minorLabelStyle == null &&
                        !TextUtils.isEmpty(map.getMinorLabelStyle())) {
                    SkinIniReader.TextStyle textStyle =
                            iniReader.getTextStyle(map.getMinorLabelStyle());
                    if (textStyle != null) {
                        textStyle.type = "MINOR_LABEL_STYLE";
                        style.minorLabelStyle = textStyle;
                    }
                }
                if (style.minorLabelStyle != null) {
                    // As for the label, the MinorLabel attribute replaces fontName, and
                    // MINOR_LABEL_POSITION fills a missing position unless QQ_POSITION is "1".
                    style.minorLabelStyle.fontName = shotkeys.get("MinorLabel");
                    if ("1".equals(shotkeys.get("QQ_POSITION"))) {
                        style.marginBounds = null;
                    } else if (style.marginBounds == null) {
                        style.marginBounds = iniReader.parseRectF(shotkeys.get("MINOR_LABEL_POSITION"));
                    }
                    style.texts.add(style.minorLabelStyle);
                } else if ("1".equals(shotkeys.get("QQ_MinorLabel")) && style.labelStyle != null) {
                    try {
                        style.minorLabelStyle = (SkinIniReader.TextStyle) style.labelStyle.clone();
                        style.minorLabelStyle.fontName = shotkeys.get("MinorLabel");
                        style.texts.add(style.minorLabelStyle);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
            String switchStr = shotkeys.get("QQ_SWITCH_LABEL_RECT");
            boolean switchRect = !TextUtils.isEmpty(switchStr) && switchStr.equals("1");
            // QQ_SWITCH_LABEL_RECT "1" swaps the label and minor label rectangles when at least
            // one of them exists.
            if (switchRect && (style.marginBounds != null || style.pressedBounds != null)) {
                RectF temp = style.marginBounds;
                style.marginBounds = style.pressedBounds;
                style.pressedBounds = temp;
                if (style.marginBounds != null && !style.marginBounds.isEmpty()
                        && style.pressedBounds != null) {
                    // After the swap, a non-empty minor rectangle shifts the label rectangle left
                    // by its own width, in place: a label at (10, 0, 30, 20) becomes (-10, 0, 10,
                    // 20).
                    float offset = style.pressedBounds.width();
                    style.pressedBounds.left -= offset;
                    style.pressedBounds.right -= offset;
                }
            }
            // Keys with no text get texts set to null unless DEFAULT_COLOR is given.
            if (style.texts.isEmpty()) {
                String defColor = shotkeys.get("DEFAULT_COLOR");
                if (TextUtils.isEmpty(defColor)) {
                    style.texts = null;
                } else {
                    // DEFAULT_COLOR reads as "normal,pressed"; with one entry both colors are the
                    // same, and entries past the second are ignored.
                    String[] defColors = defColor.split(",");
                    int[] defColorInts = new int[]{
                            ColorUtils.parseColor(defColors[0]),
                            ColorUtils.parseColor(defColors[defColors.length > 1 ? 1 : 0])
                    };
                    style.labelStyle = new SkinIniReader.TextStyle();
                    style.labelStyle.color = defColorInts[0];
                    style.labelStyle.pressedColor = defColorInts[1];
                    style.texts.add(style.labelStyle);
                }
            }
            style.margins = iniReader.getMargins(id);

            String iconName = iniReader.getValue(id, "ICON");
            String iconNames = iniReader.getValue(id, "ICONS");
            String iconPNames = iniReader.getValue(id, "ICON_PRESSED");
            String iconDNames = iniReader.getValue(id, "ICON_DISABLED");
            // icon_index, default 0, picks an entry from the comma lists ICONS, ICON_PRESSED and
            // ICON_DISABLED; each falls back to the single ICON value, so pressed and disabled
            // reuse the normal icon when their list is absent.
            int index = AppUtils.parseIntOrDefault(shotkeys.get("icon_index"), 0);
            style.iconNormal = pickIconName(index, iconNames, iconName);
            style.iconPressed = pickIconName(index, iconPNames, iconName);
            style.iconDisabled = pickIconName(index, iconDNames, iconName);

            // Outside special skins, mapping attributes fill any icon name the INI left empty, and
            // an ICON_RECT attribute sets the icon rectangle.
            if (!SkinSettings.isSpecialSkin()) {
                // 按键图标
                if (TextUtils.isEmpty(style.iconNormal)) {
                    style.iconNormal = shotkeys.get("ICON");
                }
                if (TextUtils.isEmpty(style.iconPressed)) {
                    style.iconPressed = shotkeys.get("ICON_PRESSED");
                }
                if (TextUtils.isEmpty(style.iconDisabled)) {
                    style.iconDisabled = shotkeys.get("ICON_DISABLED");
                }

                // 按键图标逻辑
                if(!TextUtils.isEmpty(shotkeys.get("ICON_RECT"))) {
                    style.iconRect = iniReader.parseRectF(shotkeys.get("ICON_RECT"));
                }
            }

            // FG_STYLE is read again, now falling back to the mapping attribute, so an icon
            // rectangle from that style overrides ICON_RECT.
            styleName = iniReader.getValue(id, "FG_STYLE");
            styleName = TextUtils.isEmpty(styleName) ? shotkeys.get("FG_STYLE") : styleName;

            RectF rect = iniReader.getIconRect(styleName);
            if (rect != null) {
                style.iconRect = rect;
            }

            // Only keys with QQ_TEXT_VISIBLE "1", or with a NORMAL background of space.png while
            // keyboard layout index 0 is active, go on to recoloring; all others return here.
            if (!hasTextVisible(shotkeys)) {
                Map<String, SkinIniReader.ImageStyle> bgs = style.images;
                int skinIndex = SkinManager.getInstance().getKeyboardLayout();
                String image = null;
                if (bgs != null) {
                    SkinIniReader.ImageStyle imageStyle = bgs.get("NORMAL");
                    image = imageStyle == null ? null : imageStyle.name;
                }
                boolean spaceBg = "space.png".equals(image);
                boolean builtinSkin = skinIndex == 0;
                if (!spaceBg || !builtinSkin) {
                    return style;
                }
            }
            // colour the labels from the icon images, then drop the icons
            if (!TextUtils.isEmpty(style.iconNormal)) {
                // The normal icon's dominant color becomes the text color, or the base iconColor
                // when decoding gives no bitmap; each bitmap is recycled right after sampling.
                Bitmap bmp = BitmapFactory.decodeFile(ImeSkinController.skinFolderPath + style.iconNormal);
                int bgColor = getBaseStyle().iconColor;
                if (bmp != null) {
                    bgColor = ColorUtils.dominantColor(bmp, new Rect(0, 0,
                            bmp.getWidth(), bmp.getHeight()));
                    bmp.recycle();
                    bmp = null;
                }
                // If the chosen color is Color.BLACK the text colors stay untouched, yet the icon
                // names are still cleared below.
                if (bgColor != Color.BLACK) {
                    int color = getBaseStyle().highlightIconColor;
                    // The pressed color comes from the pressed icon, defaulting to
                    // highlightIconColor if it fails to decode; with no pressed icon name it
                    // equals the normal color.
                    if (!TextUtils.isEmpty(style.iconPressed)) {
                        bmp = BitmapFactory.decodeFile(ImeSkinController.skinFolderPath + style.iconPressed);
                        if (bmp != null) {
                            color = ColorUtils.dominantColor(bmp, new Rect(0, 0,
                                    bmp.getWidth(), bmp.getHeight()));
                            bmp.recycle();
                            bmp = null;
                        }
                    } else {
                        color = bgColor;
                    }

                    if (style.texts != null) {
                        // texts is null here when the key had no text and no DEFAULT_COLOR, so
                        // nothing is recolored.
                        for (SkinIniReader.TextStyle textStyle : style.texts) {
                            textStyle.color = bgColor;
                            textStyle.pressedColor = color;
                        }
                    }
                }
                style.iconNormal = null;
                style.iconPressed = null;
                style.iconDisabled = null;
            }
        }
        return style;
    }

    private static boolean hasTextVisible(Map<String, String> shotkeys) {
        // True only when QQ_TEXT_VISIBLE is exactly "1".
        String isTextVisible = shotkeys.get("QQ_TEXT_VISIBLE");
        return !TextUtils.isEmpty(isTextVisible) && isTextVisible.equals("1");
    }

    private static String pickIconName(int index, String iconNames, String defaultIcon) {
        if (!TextUtils.isEmpty(iconNames)) {
            // Example: names "a.png, b.png" with index 1 give "b.png" after trimming; index 2 or
            // an empty list gives the default.
            String[] iconArray = iconNames.split(",");
            if (iconArray != null && iconArray.length > index) {
                defaultIcon = iconArray[index].trim();
            }
        }
        return defaultIcon;
    }

    public boolean hasSoundFile() {
        // Checked once per provider: whether arial.ttf exists in the sound folder under dataDir is
        // stored, so later file changes are not seen.
        if (soundFileState == -1) {
            StringBuilder builder = new StringBuilder(
                    context.getApplicationInfo().dataDir);
            builder.append(context.getString(R.string.skin_sound_file_folder));
            builder.append("/arial.ttf");
            soundFileState = new File(builder.toString()).exists() ? 1 : 0;
        }
        return soundFileState == 1;
    }

    public SkinIniReader.PanelStyle getComposingStyle() {
        if (composingStyle != null) {
            return composingStyle;
        }
        // Built on first call from the composing and committed text styles plus the ComposingView
        // section, then returned as the same object on later calls.
        composingStyle = new SkinIniReader.PanelStyle();
        composingStyle.normalStyle = iniReader.getTextStyle("TextStyle_Composing");
        composingStyle.focusStyle = iniReader.getTextStyle("TextStyle_Committed");
        composingStyle.styles = iniReader.getBackgroundStyles("ComposingView");
        composingStyle.margins = iniReader.getMargins("ComposingView");
        return composingStyle;
    }

    public SkinIniReader.ButtonStyle getCandidateStyle() {
        if (candidateStyle != null) {
            return candidateStyle;
        }
        candidateStyle = new SkinIniReader.ButtonStyle();
        candidateStyle.styles = iniReader.getBackgroundStyles("CandidateView");
        candidateStyle.normalStyle = iniReader.getTextStyle("TextStyle_Candidate");
        candidateStyle.focusStyle = iniReader.getTextStyle("TextStyle_Candidate_Highlight");
        // The normal and highlight styles swap colors for pressing: normal color A and highlight B
        // give normal pressed B and highlight pressed A. Both styles are dereferenced without a
        // null check.
        candidateStyle.normalStyle.pressedColor = candidateStyle.focusStyle.color;
        candidateStyle.focusStyle.pressedColor = candidateStyle.normalStyle.color;
        candidateStyle.margins = iniReader.getMargins("CandidateView");
        return candidateStyle;
    }

    public SkinIniReader.ButtonStyle getCandidateLandStyle() {
        if (candidateLandStyle != null) {
            return candidateLandStyle;
        }
        // Same as getCandidateStyle but with CandidateViewLand backgrounds and margins; the text
        // styles are read from the same sections again.
        candidateLandStyle = new SkinIniReader.ButtonStyle();
        candidateLandStyle.styles = iniReader.getBackgroundStyles("CandidateViewLand");
        candidateLandStyle.normalStyle = iniReader.getTextStyle("TextStyle_Candidate");
        candidateLandStyle.focusStyle = iniReader.getTextStyle("TextStyle_Candidate_Highlight");
        candidateLandStyle.normalStyle.pressedColor = candidateLandStyle.focusStyle.color;
        candidateLandStyle.focusStyle.pressedColor = candidateLandStyle.normalStyle.color;
        candidateLandStyle.margins = iniReader.getMargins("CandidateViewLand");
        return candidateLandStyle;
    }

    public SkinIniReader.LabelStyle getCloudStyle() {
        if (cloudStyle != null) {
            return cloudStyle;
        }
        // Cloud styles are cached like the others but keep their pressed colors as read.
        cloudStyle = new SkinIniReader.LabelStyle();
        cloudStyle.styles = iniReader.getBackgroundStyles("CloudView");
        cloudStyle.normalStyle = iniReader.getTextStyle("TextStyle_Cloud");
        cloudStyle.focusStyle = iniReader.getTextStyle("TextStyle_Cloud_Highlight");
        cloudStyle.margins = iniReader.getMargins("CloudView");
        return cloudStyle;
    }

    public Map<String, SkinIniReader.ImageStyle> getPopupBgMap(String name) {
        // Popup maps are read as background styles, while getBgImageMap and getBgMapByName read
        // image styles; none of them are cached.
        return iniReader.getBackgroundStyles(name);
    }

    public Map<String, SkinIniReader.ImageStyle> getBgImageMap(String name) {
        return iniReader.getImageStyles(name);
    }

    public SkinIniReader.SpaceColors getBaseStyle() {
        if (baseStyle != null) {
            return baseStyle;
        }
        // Cached once non-null; a null result is read again on the next call. buildKeyStyle takes
        // its fallback icon colors from here.
        baseStyle = iniReader.getSpaceColors();
        return baseStyle;
    }
}

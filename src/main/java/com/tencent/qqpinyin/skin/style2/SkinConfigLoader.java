/*
 * Reads the phone skin INI file once and turns its sections into style objects for keys, popups,
 * the candidate and cloud bars and the composing view. The constructor loads the file into a
 * SkinIniParser and at once builds the keyboard style set; the other panel getters build their
 * result on first call and keep it in a field for the life of the loader. buildKeyStyle is the
 * per-key path: it resolves which section applies, then fills backgrounds, labels, margins and
 * icons into a new SkinConfig. Flags and fallback names come from the key binding's extras map.
 */
package com.tencent.qqpinyin.skin.style2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.ThemeSkinManager;
import com.tencent.qqpinyin.skin.data.impl.TextStyleSpec;
import com.tencent.qqpinyin.skin.loader.KeyboardSkinParser.KeyBinding;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.ColorScheme;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.ImageSpec;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.KeyLayout;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.LabelLayout;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.PanelLayout;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.SkinConfig;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.StyleSet;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.TextStyle;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SkinConfigLoader {

    /**
     * Parser over the loaded INI file; every lookup in this class goes through it.
     */
    private SkinIniParser skinConfig;

    /**
     * Lazily built caches; each stays null until its getter runs once.
     */
    private PanelLayout candidateLandStyles;
    private PanelLayout candidateStyles;

    private LabelLayout composingStyles;

    private KeyLayout cloudStyles;

    private StyleSet keyboardStyles;

    /**
     * Cached result of the file check in hasSoundFile: -1 not yet checked, 1 present, 0 absent.
     */
    private int soundFileState = -1;

    private ColorScheme defaultStyle;
    private Context context;

    /**
     * The file is parsed here, so a failed read surfaces as IOException from the constructor;
     * getKeyboardStyles runs next so its cache is filled before any caller asks.
     */
    public SkinConfigLoader()throws IOException {
        context = QQPYInputMethodApplication.getApplictionContext();
        loadConfig();
        getKeyboardStyles();
    }

    /**
     * The path joins the app data directory, the skin folder string resource and the file name
     * phoneSkin.ini, read as UTF-8.
     */
    private void loadConfig() throws IOException {
        IniEditor iniEditor = new IniEditor(false);
        iniEditor.load(FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder)
                +File.separator + "phoneSkin.ini", "UTF-8");
        skinConfig = new SkinIniParser(iniEditor);
    }

    public TextStyle findTextStyle(String style) {
        return skinConfig.getTextStyle(style);
    }

    /**
     * Returns null unless the section exists and has the given key; the key's value then names the
     * state-image map to resolve.
     */
    public Map<String, ImageSpec> getImageBackgrounds(String rect, String section) {
        Map<String, ImageSpec> images = null;
        if (skinConfig.hasSection(rect) && skinConfig.hasKey(rect, section)) {
            String bgMap = skinConfig.getString(rect, section);
            images = skinConfig.getStateImages(bgMap);
        }
        return images;
    }

    public int[] getIntArray(String rect) {
        return skinConfig.getTextColors(rect);
    }

    public int getIntValue(String rect, String section) {
        return skinConfig.getColor(rect, section);
    }


    /**
     * Builds a one-entry map under "NORMAL" from a section's BG_STYLE: "1" means an image, "2" a
     * color from BG_COLOR; a missing section or any other value returns null. For an image, the
     * extras' BG_QWERTY_IMAGE names which key of the section holds the image name, so a value of
     * "BG_IMAGE_WIDE" reads that key; without it the key is BG_IMAGE.
     */
    public Map<String, ImageSpec> buildStateBackgrounds(KeyBinding styleInfo) {

        Map<String, ImageSpec> imageStatsMap = null;

        String styleName = styleInfo.getTarget();

        String oldBgName = (String) styleInfo.getExtras().get("BG_QWERTY_IMAGE");

        if (skinConfig.hasSection(styleName)) {
            String bgStyleValue = skinConfig.getString(styleName, "BG_STYLE");

            //BG_STYLE: 1  ，有图片背景
            if ("1".equals(bgStyleValue)) {

                String newBgName;
                if (!TextUtils.isEmpty(oldBgName)) {                    //先通过 BG_QWERTY_IMAGE 项来确定 skin 背景名
                    newBgName = oldBgName;
                } else {
                    newBgName = "BG_IMAGE";
                }
                // The chosen key may be empty or missing in this section, which is why BG_IMAGE is
                // read again below as the fallback.
                String stateBGNname = skinConfig.getString(styleName, newBgName);

                if(TextUtils.isEmpty(stateBGNname)){                        //查找不到背景，用原来布局中的
                    stateBGNname = skinConfig.getString(styleName, "BG_IMAGE");
                }

                ImageSpec imageSpec = new ImageSpec();
                imageSpec.imagePath = stateBGNname;

                imageStatsMap = new HashMap<String, ImageSpec>();
                imageStatsMap.put("NORMAL", imageSpec);
            } else if ("2".equals(bgStyleValue)) {

                ImageSpec imageSpec = new ImageSpec();
                imageSpec.color = skinConfig.getColor(styleName, "BG_COLOR");

                imageStatsMap = new HashMap<String, ImageSpec>();
                imageStatsMap.put("NORMAL", imageSpec);
            }

        }

        return imageStatsMap;
    }

    /**
     * Same BG_STYLE rules as buildStateBackgrounds, but the image always comes from BG_IMAGE and
     * no key binding is involved.
     */
    public Map<String, ImageSpec> getBackgroundStyles(String styleName){

        Map<String, ImageSpec> imageStatsMap = null;

        if (skinConfig.hasSection(styleName)) {
            String bgStyleValue = skinConfig.getString(styleName, "BG_STYLE");

            //BG_STYLE: 1 ，有图片背景
            if ("1".equals(bgStyleValue)) {

                String stateBGNname = skinConfig.getString(styleName, "BG_IMAGE");

                ImageSpec imageSpec = new ImageSpec();
                imageSpec.imagePath = stateBGNname;

                imageStatsMap = new HashMap<String, ImageSpec>();
                imageStatsMap.put("NORMAL", imageSpec);
            } else if ("2".equals(bgStyleValue)) {

                ImageSpec imageSpec = new ImageSpec();
                imageSpec.color = skinConfig.getColor(styleName, "BG_COLOR");

                imageStatsMap = new HashMap<String, ImageSpec>();
                imageStatsMap.put("NORMAL", imageSpec);
            }

        }

        return imageStatsMap;
    }


    public Map<String, ImageSpec> getStyleMap(String styleName) {
        return skinConfig.getStateImages(styleName);
    }


    /**
     * Returns null for a binding without a target section name; otherwise always a new SkinConfig,
     * even when none of its parts could be resolved.
     */
    public SkinConfig buildKeyStyle(KeyBinding styleInfo) {
        if (TextUtils.isEmpty(styleInfo.getTarget()))
            return null;

        SkinConfig buildStyle = new SkinConfig();

        fillKeyStyle(styleInfo, buildStyle);

        return buildStyle;
    }

    /**
     * When the target section is absent, the binding's default value is used as the section name
     * instead, and every later lookup reads that name.
     */
    private void fillKeyStyle(KeyBinding styleInfo, SkinConfig buildStyle) {


        String normalStyle = styleInfo.getTarget();
        if (!skinConfig.hasSection(normalStyle)) {
            normalStyle = styleInfo.getDefaultValue();
        }

        Map<String, String> extras = styleInfo.getExtras();


        // Background images come from the section first; only when it gives none does the extras'
        // BG_IMAGES name a state-image map.
        buildStyle.stateImages = skinConfig.getBackgroundImages(normalStyle);
        if(buildStyle.stateImages == null){

            String bgImageName = extras.get("BG_IMAGES");
            buildStyle.stateImages = skinConfig.getStateImages(bgImageName);
        }

        // Labels must be filled before icons: fillIconStyles reads labelStyle's normal and focus
        // colors to tint the icons.
        fillLabelStyles(styleInfo, buildStyle, normalStyle, extras);
        buildStyle.margins = skinConfig.getMargins(normalStyle);
        fillIconStyles(buildStyle, normalStyle, extras);

    }



    /**
     * These three checks are true only for the exact value "1"; a missing key, an empty value or
     * any other text gives false.
     */
    private boolean isQQTextVisible(Map<String, String> styleAttribute){

        String qqTextVisible = styleAttribute.get("QQ_TEXT_VISIBLE");
        if (!TextUtils.isEmpty(qqTextVisible) && qqTextVisible.equals("1")){
            return true;
        }
        return false;
    }

    private boolean isRecalEnabled(Map<String, String> styleAttribute){

        String reCalEnable = styleAttribute.get("Recal");
        if (!TextUtils.isEmpty(reCalEnable) && reCalEnable.equals("1")){
            return true;
        }
        return false;
    }

    private boolean isFlagSet(Map<String, String> styleAttribute, String key){

        String flag = styleAttribute.get(key);
        if (!TextUtils.isEmpty(flag) && flag.equals("1")){
            return true;
        }
        return false;
    }

    /**
     * Icons come from one of two sources. If the section names a normal icon (from ICONS by
     * icon_index, else ICON), it is used with its pressed and disabled forms and a default
     * centered rect. Otherwise the extras' ICON and SUB_ICON build sized icon specs with pressed
     * variants. With QQ_TEXT_VISIBLE set, the section icon is dropped in favor of the extras path,
     * and that icon's dominant color tints the extras icons.
     */
    private void fillIconStyles(SkinConfig buildStyle, String normalStyle,
                                Map<String, String> styleAttribute) {

        String defaultIconNames = skinConfig.getString(normalStyle, "ICON");
        String normalIconNames = skinConfig.getString(normalStyle, "ICONS");
        String pressedIconNames = skinConfig.getString(normalStyle, "ICON_PRESSED");
        String disableIconNames = skinConfig.getString(normalStyle, "ICON_DISABLED");

        // icon_index picks the entry within the comma lists, with 0 passed as the fallback.
        int iconStyleIndex = UiUtils.parseIntOrDefault(styleAttribute.get("icon_index"), 0);
        String normalIcon = pickIconName(iconStyleIndex, normalIconNames, defaultIconNames);
        String pressedIcon = pickIconName(iconStyleIndex, pressedIconNames, defaultIconNames);
        String disabledIcon = pickIconName(iconStyleIndex, disableIconNames, defaultIconNames);

        boolean qq_text_visiable = isQQTextVisible(styleAttribute);

        RectF iconRect = null;
        int bitmapColor = 0;
        // The section's FG_STYLE wins; the extras' FG_STYLE is read only when the section has
        // none. Its icon rect is kept unless QQ text mode clears it below.
        String fgStyle = skinConfig.getString(normalStyle, "FG_STYLE");
        if (TextUtils.isEmpty(fgStyle))
            fgStyle = styleAttribute.get("FG_STYLE");
        iconRect = skinConfig.getIconRect(fgStyle);

        // The color is sampled from the section icon before that icon is cleared, so QQ text mode
        // both hides the icon and reuses its color for the replacement icons.
        if(qq_text_visiable == true){

            bitmapColor = getBitmapColor(normalIcon);
            normalIcon = null;
            iconRect = null;
        }

        //如果已经有默认的image，就不再显示其他的了。
        if(TextUtils.isEmpty(normalIcon)){
            String iconName = styleAttribute.get("ICON");
            if (!TextUtils.isEmpty(iconName)) {
                if(qq_text_visiable == true){
                    // In QQ text mode the "color_" prefix selects another image name, so "mic.png"
                    // becomes "color_mic.png".
                    iconName = "color_" + iconName;
                }

                TextStyleSpec icon = createIcon(styleAttribute, iconName, "ICON_SIZE");
                // setDepth receives a color: the sampled icon color in QQ text mode, else the
                // label's normal color; with neither, the spec keeps its default.
                if(qq_text_visiable == true)
                    icon.setDepth(bitmapColor);
                else if(buildStyle.labelStyle != null)
                    icon.setDepth(buildStyle.labelStyle.normalColor);
                buildStyle.primaryItems.add(icon);

                // The pressed icon reuses the normal icon's size, so the size only needs to be
                // given once in ICON_SIZE; its color is the label's focus color.
                String pressIconName = ThemeSkinManager.pressedName(iconName, "press");
                icon = new TextStyleSpec(pressIconName, icon.getWidth(), icon.getHeight());
                if(qq_text_visiable == true)
                    icon.setDepth(bitmapColor);
                else if(buildStyle.labelStyle != null)
                    icon.setDepth(buildStyle.labelStyle.focusColor);
                buildStyle.secondaryItems.add(icon);

                // Rect priority: the FG_STYLE icon rect, then the extras' ICON_RECT, then a rect
                // of the icon's size at the origin. Example: ICON_SIZE "40,30" without the other
                // two gives (0, 0, 40, 30).
                if(iconRect != null) {
                    buildStyle.iconRect = iconRect;
                } else {
                    String iconRectValue = styleAttribute.get("ICON_RECT");
                    if (!TextUtils.isEmpty(iconRectValue)) {
                        iconRect = skinConfig.parseRectF(styleAttribute.get("ICON_RECT"));
                        buildStyle.iconRect = iconRect;
                    } else {
                        iconRect = new RectF(0, 0, icon.getWidth(), icon.getHeight());
                        buildStyle.iconRect = iconRect;
                    }
                }
            }

            String subIconName = styleAttribute.get("SUB_ICON");
            if (!TextUtils.isEmpty(subIconName)) {

                TextStyleSpec icon = createIcon(styleAttribute, subIconName,
                        "SUB_ICON_SIZE");
                if(qq_text_visiable == true)
                    icon.setDepth(bitmapColor);
                else if(buildStyle.labelStyle != null)
                    icon.setDepth(buildStyle.labelStyle.normalColor);
                // Inserting at index 0 puts the sub icon ahead of the main icon in both lists; its
                // size comes from SUB_ICON_SIZE.
                buildStyle.primaryItems.add(0, icon);

                String pressIconName = ThemeSkinManager.pressedName(subIconName, "press");
                icon = new TextStyleSpec(pressIconName, icon.getWidth(), icon.getHeight());
                if(qq_text_visiable == true)
                    icon.setDepth(bitmapColor);
                else if(buildStyle.labelStyle != null)
                    icon.setDepth(buildStyle.labelStyle.focusColor);
                buildStyle.secondaryItems.add(0, icon);
            }
        } else {
            if (iconRect != null) {
                buildStyle.iconRect = iconRect;
            } else {
                // Without an FG_STYLE rect, the default rect spans 0.25 to 0.75 on both axes.
                iconRect = new RectF(0.25f, 0.25f, 0.75f, 0.75f);
                buildStyle.iconRect = iconRect;
            }

            // Normal, pressed and disabled names go to the primary, secondary and tertiary lists
            // in that order; each may be the ICON fallback from pickIconName.
            TextStyleSpec icon = new TextStyleSpec(normalIcon);
            buildStyle.primaryItems.add(icon);

            icon = new TextStyleSpec(pressedIcon);
            buildStyle.secondaryItems.add(icon);


            icon = new TextStyleSpec(disabledIcon);
            buildStyle.tertiaryItems.add(icon);
        }
    }

    /**
     * Without a size entry the icon spec is returned with its constructor's default size.
     */
    private TextStyleSpec createIcon(Map<String, String> styleAttribute, String iconName, String size) {
        TextStyleSpec iconSpec = new TextStyleSpec(iconName);
        String widthValues = styleAttribute.get(size);
        if (TextUtils.isEmpty(widthValues))
            return iconSpec;
        int[] resultNumbers = parseSize(widthValues);
        iconSpec.setWidth(resultNumbers[0]);
        iconSpec.setHeight(resultNumbers[1]);
        return iconSpec;
    }

    /**
     * Expects "width,height", so "48,36" gives {48, 36}; only the first two entries are read.
     */
    private int[] parseSize(String widthValues) {
        String[] widthArray = widthValues.split(",");
        return new int[] {UiUtils.parseIntOrZero(widthArray[0]),
                UiUtils.parseIntOrZero(widthArray[1])};
    }

    /**
     * Samples the dominant color of the whole icon bitmap under the skin folder. When the name is
     * empty or the file cannot be decoded, the default color scheme's icon color is returned; the
     * bitmap is recycled right after sampling since only the color is kept.
     */
    private int getBitmapColor(String iconName){
        if(TextUtils.isEmpty(iconName)){
            return getDefaultStyle().iconColor;
        }

        Bitmap iconBitmap = BitmapFactory.decodeFile(ImeSkinController.skinFolderPath + iconName);

        int bitmapColor = getDefaultStyle().iconColor;

        if(iconBitmap != null){
            bitmapColor = ColorBlendUtils.getDominantColor(
                    iconBitmap, new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()));
            iconBitmap.recycle();
        }

        return bitmapColor;
    }

    /**
     * Picks the comma-separated entry at iconIndex, trimmed, so "a.png, b.png" with index 1 gives
     * "b.png". An empty list or an index past its end falls back to defaultIconNames, which may
     * itself be null.
     */
    private String
    pickIconName(int iconIndex, String normalIconNames, String defaultIconNames) {
        if (TextUtils.isEmpty(normalIconNames))
            return defaultIconNames;

        String[] iconNames = normalIconNames.split(",");
        if (iconNames == null || iconNames.length <= iconIndex)
            return defaultIconNames;

        return iconNames[iconIndex].trim();
    }

    /**
     * The existence check runs once per loader; a file added or removed later is not seen by this
     * instance.
     */
    public boolean hasSoundFile(){
        if(soundFileState == -1){
            String soundFilePath = FileUtils.getAppDataDir(context) + context.getString(
                    R.string.skin_sound_file_folder) + "/" + "arial.ttf";
            File soundFile = new File(soundFilePath);
            soundFileState = soundFile.exists() ? 1 : 0;
        }

        return soundFileState == 1;

    }

    /**
     * Resolves the main label and then the minor label in parallel steps: the text style named by
     * the section's FG_STYLE (or the QQ_FG_STYLE override), then the extras' FG_STYLE, then the
     * binding's own style name. Found styles take their font name from the extras and are added to
     * textStyles. Afterwards the two rects may be swapped, and a key with no text styles gets
     * either a DEFAULT_COLOR style or a null list.
     */
    private void fillLabelStyles(KeyBinding styleInfo, SkinConfig buildStyle,
                                 String normalStyle, Map<String, String> styleAttribute) {

        String labelStyle = skinConfig.getString(normalStyle, "FG_STYLE");

        // The extras' QQ_FG_STYLE names another section; if that section has a non-empty FG_STYLE
        // it replaces the key's own.
        String qqLabelStyle = skinConfig.getString(styleAttribute.get("QQ_FG_STYLE"), "FG_STYLE");
        if(!TextUtils.isEmpty(qqLabelStyle)){
            labelStyle = qqLabelStyle;                  //QQ形式下，用另外的 labelStyle
        }

        boolean qq_text_visiable = isQQTextVisible(styleAttribute);


        buildStyle.labelVisible = skinConfig.isLabelVisible(labelStyle) || qq_text_visiable;
        buildStyle.labelRect = skinConfig.getLabelRect(labelStyle);
        // hasBorder is driven by the extras' "Recal" flag.
        buildStyle.hasBorder = isRecalEnabled(styleAttribute);


        if (buildStyle.labelVisible) {

            String styleName = labelStyle;
            buildStyle.labelStyle = skinConfig.getLabelStyle(styleName);
            // The fallback re-reads visibility and rect from the extras' FG_STYLE, so labelVisible
            // can turn false here even though the first check set it.
            if (buildStyle.labelStyle == null) {
                buildStyle.labelVisible = skinConfig.isLabelVisible(styleAttribute.get("FG_STYLE")) || qq_text_visiable;
                buildStyle.labelRect = skinConfig.getLabelRect(styleAttribute.get("FG_STYLE"));

                buildStyle.labelStyle = skinConfig.getLabelStyle(styleAttribute.get("FG_STYLE"));
            }

            // Last resort: the binding's label style name, tagged as the main label, or else the
            // extras' General value through getSpaceIconStyle.
            if (buildStyle.labelStyle == null) {
                if (!TextUtils.isEmpty(styleInfo.getLabelStyle())) {
                    styleName = styleInfo.getLabelStyle();
                    TextStyle textStyle = skinConfig.getTextStyle(styleName);
                    if (textStyle != null) {
                        textStyle.labelText = "LABEL_STYLE";
                        buildStyle.labelStyle = textStyle;
                    }
                } else if (!TextUtils.isEmpty(styleAttribute.get("General"))) {
                    buildStyle.labelStyle = skinConfig.getSpaceIconStyle(styleAttribute.get("General"));
                }
            }
            if (buildStyle.labelStyle != null) {
                // fontName is overwritten with the extras' "Label" value, which is null when the
                // key has none.
                buildStyle.labelStyle.fontName = styleAttribute.get("Label");

                // QQ_POSITION "1" clears the rect; otherwise a missing rect is parsed from
                // LABEL_POSITION.
                if ("1".equals(styleAttribute.get("QQ_POSITION"))) {
                    buildStyle.labelRect = null;
                } else if (buildStyle.labelRect == null) {
                    buildStyle.labelRect = skinConfig.parseRectF(styleAttribute.get("LABEL_POSITION"));
                }

                // Weight from the extras applies only when the sound folder file is absent, with 0
                // passed as the parse fallback.
                if(!hasSoundFile() && !TextUtils.isEmpty(styleAttribute.get("Weight"))){
                    buildStyle.labelStyle.weight = UiUtils.parseIntOrDefault(styleAttribute.get("Weight"), 0);
                }

                //QQ_Label 没有则显示，有且为0则不显示
                if(!"0".equals(styleAttribute.get("QQ_Label"))){
                    buildStyle.textStyles.add(buildStyle.labelStyle);
                }
                // The tag is set whether or not QQ_Label hid the label, and the style stays in
                // labelStyle, so icon colors and the QQ_MinorLabel clone below can still use it.
                buildStyle.labelStyle.labelText = "LABEL_STYLE";
            }
        }

        // The minor label follows the same lookup order as the main label, except there is no
        // General fallback.
        buildStyle.minorLabelVisible = skinConfig.isMinorLabelVisible(labelStyle) || qq_text_visiable;
        buildStyle.minorLabelRect = skinConfig.getMinorLabelRect(labelStyle);

        if (buildStyle.minorLabelVisible) {


            buildStyle.minorLabelStyle = skinConfig.getMinorLabelStyle(labelStyle);
            if (buildStyle.minorLabelStyle == null) {
                buildStyle.minorLabelVisible = skinConfig.isMinorLabelVisible(styleAttribute.get("FG_STYLE")) || qq_text_visiable;
                buildStyle.minorLabelRect = skinConfig.getMinorLabelRect(styleAttribute.get("FG_STYLE"));

                buildStyle.minorLabelStyle = skinConfig.getMinorLabelStyle(styleAttribute.get("FG_STYLE"));
            }



            if (buildStyle.minorLabelStyle == null && !TextUtils.isEmpty(styleInfo.getMinorLabelStyle())) {
                String styleName = styleInfo.getMinorLabelStyle();
                TextStyle textStyle = skinConfig.getTextStyle(styleName);
                if (textStyle != null) {
                    textStyle.labelText = "MINOR_LABEL_STYLE";
                    buildStyle.minorLabelStyle = textStyle;
                }
            }


            if (buildStyle.minorLabelStyle != null) {
                buildStyle.minorLabelStyle.fontName = styleAttribute.get("MinorLabel");
                if ("1".equals(styleAttribute.get("QQ_POSITION"))) {
                    buildStyle.minorLabelRect = null;
                } else if (buildStyle.minorLabelRect == null) {
                    buildStyle.minorLabelRect = skinConfig.parseRectF(styleAttribute.get("MINOR_LABEL_POSITION"));
                }
                // With the main label hidden, the main rect takes the minor rect, so both fields
                // refer to the same RectF object.
                if("0".equals(styleAttribute.get("QQ_Label"))){     //labelRect不显示的时候，用minorLabelRect
                    buildStyle.labelRect = buildStyle.minorLabelRect;
                }

                buildStyle.textStyles.add(buildStyle.minorLabelStyle);
                buildStyle.minorLabelStyle.labelText = "MINOR_LABEL_STYLE";
            } else {
                // With no minor style found, QQ_MinorLabel "1" makes the minor label a clone of
                // the main style with the MinorLabel text as font name; if cloning throws, the
                // minor style stays null.
                if("1".equals(styleAttribute.get("QQ_MinorLabel")) && buildStyle.labelStyle != null){
                    try {
                        buildStyle.minorLabelStyle = (TextStyle) buildStyle.labelStyle.clone();
                        buildStyle.minorLabelStyle.fontName = styleAttribute.get("MinorLabel");
                        buildStyle.textStyles.add(buildStyle.minorLabelStyle);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // After the swap, when the new minor rect is non-empty, the label rect moves left by its
        // own width. Example: a label rect of (0.6, 0, 0.9, 0.5) after the swap shifts by 0.3 to
        // (0.3, 0, 0.6, 0.5).
        boolean switch_label_rect = isFlagSet(styleAttribute, "QQ_SWITCH_LABEL_RECT");
        if(switch_label_rect && (buildStyle.minorLabelRect != null || buildStyle.labelRect != null)){
            RectF rectTemp = buildStyle.minorLabelRect;
            buildStyle.minorLabelRect = buildStyle.labelRect;
            buildStyle.labelRect = rectTemp;

            if(buildStyle.minorLabelRect != null && !buildStyle.minorLabelRect.isEmpty()
                    && buildStyle.labelRect != null){
                float tempwidth = buildStyle.labelRect.width();
                buildStyle.labelRect.left -= tempwidth;
                buildStyle.labelRect.right -= tempwidth;
            }
        }
        // A key with no text styles gets null textStyles unless the extras give DEFAULT_COLOR,
        // whose two colors become the normal and focus colors of a new label style.
        if (buildStyle.textStyles.isEmpty()) {
            String defaultColor = styleAttribute.get("DEFAULT_COLOR");
            if (TextUtils.isEmpty(defaultColor)) {
                buildStyle.textStyles = null;
            } else {
                int[] colors = parseColor(defaultColor);
                buildStyle.labelStyle = new TextStyle();
                buildStyle.labelStyle.normalColor = colors[0];
                buildStyle.labelStyle.focusColor = colors[1];
                buildStyle.textStyles.add(buildStyle.labelStyle);
            }
        }
    }

    /**
     * Expects two comma-separated hex colors. A value without a comma gives the one color twice.
     */
    private int[] parseColor(String colorValues) {
        String[] colorArray = colorValues.split(",");
        int[] results = new int[2];

        results[0] = ColorBlendUtils.parseHexColor(colorArray[0]);
        results[1] = ColorBlendUtils.parseHexColor(colorArray[colorArray.length > 1 ? 1 : 0]);

        return results;

    }


    /**
     * Built by the constructor, so later calls return the cached set. Each text part tries one
     * section and falls back to another when the first yields null.
     */
    public StyleSet getKeyboardStyles() {
        if (keyboardStyles != null)
            return keyboardStyles;

        keyboardStyles = new StyleSet();

        keyboardStyles.pressedImages = skinConfig.getStateImages("KeyBg_Default");
        keyboardStyles.normalImages = skinConfig.getStateImages("KeyBg_UnSuggested");
        keyboardStyles.disabledImages = skinConfig.getStateImages("KeyBg_SuggestedL1");
        keyboardStyles.normalOnImages = skinConfig.getStateImages("KeyBg_SuggestedL2");
        keyboardStyles.pressedOnImages = skinConfig.getStateImages("KeyBg_SuggestedL3");
        keyboardStyles.textStyles = skinConfig.getTextStyles("FGStyle");

        if (keyboardStyles.textStyles == null) {
            keyboardStyles.textStyles = new ArrayList<TextStyle>();
            TextStyle textStyle = skinConfig.getTextStyle("TextStyle");
            keyboardStyles.textStyles.add(textStyle);
        }

        keyboardStyles.labelStyle = skinConfig.getLabelTextStyle("FGStyle_Popup");
        if (keyboardStyles.labelStyle == null) {
            keyboardStyles.labelStyle = skinConfig.getTextStyle("TextStyle_Popup");
        }

        // The long-press fallback builds a two-entry list, main style first and minor second, each
        // tagged so consumers can tell them apart.
        keyboardStyles.labelStyles = skinConfig.getTextStyles("FGStyle_Phone_Popup_LongPress");
        if (keyboardStyles.labelStyles == null) {
            keyboardStyles.labelStyles = new ArrayList<TextStyle>();
            TextStyle textStyle = skinConfig.getTextStyle("TextStyle_Popup_Phone_LongPress");
            textStyle.labelText = "LABEL_STYLE";
            TextStyle minorTextStyle = skinConfig.getTextStyle("TextStyle_Popup_Phone_Minor_LongPress");
            minorTextStyle.labelText = "MINOR_LABEL_STYLE";
            keyboardStyles.labelStyles.add(textStyle);
            keyboardStyles.labelStyles.add(minorTextStyle);
        }

        // Popup background images come from the PopupBG section, or from the BgPopup_Rect
        // state-image map when that section gives none.
        keyboardStyles.iconImages = skinConfig.getBackgroundImages("PopupBG");
        if (keyboardStyles.iconImages == null) {
            keyboardStyles.iconImages = skinConfig.getStateImages("BgPopup_Rect");
        }

        return keyboardStyles;
    }

    /**
     * Composing text uses TextStyle_Composing as the main style and TextStyle_Committed as the
     * minor style.
     */
    public LabelLayout getComposingStyles() {

        if (composingStyles != null)
            return composingStyles;

        composingStyles = new LabelLayout();

        composingStyles.labelStyle = skinConfig.getTextStyle("TextStyle_Composing");
        composingStyles.minorLabelStyle = skinConfig.getTextStyle("TextStyle_Committed");
        composingStyles.stateImages = skinConfig.getBackgroundImages("ComposingView");
        composingStyles.margins = skinConfig.getMargins("ComposingView");

        return composingStyles;
    }

    /**
     * The plain candidate style is stored as minorLabelStyle and the highlight style as
     * labelStyle, and each one's focus color is set to the other's normal color. Example:
     * candidate normal A and highlight normal B give candidate focus B and highlight focus A.
     * Neither assignment changes a normal color, so the order of the two does not matter.
     */
    public PanelLayout getCandidateStyles() {
        if (candidateStyles != null)
            return candidateStyles;

        candidateStyles = new PanelLayout();
        candidateStyles.stateImages = skinConfig.getBackgroundImages("CandidateView");
        candidateStyles.minorLabelStyle = skinConfig.getTextStyle("TextStyle_Candidate");
        candidateStyles.labelStyle = skinConfig.getTextStyle("TextStyle_Candidate_Highlight");
        candidateStyles.minorLabelStyle.focusColor = candidateStyles.labelStyle.normalColor;
        candidateStyles.labelStyle.focusColor = candidateStyles.minorLabelStyle.normalColor;
        candidateStyles.margins = skinConfig.getMargins("CandidateView");

        return candidateStyles;

    }

    /**
     * Same construction as getCandidateStyles with the landscape view's backgrounds and margins;
     * the two text sections are the same ones the portrait set reads.
     */
    public PanelLayout getCandidateLandStyles() {
        if (candidateLandStyles != null)
            return candidateLandStyles;

        candidateLandStyles = new PanelLayout();
        candidateLandStyles.stateImages = skinConfig.getBackgroundImages("CandidateViewLand");
        candidateLandStyles.minorLabelStyle = skinConfig
                .getTextStyle("TextStyle_Candidate");
        candidateLandStyles.labelStyle = skinConfig
                .getTextStyle("TextStyle_Candidate_Highlight");
        candidateLandStyles.minorLabelStyle.focusColor = candidateLandStyles.labelStyle.normalColor;
        candidateLandStyles.labelStyle.focusColor = candidateLandStyles.minorLabelStyle.normalColor;
        candidateLandStyles.margins = skinConfig.getMargins("CandidateViewLand");

        return candidateLandStyles;

    }

    /**
     * Cloud text uses TextStyle_Cloud and TextStyle_Cloud_Highlight; unlike the candidate sets,
     * their focus colors are not cross-linked.
     */
    public KeyLayout getCloudStyles() {
        if (cloudStyles != null)
            return cloudStyles;

        cloudStyles = new KeyLayout();
        cloudStyles.stateImages = skinConfig.getBackgroundImages("CloudView");
        cloudStyles.textStyle = skinConfig.getTextStyle("TextStyle_Cloud");
        cloudStyles.labelStyle = skinConfig
                .getTextStyle("TextStyle_Cloud_Highlight");
        cloudStyles.margins = skinConfig.getMargins("CloudView");
        return cloudStyles;
    }


    /**
     * getStylesByName resolves a background section, while getStyleMapByName resolves a
     * state-image map name directly.
     */
    public Map<String, ImageSpec> getStylesByName(String imageMap) {
        return skinConfig.getBackgroundImages(imageMap);
    }

    public Map<String, ImageSpec> getStyleMapByName(String styleMap) {
        return skinConfig.getStateImages(styleMap);
    }


    /**
     * The color scheme is read from the parser once and then reused, including by getBitmapColor's
     * fallbacks.
     */
    public ColorScheme getDefaultStyle() {
        if(defaultStyle != null) {
            return defaultStyle;
        }

        defaultStyle = skinConfig.getColorScheme();
        return defaultStyle;
    }


}

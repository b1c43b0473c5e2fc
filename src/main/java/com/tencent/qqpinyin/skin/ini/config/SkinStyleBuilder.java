/*
 * Builds a map from style source names to Bitmask objects, made with the inherited resolve, plus a
 * ColorScheme exposed as a ColorSource. The constructor runs three steps in a fixed order. First
 * it parses the keyboard bindings XML. Then it creates the SkinTheme metrics and fills the color
 * scheme from them. Last it builds styles for the cand and Assembly keyboards, three named groups,
 * and three hand-built balloon styles. Later, applyDimension adds the groups for a keyboard and
 * layout pair, and loadedGroups keeps each group from being built twice. Each binding is
 * dispatched on its source prefix to a builder that layers metrics drawables with label, icon and
 * color items.
 */
package com.tencent.qqpinyin.skin.ini.config;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl.Bitmask;
import com.tencent.qqpinyin.skin.data.api.ColorSource;
import com.tencent.qqpinyin.skin.data.impl.SkinBuilder;
import com.tencent.qqpinyin.skin.data.impl.SkinLayoutBuilder;
import com.tencent.qqpinyin.skin.data.impl.StyleSpec;
import com.tencent.qqpinyin.skin.loader.KeyboardSkinParser;
import com.tencent.qqpinyin.skin.loader.KeyboardSkinParser.KeyBinding;
import com.tencent.qqpinyin.skin.style.StyleResolver;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class SkinStyleBuilder extends StyleResolver {
    private ColorScheme colorScheme = new ColorScheme();
    private Map<String, Bitmask> styleMap = new HashMap<>();
    /**
     * Group name to (key to binding), set by getBorderWidth; it must be filled before any
     * addStyles call.
     */
    private HashMap<String, HashMap<String, KeyBinding>> keyboards;
    /**
     * Created in getCandidateColor; every color, font and drawable lookup goes through it, so it
     * must exist before any style is built.
     */
    SkinTheme metrics;
    /**
     * Makes getKeyColor build the fixed groups only once.
     */
    private boolean initialized = false;
    private HashSet<String> loadedGroups = new HashSet<>();
    private Context appContext = QQPYInputMethodApplication.getApplictionContext();
    /**
     * Normal-state names whose press-state name does not follow the plain "_Press" suffix rule;
     * getFontFile consults it first.
     */
    private static Map<String, String> SHORTCUT_MAP=new HashMap<>();
    static {
        SHORTCUT_MAP.put("Key9_Normal","Key9_Press");
        SHORTCUT_MAP.put("Key9Function_Normal","Key9Function_Press");
        SHORTCUT_MAP.put("Key26_Normal","Key26_Press");
        SHORTCUT_MAP.put("Key26Function_Normal","Key26Function_Press");
        SHORTCUT_MAP.put("Symbol_Normal","Symbol_Press");
        SHORTCUT_MAP.put("Key26_Num_Normal","Key26_Num_Press");
        SHORTCUT_MAP.put("Key26Function_Num_Normal","Key26Function_Num_Press");
        SHORTCUT_MAP.put("Key9_Space","Key9_SpacePress");
        SHORTCUT_MAP.put("Key26_Space","Key26_SpacePress");
    }

    public SkinStyleBuilder(SkinComponents skinComponents) throws IOException, XmlPullParserException {
        super(skinComponents);
        // The order matters: the bindings and the metrics must both exist before getKeyColor
        // builds styles from them.
        getPrimaryTextColor();
    }

    private void getPrimaryTextColor() throws IOException, XmlPullParserException {
        getBorderWidth();
        getCandidateColor();
        getKeyColor();
    }

    private void getKeyColor() {
        if (initialized) {
            return;
        }

        // These two keyboards pass false, so their sources keep any prefix before '#'; groups
        // loaded by name pass true and have the prefix stripped.
        addStyles(this.keyboards.get("cand"), false);
        addStyles(this.keyboards.get("Assembly"), false);
        loadStyleGroups(new String[]{"d_p_pinyin"});
        loadStyleGroups(new String[]{"q_p_pinyin"});
        loadStyleGroups(new String[]{"q_p_english"});
        // Runs after the groups, so the three balloon styles overwrite any same-named entries
        // those groups produced.
        getKeyTextColor();
        initialized = true;
    }

    private void getKeyTextColor() {
        getFontPath("singleTextBtnStyle#balloon_short");
        hasFont("singleTextBtnStyle#balloon_long");
        hasBitmap("panelStyle#balloon");
    }

    /**
     * A 12 by 12 rounded rectangle filled with the panel color, with no text or indicator items.
     */
    private void hasBitmap(String target) {
        SkinBuilder builder = new SkinBuilder("roundRect")
                .setSize(12, 12);
        builder.addKey("solid", 0, getPanelColor());
        StyleSpec styleSpec = builder.build();
        SkinLayoutBuilder layoutBuilder = new SkinLayoutBuilder()
                .setUpBackground(styleSpec);
        Bitmask createStyle = resolve(layoutBuilder.build(), target);
        this.styleMap.put(target, createStyle);
    }

    /**
     * Identical to getFontPath except that the builder is named by the hex string of the primary
     * color at 0.3 alpha.
     */
    private void hasFont(String target) {
        int panelColor = getPanelColor();
        int primaryColor = getPrimaryColor();
        SkinBuilder builder = new SkinBuilder("roundRect")
                .setSize(6, 6);
        builder.setHeader("gradient", "solidbrush", "brush")
                .setHeaderKey(2, -1)
                .setHeaderKey(panelColor, 0)
                .setHeaderKey(panelColor, 10000)
                .setHeaderKey(2, -2)
                .setHeaderKey(0, 0)
                .setHeaderKey(0, 10000)
                .setHeaderKey(2, -3)
                .setHeaderKey(0, 0)
                .setHeaderKey(0, 10000)
                .addShape(new int[]{0, 3}, 7, 1711276032);
        int withAlpha = SkinColorUtils.withAlpha(primaryColor, 0.3f);
        builder.setName(Integer.toHexString(withAlpha));
        StyleSpec styleSpec = builder.build();
        SkinLayoutBuilder layoutBuilder = new SkinLayoutBuilder()
                .setUpBackground(styleSpec);
        // The up and down states share one background and one QSIndicator item in the primary
        // color.
        layoutBuilder.addUpItem("QSIndicator", 74, 0, primaryColor)
                .setDownBackground(styleSpec)
                .addDownItem("QSIndicator", 74, 0, primaryColor);
        Bitmask createStyle = resolve(layoutBuilder.build(), target);
        this.styleMap.put(target, createStyle);
    }

    private void getFontPath(String target) {
        int panelColor = getPanelColor();
        int primaryColor = getPrimaryColor();
        SkinBuilder builder = new SkinBuilder("roundRect")
                .setSize(6, 6);
        builder.setHeader("gradient", "solidbrush", "brush")
                .setHeaderKey(2, -1)
                .setHeaderKey(panelColor, 0)
                .setHeaderKey(panelColor, 10000)
                .setHeaderKey(2, -2)
                .setHeaderKey(0, 0)
                .setHeaderKey(0, 10000)
                .setHeaderKey(2, -3)
                .setHeaderKey(0, 0)
                .setHeaderKey(0, 10000)
                .addShape(new int[]{0, 3}, 7, 1711276032);
        StyleSpec styleSpec = builder.build();
        SkinLayoutBuilder layoutBuilder = new SkinLayoutBuilder()
                .setUpBackground(styleSpec);
        layoutBuilder.addUpItem("QSIndicator", 74, 0, primaryColor)
                .setDownBackground(styleSpec)
                .addDownItem("QSIndicator", 74, 0, primaryColor);
        Bitmask createStyle = resolve(layoutBuilder.build(), target);
        this.styleMap.put(target, createStyle);
    }

    private int getPanelColor() {
        return this.metrics.getPanelColor();
    }

    /**
     * Replaces metrics, then copies theme values into the scheme. The normal slot gets the key
     * color, the pressed slot the key text color, the text slot getPrimaryColor, the corner-radius
     * slot the composing color, the icon slot the theme primary color, and the shadow slot the
     * theme primary text color.
     */
    private void getCandidateColor() throws IOException {
        this.metrics = new SkinTheme();
        this.colorScheme.setNormalColor(getCustomBackground());
        this.colorScheme.setPressedColor(updateCustomFlag());
        this.colorScheme.setTextColor(getPrimaryColor());
        this.colorScheme.setCornerRadius(getComposingColor());
        this.colorScheme.setIconColor(this.metrics.getPrimaryColor());
        this.colorScheme.setShadowColor(this.metrics.getPrimaryTextColor());
    }

    private int getComposingColor() {
        return this.metrics.getComposingColor();
    }

    /**
     * Parses the XML at the path the loader StyleResolver supplies; IO and XML errors propagate
     * out of the constructor.
     */
    private void getBorderWidth() throws IOException, XmlPullParserException {
        KeyboardSkinParser keyboardSkinParser = new KeyboardSkinParser();
        keyboardSkinParser.load(com.tencent.qqpinyin.skin.loader.StyleResolver.getCustomMapPath());
        this.keyboards = keyboardSkinParser.getKeyboards();
    }

    @Override
    public Map<String, Bitmask> isBackgroundSkin() {
        // Returns the live map itself, so entries that later applyDimension calls add are visible
        // to anyone already holding it.
        return this.styleMap;
    }

    public ColorSource getSecondaryColor() {
        return this.colorScheme;
    }

    @Override
    public void applyDimension(int keyboardType, int layoutType) {
        String[] slotKeys = com.tencent.qqpinyin.skin.loader.StyleResolver.getSlotKeys(keyboardType, layoutType);
        // Groups that are already loaded or have empty names are skipped inside loadStyleGroups.
        loadStyleGroups(slotKeys);
    }

    @Override
    public int getPrimaryColor() {
        // Backed by the theme's border width; the balloon styles and the color scheme's text slot
        // use this value.
        return this.metrics.getBorderWidth();
    }

    private void loadStyleGroups(String[] groups) {
        for (String group : groups) {
            // A group absent from keyboards is still marked as loaded, because addStyles ignores
            // null, so later calls never retry it.
            if (!TextUtils.isEmpty(group) && !loadedGroups.contains(group)) {
                addStyles(keyboards.get(group), true);
                loadedGroups.add(group);
            }
        }
    }

    private void addStyles(HashMap<String, KeyBinding> keyBindings, boolean z) {
        if (keyBindings == null || keyBindings.isEmpty()) {
            return;
        }
        // Entries are keyed by the original, unstripped source, even though buildStyle may strip a
        // prefix for dispatch. A null result adds nothing and leaves any earlier entry in place.
        for (Map.Entry<String, KeyBinding> entry : keyBindings.entrySet()) {
            KeyBinding value = entry.getValue();
            String src = value.getSrc();
            Bitmask buildStyle = buildStyle(value, z);
            if (buildStyle != null) {
                styleMap.put(src, buildStyle);
            }
        }
    }

    private Bitmask buildStyle(KeyboardSkinParser.KeyBinding keyBinding, boolean z) {
        String src = keyBinding.getSrc();
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        
        if (z) {
            // Drops everything through the first '#': "grp#singleTextBtnStyle#key" becomes
            // "singleTextBtnStyle#key". With no '#', indexOf gives -1, so substring(0) keeps the
            // whole string.
            src = src.substring(src.indexOf("#") + 1);
        }
        Bitmask bitmask = null;
        // The exact "panelStyle#none" test must come before the general "panelStyle#" prefix. It
        // yields null, so such bindings get no map entry. Any unmatched prefix also yields null.
        if (src.startsWith("dualTextBtnStyle#")) {
            bitmask = buildDualText(keyBinding);
        } else if (src.startsWith("singleTextBtnStyle#")) {
            bitmask = buildSingleText(keyBinding);
        } else if (src.startsWith("multiTextBtnStyle#")) {
            bitmask = buildMultiText(keyBinding);
        } else if (src.equalsIgnoreCase("panelStyle#none")) {
            bitmask = getSeparatorColor();
        } else if (src.startsWith("panelStyle#")) {
            bitmask = buildPanel(keyBinding);
        } else if (src.startsWith("staticTextStyle#")) {
            bitmask = buildStaticText(keyBinding);
        } else if (src.startsWith("decorateLineStyle#")) {
            bitmask = buildDecorateLine(keyBinding);
        }
        return bitmask;

    }

    private Bitmask buildDecorateLine(KeyBinding keyBinding) {
        // The "symbol" extra supplies the line's four coordinates; it is drawn in the theme's
        // candidate color.
        int[] hasKey = hasKey(keyBinding.getExtras().get("symbol"));
        SkinBuilder builder = new SkinBuilder("path")
                .addKey("solid", 0, metrics.getCandidateColor())
                .addLine(hasKey[0], hasKey[1], hasKey[2], hasKey[3]);
        return resolve(new SkinLayoutBuilder()
                .setUpBackground(builder.build()).build(), keyBinding.getSrc());
    }

    /**
     * "0,10,100,10" yields {0,10,100,10}, and only the first four parts are read. An empty string
     * gives a zero-length line at the origin.
     */
    private int[] hasKey(String str) {
        if (TextUtils.isEmpty(str)) {
            return new int[]{0, 0, 0, 0};
        }
        String[] split = str.split(",");
        return new int[]{UiUtils.parseIntOrZero(split[0]), UiUtils.parseIntOrZero(split[1]), UiUtils.parseIntOrZero(split[2]), UiUtils.parseIntOrZero(split[3])};
    }

    private Bitmask buildStaticText(KeyboardSkinParser.KeyBinding keyBinding) {
        SkinLayoutBuilder layoutBuilder = new SkinLayoutBuilder();
        // Static text gets only the base drawable plus text attributes, with no down or focus
        // layers.
        metrics.applyDrawable(layoutBuilder, keyBinding.getTarget(), keyBinding.getDefaultValue(), keyBinding.getDefaultValue2());
        applyTextAttributes(layoutBuilder, keyBinding);
        return resolve(layoutBuilder.build(), keyBinding.getSrc());
    }

    private Bitmask buildPanel(KeyboardSkinParser.KeyBinding keyBinding) {
        SkinLayoutBuilder layoutBuilder = new SkinLayoutBuilder();
        // A bitmap named by the default value takes precedence; otherwise an image is resolved
        // from the target and the default value. A non-empty "fbg" extra then adds a plain layer
        // on top.
        if (metrics.hasBitmap(keyBinding.getDefaultValue())) {
            metrics.applyBitmap(layoutBuilder,keyBinding.getDefaultValue());
        } else {
            metrics.applyImage(layoutBuilder,keyBinding.getTarget(),keyBinding.getDefaultValue());
        }
        if (!TextUtils.isEmpty(keyBinding.getExtras().get("fbg"))) {
            metrics.applyPlain(layoutBuilder,keyBinding.getExtras().get("fbg"));
        }
        return resolve(layoutBuilder.build(), keyBinding.getSrc());
    }

    private Bitmask buildMultiText(KeyboardSkinParser.KeyBinding keyBinding) {
        // The multi, dual and single text button kinds all share buildButtonStyle.
        return buildButtonStyle(keyBinding);
    }

    private Bitmask buildDualText(KeyboardSkinParser.KeyBinding keyBinding) {
        return buildButtonStyle(keyBinding);
    }

    private Bitmask buildSingleText(KeyboardSkinParser.KeyBinding keyBinding) {

        return buildButtonStyle(keyBinding);
    }

    private Bitmask buildButtonStyle(KeyboardSkinParser.KeyBinding keyBinding) {
        SkinLayoutBuilder layoutBuilder = new SkinLayoutBuilder();
        // Layers are added as drawable, default, down, normal and focus, then text attributes come
        // last, so text items follow all background layers.
        metrics.applyDrawable(layoutBuilder, keyBinding.getTarget(), keyBinding.getDefaultValue(), keyBinding.getDefaultValue2());
        metrics.applyDefault(layoutBuilder, resolveBaseImage(keyBinding), resolveNormalImage(keyBinding), resolvePressImage(keyBinding));
        metrics.applyDown(layoutBuilder,keyBinding.getTarget(),keyBinding.getDefaultValue(),keyBinding.getDefaultValue2());
        metrics.applyNormal(layoutBuilder,resolveBaseImage(keyBinding),resolveNormalImage(keyBinding),resolveNormalImage(keyBinding));
        metrics.applyFocus(layoutBuilder,keyBinding.getTarget(),keyBinding.getDefaultValue(),keyBinding.getDefaultValue2());
        applyTextAttributes(layoutBuilder, keyBinding);
        return resolve(layoutBuilder.build(), keyBinding.getSrc());
    }

    private String resolveNormalImage(KeyBinding keyBinding) {
        // With a "Custom" extra, the default value is used as given; otherwise its press-state
        // name is used, for example "Key26_Normal" becomes "Key26_Press".
        return !TextUtils.isEmpty(keyBinding.getExtras().get("Custom"))? keyBinding.getDefaultValue() :getFontFile(keyBinding.getDefaultValue());
    }

    private String resolvePressImage(KeyBinding keyBinding) {
        return !TextUtils.isEmpty(keyBinding.getExtras().get("Custom"))? keyBinding.getDefaultValue2() :getFontFile(keyBinding.getDefaultValue2());
    }

    private String resolveBaseImage(KeyBinding keyBinding) {
        String fontFile = getFontFile(keyBinding.getTarget());
        // Uses the target's press-state name when metrics has that font. Otherwise it uses the
        // target itself if "Custom" is set, and null if not.
        return metrics.hasFont(fontFile) ? fontFile : !TextUtils.isEmpty(keyBinding.getExtras().get("Custom")) ? keyBinding.getTarget() : null;
    }

    private String getFontFile(String str) {
        String str2 = SHORTCUT_MAP.get(str);
        // "Key9_Space" maps to "Key9_SpacePress" through the table; an unmapped name such as
        // "Enter" becomes "Enter_Press".
        return TextUtils.isEmpty(str2) ? str + "_Press" : str2;
    }


    /**
     * Sets five state colors: up, down, disabled, alt-up and alt-down. By default they derive from
     * one color string, resolved by buildKey. Up and alt-up use it at full strength, while down,
     * disabled and alt-down get 0.6 alpha.
     */
    private SkinLayoutBuilder applyTextAttributes(SkinLayoutBuilder builder, KeyboardSkinParser.KeyBinding target) {
        int CustomBackground = SkinValueParser.parseColor(buildKey(target));
        int updateCustomFlag = getPressedColor(target);
        int CustomIconFlag = getAccentColor(target);
        int CustomFontColor = getPrimaryColor(target);
        int CustomNotFontName = getSecondaryColor(target);
        // true: minor labels use the full colors, false: they are dimmed
        boolean onlyTextColor = true;
        // These source checks compare getSrc(), which is never stripped. The equals tests
        // therefore match only unprefixed sources, while the endsWith tests also match prefixed
        // ones.
        if ("staticTextStyle#compose".equals(target.getSrc())) {
            onlyTextColor = false;
            CustomBackground = metrics.getKeyTextColor();
            updateCustomFlag = CustomBackground;
            CustomIconFlag = updateCustomFlag;
            CustomFontColor = CustomIconFlag;
            CustomNotFontName = CustomFontColor;
        } else if ("staticTextStyle#compose_focus".equals(target.getSrc())) {
            onlyTextColor = false;
            CustomBackground = metrics.getKeyColor();
            updateCustomFlag = CustomBackground;
            CustomIconFlag = updateCustomFlag;
            CustomFontColor = CustomIconFlag;
            CustomNotFontName = CustomFontColor;
        } else if ("dualTextBtnStyle#grid_candidate1".equals(target.getSrc())) {
            CustomBackground = metrics.getKeyTextColor();
            updateCustomFlag = metrics.getKeyColor();
            CustomIconFlag = metrics.getKeyTextColor();
            CustomFontColor = metrics.getKeyColor();
            CustomNotFontName = metrics.getKeyTextColor();
        } else if (target.getSrc().endsWith("dualTextBtnStyle#grid_symbol") || target.getSrc().endsWith("singleTextBtnStyle#grid_symbol_cate") || "dualTextBtnStyle#grid_candidate1_ex".equals(target.getSrc())) {
            onlyTextColor = true;
            CustomBackground = metrics.getCandidateColor();
            updateCustomFlag = metrics.getCandidatePressedColor();
            CustomIconFlag = CustomBackground;
            CustomFontColor = CustomIconFlag;
            CustomNotFontName = CustomFontColor;
        } else {
            onlyTextColor = false;
        }
        // "40,28,20" yields {40,28,20}. A non-numeric part becomes 38, the fallback passed in
        // parseIntList.
        int[] parseIntList = parseIntList(target.getExtras().get("QQ_TEXT_SIZE"));
        // The branches are exclusive. A font path for the target gives font-based items;
        // otherwise, a key known to metrics returns with no items; otherwise labels and icons are
        // added.
        if (getFontInfo(target.getTarget())) {
            String fontPath = metrics.getFontPath(target.getTarget());
            String fontPath2 = metrics.getFontPath(resolveBaseImage(target));
            // Down states use the base image's font path when it has one, and otherwise fall back
            // to the target's.
            if (TextUtils.isEmpty(fontPath2)) {
                fontPath2 = fontPath;
            }
            int[] iArr = new int[]{0, 0};
            builder.addUpColor(iArr, fontPath, 0, fontPath);
            builder.addDownColor(iArr, fontPath, 0, fontPath2);
            builder.addAltUpColor(iArr, fontPath, 0, fontPath);
            builder.addAltDownColor(iArr, fontPath, 0, fontPath2);
        } else if (metrics.hasKey(target.getTarget())) {
            return builder;
        } else {
            // The main label uses the first size and the five state colors.
            if (!(parseIntList == null || TextUtils.isEmpty(target.getExtras().get("Label")) || parseIntList.length <= 0)) {
                builder.addUpItem(metrics.getFontFile(target.getExtras().get("Label")), parseIntList[0], 0, CustomBackground);
                builder.addDownItem(metrics.getFontFile(target.getExtras().get("Label")), parseIntList[0], 0, updateCustomFlag);
                builder.addDisabledItem(metrics.getFontFile(target.getExtras().get("Label")), parseIntList[0], 0, CustomIconFlag);
                builder.addAltUpItem(metrics.getFontFile(target.getExtras().get("Label")), parseIntList[0], 0, CustomFontColor);
                builder.addAltDownItem(metrics.getFontFile(target.getExtras().get("Label")), parseIntList[0], 0, CustomNotFontName);
            }
            if (!(parseIntList == null || TextUtils.isEmpty(target.getExtras().get("MinorLabel")) || parseIntList.length <= 0)) {
                // The minor label uses the second size, or the first when only one exists: {40}
                // gives 40, {40,28} gives 28.
                builder.addUpItem(metrics.getFontFile(target.getExtras().get("MinorLabel")), pickSecondValue(parseIntList), 0, onlyTextColor?CustomBackground: getDimmedColor(CustomBackground));
                builder.addDownItem(metrics.getFontFile(target.getExtras().get("MinorLabel")), pickSecondValue(parseIntList), 0, onlyTextColor?updateCustomFlag:getDimmedColor(updateCustomFlag));
                builder.addDisabledItem(metrics.getFontFile(target.getExtras().get("MinorLabel")), pickSecondValue(parseIntList), 0, onlyTextColor?CustomIconFlag:getDimmedColor(CustomIconFlag));
                builder.addAltUpItem(metrics.getFontFile(target.getExtras().get("MinorLabel")), pickSecondValue(parseIntList), 0, onlyTextColor?CustomFontColor:getDimmedColor(CustomFontColor));
                builder.addAltDownItem(metrics.getFontFile(target.getExtras().get("MinorLabel")), pickSecondValue(parseIntList), 0, onlyTextColor?CustomNotFontName:getDimmedColor(CustomNotFontName));
            }
            // With three or more sizes, the minor label is added a second time at the third size.
            // So {40,28,20} places it at both 28 and 20.
            if (!(TextUtils.isEmpty(target.getExtras().get("MinorLabel")) || parseIntList == null || parseIntList.length <= 2)) {
                builder.addUpItem(metrics.getFontFile(target.getExtras().get("MinorLabel")), parseIntList[2], 0, onlyTextColor ? CustomBackground : getDimmedColor(CustomBackground));
                builder.addDownItem(metrics.getFontFile(target.getExtras().get("MinorLabel")), parseIntList[2], 0, onlyTextColor ? updateCustomFlag : getDimmedColor(updateCustomFlag));
                builder.addDisabledItem(metrics.getFontFile(target.getExtras().get("MinorLabel")), parseIntList[2], 0, !onlyTextColor ? getDimmedColor(CustomIconFlag) : CustomIconFlag);
                builder.addAltUpItem(metrics.getFontFile(target.getExtras().get("MinorLabel")), parseIntList[2], 0, !onlyTextColor ? getDimmedColor(CustomFontColor) : CustomFontColor);
                builder.addAltDownItem(metrics.getFontFile(target.getExtras().get("MinorLabel")), parseIntList[2], 0, !onlyTextColor ? getDimmedColor(CustomNotFontName) : CustomNotFontName);
            }
            // An icon config found in the font config supplies the size and icon name, with
            // ".normal", ".press" and ".disable" variants; the disabled color is the up color at
            // 0.6 alpha. A missing config falls back to the SUB_ICON extras.
            if (!TextUtils.isEmpty(target.getExtras().get("SUB_ICON_CONFIG"))) {
                FontConfig.FontEntry fontInfo = metrics.getFontInfo(target.getExtras().get("SUB_ICON_CONFIG"));
                if (fontInfo == null) {
                    applySubIcon(builder,target,CustomBackground,updateCustomFlag);
                } else {
                    builder.addUpColor(fontInfo.size, fontInfo.iconName, CustomBackground, fontInfo.iconName + ".normal");
                    builder.addDownColor(fontInfo.size, fontInfo.iconName, updateCustomFlag, fontInfo.iconName + ".press");
                    builder.addAltUpColor(fontInfo.size, fontInfo.iconName, CustomBackground, fontInfo.iconName + ".normal");
                    builder.addAltDownColor(fontInfo.size, fontInfo.iconName, updateCustomFlag, fontInfo.iconName + ".press");
                    builder.addDisabledColor(fontInfo.size, fontInfo.iconName, SkinColorUtils.withAlpha(CustomBackground, 0.6f), fontInfo.iconName + ".disable");
                }
            }else{
                applySubIcon(builder,target,CustomBackground,updateCustomFlag);
            }
            // Same scheme as the sub-icon, driven by ICON_CONFIG and the ICON extras.
            if (!TextUtils.isEmpty(target.getExtras().get("ICON_CONFIG"))) {
                FontConfig.FontEntry fontInfo2 = metrics.getFontInfo(target.getExtras().get("ICON_CONFIG"));
                if (fontInfo2 == null) {
                    applyIcon(builder,target,CustomBackground,updateCustomFlag);
                } else {
                    builder.addUpColor(fontInfo2.size, fontInfo2.iconName, CustomBackground, fontInfo2.iconName + ".normal");
                    builder.addDownColor(fontInfo2.size, fontInfo2.iconName, updateCustomFlag, fontInfo2.iconName + ".press");
                    builder.addAltUpColor(fontInfo2.size, fontInfo2.iconName, CustomBackground, fontInfo2.iconName + ".normal");
                    builder.addAltDownColor(fontInfo2.size, fontInfo2.iconName, updateCustomFlag, fontInfo2.iconName + ".press");
                    builder.addDisabledColor(fontInfo2.size, fontInfo2.iconName, SkinColorUtils.withAlpha(CustomBackground, 0.6f), fontInfo2.iconName + ".disable");
                }
            }else {
                applyIcon(builder,target,CustomBackground,updateCustomFlag);
            }
        }
        return builder;
    }

    private boolean getFontInfo(String str) {
        String fontPath = metrics.getFontPath(str);
        return !TextUtils.isEmpty(fontPath);
    }

    private int pickSecondValue(int[] iArr) {
        // Callers pass only non-empty arrays, so index 0 always exists.
        return iArr.length > 1 ? iArr[1] : iArr[0];
    }

    private int getDimmedColor(int CustomFontColor) {
        return SkinColorUtils.withAlpha(CustomFontColor, 0.5f);
    }

    private void applySubIcon(SkinLayoutBuilder skinLayoutBuilder, KeyBinding keyBinding, int CustomNotFontName, int CustomIconFlag) {
        // With no SUB_ICON extra, nothing is added. The size is null when SUB_ICON_SIZE is empty.
        if(TextUtils.isEmpty(keyBinding.getExtras().get("SUB_ICON"))) return;
        String str = keyBinding.getExtras().get("SUB_ICON");
        int[] parseSize = parseSize(keyBinding.getExtras().get("SUB_ICON_SIZE"));
        skinLayoutBuilder.addUpColor(parseSize, str, CustomNotFontName, str + ".normal");
        skinLayoutBuilder.addDownColor(parseSize, str, CustomIconFlag, str + ".press");
        skinLayoutBuilder.addAltUpColor(parseSize, str, CustomNotFontName, str + ".normal");
        skinLayoutBuilder.addAltDownColor(parseSize, str, CustomIconFlag, str + ".press");
        skinLayoutBuilder.addDisabledColor(parseSize, str, SkinColorUtils.withAlpha(CustomNotFontName, 0.6f), str + ".disable");
    }

    private void applyIcon(SkinLayoutBuilder skinLayoutBuilder, KeyBinding keyBinding, int CustomNotFontName, int CustomIconFlag) {
        // With no ICON extra, nothing is added; the layers mirror applySubIcon.
        if(TextUtils.isEmpty(keyBinding.getExtras().get("ICON"))) return;
        String str = keyBinding.getExtras().get("ICON");
        int[] parseSize = parseSize(keyBinding.getExtras().get("ICON_SIZE"));
        skinLayoutBuilder.addUpColor(parseSize, str, CustomNotFontName, str + ".normal");
        skinLayoutBuilder.addDownColor(parseSize, str, CustomIconFlag, str + ".press");
        skinLayoutBuilder.addAltUpColor(parseSize, str, CustomNotFontName, str + ".normal");
        skinLayoutBuilder.addAltDownColor(parseSize, str, CustomIconFlag, str + ".press");
        skinLayoutBuilder.addDisabledColor(parseSize, str, SkinColorUtils.withAlpha(CustomNotFontName, 0.6f), str + ".disable");
    }

    private int[] parseSize(String str) {
        if(TextUtils.isEmpty(str)) return null;
        // Reads only the first two comma-separated parts, like FontConfig.parseSize.
        String[] split = str.split(",");
        return new int[]{UiUtils.parseIntOrZero(split[0]),UiUtils.parseIntOrZero(split[1])};
    }

    private int[] parseIntList(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] split = str.split(",");
        int[] iArr = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            // Each part falls back to 38 on its own, so "40,x" yields {40,38}.
            iArr[i] = UiUtils.parseIntOrDefault(split[i], 38);
        }
        return iArr;
    }

    private int updateCustomFlag() {
        return this.metrics.getKeyTextColor();
    }

    private int getCustomBackground() {
        return this.metrics.getKeyColor();
    }


    private int getPressedColor(KeyBinding keyBinding){
        return SkinColorUtils.withAlpha(SkinValueParser.parseColor(buildKey(keyBinding)), 0.6f);
    }

    public String buildKey(KeyBinding keyBinding) {
        // This color string feeds every per-binding color helper below; they differ only in
        // whether 0.6 alpha is applied.
        return this.metrics.resolveString(keyBinding.getTarget(), keyBinding.getDefaultValue(), keyBinding.getDefaultValue2());
    }

    private int getSecondaryColor(KeyBinding keyBinding) {
        return SkinColorUtils.withAlpha(SkinValueParser.parseColor(buildKey(keyBinding)), 0.6f);
    }

    private int getPrimaryColor(KeyBinding keyBinding) {
        return SkinValueParser.parseColor(buildKey(keyBinding));
    }

    private int getAccentColor(KeyBinding keyBinding) {
        return SkinColorUtils.withAlpha(SkinValueParser.parseColor(buildKey(keyBinding)), 0.6f);
    }

    private Bitmask getSeparatorColor() {
        // A null result keeps panelStyle#none bindings out of the style map.
        return null;
    }

}

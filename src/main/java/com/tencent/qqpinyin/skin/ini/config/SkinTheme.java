/*
 * Answers skin colors, fonts and background images from four ini-backed configs (common, font,
 * key, background), loaded either from their default locations or from the font, key and bg
 * subfolders of a given skin directory. The hasCustomColors flag is computed once, at the end of
 * each constructor and after all configs exist. When the flag is set, most color getters return
 * the skin's single custom color string, either parsed as is or passed through a 0.9 alpha factor,
 * instead of per-key values from the key config. Layout code passes a SkinLayoutBuilder to the
 * apply methods. These either hand it to a config or, for special key sections, fill it with
 * built-in images and gradient styles.
 */
package com.tencent.qqpinyin.skin.ini.config;

import android.content.Context;
import android.graphics.Rect;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.skin.data.impl.GradientBrushSpec;
import com.tencent.qqpinyin.skin.data.impl.SkinLayoutBuilder;
import com.tencent.qqpinyin.skin.data.impl.StyleSpec;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.IOException;

public class SkinTheme {
    /**
     * Field initializers run before either constructor body, so context is already set when the
     * configs are built from it.
     */
    private Context context = QQPYInputMethodApplication.getApplictionContext();
    private CommonConfig config;
    private FontConfig fonts;
    private BackgroundIniConfig backgrounds;
    private KeyIniConfig keys;
    /**
     * True when the common config has a text color or the skin name is "bg". It selects the custom
     * branch in the color getters and in resolveString.
     */
    private boolean hasCustomColors;

    public SkinTheme() throws IOException {
        config = new CommonConfig(context);
        fonts = new FontConfig(context);
        keys = new KeyIniConfig(context);
        backgrounds = new BackgroundIniConfig(context);
        updateCustomFlag();
    }

    public SkinTheme(String skinFileDir) throws IOException {
        config = new CommonConfig(context, skinFileDir);
        // Subfolder paths are joined with File.separator, so a skinFileDir of "/skins/a" gives
        // "/skins/a/font", "/skins/a/key" and "/skins/a/bg".
        fonts = new FontConfig(context, skinFileDir + File.separator + "font");
        keys = new KeyIniConfig(context, skinFileDir + File.separator + "key");
        backgrounds = new BackgroundIniConfig(context, skinFileDir + File.separator + "bg");
        updateCustomFlag();
    }

    /**
     * Called only from the constructors and only after config and backgrounds are assigned,
     * because isCustomSkin and isBackgroundSkin read them.
     */
    private void updateCustomFlag() {
        hasCustomColors = isCustomSkin() || isBackgroundSkin();
    }

    public String getSkinName() {
        return config.getTextColorType();
    }

    public boolean isCustomSkin() {
        return config.hasTextColor();
    }

    public boolean isBackgroundSkin() {
        // The constant-first equals gives false rather than throwing when getSkinName returns
        // null.
        return "bg".equals(getSkinName());
    }

    /**
     * A custom text color wins over the background config, so a skin with both a text color and
     * the name "bg" takes config.getTextColor(). Returns null when neither holds. Every caller
     * reaches this method only from a branch where hasCustomColors is set.
     */
    private String getCustomBackground() {
        if (isCustomSkin()) {
            return config.getTextColor();
        } else if (isBackgroundSkin()) {
            return backgrounds.getTextColor();
        }
        return null;
    }

    /**
     * Used by getPrimaryTextColor and getKeyTextColor in custom mode. getPrimaryColor and
     * getKeyColor use the same parsed color without the 0.9 alpha factor.
     */
    private int getPressedColor() {
        int color = SkinValueParser.parseColor(getCustomBackground());
        int alpha = SkinColorUtils.withAlpha(color, 0.9f);
        return alpha;
    }

    public int getPrimaryColor() {
        if (hasCustomColors) {
            return SkinValueParser.parseColor(getCustomBackground());
        } else {
            return keys.getIconNormalColor();
        }
    }

    public int getSecondaryColor() {
        return config.getKeyAlpha();
    }

    public int getPrimaryTextColor() {
        if (hasCustomColors) {
            return getPressedColor();
        } else {
            return keys.getIconHighlightColor();
        }
    }

    public int getKeyColor() {
        if (hasCustomColors) {
            return SkinValueParser.parseColor(getCustomBackground());
        } else {
            return keys.getCandidateFirstColor();
        }
    }

    public int getKeyTextColor() {
        if (hasCustomColors) {
            return getPressedColor();
        } else {
            return keys.getTextColor();
        }
    }

    /**
     * With custom colors, every section and key name resolves to the same custom color string and
     * defaultValue is ignored. Otherwise the key config looks up section and keyName and falls
     * back to defaultValue.
     */
    public String resolveString(String section, String keyName, String defaultValue) {
        if (hasCustomColors) {
            return getCustomBackground();
        } else {
            return keys.getColorOrDefault(section, keyName, defaultValue);
        }
    }

    /**
     * With custom colors this gives the parsed custom color. Without them it gives
     * keys.getTextColor() through getKeyTextColor, so the panel shares the key text color.
     */
    public int getPanelColor() {
        if (hasCustomColors) {
            return getKeyColor();
        } else {
            return getKeyTextColor();
        }
    }

    public int getCandidateColor() {
        return getKeyTextColor();
    }

    /**
     * Pressed candidate text takes the candidate bar's highlight color.
     */
    public int getCandidatePressedColor() {
        return getKeyColor();
    }

    public int getComposingColor() {
        return getKeyColor();
    }

    public int getBorderWidth() {
        return config.getToolbarBgColor();
    }

    public int getSeparatorColor() {
        // A key style type that parseIntOrDefault cannot read as an int yields 0.
        return UiUtils.parseIntOrDefault(config.getKeyStyleType(), 0);
    }

    public boolean hasBitmap(String name) {
        return backgrounds.isBackgroundKey(name);
    }

    public void applyBitmap(SkinLayoutBuilder builder, String name) {
        backgrounds.applyBackgroundRect(builder, name);
    }

    /**
     * Tries the common config's entry for bgName, then for bgNamePic. Only when neither exists
     * does it call applyDrawable, with bgName as the section, bgNamePic as the image name and no
     * pressed image.
     */
    public void applyImage(SkinLayoutBuilder builder, String bgName, String bgNamePic) {
        if (config.hasSkinEntry(bgName)) {
            config.applyBounds(builder, bgName);
        } else if (config.hasSkinEntry(bgNamePic)) {
            config.applyBounds(builder, bgNamePic);
        } else {
            applyDrawable(builder, bgName, bgNamePic, null);
        }
    }

    public void applyDrawable(SkinLayoutBuilder builder, String sectionName, String bgName, String pressName) {
        // Special key sections get built-in up images from applyUpStyle; every other section reads
        // its normal-state rect from the key config.
        if (keys.isSpecialKey(sectionName)) {
            applyUpStyle(builder, sectionName, bgName);
        } else {
            keys.applyNormalRect(builder, sectionName, bgName, pressName);
        }
    }

    public boolean hasFont(String name) {
        return keys.hasSection(name);
    }

    public void applyPlain(SkinLayoutBuilder builder, String name) {
        keys.applyRect(builder, name);
    }

    /**
     * Sets only the up background, and only for three section names; any other special section
     * returns the builder unchanged. The custom panel and custom key images both get a padding of
     * 16 on each side.
     */
    private SkinLayoutBuilder applyUpStyle(SkinLayoutBuilder builder, String sectionName, String bgName) {
        if ("ComposingView".equals(sectionName)) {
            StyleSpec style = new StyleSpec();
            style.setName("roundRect");
            GradientBrushSpec brush = new GradientBrushSpec();
            brush.addPoint(2, "-1");
            // Both stops, at "0" and "1000", take config.getToolbarBgColor(), so the brush has no
            // color change between them.
            brush.addPoint(config.getToolbarBgColor(), "0");
            brush.addPoint(config.getToolbarBgColor(), "1000");
            brush.setName("brush");
            brush.setStyle("solidbrush");
            brush.setType("gradient");
            style.setBrushData(brush);
            builder.setUpBackground(style);
        } else if ("QQCustom_Panel_Normal".equals(sectionName)) {
            Rect padding = new Rect(16, 16, 16, 16);
            builder.setUpBackground("custom_panel_normal.png", padding);
        } else if ("QQCustom_Key_Normal".equals(sectionName)) {
            Rect padding = new Rect(16, 16, 16, 16);
            builder.setUpBackground("custom_function_normal.png", padding);
        }
        return builder;
    }

    /**
     * The pressed-state counterpart of applyUpStyle: each known section gets a fixed image, and
     * Symbol_Tool_Bt gets a generated style instead. The fallback casts null to String to pick the
     * String overload of setDownBackground, since a bare null would also match the StyleSpec
     * overload.
     */
    private SkinLayoutBuilder applyDownStyle(SkinLayoutBuilder builder, String sectionName, String bgName) {
        if ("Grid_Symbol".equals(sectionName)) {
            builder.setDownBackground("cand_input_down.9.png");
            return builder;
        } else if ("Symbol_Tool_Bt".equals(sectionName)) {
            applySymbolToolStyle(builder);
            return builder;
        } else if ("ComposingView".equals(sectionName)) {
            builder.setDownBackground("pinyin.9.png");
            return builder;
        } else if ("Grid_Cand2".equals(sectionName)) {
            builder.setDownBackground("cand2_input_down.9.png");
            return builder;
        } else if ("QQCustom_Key_Normal".equals(sectionName)) {
            builder.setDownBackground("custom_function_down.png", new Rect(16, 16, 16, 16));
            return builder;
        }
        // Any other section gets no pressed image
        builder.setDownBackground((String) null);
        return builder;
    }

    /**
     * One StyleSpec instance is shared by the down, alt-up and alt-down states, so a later change
     * to it reaches all three.
     */
    private void applySymbolToolStyle(SkinLayoutBuilder builder) {
        // Starts from getCandidateColor, which is getKeyTextColor. With custom colors, the
        // 0.9-alpha custom color is therefore passed through withAlpha again, this time with 0.2.
        int baseColor = SkinColorUtils.withAlpha(getCandidateColor(), 0.2f);
        StyleSpec style = new StyleSpec();
        style.setName("roundRect");
        GradientBrushSpec brush = new GradientBrushSpec();
        brush.addPoint(2, "-1");
        brush.addPoint(baseColor, "0");
        brush.addPoint(baseColor, "1000");
        brush.setName("brush");
        brush.setStyle("solidbrush");
        brush.setType("gradient");
        style.setBrushData(brush);
        builder.setDownBackground(style);
        builder.setAltUpBackground(style);
        builder.setAltDownBackground(style);
    }

    public boolean hasKey(String sectionName) {
        return keys.isTitleHidden(sectionName);
    }

    public void applyNormal(SkinLayoutBuilder builder, String sectionName, String bgName, String pressName) {
        keys.applyFocusRect(builder, sectionName, bgName, pressName);
    }

    public void applyDefault(SkinLayoutBuilder builder, String sectionName, String bgName, String pressName) {
        // Special sections take a fixed pressed image from applyDownStyle. Otherwise the key
        // config is tried first, and only a null from applyPressedRect hands bgName and pressName
        // to applyDownStyle, which matches bgName against its section names.
        if (keys.isSpecialKey(sectionName)) {
            applyDownStyle(builder, sectionName, bgName);
        } else {
            SkinLayoutBuilder result = keys.applyPressedRect(builder, sectionName, bgName, pressName);
            if (result == null) {
                applyDownStyle(builder, bgName, pressName);
            }
        }
    }

    public void applyDown(SkinLayoutBuilder builder, String sectionName, String bgName, String pressName) {
        keys.applyHoverRect(builder, sectionName, bgName, pressName);
    }

    public String getFontPath(String name) {
        return keys.getForeName(name);
    }

    public String getFontFile(String name) {
        return fonts.getFontName(name);
    }

    public FontConfig.FontEntry getFontInfo(String section) {
        return fonts.getEntry(section);
    }

    public void applyFocus(SkinLayoutBuilder builder, String sectionName, String bgName, String pressName) {
        keys.applySelectedRect(builder, sectionName, bgName, pressName);
    }
}

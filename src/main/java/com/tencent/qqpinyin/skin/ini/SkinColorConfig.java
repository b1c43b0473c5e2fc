/*
 * Reads colors for the keyboard skin from color_config.ini and serves them through typed getters,
 * including the ResourceRef methods. The ini is loaded once in the constructor. Each group of
 * colors (candidate, balloon, tool board, general and background) is parsed into a small holder
 * object on the first call to one of its getters and kept in a field. Per-section normal and press
 * key colors are cached in a map by section name. The general key type then decides whether key
 * and function colors come back as plain colors or as background colors at 0.8 alpha.
 */
package com.tencent.qqpinyin.skin.ini;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.skin.ini.config.SkinValueParser;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 皮肤颜色配置类
 */
public class SkinColorConfig implements ResourceRef {
    private Context context;
    private IniEditor iniEditor;
    private BackgroundConfig backgroundConfig;
    private BalloonColors balloonColors;
    private ToolBoardColors toolBoardColors;
    private GeneralConfig generalConfig;
    /**
     * Per-section cache filled by getKeyColors. Sections missing from the ini are cached too,
     * holding whatever parseColor returns for them.
     */
    private HashMap<String, KeyColors> keyColorCache = new HashMap<>();
    private HashMap<String, Object> objectCache = new HashMap<>();
    private CandidateColors candidateColors;
    /**
     * lineColor and gridPressColor use 0 as the not-yet-read marker, so a color that parses to 0
     * is read from the ini again on every call.
     */
    private int lineColor;
    private int gridPressColor;

    public SkinColorConfig() throws IOException {
        context = QQPYInputMethodApplication.getApplictionContext();
        loadIni(null);
    }

    public SkinColorConfig(String path) throws IOException {
        context = QQPYInputMethodApplication.getApplictionContext();
        loadIni(path);
    }

    /**
     * Any IOException from IniEditor.load propagates out of both constructors, so an instance is
     * only created once load has returned.
     */
    private void loadIni(String path) throws IOException {
        iniEditor = new IniEditor(true);
        // 构建颜色皮肤配置文件的完整路径，优先使用传入路径，否则使用默认皮肤文件目录路径
        String iniPath = (TextUtils.isEmpty(path)
                ? FileUtils.getAppDataDir(context) + context.getString(R.string.skin_file_folder)
                : path) + File.separator + "color_config.ini";
        iniEditor.load(iniPath, "UTF-8");
    }

    /**
     * Candidate colors are loaded together on first use from the first and second options of the
     * candidate_color section; later calls reuse the same object.
     */
    public int getCandidateFirstColor() {
        if (candidateColors == null) {
            loadCandidateColors();
        }

        return candidateColors.firstColor;
    }

    public int getCandidateSecondColor() {
        if (candidateColors == null) {
            loadCandidateColors();
        }

        return candidateColors.secondColor;
    }

    private void loadCandidateColors() {
        candidateColors = new CandidateColors();
        candidateColors.firstColor = readColor("candidate_color", "first");
        candidateColors.secondColor = readColor("candidate_color", "second");
    }

    /**
     * Every single-color lookup goes through here. The raw ini string is handed unchanged to
     * SkinValueParser.parseColor, so its rules decide what missing or malformed values become.
     */
    private int readColor(String section, String name) {
        String v = iniEditor.get(section, name);
        return SkinValueParser.parseColor(v);
    }

    public static class CandidateColors {
        public int firstColor;
        public int secondColor;
    }

    // ========== Balloon Colors ==========

    public static class BalloonColors {
        public int bgColor;
        public int fontColor;
        public int focusColor;
        public int lineColor;
    }

    /**
     * Reads the bg, font, focus and line options of balloon_color in one pass, the first time any
     * balloon getter runs.
     */
    private void loadBalloonColors() {
        balloonColors = new BalloonColors();
        balloonColors.bgColor = readColor("balloon_color", "bg");
        balloonColors.fontColor = readColor("balloon_color", "font");
        balloonColors.focusColor = readColor("balloon_color", "focus");
        balloonColors.lineColor = readColor("balloon_color", "line");
    }

    public int getBalloonBgColor() {
        if (balloonColors == null) {
            loadBalloonColors();
        }
        return balloonColors.bgColor;
    }

    public int getBalloonFontColor() {
        if (balloonColors == null) {
            loadBalloonColors();
        }
        return balloonColors.fontColor;
    }

    public int getBalloonFocusColor() {
        if (balloonColors == null) {
            loadBalloonColors();
        }
        return balloonColors.focusColor;
    }


    public int getLineColor() {
        if (lineColor == 0) {
            lineColor = readColor("line_color", "color");
        }
        return lineColor;
    }

    /**
     * The four panel colors required by ResourceRef are the tool board colors under another name.
     */
    @Override
    public int getPanelBgColor() {
        return getToolBoardBgColor();
    }

    @Override
    public int getPanelIconColor() {
        return getToolBoardIconColor();
    }

    @Override
    public int getPanelIconPressColor() {
        return getToolBoardIconPressColor();
    }

    @Override
    public int getPanelItemBgPressColor() {
        return getToolBoardItemBgPressColor();
    }

    /**
     * Toolbar colors come from the toolbar_color section through the shared key color cache:
     * normal for getToolbarColor and press for getToolbarPressColor.
     */
    @Override
    public int getToolbarColor() {
        return getKeyColors("toolbar_color").normalColor;
    }

    @Override
    public int getToolbarPressColor() {
        return getKeyColors("toolbar_color").pressColor;
    }

    public static class ToolBoardColors {
        public int bgColor;
        public int iconColor;
        public int iconPressColor;
        public int itemBgPressColor;
        public int subTextColor;

    }

    /**
     * Reads the five tool board options together the first time any tool board, panel or default
     * background getter runs.
     */
    private void loadToolBoardColors() {
        toolBoardColors = new ToolBoardColors();
        toolBoardColors.bgColor = readColor("tool_board_color", "bg");
        toolBoardColors.iconColor = readColor("tool_board_color", "icon");
        toolBoardColors.iconPressColor = readColor("tool_board_color", "icon_press");
        toolBoardColors.itemBgPressColor = readColor("tool_board_color", "item_bg_press");
        toolBoardColors.subTextColor = readColor("tool_board_color", "sub_text");
    }

    public int getToolBoardBgColor() {
        if (toolBoardColors == null) {
            loadToolBoardColors();
        }
        return toolBoardColors.bgColor;
    }

    public int getToolBoardIconColor() {
        if (toolBoardColors == null) {
            loadToolBoardColors();
        }
        return toolBoardColors.iconColor;
    }

    public int getToolBoardIconPressColor() {
        if (toolBoardColors == null) {
            loadToolBoardColors();
        }
        return toolBoardColors.iconPressColor;
    }

    public int getToolBoardItemBgPressColor() {
        if (toolBoardColors == null) {
            loadToolBoardColors();
        }
        return toolBoardColors.itemBgPressColor;
    }

    public int getGridPressColor() {
        if (gridPressColor == 0) {
            gridPressColor = readColor("grid_bg_color", "press");
        }

        return gridPressColor;
    }

    private boolean isDefinedKey(String key) {
        return iniEditor.hasSection(key);
    }

    /**
     * hasValue and isKeyPresent both answer false for empty input without querying the ini.
     * hasValue checks a single option, while isKeyPresent checks a whole section.
     */
    public boolean hasValue(String sectionName, String key) {
        return !TextUtils.isEmpty(sectionName) && !TextUtils.isEmpty(key)
                && iniEditor.hasOption(sectionName, key);
    }

    /**
     * A section that exists is read fresh each time, bypassing keyColorCache, while a missing one
     * falls back to the cached key_color colors. For example, getKeyColorByName("num_key") with no
     * num_key section returns the normal color of key_color.
     */
    private KeyColors resolveKeyColor(String key) {
        return isDefinedKey(key) ? readKeyColors(key) : getKeyColors("key_color");
    }

    /**
     * Looks up the cache by section name and reads and stores on a miss, so each section is parsed
     * at most once through this path.
     */
    public KeyColors getKeyColors(String section) {
        if (keyColorCache.containsKey(section)) {
            return keyColorCache.get(section);
        } else {
            KeyColors colors = readKeyColors(section);
            keyColorCache.put(section, colors);
            return colors;
        }
    }

    /**
     * Parses only the normal and press options of the given section into a new KeyColors, without
     * caching it.
     */
    private KeyColors readKeyColors(String section) {
        KeyColors colors = new KeyColors();
        String v = iniEditor.get(section, "normal");
        colors.normalColor = SkinValueParser.parseColor(v);
        v = iniEditor.get(section, "press");
        colors.pressColor = SkinValueParser.parseColor(v);
        return colors;
    }

    public int getKeyColorByName(String key) {
        return resolveKeyColor(key).normalColor;
    }

    public int getKeyColor() {
        return getKeyColors("key_color").normalColor;
    }

    public boolean isKeyPresent(String key) {
        return TextUtils.isEmpty(key) ? false : iniEditor.hasSection(key);
    }

    public int getFuncColor() {
        return getKeyColors("func_color").normalColor;
    }

    /**
     * An empty or null section returns 0 without touching the ini; otherwise the cached colors for
     * that section are used. getPressColor follows the same rule.
     */
    public int getNormalColor(String section) {
        return TextUtils.isEmpty(section) ? 0 : getKeyColors(section).normalColor;
    }

    public int getPressColor(String section) {
        return TextUtils.isEmpty(section) ? 0 : getKeyColors(section).pressColor;
    }

    public int getKeyBgColor() {
        return getKeyColors("key_bg_color").normalColor;
    }

    public int getDefaultBgColor() {
        return getToolBoardBgColor();
    }


    public static class KeyColors {
        public int normalColor;
        public int pressColor;
    }

    public boolean isCandidateColor(String key) {
        return "candidate_color".equals(key);
    }

    /**
     * Key types 0 and 3, and any unlisted type, give the plain key color. Types 1 and 2 give the
     * key background color passed to SkinColorUtils.withAlpha with 0.8f.
     */
    public int getKeyColorForState() {
        switch (getKeyType()) {
            case 0:
            case 3:
                return getKeyColor();
            case 1:
            case 2:
                return SkinColorUtils.withAlpha(getKeyBgColor(), 0.8f);
            default:
                return getKeyColor();
        }
    }

    public int getFuncBgColor() {
        return getKeyColors("func_bg_color").normalColor;
    }

    /**
     * Same choice as getKeyColorForState, applied to func_color and func_bg_color.
     */
    public int getFuncColorForState() {
        switch (getKeyType()) {
            case 0:
            case 3:
                return getFuncColor();
            case 1:
            case 2:
                return SkinColorUtils.withAlpha(getFuncBgColor(), 0.8f);
            default:
                return getFuncColor();
        }
    }

    // ========== General Config ==========
    public int getKeyType() {
        if (generalConfig == null) {
            loadGeneralConfig();
        }
        return generalConfig.keyType;
    }

    public static class GeneralConfig {
        public int keyType;
    }

    /**
     * Reads general/key_type through UiUtils.parseIntOrDefault with 0 as the default, the value
     * that selects the plain colors in the ForState getters.
     */
    private void loadGeneralConfig() {
        generalConfig = new SkinColorConfig.GeneralConfig();
        String v = iniEditor.get("general", "key_type");
        generalConfig.keyType = UiUtils.parseIntOrDefault(v, 0);
    }

    // ========== Background Config ==========
    public String getBackgroundType() {
        if (backgroundConfig == null) {
            loadBackground();
        }
        return backgroundConfig.type;
    }

    public int[] getBackgroundColors() {
        if (backgroundConfig == null) {
            loadBackground();
        }
        return backgroundConfig.colors;
    }

    public String getBackgroundImageName() {
        if (backgroundConfig == null) {
            loadBackground();
        }
        return backgroundConfig.imageName;
    }

    public static class BackgroundConfig {
        public String type;
        public int[] colors;
        public String imageName;
    }

    private void loadBackground() {
        backgroundConfig = new SkinColorConfig.BackgroundConfig();
        // type and image_name are stored as raw strings. colors is always a two-element array,
        // which getBackgroundFirstColor relies on when it reads index 0.
        backgroundConfig.type = iniEditor.get("bg", "type");
        String v = iniEditor.get("bg", "color");
        // The "bg" "color" value holds comma-separated colors, e.g. "c1,c2" gives a two-element
        // array. A single color is used twice; a missing value is parsed as the default color.
        String[] colorPieces = v == null ? new String[0] : v.split(",");
        String firstColor = colorPieces.length > 0 ? colorPieces[0].trim() : null;
        String secondColor = colorPieces.length > 1 ? colorPieces[1].trim() : firstColor;
        backgroundConfig.colors = new int[]{SkinValueParser.parseColor(firstColor),
                SkinValueParser.parseColor(secondColor)};
        backgroundConfig.imageName = iniEditor.get("bg", "image_name");

    }

    /**
     * Color.TRANSPARENT is 0, so a key background color of 0 falls back to the first of the bg
     * colors parsed in loadBackground.
     */
    @Override
    public int getKeyBackgroundColor() {
        int keyBgColor = getKeyBgColor();
        return keyBgColor == Color.TRANSPARENT ? getBackgroundFirstColor() : keyBgColor;
    }

    public int getBackgroundFirstColor() {
        return getBackgroundColors()[0];
    }
}

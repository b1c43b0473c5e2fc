/*
 * Builds the skin's mask rules in code rather than reading them from skin files. It reads grouped
 * key mappings from the style map file and turns each mapping's style name into a set of state
 * looks: a background image or shape, plus text fonts and colors. Each result is registered with
 * the skin table. The constructor parses the map and loads eight fixed groups, and resize later
 * loads the two groups that RenderFactory names for the panel size. For each mapping, loadStyles
 * picks a builder by exact style name, buildMaskRule turns the states into skin items whose kind
 * follows the name's prefix, and the finished rules are kept in a map that getBitmaps hands out.
 */
package com.tencent.qqpinyin.skin.layout.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;
import com.tencent.qqpinyin.skin.core.SkinTable;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.layout.BaseSkinFactory;
import com.tencent.qqpinyin.skin.ctrldata.BackgroundLayer;
import com.tencent.qqpinyin.skin.ctrldata.BrushProperty;
import com.tencent.qqpinyin.skin.ctrldata.FontProperty;
import com.tencent.qqpinyin.skin.ctrldata.ImageData;
import com.tencent.qqpinyin.skin.ctrldata.BackgroundLayerBuilder;
import com.tencent.qqpinyin.skin.ctrldata.StyleDefBuilder;
import com.tencent.qqpinyin.skin.ctrldata.StateCategory;
import com.tencent.qqpinyin.skin.ctrldata.StyleDef;
import com.tencent.qqpinyin.skin.layout.grid.SkinControl;
import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;
import com.tencent.qqpinyin.skin.layout.grid.SkinStateSet;
import com.tencent.qqpinyin.skin.xml.MapParser;
import com.tencent.qqpinyin.skin.xml.RenderFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Every color below is read from the one SkinConfig created with this factory, at the moment each
 * rule is built, so all groups share the same color source.
 */
public final class StyleSkinFactory extends BaseSkinFactory {
    /**
     * Finished rules keyed by the mapping key, not by the style name, which becomes the rule id
     * instead; a later mapping with the same key replaces the earlier entry here, as HashMap.put
     * does.
     */
    private Map<String, SkinTable.MaskRule> maskRules = new HashMap<>();
    private boolean initialized = false;
    /**
     * Names of groups loaded through resize, so each size-dependent group is loaded at most once;
     * the groups loaded by the constructor are not recorded here.
     */
    private HashSet<String> loadedGroups = new HashSet<>();
    private Context context = QQPYInputMethodApplication.getContext();
    /**
     * Source of every color used below: text, pressed, highlight, function, image, line and
     * balloon colors are all read from it when a rule is built.
     */
    private SkinConfig config = new SkinConfig();
    private DefaultSkinStyle defaultStyle = new DefaultSkinStyle();
    /**
     * Group name to (mapping name to KeyMapping), as parsed from the style map file; set once in
     * the constructor and read again by resize.
     */
    private HashMap<String, HashMap<String, MapParser.KeyMapping>> styleMaps;

    /**
     * Parses the style map and eagerly loads eight groups. Each group name must exist in the
     * parsed map, because a missing one hands loadStyles a null map and its loop throws
     * NullPointerException. A parse failure propagates as IOException or XmlPullParserException
     * before any rule is built.
     */
    public StyleSkinFactory(SkinHost host) throws IOException, XmlPullParserException {
        super(host);
        if (!initialized) {
            initialized = true;
            MapParser mapParser = new MapParser();
            mapParser.parseAssemblyStyle(RenderFactory.getStyleMapPath());
            this.styleMaps = mapParser.getMaps();
            // These groups do not depend on panel size. Their rules reach the skin table in the
            // order of these calls, while inside each group the HashMap iteration order decides.
            loadStyles(this.styleMaps.get("none_p_symbol"));
            loadStyles(this.styleMaps.get("none_l_symbol"));
            loadStyles(this.styleMaps.get("none_p_symbolhalfhw"));
            loadStyles(this.styleMaps.get("cand"));
            loadStyles(this.styleMaps.get("Assembly"));
            loadStyles(this.styleMaps.get("d_p_digit"));
            loadStyles(this.styleMaps.get("d_l_digit"));
            loadStyles(this.styleMaps.get("d_p_pinyin"));
        }
    }

    /**
     * Builds and registers one mask rule per mapping in the group. The mapping's default value is
     * the style name: it selects the builder by exact match, becomes the rule id, and by its
     * prefix picks the kind of skin item. A mapping with an empty key, a style that resolves to
     * null, or a rule the layout helper refuses is skipped without error. The group must be
     * non-null.
     */
    private void loadStyles(HashMap<String, MapParser.KeyMapping> group) {
        for (Map.Entry<String, MapParser.KeyMapping> entry : group.entrySet()) {
            MapParser.KeyMapping keyMapping = entry.getValue();
            String key = keyMapping.getKey();
            String definID = keyMapping.getKey();
            String defaultValue = keyMapping.getDefaultValue();
            SkinTable.MaskRule maskRule;
            // definID holds the same value as key, so an empty key skips the mapping before any
            // style is built.
            if (TextUtils.isEmpty(definID)) {
                maskRule = null;
            } else if ("dualTextBtnStyle#input".equals(defaultValue)) {
                StateCategory upState = createDualTextState("digit_input_normal.9.png",
                        this.config.colors.getTextColor(), new int[]{36, 24}, "up");
                StateCategory downState = createDualTextState("digit_input_down.9.png",
                        this.config.colors.getPressedTextColor(), new int[]{36, 24}, "down");
                StyleDef styleDef = new StyleDef();
                styleDef.addState(upState);
                styleDef.addState(downState);
                maskRule = buildMaskRule(styleDef, keyMapping.getDefaultValue());
            } else if ("dualTextBtnStyle#input_subfont".equals(defaultValue)) {
                // Same sizes as the plain input style, but built through the builder with the
                // QSIcon font for the size-36 label and a different font for the size-24 one, and
                // with the image color applied to both backgrounds.
                maskRule = buildMaskRule(new StyleDefBuilder()
                        .setUpBackground("digit_input_normal.9.png", this.config.colors.getImageColor())
                        .addUpItem("QSIcon", 36, this.config.colors.getTextColor())
                        .addUpItem("微软雅黑", 24, this.config.colors.getTextColor())
                        .setDownBackground("digit_input_down.9.png", this.config.colors.getImageColor())
                        .addDownItem("QSIcon", 36, this.config.colors.getPressedTextColor())
                        .addDownItem("微软雅黑", 24, this.config.colors.getPressedTextColor()).build(),
                        keyMapping.getDefaultValue());
            } else if ("singleTextBtnStyle#toolbar".equals(defaultValue)) {
                // Toolbar buttons get text only, since no background is set through the builder,
                // and switch from the text color to the highlight color when pressed.
                maskRule = buildMaskRule(new StyleDefBuilder()
                        .addUpItem("QSIndicator", 45, this.config.colors.getTextColor())
                        .addDownItem("QSIndicator", 45, this.config.colors.getHighlightColor()).build(),
                        keyMapping.getDefaultValue());
            } else if ("panelStyle#keyboard_portrait".equals(defaultValue)) {
                // Full keyboard background; createImageLayer gives background_portrait.png the
                // fixed rect 0, 96, 720, 480.
                maskRule = createPanelStyle(keyMapping, "background_portrait.png");
            } else if ("singleTextBtnStyle#grid_symbol_default".equals(defaultValue)) {
                // The three grid styles differ only in font and size: 38 for default symbols, 45
                // for punctuation and 36 for the second candidate grid.
                maskRule = createGridStyle(keyMapping, "QSIndicator", 38);
            } else if ("singleTextBtnStyle#grid_punctuation".equals(defaultValue)) {
                maskRule = createGridStyle(keyMapping, "QSIndicator", 45);
            } else if ("singleTextBtnStyle#grid_candidate2".equals(defaultValue)) {
                maskRule = createGridStyle(keyMapping, "微软雅黑", 36);
            } else if (!"panelStyle#input_panel".equals(defaultValue)
                    && !"panelStyle#input_panel_ext".equals(defaultValue)) {
                // Reached for every style except the two input panel styles, which fall to the
                // final else and get a panel drawn with the digit input image.
                if ("singleTextBtnStyle#function".equals(defaultValue)) {
                    // The function styles share one builder and differ only in font and size:
                    // QSIndicator at 45, 40 or 40, and QSIcon at 40 for function_subfont.
                    maskRule = createFunctionStyle(keyMapping, "QSIndicator", 45);
                } else if ("singleTextBtnStyle#function_clear".equals(defaultValue)) {
                    maskRule = createFunctionStyle(keyMapping, "QSIndicator", 40);
                } else if ("singleTextBtnStyle#function_subfont".equals(defaultValue)) {
                    maskRule = createFunctionStyle(keyMapping, "QSIcon", 40);
                } else if ("singleTextBtnStyle#function_split".equals(defaultValue)) {
                    maskRule = createFunctionStyle(keyMapping, "QSIndicator", 40);
                } else if ("panelStyle#toolbar_portrait".equals(defaultValue)) {
                    maskRule = createPanelStyle(keyMapping, "toolbar_portrait.png");
                } else if ("dualTextBtnStyle#function_capslock".equals(defaultValue)) {
                    // Caps lock uses two labels of equal size, 45 and 45, over the digit function
                    // images.
                    maskRule = createDigitFunctionStyle(keyMapping, new int[]{45, 45});
                } else if ("singleTextBtnStyle#input".equals(defaultValue)) {
                    // Single-label digit keys; stroke keys use the larger size 78, against 45 for
                    // the input key.
                    maskRule = createDigitInputStyle(keyMapping, 45);
                } else if ("singleTextBtnStyle#stroke".equals(defaultValue)) {
                    maskRule = createDigitInputStyle(keyMapping, 78);
                } else if ("multiTextBtnStyle#function".equals(defaultValue)) {
                    // Three labels sized 42, 45 and 28 in up, down and disable states; the
                    // disabled state reuses the normal image and draws its text in the dimmed
                    // color.
                    StateCategory upState = createTripleTextState("digit_function_normal.9.png",
                            this.config.colors.getFunctionTextColor(), new int[]{42, 45, 28}, "up");
                    StateCategory downState = createTripleTextState("digit_function_down.9.png",
                            this.config.colors.getFunctionPressedTextColor(), new int[]{42, 45, 28}, "down");
                    StateCategory disabledState = createTripleTextState("digit_function_normal.9.png",
                            this.config.getDimmedColor(), new int[]{42, 45, 28}, "disable");
                    StyleDef styleDef = new StyleDef();
                    styleDef.addState(upState);
                    styleDef.addState(downState);
                    styleDef.addState(disabledState);
                    maskRule = buildMaskRule(styleDef, keyMapping.getDefaultValue());
                } else if ("panelStyle#keyboard_portrait_candidate".equals(defaultValue)) {
                    maskRule = createPanelStyle(keyMapping, "background_portrait.png");
                } else if ("panelStyle#keyboard_land".equals(defaultValue)) {
                    maskRule = createPanelStyle(keyMapping, "background_landscape.png");
                } else if ("staticTextStyle#compose".equals(defaultValue)) {
                    // Compose text sits on a rounded rect filled by a gradient brush; the stops at
                    // 0 and 1000 both use config.textColor, so the fill keeps one color across
                    // that span.
                    BackgroundLayer background = new BackgroundLayer();
                    background.setShape("roundRect");
                    BrushProperty brushProperty = new BrushProperty();
                    brushProperty.addStop(2, "-1");
                    brushProperty.addStop(this.config.textColor, "0");
                    brushProperty.addStop(this.config.textColor, "1000");
                    brushProperty.setName("brush");
                    brushProperty.setBrushType("solidbrush");
                    brushProperty.setFillType("gradient");
                    background.setBrush(brushProperty);
                    // The label color comes from colors.getTextColor(), a separate value from the
                    // config.textColor used by the brush above.
                    FontProperty font = createFont(this.config.colors.getTextColor(), "微软雅黑", 38);
                    StateCategory upState = new StateCategory();
                    upState.setState("up");
                    upState.setBackground(background);
                    List<SkinControlState> texts = new ArrayList<>();
                    texts.add(font);
                    upState.setTexts(texts);
                    StyleDef styleDef = new StyleDef();
                    styleDef.addState(upState);
                    maskRule = buildMaskRule(styleDef, keyMapping.getDefaultValue());
                } else if ("staticTextStyle#compose_focus".equals(defaultValue)) {
                    // Focused compose text has only an up state, with the highlight color and no
                    // background, unlike the plain compose style above.
                    FontProperty font = createFont(this.config.colors.getHighlightColor(), "微软雅黑", 38);
                    StateCategory upState = new StateCategory("up");
                    upState.addText(font);
                    StyleDef styleDef = new StyleDef();
                    styleDef.addState(upState);
                    maskRule = buildMaskRule(styleDef, keyMapping.getDefaultValue());
                } else if ("dualTextBtnStyle#grid".equals(defaultValue)) {
                    // Candidate grid cell: up and down share the same candidate image, so only the
                    // text color marks a press (text to highlight). The on variants swap these
                    // colors, so a cell in its on state shows highlight until pressed.
                    maskRule = buildMaskRule(new StyleDefBuilder()
                            .addUpItem("微软雅黑", 43, this.config.colors.getTextColor())
                            .addUpItem("微软雅黑", 20, this.config.colors.getTextColor())
                            .setUpBackground("cand_input_down.9.png")
                            .addDownItem("微软雅黑", 43, this.config.colors.getHighlightColor())
                            .addDownItem("微软雅黑", 20, this.config.colors.getHighlightColor())
                            .addUpOnItem("微软雅黑", 43, this.config.colors.getHighlightColor())
                            .addUpOnItem("微软雅黑", 20, this.config.colors.getHighlightColor())
                            .setDownBackground("cand_input_down.9.png")
                            .addDownOnItem("微软雅黑", 43, this.config.colors.getTextColor())
                            .addDownOnItem("微软雅黑", 20, this.config.colors.getTextColor()).build(),
                            keyMapping.getDefaultValue());
                } else if ("dualTextBtnStyle#grid_candidate1".equals(defaultValue)) {
                    // Same layout as the grid style but with larger labels (48 and 25) and every
                    // color swapped: this cell shows highlight when up and the text color when
                    // pressed, and its on variants reverse that again.
                    maskRule = buildMaskRule(new StyleDefBuilder()
                            .addUpItem("微软雅黑", 48, this.config.colors.getHighlightColor())
                            .addUpItem("微软雅黑", 25, this.config.colors.getHighlightColor())
                            .setUpBackground("cand_input_down.9.png")
                            .addDownItem("微软雅黑", 48, this.config.colors.getTextColor())
                            .addDownItem("微软雅黑", 25, this.config.colors.getTextColor())
                            .addUpOnItem("微软雅黑", 48, this.config.colors.getTextColor())
                            .addUpOnItem("微软雅黑", 25, this.config.colors.getTextColor())
                            .setDownBackground("cand_input_down.9.png")
                            .addDownOnItem("微软雅黑", 48, this.config.colors.getHighlightColor())
                            .addDownOnItem("微软雅黑", 25, this.config.colors.getHighlightColor()).build(),
                            keyMapping.getDefaultValue());
                } else if ("dualTextBtnStyle#function_space".equals(defaultValue)) {
                    // Space key on the digit function row: a large label at 57 and a small one at
                    // 20.
                    maskRule = createDigitFunctionStyle(keyMapping, new int[]{57, 20});
                } else if ("dualTextBtnStyle#input_space".equals(defaultValue)) {
                    // The digit space and the qwerty space below share sizes 57 and 20 and differ
                    // only in their background images.
                    int[] sizes = {57, 20};
                    StateCategory upState = createDualTextState("digit_input_normal.9.png",
                            this.config.colors.getTextColor(), sizes, "up");
                    StateCategory downState = createDualTextState("digit_input_down.9.png",
                            this.config.colors.getPressedTextColor(), sizes, "down");
                    StyleDef styleDef = new StyleDef();
                    styleDef.addState(upState);
                    styleDef.addState(downState);
                    maskRule = buildMaskRule(styleDef, keyMapping.getDefaultValue());
                } else if ("dualTextBtnStyle#input_qwerty_space".equals(defaultValue)) {
                    int[] sizes = {57, 20};
                    StateCategory upState = createDualTextState("qwerty_input_normal.9.png",
                            this.config.colors.getTextColor(), sizes, "up");
                    StateCategory downState = createDualTextState("qwerty_input_down.9.png",
                            this.config.colors.getPressedTextColor(), sizes, "down");
                    StyleDef styleDef = new StyleDef();
                    styleDef.addState(upState);
                    styleDef.addState(downState);
                    maskRule = buildMaskRule(styleDef, keyMapping.getDefaultValue());
                } else if ("panelStyle#function_panel".equals(defaultValue)) {
                    // Panel drawn with the digit function image; any image other than the two full
                    // keyboard backgrounds gets an all-zero rect from createImageLayer.
                    maskRule = createPanelStyle(keyMapping, "digit_function_normal.9.png");
                } else if ("multiTextBtnStyle#function_qwerty".equals(defaultValue)) {
                    // Three QSIndicator labels at sizes 40, 45 and 20. The on states switch the
                    // backgrounds to the qwerty_return images and keep the same text colors as the
                    // plain states.
                    maskRule = buildMaskRule(new StyleDefBuilder()
                            .addUpItem("QSIndicator", 40, this.config.colors.getFunctionTextColor())
                            .addUpItem("QSIndicator", 45, this.config.colors.getFunctionTextColor())
                            .addUpItem("QSIndicator", 20, this.config.colors.getFunctionTextColor())
                            .setUpBackground("qwerty_function_normal.9.png", this.config.colors.getImageColor())
                            .setDownBackground("qwerty_function_down.9.png", this.config.colors.getImageColor())
                            .addDownItem("QSIndicator", 40, this.config.colors.getFunctionPressedTextColor())
                            .addDownItem("QSIndicator", 45, this.config.colors.getFunctionPressedTextColor())
                            .addDownItem("QSIndicator", 20, this.config.colors.getFunctionPressedTextColor())
                            .setUpOnBackground("qwerty_return_normal.9.png", this.config.colors.getImageColor())
                            .addUpOnItem("QSIndicator", 40, this.config.colors.getFunctionTextColor())
                            .addUpOnItem("QSIndicator", 45, this.config.colors.getFunctionTextColor())
                            .addUpOnItem("QSIndicator", 20, this.config.colors.getFunctionTextColor())
                            .setDownOnBackground("qwerty_return_down.9.png", this.config.colors.getImageColor())
                            .addDownOnItem("QSIndicator", 40, this.config.colors.getFunctionPressedTextColor())
                            .addDownOnItem("QSIndicator", 45, this.config.colors.getFunctionPressedTextColor())
                            .addDownOnItem("QSIndicator", 20, this.config.colors.getFunctionPressedTextColor())
                            .build(), keyMapping.getDefaultValue());
                } else if ("dualTextBtnStyle#function_qwerty".equals(defaultValue)) {
                    // Two labels of equal size 45 on the qwerty function images; only up and down
                    // states are set here, with no on or disable states.
                    maskRule = buildMaskRule(new StyleDefBuilder()
                            .setUpBackground("qwerty_function_normal.9.png", this.config.colors.getImageColor())
                            .addUpItem("QSIndicator", 45, this.config.colors.getFunctionTextColor())
                            .addUpItem("QSIndicator", 45, this.config.colors.getFunctionTextColor())
                            .setDownBackground("qwerty_function_down.9.png", this.config.colors.getImageColor())
                            .addDownItem("QSIndicator", 45, this.config.colors.getFunctionPressedTextColor())
                            .addDownItem("QSIndicator", 45, this.config.colors.getFunctionPressedTextColor())
                            .build(), keyMapping.getDefaultValue());
                } else if ("dualTextBtnStyle#input_qwerty".equals(defaultValue)) {
                    // Both qwerty input styles share a size-45 QSIndicator main label; only the
                    // font of the size-20 second label differs.
                    maskRule = createQwertyInputStyle(keyMapping, "微软雅黑");
                } else if ("dualTextBtnStyle#input_qwerty_subfont".equals(defaultValue)) {
                    maskRule = createQwertyInputStyle(keyMapping, "QSIndicator");
                } else if ("dualTextBtnStyle#input_comma_subfont".equals(defaultValue)) {
                    // Comma key on the digit images with two QSIndicator labels at 45 and 20.
                    maskRule = buildMaskRule(new StyleDefBuilder()
                            .setUpBackground("digit_input_normal.9.png", this.config.colors.getImageColor())
                            .addUpItem("QSIndicator", 45, this.config.colors.getTextColor())
                            .addUpItem("QSIndicator", 20, this.config.colors.getTextColor())
                            .setDownBackground("digit_input_down.9.png", this.config.colors.getImageColor())
                            .addDownItem("QSIndicator", 45, this.config.colors.getPressedTextColor())
                            .addDownItem("QSIndicator", 20, this.config.colors.getPressedTextColor()).build(),
                            keyMapping.getDefaultValue());
                } else if ("singleTextBtnStyle#function_qwerty".equals(defaultValue)) {
                    // The qwerty function variants differ only in font and size: QSIndicator at
                    // 45, QSIndicator at 38 for search, and QSIcon at 38 for the subfont style.
                    maskRule = createQwertyFunctionStyle(keyMapping, "QSIndicator", 45);
                } else if ("singleTextBtnStyle#function_pinlock".equals(defaultValue)) {
                    // The pin lock key uses the pressed image and the pressed text color in both
                    // up and down, so the two states look the same.
                    maskRule = buildMaskRule(new StyleDefBuilder()
                            .setUpBackground("qwerty_input_down.9.png", this.config.colors.getImageColor())
                            .addUpItem("QSIndicator", 45, this.config.colors.getPressedTextColor())
                            .setDownBackground("qwerty_input_down.9.png", this.config.colors.getImageColor())
                            .addDownItem("QSIndicator", 45, this.config.colors.getPressedTextColor()).build(),
                            keyMapping.getDefaultValue());
                } else if ("singleTextBtnStyle#function_qwerty_search".equals(defaultValue)) {
                    maskRule = createQwertyFunctionStyle(keyMapping, "QSIndicator", 38);
                } else if ("singleTextBtnStyle#function_qwerty_subfont".equals(defaultValue)) {
                    maskRule = createQwertyFunctionStyle(keyMapping, "QSIcon", 38);
                } else if ("singleTextBtnStyle#input_qwerty".equals(defaultValue)) {
                    // Single-label qwerty input key: QSIndicator at 45, text color when up and
                    // pressed color when down.
                    maskRule = buildMaskRule(new StyleDefBuilder()
                            .setUpBackground("qwerty_input_normal.9.png", this.config.colors.getImageColor())
                            .addUpItem("QSIndicator", 45, this.config.colors.getTextColor())
                            .setDownBackground("qwerty_input_down.9.png", this.config.colors.getImageColor())
                            .addDownItem("QSIndicator", 45, this.config.colors.getPressedTextColor()).build(),
                            keyMapping.getDefaultValue());
                } else if ("decorateLineStyle#candidate_vertical_hw_bottom".equals(defaultValue)) {
                    // Decoration line built as a path with a gradient brush. The ranges and both
                    // borders are passed to BackgroundLayerBuilder as given, and the line runs
                    // from (0, 100) to (100, 100), the same endpoints as candidate_grid_bottom
                    // below.
                    BackgroundLayer shape = new BackgroundLayerBuilder("path").addBorder("solid", this.config.colors.getTextColor())
                            .setBrushProps("gradient", "solidbrush", "brush").addRange(2, -2).addRange(0, 0)
                            .addRange(0, 10000).addLine(0, 100, 100, 100).addBorder("solid", 0).build();
                    maskRule = buildMaskRule(new StyleDefBuilder().setUpBackground(shape).build(),
                            keyMapping.getDefaultValue());
                } else if ("decorateLineStyle#candidate_grid_right".equals(defaultValue)) {
                    // The four grid decoration lines share one fixed border color constant and
                    // differ only in their endpoints, here (100, 0) to (100, 100).
                    BackgroundLayerBuilder builder = new BackgroundLayerBuilder("path");
                    SkinConfig config = this.config;
                    BackgroundLayer shape = builder.addBorder("solid", -660491839).addLine(100, 0, 100, 100).build();
                    maskRule = buildMaskRule(new StyleDefBuilder().setUpBackground(shape).build(),
                            keyMapping.getDefaultValue());
                } else if (!"decorateLineStyle#candidate_horizontal_left".equals(defaultValue)) {
                    // candidate_horizontal_left never reaches this point; its matching else sets a
                    // null rule, so that mapping is skipped.
                    if ("decorateLineStyle#candidate_grid_left".equals(defaultValue)) {
                        BackgroundLayerBuilder builder = new BackgroundLayerBuilder("path");
                        SkinConfig config = this.config;
                        // Endpoints (0, 0) to (0, 100), the same pair used by
                        // candidate_vertical_hw_top.
                        BackgroundLayer shape = builder.addBorder("solid", -660491839).addLine(0, 0, 0, 100).build();
                        maskRule = buildMaskRule(new StyleDefBuilder().setUpBackground(shape).build(),
                                keyMapping.getDefaultValue());
                    } else if (!"decorateLineStyle#candidate_vertical_top".equals(defaultValue)) {
                        // candidate_vertical_top is excluded just above and is left without a
                        // rule.
                        if ("decorateLineStyle#candidate_vertical_hw_top".equals(defaultValue)) {
                            // Unlike the hw bottom line, these brush ranges use the line color,
                            // and the end stop is derived from it through SkinStyleUtils.withAlpha
                            // with a fixed factor.
                            BackgroundLayer shape = new BackgroundLayerBuilder("path")
                                    .addBorder("solid", this.config.colors.getTextColor())
                                    .setBrushProps("gradient", "solidbrush", "brush").addRange(2, -2)
                                    .addRange(this.config.colors.getLineColor(), 0)
                                    .addRange(SkinStyleUtils.withAlpha(this.config.colors.getLineColor(),
                                            0.003921569F), 10000)
                                    .addLine(0, 0, 0, 100).addBorder("solid", 0).build();
                            maskRule = buildMaskRule(new StyleDefBuilder().setUpBackground(shape).build(),
                                    keyMapping.getDefaultValue());
                        } else if ("decorateLineStyle#candidate_grid_top".equals(defaultValue)) {
                            BackgroundLayerBuilder builder = new BackgroundLayerBuilder("path");
                            SkinConfig config = this.config;
                            // Endpoints (0, 0) to (100, 0).
                            BackgroundLayer shape = builder.addBorder("solid", -660491839).addLine(0, 0, 100, 0).build();
                            maskRule = buildMaskRule(new StyleDefBuilder().setUpBackground(shape).build(),
                                    keyMapping.getDefaultValue());
                        } else if (!"decorateLineStyle#candidate_horizontal_right".equals(defaultValue)
                                && !"decorateLineStyle#candidate_vertical_bottom".equals(defaultValue)) {
                            // candidate_horizontal_right and candidate_vertical_bottom are
                            // excluded just above and get no rule.
                            if ("decorateLineStyle#candidate_grid_bottom".equals(defaultValue)) {
                                BackgroundLayerBuilder builder = new BackgroundLayerBuilder("path");
                                SkinConfig config = this.config;
                                // Endpoints (0, 100) to (100, 100).
                                BackgroundLayer shape = builder.addBorder("solid", -660491839).addLine(0, 100, 100, 100)
                                        .build();
                                maskRule = buildMaskRule(new StyleDefBuilder().setUpBackground(shape).build(),
                                        keyMapping.getDefaultValue());
                            } else if ("singleTextBtnStyle#balloon_long".equals(defaultValue)) {
                                // The same shape object is passed below as both the up and the
                                // down background, so both states share one BackgroundLayer; the
                                // pressed look comes only from balloonPressedTextColor.
                                BackgroundLayer shape = new BackgroundLayerBuilder("roundRect").setOffsets(6, 6)
                                        .setBrushProps("gradient", "solidbrush", "brush").addRange(2, -1)
                                        .addRange(this.config.colors.balloonColor, 0)
                                        .addRange(this.config.colors.balloonColor, 10000).addRange(2, -2)
                                        .addRange(0, 0).addRange(0, 10000).addRange(2, -3).addRange(0, 0)
                                        .addRange(0, 10000).addShadow(new int[]{0, 3}).build();
                                maskRule = buildMaskRule(new StyleDefBuilder().setUpBackground(shape)
                                        .addUpItem("QSIndicator", 74, this.config.balloonTextColor)
                                        .setDownBackground(shape)
                                        .addDownItem("QSIndicator", 74, this.config.balloonPressedTextColor).build(),
                                        keyMapping.getDefaultValue());
                            } else if ("panelStyle#balloon".equals(defaultValue)) {
                                // Balloon panel: a rounded rect with offsets 12 and 12 and a solid
                                // border in the balloon color, with no text.
                                BackgroundLayer shape = new BackgroundLayerBuilder("roundRect").setOffsets(12, 12)
                                        .addBorder("solid", this.config.colors.balloonColor).build();
                                maskRule = buildMaskRule(new StyleDefBuilder().setUpBackground(shape).build(),
                                        keyMapping.getDefaultValue());
                            } else if ("singleTextBtnStyle#balloon_short".equals(defaultValue)) {
                                // Builds exactly what balloon_long builds: the same offsets,
                                // ranges, shadow and size-74 label in the same colors.
                                BackgroundLayer shape = new BackgroundLayerBuilder("roundRect").setOffsets(6, 6)
                                        .setBrushProps("gradient", "solidbrush", "brush").addRange(2, -1)
                                        .addRange(this.config.colors.balloonColor, 0)
                                        .addRange(this.config.colors.balloonColor, 10000).addRange(2, -2)
                                        .addRange(0, 0).addRange(0, 10000).addRange(2, -3).addRange(0, 0)
                                        .addRange(0, 10000).addShadow(new int[]{0, 3}).build();
                                maskRule = buildMaskRule(new StyleDefBuilder().setUpBackground(shape)
                                        .addUpItem("QSIndicator", 74, this.config.balloonTextColor)
                                        .setDownBackground(shape)
                                        .addDownItem("QSIndicator", 74, this.config.balloonPressedTextColor).build(),
                                        keyMapping.getDefaultValue());
                            } else if ("panelStyle#keyboard_landscape_candidate".equals(defaultValue)) {
                                // The landscape candidate and landscape keyboard panels both use
                                // background_landscape.png, which createImageLayer gives the rect
                                // 0, 96, 1280, 360.
                                maskRule = createPanelStyle(keyMapping, "background_landscape.png");
                            } else if ("panelStyle#toolbar_landscape".equals(defaultValue)) {
                                maskRule = createPanelStyle(keyMapping, "toolbar_landscape.png");
                            } else if ("panelStyle#keyboard_landscape".equals(defaultValue)) {
                                maskRule = createPanelStyle(keyMapping, "background_landscape.png");
                            } else {
                                // Any style name not matched above is logged under the custom tag
                                // and produces no rule, so a new style name needs its own branch
                                // here.
                                Log.e("custom", "not deal with def >> " + defaultValue);
                                maskRule = null;
                            }
                        } else {
                            maskRule = null;
                        }
                    } else {
                        maskRule = null;
                    }
                } else {
                    maskRule = null;
                }
            } else {
                // input_panel and input_panel_ext: panels drawn with the digit input image.
                maskRule = createPanelStyle(keyMapping, "digit_input_normal.9.png");
            }
            // Only non-null rules are kept: the skin table receives the rule first, then the local
            // map records it under the mapping key.
            if (maskRule != null) {
                skinContext.getSkinManager().getSkinTable().addMaskRule(maskRule);
                this.maskRules.put(key, maskRule);
            }
        }
    }

    /**
     * Single-label qwerty function key on the qwerty function images, with up and down states
     * only; fontName and size come from the branch in loadStyles that calls it.
     */
    private SkinTable.MaskRule createQwertyFunctionStyle(MapParser.KeyMapping keyMapping, String fontName, int size) {
        return buildMaskRule(new StyleDefBuilder()
                .setUpBackground("qwerty_function_normal.9.png", config.colors.getImageColor())
                .addUpItem(fontName, size, config.colors.getFunctionTextColor())
                .setDownBackground("qwerty_function_down.9.png", config.colors.getImageColor())
                .addDownItem(fontName, size, config.colors.getFunctionPressedTextColor()).build(),
                keyMapping.getDefaultValue());
    }

    /**
     * Qwerty input key with a size-45 QSIndicator main label and a size-20 second label in the
     * given font; text color when up, pressed text color when down.
     */
    private SkinTable.MaskRule createQwertyInputStyle(MapParser.KeyMapping keyMapping, String subFontName) {
        return buildMaskRule(new StyleDefBuilder()
                .setUpBackground("qwerty_input_normal.9.png", config.colors.getImageColor())
                .addUpItem("QSIndicator", 45, config.colors.getTextColor())
                .addUpItem(subFontName, 20, config.colors.getTextColor())
                .setDownBackground("qwerty_input_down.9.png", config.colors.getImageColor())
                .addDownItem("QSIndicator", 45, config.colors.getPressedTextColor())
                .addDownItem(subFontName, 20, config.colors.getPressedTextColor()).build(),
                keyMapping.getDefaultValue());
    }

    /**
     * Digit input key with one QSIndicator label at the given size, for example 45 for input and
     * 78 for stroke, built from two single-text states.
     */
    private SkinTable.MaskRule createDigitInputStyle(MapParser.KeyMapping keyMapping, int size) {
        StateCategory upState = createSingleTextState("digit_input_normal.9.png", config.colors.getTextColor(), size,
                "up");
        StateCategory downState = createSingleTextState("digit_input_down.9.png",
                config.colors.getPressedTextColor(), size, "down");
        StyleDef styleDef = new StyleDef();
        styleDef.addState(upState);
        styleDef.addState(downState);
        return buildMaskRule(styleDef, keyMapping.getDefaultValue());
    }

    /**
     * Two-label digit function key: sizes[0] and sizes[1] size the labels, so the array needs at
     * least two entries, for example {57, 20} for the space key or {45, 45} for caps lock.
     */
    private SkinTable.MaskRule createDigitFunctionStyle(MapParser.KeyMapping keyMapping, int[] sizes) {
        StateCategory upState = createDualTextState("digit_function_normal.9.png",
                config.colors.getFunctionTextColor(), sizes, "up");
        StateCategory downState = createDualTextState("digit_function_down.9.png",
                config.colors.getFunctionPressedTextColor(), sizes, "down");
        StyleDef styleDef = new StyleDef();
        styleDef.addState(upState);
        styleDef.addState(downState);
        return buildMaskRule(styleDef, keyMapping.getDefaultValue());
    }

    /**
     * Grid style in which only the pressed state has a background image; the up state is text
     * alone. The same fonts and colors are built again for the on states, with a separate object
     * for each state.
     */
    private SkinTable.MaskRule createGridStyle(MapParser.KeyMapping keyMapping, String fontName, int size) {
        FontProperty upFont = createFont(config.colors.getFunctionTextColor(), fontName, size);
        List<SkinControlState> upTexts = new ArrayList<>();
        upTexts.add(upFont);
        StateCategory upState = new StateCategory();
        upState.setState("up");
        upState.setTexts(upTexts);
        // The down background takes the configured image color through the one-argument
        // createImageLayer.
        BackgroundLayer downBackground = createImageLayer("cand_function_down.9.png");
        FontProperty downFont = createFont(config.colors.getFunctionPressedTextColor(), fontName, size);
        List<SkinControlState> downTexts = new ArrayList<>();
        downTexts.add(downFont);
        StateCategory downState = new StateCategory();
        downState.setState("down");
        downState.setTexts(downTexts);
        downState.setBackground(downBackground);
        StyleDef styleDef = new StyleDef();
        styleDef.addState(downState);
        styleDef.addState(upState);
        // the "on" states repeat the same look
        FontProperty upOnFont = createFont(config.colors.getFunctionTextColor(), fontName, size);
        StateCategory upOnState = new StateCategory();
        upOnState.setState("up");
        upOnState.addText(upOnFont);
        BackgroundLayer downOnBackground = createImageLayer("cand_function_down.9.png");
        FontProperty downOnFont = createFont(config.colors.getFunctionPressedTextColor(), fontName, size);
        StateCategory downOnState = new StateCategory();
        downOnState.setState("down");
        downOnState.addText(downOnFont);
        downOnState.setBackground(downOnBackground);
        styleDef.addOnState(downOnState);
        styleDef.addOnState(upOnState);
        return buildMaskRule(styleDef, keyMapping.getDefaultValue());
    }

    /**
     * State with a background image and three QSIndicator labels sized from sizes[0], sizes[1] and
     * sizes[2]; the array must hold at least three entries, or the indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    private StateCategory createTripleTextState(String imageName, int color, int[] sizes, String state) {
        BackgroundLayer background = createImageLayer(imageName);
        FontProperty firstFont = createFont(color, "QSIndicator", sizes[0]);
        FontProperty secondFont = createFont(color, "QSIndicator", sizes[1]);
        FontProperty thirdFont = createFont(color, "QSIndicator", sizes[2]);
        List<SkinControlState> texts = new ArrayList<>();
        texts.add(firstFont);
        texts.add(secondFont);
        texts.add(thirdFont);
        StateCategory stateCategory = new StateCategory();
        stateCategory.setBackground(background);
        stateCategory.setState(state);
        stateCategory.setTexts(texts);
        return stateCategory;
    }

    /**
     * Single up-state panel whose image layer gets the color -1 instead of the configured image
     * color; panels have no text and no pressed state.
     */
    private SkinTable.MaskRule createPanelStyle(MapParser.KeyMapping keyMapping, String imageName) {
        BackgroundLayer background = createImageLayer(imageName, -1);
        background.setShape("roundRect");
        StateCategory upState = new StateCategory();
        upState.setBackground(background);
        upState.setState("up");
        StyleDef styleDef = new StyleDef();
        styleDef.addState(upState);
        return buildMaskRule(styleDef, keyMapping.getDefaultValue());
    }

    /**
     * Digit function key with up, down and disable states; the disabled state reuses the normal
     * image and draws the label in config.getDimmedColor().
     */
    private SkinTable.MaskRule createFunctionStyle(MapParser.KeyMapping keyMapping, String fontName, int size) {
        return buildMaskRule(new StyleDefBuilder()
                .setUpBackground("digit_function_normal.9.png", config.colors.getImageColor())
                .addUpItem(fontName, size, config.colors.getFunctionTextColor())
                .setDownBackground("digit_function_down.9.png", config.colors.getImageColor())
                .addDownItem(fontName, size, config.colors.getFunctionPressedTextColor())
                .setDisableBackground("digit_function_normal.9.png", config.colors.getImageColor())
                .addDisableItem(fontName, size, config.getDimmedColor()).build(), keyMapping.getDefaultValue());
    }

    /**
     * Builds one state: a background image in the configured image color plus a single QSIndicator
     * label at the given size and color.
     */
    private StateCategory createSingleTextState(String imageName, int color, int size, String state) {
        BackgroundLayer background = createImageLayer(imageName);
        FontProperty font = createFont(color, "QSIndicator", size);
        List<SkinControlState> texts = new ArrayList<>();
        texts.add(font);
        StateCategory stateCategory = new StateCategory();
        stateCategory.setBackground(background);
        stateCategory.setState(state);
        stateCategory.setTexts(texts);
        return stateCategory;
    }

    /**
     * Like createSingleTextState but with two QSIndicator labels, sized sizes[0] then sizes[1];
     * the list order is the order in which the labels are given to the state.
     */
    private StateCategory createDualTextState(String imageName, int color, int[] sizes, String state) {
        BackgroundLayer background = createImageLayer(imageName);
        FontProperty firstFont = createFont(color, "QSIndicator", sizes[0]);
        FontProperty secondFont = createFont(color, "QSIndicator", sizes[1]);
        List<SkinControlState> texts = new ArrayList<>();
        texts.add(firstFont);
        texts.add(secondFont);
        StateCategory stateCategory = new StateCategory();
        stateCategory.setBackground(background);
        stateCategory.setState(state);
        stateCategory.setTexts(texts);
        return stateCategory;
    }

    /**
     * Font settings are stored as strings: size 45 becomes "45", bold is always "false" and offset
     * is always "0".
     */
    private static FontProperty createFont(int color, String fontName, int size) {
        FontProperty fontProperty = new FontProperty();
        fontProperty.setColor(color);
        fontProperty.setFontName(fontName);
        fontProperty.setBold("false");
        fontProperty.setSize("" + size);
        fontProperty.setOffset("0");
        return fontProperty;
    }

    /**
     * Every image layer here uses the roundRect shape and normal mode. Only the two full keyboard
     * backgrounds get a fixed rect; any other image, such as a .9.png key image, gets 0, 0, 0, 0.
     */
    private static BackgroundLayer createImageLayer(String imageName, int color) {
        BackgroundLayer backgroundLayer = new BackgroundLayer();
        backgroundLayer.setShape("roundRect");
        ImageData imageData = new ImageData();
        imageData.setColor(color);
        imageData.setMode("normal");
        imageData.setFile(imageName);
        if ("background_portrait.png".equals(imageName)) {
            imageData.setRect("0", "96", "720", "480");
        } else if ("background_landscape.png".equals(imageName)) {
            imageData.setRect("0", "96", "1280", "360");
        } else {
            imageData.setRect("0", "0", "0", "0");
        }
        backgroundLayer.setImage(imageData);
        return backgroundLayer;
    }

    /**
     * Overload used for key and grid images; it applies colors.getImageColor(), whereas
     * createPanelStyle passes -1 to the two-argument form.
     */
    private BackgroundLayer createImageLayer(String imageName) {
        return createImageLayer(imageName, config.colors.getImageColor());
    }

    /**
     * Returns the live map that loadStyles fills, not a copy, so groups loaded by a later resize
     * also show up in a map obtained earlier.
     */
    @Override
    public final Map<String, SkinTable.MaskRule> getBitmaps() {
        return this.maskRules;
    }

    /**
     * Loads the two size-dependent groups that RenderFactory.getPanelImageNames returns for this
     * width and height, skipping any already loaded by an earlier resize. The returned array must
     * hold at least two names, and each must be a group present in styleMaps.
     */
    @Override
    public final void resize(int width, int height) {
        String[] panelImageNames = RenderFactory.getPanelImageNames(width, height);
        if (!this.loadedGroups.contains(panelImageNames[0])) {
            loadStyles(this.styleMaps.get(panelImageNames[0]));
            // The group is marked only after loadStyles returns, so a failure inside it leaves the
            // group to be tried again on the next resize.
            this.loadedGroups.add(panelImageNames[0]);
        }
        if (!this.loadedGroups.contains(panelImageNames[1])) {
            loadStyles(this.styleMaps.get(panelImageNames[1]));
            this.loadedGroups.add(panelImageNames[1]);
        }
    }

    /**
     * Turns a state set into a rule through the layout helper. It builds three plain items
     * (normal, pressed, disabled) and three on items (normal on, pressed on, focused), each of a
     * kind chosen by the style name's prefix, and the helper's result takes the style name as its
     * id. An empty style name gives null, and so does a null result from buildDrawMap.
     */
    private SkinTable.MaskRule buildMaskRule(SkinStateSet skinStateSet, String styleName) {
        SkinTable.MaskRule maskRule;
        if (TextUtils.isEmpty(styleName)) {
            maskRule = null;
        } else {
            // Slot order follows the order of the getters written here, and the focused state goes
            // into the on array, not the plain one.
            SkinItem[] skinItems = {createSkinItem(skinStateSet.getNormal(), styleName),
                    createSkinItem(skinStateSet.getPressed(), styleName),
                    createSkinItem(skinStateSet.getDisabled(), styleName)};
            SkinItem[] onSkinItems = {createSkinItem(skinStateSet.getNormalOn(), styleName),
                    createSkinItem(skinStateSet.getPressedOn(), styleName),
                    createSkinItem(skinStateSet.getFocused(), styleName)};
            maskRule = layoutHelper.buildDrawMap(skinItems, onSkinItems);
            if (maskRule != null) {
                maskRule.id = styleName;
            }
        }
        return maskRule;
    }

    // the style name prefix selects which kind of control is built
    private SkinItem createSkinItem(SkinControl skinControl, String styleName) {
        // A style name with none of the six known prefixes leaves skinItem null, so its array slot
        // in buildMaskRule stays null and no style name is set.
        SkinItem skinItem = null;
        if (styleName.startsWith("decorateLineStyle#")) {
            skinItem = createControl(skinControl);
        } else if (styleName.startsWith("dualTextBtnStyle#")) {
            skinItem = createTextControl(skinControl);
        } else if (styleName.startsWith("singleTextBtnStyle#")) {
            skinItem = createIndicator(skinControl);
        } else if (styleName.startsWith("multiTextBtnStyle#")) {
            skinItem = createKeyArea(skinControl);
        } else if (styleName.startsWith("panelStyle#")) {
            skinItem = createToolbar(skinControl);
        } else if (styleName.startsWith("staticTextStyle#")) {
            skinItem = createPanel(skinControl);
        }
        // Only a built item is tagged, and it gets the full style name, for example
        // singleTextBtnStyle#function.
        if (skinItem != null) {
            skinItem.setStyleName(styleName);
        }
        return skinItem;
    }
}

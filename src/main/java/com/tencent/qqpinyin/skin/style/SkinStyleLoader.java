/*
 * Builds the visual style of each keyboard key from a parsed key-style map and hands each built
 * spec to the inherited style resolver. Construction reads colors and a background layer from a
 * SkinConfig, parses the style map file and registers nine named keyboards at once. applyDimension
 * registers up to two more keyboards per mode and height, each only once. createKeyStyle maps a
 * binding's style id to one of many builder methods, each of which composes background images,
 * text items and icons for each button state. Every stored result goes into a map from source name
 * to Bitmask, which isBackgroundSkin exposes.
 */
package com.tencent.qqpinyin.skin.style;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.settings.SkinInstaller;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.data.api.TextStyleInfo;
import com.tencent.qqpinyin.skin.data.impl.ButtonStateSpec;
import com.tencent.qqpinyin.skin.data.impl.GradientBrushSpec;
import com.tencent.qqpinyin.skin.data.impl.ImageSpec;
import com.tencent.qqpinyin.skin.data.impl.ShapeStyleBuilder;
import com.tencent.qqpinyin.skin.data.impl.SkinLayout;
import com.tencent.qqpinyin.skin.data.impl.SkinLayoutBuilder;
import com.tencent.qqpinyin.skin.data.impl.StyleSpec;
import com.tencent.qqpinyin.skin.data.impl.TextStyle;
import com.tencent.qqpinyin.skin.data.loader.KeyboardLayoutIndex;
import com.tencent.qqpinyin.skin.loader.KeyboardSkinParser;
import com.tencent.qqpinyin.skin.loader.KeyboardSkinParser.KeyBinding;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl.Bitmask;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Registration runs inside the constructor, so the nine eager keyboards are already in
 * drawableStyles when it returns. A parse failure surfaces as the constructor's IOException or
 * XmlPullParserException rather than at a later call.
 */
public class SkinStyleLoader extends StyleResolver {

	private Context context;
	/**
	 * Maps a keyboard name to that keyboard's bindings, as returned by
	 * KeyboardSkinParser.getKeyboards. It stays null until getKeyColor runs, and it is looked up
	 * by the fixed names in getKeyTextColor and by slot keys in applyDimension.
	 */
	private HashMap<String, HashMap<String, KeyBinding>> styleMap;
	/**
	 * Maps each binding's src name to the Bitmask built for it. Only non-null results are stored,
	 * and a later registration under the same src replaces the earlier one. isBackgroundSkin
	 * returns this map by reference.
	 */
	private Map<String, Bitmask> drawableStyles;
	/**
	 * Guards getKeyColor so that the style map is parsed at most once per instance. It is set
	 * before parsing starts.
	 */
	private boolean stylesLoaded;
	/**
	 * Holds the slot keys already registered through applyDimension, so repeated calls for the
	 * same mode and height do no work. The nine keyboards registered in the constructor are not
	 * recorded here.
	 */
	private HashSet<String> loadedKeys;
	/**
	 * Supplies every color, the background layer and the toolbar color that the builders use. It
	 * must be assigned before any style is built, which getSecondaryColor ensures by setting it
	 * first.
	 */
	private SkinConfig styleFactory;
	/**
	 * Created in getPrimaryTextColor during construction.
	 */
	private SoundConfig styleDelegate;
	
	/**
	 * Order matters here: drawableStyles and loadedKeys are created before getSecondaryColor,
	 * because that call already parses the style map and writes styles into drawableStyles.
	 */
	public SkinStyleLoader(SkinComponents skinHost) throws IOException, XmlPullParserException {
		// The superclass constructor receives the host components. registerStyleMap later reaches
		// the element registry through the inherited skinComponents field during this same
		// constructor.
		super(skinHost);
		this.drawableStyles = new HashMap<String, Bitmask>();
		this.stylesLoaded = false;
		this.loadedKeys = new HashSet<String>();
		this.context = QQPYInputMethodApplication.getApplictionContext();
		// Runs the whole load: config, primary color, sound config, style map parse and eager
		// registration. Exceptions from parsing propagate out of the constructor.
		getSecondaryColor();
	}

	/**
	 * Despite its name this returns nothing and runs the initialization chain. It creates the
	 * SkinConfig, stores its toolbar color in the inherited primaryColor field, creates the
	 * SoundConfig, then parses and registers styles. styleFactory is assigned first because every
	 * builder reached from getKeyColor reads it.
	 */
	private void getSecondaryColor() throws IOException, XmlPullParserException {
		this.styleFactory = new SkinConfig();
		this.primaryColor = styleFactory.getCachedToolbarColor();
		getPrimaryTextColor();
		getKeyColor();
	}

  /**
   * Only creates the SoundConfig and stores it in styleDelegate; it neither reads nor returns a
   * color.
   */
  private void getPrimaryTextColor() {
			styleDelegate = new SoundConfig();
	  }
	  
	  /**
	   * Returns the value read once from getCachedToolbarColor during construction; nothing in
	   * this class updates it afterwards.
	   */
	  @Override
	  public int getPrimaryColor() {
		return primaryColor;
	}

	/**
	 * Parses the style map and registers the fixed keyboards. The guard makes any repeated call a
	 * no-op.
	 */
	private void getKeyColor() throws IOException, XmlPullParserException {
	    if (stylesLoaded) return;
	    // The flag is set before parsing, so if parseSkin throws, a second call on the same
	    // instance returns at once with styleMap still null.
	    stylesLoaded = true;
	    KeyboardSkinParser parser = new KeyboardSkinParser();
	    // The file path comes from KeyboardLayoutIndex. IOException and XmlPullParserException
	    // from parseSkin reach the constructor's caller unchanged.
	    parser.parseSkin(KeyboardLayoutIndex.getStyleMapPath());
	    styleMap = parser.getKeyboards();
	    // Registration has to follow the assignment of styleMap, because getKeyTextColor reads it
	    // by keyboard name.
	    getKeyTextColor();
	  }
	
	/**
	 * Registers nine keyboards eagerly, in this order. When two of them hold bindings with the
	 * same src, the style from the later keyboard is the one left in drawableStyles. Each name
	 * must be present in styleMap, because registerStyleMap iterates whatever map it receives.
	 */
	private void getKeyTextColor() {
	    registerStyleMap(styleMap.get("none_p_symbol"));
	    registerStyleMap(styleMap.get("none_p_symboldigit"));
	    registerStyleMap(styleMap.get("none_l_symbol"));
	    registerStyleMap(styleMap.get("none_p_symbolhalfhw"));
	    registerStyleMap(styleMap.get("cand"));
	    registerStyleMap(styleMap.get("Assembly"));
	    registerStyleMap(styleMap.get("d_p_digit"));
	    registerStyleMap(styleMap.get("d_l_digit"));
	    registerStyleMap(styleMap.get("d_p_pinyin"));
	  }

	/**
	 * Builds a style for each binding and records it under the binding's src; the inner map's own
	 * keys play no part. A binding for which createKeyStyle returns null leaves no entry, and an
	 * existing entry under the same src is overwritten. Iteration follows HashMap order, so when
	 * one map holds duplicate src names, which entry survives is not fixed.
	 */
	private void registerStyleMap(HashMap<String, KeyboardSkinParser.KeyBinding> styleMaps) {
		for (Map.Entry<String, KeyBinding> item : styleMaps.entrySet()) {
			KeyBinding key = item.getValue();
			String name = key.getSrc();
			Bitmask styleId = createKeyStyle(key);
			if (styleId != null) {
				skinComponents.getCustomSkinConfig().getElementRegistry()
						.indexOf(styleId);
				drawableStyles.put(name, styleId);
			}
		}
	}

	/**
	 * Picks a builder from the binding's default value, an id such as singleTextBtnStyle#input,
	 * and passes that same id on as the style's name, either as the style9 argument or through
	 * key.getDefaultValue. It returns null for an empty src, for the four decorateLine ids with
	 * empty branches and for any unmatched id. Matching is exact and case-sensitive.
	 */
	private Bitmask createKeyStyle(KeyboardSkinParser.KeyBinding key) {
		Bitmask result = null;
		String name = key.getSrc();
		String styleId = key.getDefaultValue();
		// TextUtils.isEmpty treats null and "" alike, so such bindings never reach a builder and
		// nothing is logged for them.
		if (TextUtils.isEmpty(name)) {
			return result;
		} else if ("dualTextBtnStyle#input_split".equals(styleId)) {
			// Builds two text items at sizes 32 and 24 on the digit input backgrounds.
			// createDualInputStyle, used for the plain "input" id, builds the same shape with 36
			// and 24.
			result = createDigitInputArrayStyle(key, new int[]{32, 24});
		} else if ("dualTextBtnStyle#input".equals(styleId)) {
			result = createDualInputStyle(key);
		} else if ("singleTextBtnStyle#input_smile".equals(styleId)) {
			// The same label builder serves smile and quickface with text size 20 and enter with
			// 32. Each passes its own icon and the QSIndicator font.
			result = createDigitFunctionLabelStyle(new int[]{60,60}, "keyboard_exp.png", styleId, 20, "QSIndicator");
		} else if ("singleTextBtnStyle#toolbar".equals(styleId)) {
			// The toolbar and toolbar_icon_close ids use the same builder and icon, so their
			// styles differ only by id.
			result = createQwertyPairFunctionStyle(new int[]{60,60}, "toolbar_close.png", styleId);
		} else if ("panelStyle#keyboard_portrait".equals(styleId)) {
			result = createPanelBackgroundStyle(key, "background_portrait.png");
		} else if ("singleTextBtnStyle#grid_symbol_default".equals(styleId)) {
			result = createCandidateLabelStyle(key, "QSIndicator", 32);
		} else if ("singleTextBtnStyle#grid_punctuation".equals(styleId)) {
			result = createCandidateInputStyle(key, "QSIndicator", 40);
		} else if ("singleTextBtnStyle#grid_candidate2".equals(styleId)) {
			// Uses the same builder as grid_punctuation, but with the literal CJK font name
			// instead of QSIndicator and text size 36 instead of 40.
			result = createCandidateInputStyle(key, "微软雅黑", 36);
		} else if ("panelStyle#input_panel".equals(styleId)
				|| "panelStyle#input_panel_ext".equals(styleId)) {
			// These two panel ids, input_symbol_panel and function_panel all share the
			// digit_input_normal.9.png background.
			result = createPanelBackgroundStyle(key, "digit_input_normal.9.png");
		} else if ("panelStyle#input_symbol_panel".equals(styleId)) {
			result = createPanelBackgroundStyle(key, "digit_input_normal.9.png");
		} else if ("singleTextBtnStyle#function".equals(styleId)) {
			// The function, function_clear and function_split ids all use QSIndicator at 32, so
			// their styles differ only by id. function_symbol below reaches the same builder at 45
			// through createFunctionDefaultStyle.
			result = createFunctionSizedStyle(key, "QSIndicator", 32);
		} else if ("singleTextBtnStyle#function_symbol".equals(styleId)) {
			result = createFunctionSymbolStyle(key);
		} else if ("singleTextBtnStyle#function_return_symbol".equals(styleId)) {
			result = createFunctionPlainSizedStyle(key, "QSIndicator", 34);
		} else if ("singleTextBtnStyle#function_123_digit".equals(styleId)) {
			result = createFunctionSizedStyle(key, "QSIndicator", 35);
		} else if ("singleTextBtnStyle#function_switchsymbol".equals(styleId)) {
			result = createFunctionSizedStyle(key, "QSIndicator", 34);
		} else if ("singleTextBtnStyle#function_clear".equals(styleId)) {
			result = createFunctionSizedStyle(key, "QSIndicator", 32);
		} else if ("singleTextBtnStyle#function_subfont".equals(styleId)) {
			result = createFunctionSizedStyle(key, "QSIcon", 40);
		} else if ("singleTextBtnStyle#function_split".equals(styleId)) {
			result = createFunctionSizedStyle(key, "QSIndicator", 32);
		} else if ("panelStyle#toolbar_portrait".equals(styleId)) {
			result = createPanelBackgroundStyle(key, "toolbar_portrait.png");
		} else if ("dualTextBtnStyle#function_capslock".equals(styleId)) {
			result = createDigitFunctionArrayStyle(key, new int[]{45, 45});
		} else if ("singleTextBtnStyle#input".equals(styleId)) {
			// Builds a single QSIndicator text at 46 on the digit input backgrounds. The stroke id
			// below uses the label variant with size 60 and its own font.
			result = createDigitInputLayoutStyle(key, 46);
		} else if ("singleTextBtnStyle#stroke".equals(styleId)) {
			result = createDigitInputLabelStyle(key, 60, "QSIndicator_ext");
		} else if ("multiTextBtnStyle#function".equals(styleId)) {
			result = createMultiFunctionStyle(key);
		} else if ("multiTextBtnStyle#cand_function".equals(styleId)) {
			result = createCandFunctionStyle(key);
		} else if ("panelStyle#keyboard_portrait_candidate".equals(styleId)) {
			result = createPanelBackgroundStyle(key, "background_portrait.png");
		} else if ("panelStyle#keyboard_land".equals(styleId)) {
			result = createPanelBackgroundStyle(key, "background_landscape.png");
		} else if ("staticTextStyle#compose".equals(styleId)) {
			result = createComposeStyle(key);
		} else if ("staticTextStyle#compose_focus".equals(styleId)) {
			result = createComposeFocusStyle(key);
		} else if ("dualTextBtnStyle#grid".equals(styleId)) {
			result = createGridStyle(key);
		} else if ("dualTextBtnStyle#grid_candidate1".equals(styleId)) {
			result = createGridCandidateStyle(key);
		} else if ("dualTextBtnStyle#input_qwerty_space".equals(styleId)) {
			// Builds two icons, each with its own size pair: the voice icon gets {28, 36} and the
			// space icon {84, 12}. The input_space and function_space ids pass the same arrays and
			// icons to builders with other backgrounds and colors.
			result = createQwertyInputDualStyle(new int[][]{{28, 36},{84, 12}}, new String[]{"keyboard_voice.png","keyboard_space.png"}, styleId);
		} else if ("panelStyle#function_panel".equals(styleId)) {
			result = createPanelBackgroundStyle(key, "digit_input_normal.9.png");
		} else if ("multiTextBtnStyle#function_qwerty".equals(styleId)) {
			result = createMultiFunctionQwertyStyle(key);
		} else if ("dualTextBtnStyle#function_qwerty".equals(styleId)) {
			result = createDualFunctionQwertyStyle(key);
		} else if ("dualTextBtnStyle#input_qwerty".equals(styleId)) {
			result = createQwertyInputExtStyle(key, "微软雅黑");
		} else if ("dualTextBtnStyle#input_qwerty_subfont".equals(styleId)) {
			result = createQwertyInputExtStyle(key, "QSIndicator");
		} else if ("dualTextBtnStyle#input_comma_subfont".equals(styleId)) {
			result = createDigitInputExtStyle(key, "QSIndicator");
		} else if ("singleTextBtnStyle#function_qwerty".equals(styleId)) {
			result = createQwertyFunctionStyle(key, "QSIndicator");
		} else if ("singleTextBtnStyle#function_hwquickface".equals(styleId)) {
			result = createDigitFunctionSizedStyle(key, "QSIndicator", 32);
		} else if ("singleTextBtnStyle#function_pinlock".equals(styleId)) {
			result = createQwertyInputDownStyle(key, "QSIndicator_ext");
		} else if ("singleTextBtnStyle#function_123_qwerty".equals(styleId)) {
			result = createQwertyFunctionSizedStyle(key, "QSIndicator", 35);
		} else if ("singleTextBtnStyle#input_digit_number".equals(styleId)) {
			result = createQwertyInputStyle(key, 36);
		} else if ("singleTextBtnStyle#function_qwerty_split".equals(styleId)) {
			result = createQwertyFunctionSizedStyle(key, "QSIndicator", 32);
		} else if ("singleTextBtnStyle#function_qwerty_search".equals(styleId)) {
			result = createQwertyFunctionPlainStyle(new int[]{60,60}, "keyboard_search_exp.png", styleId);
		} else if ("singleTextBtnStyle#input_qwerty".equals(styleId)) {
			result = createQwertyInputStyle(key, 41);
		} else if ("decorateLineStyle#candidate_vertical_hw_bottom".equals(styleId)) {
			// Only the grid and vertical_hw line ids build a style. The horizontal and plain
			// vertical line ids fall into empty branches and return null, so registerStyleMap
			// stores nothing for them.
			result = createVerticalHwBottomLineStyle(key);
		} else if ("decorateLineStyle#candidate_grid_right".equals(styleId)) {
			result = createGridRightLineStyle(key);
		} else if ("decorateLineStyle#candidate_horizontal_left".equals(styleId)) {
			// no style is built for this line
		} else if ("decorateLineStyle#candidate_grid_left".equals(styleId)) {
			result = createGridLeftLineStyle(key);
		} else if ("decorateLineStyle#candidate_vertical_top".equals(styleId)) {
			// no style is built for this line
		} else if ("decorateLineStyle#candidate_vertical_hw_top".equals(styleId)) {
			result = createVerticalHwTopLineStyle(key);
		} else if ("decorateLineStyle#candidate_grid_top".equals(styleId)) {
			result = createGridTopLineStyle(key);
		} else if ("decorateLineStyle#candidate_horizontal_right".equals(styleId)) {
			// no style is built for this line
		} else if ("decorateLineStyle#candidate_vertical_bottom".equals(styleId)) {
			// no style is built for this line
		} else if ("decorateLineStyle#candidate_grid_bottom".equals(styleId)) {
			result = createGridBottomLineStyle(key);
		} else if ("singleTextBtnStyle#balloon_long".equals(styleId)) {
			result = createBalloonStyle(key);
		} else if ("panelStyle#balloon".equals(styleId)) {
			// panelStyle#balloon gets the rounded outline from createBalloonShortStyle. The two
			// singleTextBtnStyle balloon ids get the filled gradient shapes.
			result = createBalloonShortStyle(key);
		} else if ("singleTextBtnStyle#balloon_short".equals(styleId)) {
			result = createBalloonLongStyle(key);
		} else if("panelStyle#keyboard_landscape_candidate".equals(styleId)) {
			result = createPanelBackgroundStyle(key, "background_landscape.png");
		} else if ("panelStyle#toolbar_landscape".equals(styleId)) {
			result = createPanelBackgroundStyle(key, "toolbar_landscape.png");
		} else if ("panelStyle#keyboard_landscape".equals(styleId)) {
			result = createPanelBackgroundStyle(key, "background_landscape.png");
		} else if ("singleTextBtnStyle#function_delete".equals(styleId)) {
			result = createDigitFunctionDisabledStyle(new int[]{60,60}, "keyboard_delete.png", styleId);
		} else if ("singleTextBtnStyle#cand_function_delete".equals(styleId)) {
			result = createDigitFunctionPlainStyle(new int[]{60,60}, "keyboard_delete.png", styleId);
		} else if ("singleTextBtnStyle#function_navigation".equals(styleId)) {
			result = createDigitFunctionDisabledStyle(new int[]{60,60}, "keyboard_navigation.png", styleId);
		} else if ("singleTextBtnStyle#input_quickface".equals(styleId)) {
			result = createDigitFunctionLabelStyle(new int[]{60,60}, "keyboard_search_exp.png", styleId, 20, "QSIndicator");
		} else if ("dualTextBtnStyle#input_space".equals(styleId)) {
			result = createDigitInputDualStyle(new int[][]{{28, 36},{84, 12}}, new String[]{"keyboard_voice.png","keyboard_space.png"}, styleId);
		} else if ("singleTextBtnStyle#function_enter".equals(styleId)) {
			result = createDigitFunctionLabelStyle(new int[]{60,60}, "keyboard_return.png", styleId, 32, "QSIndicator");
		}  else if("singleTextBtnStyle#toolbar_icon_close".equals(styleId)) {
			result = createQwertyPairFunctionStyle(new int[]{60,60}, "toolbar_close.png", styleId);
		} else if ("singleTextBtnStyle#toolbar_expand".equals(styleId)) {
			result = createQwertyPairFunctionStyle(new int[]{60,60}, "tool_expand.png", styleId);
		} else if ("singleTextBtnStyle#toolbar_cand_close".equals(styleId)) {
			result = createQwertyPairFunctionStyle(new int[]{60,60}, "toolbar_cand_close.png", styleId);
		} else if ("singleTextBtnStyle#toolbar_translate".equals(styleId)) {
			result = createQwertyPairFunctionStyle(new int[]{88,88}, "translate_icon.png", styleId);
		} else if ("singleTextBtnStyle#function_shrink_land".equals(styleId)) {
			result = createDigitFunctionPlainStyle(new int[]{60,60}, "toolbar_expend_close.png", styleId);
		} else if ("singleTextBtnStyle#function_shrink_portrait".equals(styleId)) {
			result = createDigitFunctionPlainStyle(new int[]{60,60}, "toolbar_expend_close.png", styleId);			
		} else if ("singleTextBtnStyle#function_pageup_portrait".equals(styleId)) {
			result = createDigitFunctionPlainStyle(new int[]{60,60}, "keyboard_cand_up.png", styleId);
		} else if ("singleTextBtnStyle#function_pagedown_portrait".equals(styleId)) {
			result = createDigitFunctionPlainStyle(new int[]{60,60}, "keyboard_cand_down.png", styleId);
		} else if ("dualTextBtnStyle#expend_yan".equals(styleId)) {
			// expend_yan and expend_symbol share the icon and the builder. They differ only in the
			// icon size pair and the two text sizes.
			result = createDigitFunctionMultiStyle(new int[]{28,32}, new int[]{28,24}, "keyboard_cand_yan.png", styleId);
		} else if ("dualTextBtnStyle#expend_symbol".equals(styleId)) {
			result = createDigitFunctionMultiStyle(new int[]{22,25}, new int[]{34,24}, "keyboard_cand_yan.png", styleId);
		} else if ("singleTextBtnStyle#function_temp_en".equals(styleId)) {
			result = createDigitFunctionFullStyle(new int[]{60,60}, "keyboard_cand_temp_en.png", styleId);
		} else if ("singleTextBtnStyle#function_space".equals(styleId)) {
			result = createDigitFunctionDisabledStyle(new int[]{60,12}, "keyboard_digit_space.png", styleId);
		} else if ("singleTextBtnStyle#function_qwerty_smile".equals(styleId)) {
			result = createQwertyFunctionPlainStyle(new int[]{60,60}, "keyboard_exp.png", styleId);
		} else if ("singleTextBtnStyle#function_qwerty_backspace".equals(styleId)) {
			result = createQwertyFunctionPlainStyle(new int[]{60,60}, "keyboard_delete.png", styleId);
		} else if ("singleTextBtnStyle#function_search".equals(styleId)) {
			result = createDigitFunctionDisabledStyle(new int[]{60,60}, "keyboard_search_exp.png", styleId);
		} else if ("singleTextBtnStyle#qwerty_function_lower".equals(styleId)) {
			result = createQwertyFunctionPlainStyle(new int[]{60,60}, "keyboard_26_upper_close.png", styleId);
		} else if ("singleTextBtnStyle#qwerty_function_capslock".equals(styleId)) {
			result = createQwertyFunctionPressStyle(new int[]{60,60}, "keyboard_26_upper_open.png", styleId);
		} else if ("singleTextBtnStyle#qwerty_function_capstemp".equals(styleId)) {
			result = createQwertyFunctionPressStyle(new int[]{60,60}, "keyboard_26_upper_temp.png", styleId);
		} else if ("singleTextBtnStyle#function_lower".equals(styleId)) {
			result = createDigitFunctionSimpleStyle(new int[]{60,60}, "keyboard_26_upper_close.png", styleId);
		} else if ("singleTextBtnStyle#function_capslock".equals(styleId)) {
			result = createDigitFunctionSimpleStyle(new int[]{60,60}, "keyboard_26_upper_open.png", styleId);
		} else if ("singleTextBtnStyle#function_capstemp".equals(styleId)) {
			result = createDigitFunctionSimpleStyle(new int[]{60,60}, "keyboard_26_upper_temp.png", styleId);
		} else if ("dualTextBtnStyle#input_comma".equals(styleId)) {
			// The comma keys pick the close or the open icon. The non-portrait pair uses the digit
			// input backgrounds and the portrait pair uses the qwerty input backgrounds.
			result = createDigitInputStyle(new int[]{36,36}, "keyboard_26_en_smart_close.png", styleId);
		} else if ("dualTextBtnStyle#input_commaAbc".equals(styleId)) {
			result = createDigitInputStyle(new int[]{36,36}, "keyboard_26_en_smart_open.png", styleId);
		} else if ("dualTextBtnStyle#input_comma_portrait".equals(styleId)) {
			result = createQwertyInputPairStyle(new int[]{36,36}, "keyboard_26_en_smart_close.png", styleId);
		} else if ("dualTextBtnStyle#input_commaAbc_portrait".equals(styleId)) {
			result = createQwertyInputPairStyle(new int[]{36,36}, "keyboard_26_en_smart_open.png", styleId);
		} else if ("singleTextBtnStyle#grid_handwrite_delete".equals(styleId)) {
			result = createT9CandStyle(new int[]{60,60}, "keyboard_delete.png", styleId);
		} else if ("dualTextBtnStyle#function_space".equals(styleId)) {
			result = createDigitFunctionDualAltStyle(new int[][]{{28, 36},{84, 12}}, new String[]{"keyboard_voice.png","keyboard_space.png"}, styleId);
		} else if ("dualTextBtnStyle#function_symbol_lock".equals(styleId)) {
			// The first icon gets {20, 16} and the second {60, 60}. Both pressed variants are
			// derived by buildPressedImageName.
			result = createDigitFunctionDualStyle(new int[][]{{20,16},{60,60}}, new String[]{"keyboard_symbol_lock.png","keyboard_delete.png"}, styleId);
		} else if ("singleTextBtnStyle#function_symbol_unlock".equals(styleId)) {
			result = createDigitFunctionNoDisableStyle(new int[]{60,60}, "keyboard_symbol_unlock.png", styleId);
		} else if ("singleTextBtnStyle#function_qwerty_enter".equals(styleId)) {
			result = createQwertyFunctionLabelStyle(new int[]{60,60}, "keyboard_return.png", styleId, 32);
		} else if ("singleTextBtnStyle#split_yan".equals(styleId)) {
			result = createDigitInputMediumStyle(new int[]{60,60}, "keyboard_yan.png", styleId);
		} else {
			// Any id not listed is logged under the "custom" tag and yields null. A null default
			// value also lands here, because every equals call is made on the literal; the logged
			// message is then "not deal with def >> null".
			Log.e("custom", "not deal with def >> " + styleId);
		}
		return result;
	}

	/**
	 * Draws two icons on the digit function backgrounds. sizes and names must hold at least two
	 * entries each and are read in parallel, so sizes[i] goes with names[i]. Up icons use
	 * getKeyBorderColor and "_normal" image names; down icons use getKeyDownColor and "_press"
	 * names.
	 */
	private Bitmask createDigitFunctionDualStyle(int[][] sizes, String[] names,
			String style9) {
		StyleSpec defaultBackground = hasBitmap("digit_function_normal.9.png");
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder addUpColor = 
				builder.setUpBackground(defaultBackground)
				.addUpColor(sizes[0], names[0], styleFactory.getKeyBorderColor(), buildPressedImageName(names[0], "normal"))
				.addUpColor(sizes[1], names[1], styleFactory.getKeyBorderColor(), buildPressedImageName(names[1], "normal"));
		StyleSpec downBackground = hasBitmap("digit_function_down.9.png");
		SkinLayoutBuilder setDownBackground = addUpColor.setDownBackground(downBackground);
		SkinLayoutBuilder addDownColor = 
				setDownBackground.addDownColor(sizes[0], names[0], styleFactory.getKeyDownColor(), buildPressedImageName(names[0], "press"))
				.addDownColor(sizes[1], names[1], styleFactory.getKeyDownColor(), buildPressedImageName(names[1], "press"));
		ButtonStateSpec build = addDownColor.build();
		// Unlike the binding-based builders, these array-based builders call the inherited resolve
		// with the id passed in as style9, not createStyle.
		return resolve(build, style9);
	}

	/**
	 * Builds exactly the same states as createDigitFunctionDualStyle; only the id handed to
	 * resolve differs from caller to caller.
	 */
	private Bitmask createDigitFunctionDualAltStyle(int[][] sizes,
			String[] names, String style9) {
		StyleSpec defaultBackground = hasBitmap("digit_function_normal.9.png");
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder addUpColor = 
				builder.setUpBackground(defaultBackground)
					.addUpColor(sizes[0], names[0], styleFactory.getKeyBorderColor(), buildPressedImageName(names[0], "normal"))
					.addUpColor(sizes[1], names[1], styleFactory.getKeyBorderColor(), buildPressedImageName(names[1], "normal"));
		StyleSpec downBackground = hasBitmap("digit_function_down.9.png");
		SkinLayoutBuilder setDownBackground = addUpColor.setDownBackground(downBackground);
		SkinLayoutBuilder addDownColor = 
				setDownBackground.addDownColor(sizes[0], names[0], styleFactory.getKeyDownColor(), buildPressedImageName(names[0], "press"))
					.addDownColor(sizes[1], names[1], styleFactory.getKeyDownColor(), buildPressedImageName(names[1], "press"));
		ButtonStateSpec build = addDownColor.build();
		return resolve(build, style9);
	}

	/**
	 * Has the same two-icon shape as the dual function builder, but on the digit input
	 * backgrounds, with getKeyColor for up and getKeyTextColor for down.
	 */
	private Bitmask createDigitInputDualStyle(int[][] sizes, String[] names,
			String style9) {
		StyleSpec defaultBackground = hasBitmap("digit_input_normal.9.png");
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder addUpColor = 
				builder.setUpBackground(defaultBackground)
					.addUpColor(sizes[0], names[0], styleFactory.getKeyColor(), buildPressedImageName(names[0], "normal"))
					.addUpColor(sizes[1], names[1], styleFactory.getKeyColor(), buildPressedImageName(names[1], "normal"));
		StyleSpec downBackground = hasBitmap("digit_input_down.9.png");
		SkinLayoutBuilder setDownBackground = addUpColor.setDownBackground(downBackground);
		SkinLayoutBuilder addDownColor = 
				setDownBackground.addDownColor(sizes[0], names[0], styleFactory.getKeyTextColor(), buildPressedImageName(names[0], "press"))
				.addDownColor(sizes[1], names[1], styleFactory.getKeyTextColor(), buildPressedImageName(names[1], "press"));
		ButtonStateSpec build = addDownColor.build();
		return resolve(build, style9);
	}

	/**
	 * Gives each state one QSIndicator text item at size 34 and one icon, on the digit input
	 * backgrounds. In both states the text item is added before the icon.
	 */
	private Bitmask createDigitInputStyle(int[] sizes, String name,
			String style9) {
		StyleSpec defaultBackground = hasBitmap("digit_input_normal.9.png");
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder addUpColor = 
				builder.setUpBackground(defaultBackground)
				.addUpItem("QSIndicator", 34, 0, styleFactory.getKeyColor())
				.addUpColor(sizes, name, styleFactory.getKeyColor(), buildPressedImageName(name, "normal"));
		StyleSpec downBackground = hasBitmap("digit_input_down.9.png");
		SkinLayoutBuilder setDownBackground = addUpColor.setDownBackground(downBackground);
		SkinLayoutBuilder addDownColor = 
				setDownBackground.addDownItem("QSIndicator", 34, 0, styleFactory.getKeyTextColor())
				.addDownColor(sizes, name, styleFactory.getKeyTextColor(), buildPressedImageName(name, "press"));
		ButtonStateSpec build = addDownColor.build();
		return resolve(build, style9);
	}

	/**
	 * Same as createDigitInputStyle, except that the backgrounds are the qwerty input images.
	 */
	private Bitmask createQwertyInputPairStyle(int[] sizes, String name,
			String style9) {
		StyleSpec defaultBackground = hasBitmap("qwerty_input_normal.9.png");
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder addUpColor = 
				builder.setUpBackground(defaultBackground)
					.addUpItem("QSIndicator", 34, 0, styleFactory.getKeyColor())
					.addUpColor(sizes, name, styleFactory.getKeyColor(), buildPressedImageName(name, "normal"));
		StyleSpec downBackground = hasBitmap("qwerty_input_down.9.png");
		SkinLayoutBuilder setDownBackground = addUpColor.setDownBackground(downBackground);
		SkinLayoutBuilder addDownColor = 
				setDownBackground.addDownItem("QSIndicator", 34, 0, styleFactory.getKeyTextColor())
					.addDownColor(sizes, name, styleFactory.getKeyTextColor(), buildPressedImageName(name, "press"));
		ButtonStateSpec build = addDownColor.build();
		return resolve(build, style9);
	}

	/**
	 * Same as createDigitInputStyle, with the text item at size 20 instead of 34.
	 */
	private Bitmask createDigitInputMediumStyle(int[] sizes, String name,
			String style9) {
		StyleSpec defaultBackground = hasBitmap("digit_input_normal.9.png");
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder addUpColor = 
				builder.setUpBackground(defaultBackground)
				.addUpItem("QSIndicator", 20, 0, styleFactory.getKeyColor())
				.addUpColor(sizes, name, styleFactory.getKeyColor(), buildPressedImageName(name, "normal"));
		StyleSpec downBackground = hasBitmap("digit_input_down.9.png");
		SkinLayoutBuilder setDownBackground = addUpColor.setDownBackground(downBackground);
		SkinLayoutBuilder addDownColor = 
				setDownBackground.addDownItem("QSIndicator", 20, 0, styleFactory.getKeyTextColor())
				.addDownColor(sizes, name, styleFactory.getKeyTextColor(), buildPressedImageName(name, "press"));
		ButtonStateSpec build = addDownColor.build();
		return resolve(build, style9);
	}

	/**
	 * Draws two QSIndicator text items, at textSizes[0] and textSizes[1], followed by one icon, on
	 * the digit function backgrounds. For expend_yan the text sizes are 28 and 24 and the icon
	 * size pair is {28, 32}.
	 */
	private Bitmask createDigitFunctionMultiStyle(int[] sizes, int[] textSizes,
			String name, String style9) {
		StyleSpec defaultBackground = hasBitmap("digit_function_normal.9.png");
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder addUpColor = 
				builder.setUpBackground(defaultBackground)
				.addUpItem("QSIndicator", textSizes[0], 0, styleFactory.getKeyBorderColor())
				.addUpItem("QSIndicator", textSizes[1], 0, styleFactory.getKeyBorderColor())
				.addUpColor(sizes, name, styleFactory.getKeyBorderColor(), buildPressedImageName(name, "normal"));
		StyleSpec downBackground = hasBitmap("digit_function_down.9.png");
		SkinLayoutBuilder setDownBackground = addUpColor.setDownBackground(downBackground);
		SkinLayoutBuilder addDownColor = 
				setDownBackground.addDownItem("QSIndicator", textSizes[0], 0, styleFactory.getKeyDownColor())
				.addDownItem("QSIndicator", textSizes[1], 0, styleFactory.getKeyDownColor())
				.addDownColor(sizes, name, styleFactory.getKeyDownColor(), buildPressedImageName(name, "press"));
		ButtonStateSpec build = addDownColor.build();
		return resolve(build, style9);
	}

	/**
	 * Builds up, down and disable states, each with an image background, an icon and a text item
	 * in the given font and size. Backgrounds are set by file name plus the config's background
	 * layer through setUpImage and the related setters, not through hasBitmap. The disable state
	 * reuses the normal background with getPressedKeyColor.
	 */
	private Bitmask createDigitFunctionLabelStyle(int[] sizes, String name,
			String style9, int textSize, String fontName) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder upState = 
				builder.setUpImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addUpColor(sizes, name, styleFactory.getKeyBorderColor(), buildPressedImageName(name, "normal"))
				.addUpItem(fontName, textSize, 0, styleFactory.getKeyBorderColor());
		SkinLayoutBuilder downState = 
				upState.setDownImage("digit_function_down.9.png", styleFactory.getBackgroundLayer())
				.addDownColor(sizes, name, styleFactory.getKeyDownColor(), buildPressedImageName(name, "press"))
				.addDownItem(fontName, textSize, 0, styleFactory.getKeyDownColor());
		SkinLayoutBuilder disableState = 
				downState.setDisableImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addDisableColor(sizes, name, styleFactory.getPressedKeyColor(), buildPressedImageName(name, "disable"))
				.addDisableItem(fontName, textSize, 0, styleFactory.getPressedKeyColor());
		ButtonStateSpec build = disableState.build();
		return resolve(build, style9);
	}

	/**
	 * Like createDigitFunctionDisabledStyle, but it adds a second set of alt up, down and disable
	 * states whose icons take "f_" state suffixes. For keyboard_cand_temp_en.png the alt pressed
	 * icon becomes keyboard_cand_temp_en_f_press.png.
	 */
	private Bitmask createDigitFunctionFullStyle(int[] sizes, String name,
			String style9) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder upState = 
				builder.setUpImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addUpColor(sizes, name, styleFactory.getKeyBorderColor(), buildPressedImageName(name, "normal"))
				.setDownImage("digit_function_down.9.png", styleFactory.getBackgroundLayer())
				.addDownColor(sizes, name, styleFactory.getKeyDownColor(), buildPressedImageName(name, "press"))
				.setDisableImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addDisableColor(sizes, name, styleFactory.getPressedKeyColor(), buildPressedImageName(name, "disable"));
		SkinLayoutBuilder altState = 
				upState.setAltUpImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addAltUpColor(sizes, name, styleFactory.getKeyBorderColor(), buildPressedImageName(name, "f_normal"))
				.setAltDownImage("digit_function_down.9.png", styleFactory.getBackgroundLayer())
				.addAltDownColor(sizes, name, styleFactory.getKeyDownColor(), buildPressedImageName(name, "f_press"))
				.setAltDisableImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addAltDisableColor(sizes, name, styleFactory.getPressedKeyColor(), buildPressedImageName(name, "f_disable"));
		ButtonStateSpec build = altState.build();
		return resolve(build, style9);
	}

	/**
	 * Builds up, down and disable states with one icon each and no text item. The disable state
	 * reuses the normal background with getPressedKeyColor and the "_disable" icon.
	 */
	private Bitmask createDigitFunctionDisabledStyle(int[] sizes, String name,
			String style9) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder states = 
				builder.setUpImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addUpColor(sizes, name, styleFactory.getKeyBorderColor(), buildPressedImageName(name, "normal"))
				.setDownImage("digit_function_down.9.png", styleFactory.getBackgroundLayer())
				.addDownColor(sizes, name, styleFactory.getKeyDownColor(), buildPressedImageName(name, "press"))
				.setDisableImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addDisableColor(sizes, name, styleFactory.getPressedKeyColor(), buildPressedImageName(name, "disable"));
		ButtonStateSpec build = states.build();
		return resolve(build, style9);
	}

	/**
	 * Builds the same states as createDigitFunctionDisabledStyle.
	 */
	private Bitmask createDigitFunctionPlainStyle(int[] sizes, String name,
			String style9) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder states = 
				builder.setUpImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addUpColor(sizes, name, styleFactory.getKeyBorderColor(), buildPressedImageName(name, "normal"))
				.setDownImage("digit_function_down.9.png", styleFactory.getBackgroundLayer())
				.addDownColor(sizes, name, styleFactory.getKeyDownColor(), buildPressedImageName(name, "press"))
				.setDisableImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addDisableColor(sizes, name, styleFactory.getPressedKeyColor(), buildPressedImageName(name, "disable"));
		ButtonStateSpec build = states.build();
		return resolve(build, style9);
	}

	/**
	 * Builds only up and down states, so the key has no disable appearance of its own.
	 */
	private Bitmask createDigitFunctionNoDisableStyle(int[] sizes, String name,
			String style9) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder states = 
				builder.setUpImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addUpColor(sizes, name, styleFactory.getKeyBorderColor(), buildPressedImageName(name, "normal"))
				.setDownImage("digit_function_down.9.png", styleFactory.getBackgroundLayer())
				.addDownColor(sizes, name, styleFactory.getKeyDownColor(), buildPressedImageName(name, "press"));
		ButtonStateSpec build = states.build();
		return resolve(build, style9);
	}

	/**
	 * Builds the same states as createDigitFunctionNoDisableStyle.
	 */
	private Bitmask createDigitFunctionSimpleStyle(int[] sizes, String name,
			String style9) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder states = 
				builder.setUpImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addUpColor(sizes, name, styleFactory.getKeyBorderColor(), buildPressedImageName(name, "normal"))
				.setDownImage("digit_function_down.9.png", styleFactory.getBackgroundLayer())
				.addDownColor(sizes, name, styleFactory.getKeyDownColor(), buildPressedImageName(name, "press"));
		ButtonStateSpec build = states.build();
		return resolve(build, style9);
	}

	/**
	 * Builds up and down icon states on the qwerty function backgrounds, with no text and no
	 * disable state.
	 */
	private Bitmask createQwertyFunctionPlainStyle(int[] sizes, String name,
			String style9) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder states = 
				builder.setUpImage("qwerty_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addUpColor(sizes, name, styleFactory.getKeyBorderColor(), buildPressedImageName(name, "normal"))
				.setDownImage("qwerty_function_down.9.png", styleFactory.getBackgroundLayer())
				.addDownColor(sizes, name, styleFactory.getKeyDownColor(), buildPressedImageName(name, "press"));
		ButtonStateSpec build = states.build();
		return resolve(build, style9);
	}

	/**
	 * Like createQwertyFunctionPlainStyle, with a QSIndicator text item at textSize added before
	 * the icon in each state. The enter id uses 32.
	 */
	private Bitmask createQwertyFunctionLabelStyle(int[] sizes, String name,
			String style9, int textSize) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder states = 
				builder.setUpImage("qwerty_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addUpItem("QSIndicator", textSize, 0, styleFactory.getKeyBorderColor())
				.addUpColor(sizes, name, styleFactory.getKeyBorderColor(), buildPressedImageName(name, "normal"))
				.setDownImage("qwerty_function_down.9.png", styleFactory.getBackgroundLayer())
				.addDownItem("QSIndicator", textSize, 0, styleFactory.getKeyDownColor())
				.addDownColor(sizes, name, styleFactory.getKeyDownColor(), buildPressedImageName(name, "press"));
		ButtonStateSpec build = states.build();
		return resolve(build, style9);
	}

	/**
	 * Builds the same states as createQwertyFunctionPlainStyle.
	 */
	private Bitmask createQwertyFunctionPressStyle(int[] sizes, String name,
			String style9) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder states = 
				builder.setUpImage("qwerty_function_normal.9.png", styleFactory.getBackgroundLayer())
				.addUpColor(sizes, name, styleFactory.getKeyBorderColor(), buildPressedImageName(name, "normal"))
				.setDownImage("qwerty_function_down.9.png", styleFactory.getBackgroundLayer())
				.addDownColor(sizes, name, styleFactory.getKeyDownColor(), buildPressedImageName(name, "press"));
		ButtonStateSpec build = states.build();
		return resolve(build, style9);
	}

	/**
	 * Has the same two-icon shape as createDigitInputDualStyle, but on the qwerty input
	 * backgrounds.
	 */
	private Bitmask createQwertyInputDualStyle(int[][] sizes, String[] names,
			String style9) {
		StyleSpec defaultBackground = hasBitmap("qwerty_input_normal.9.png");
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder addUpColor = 
				builder.setUpBackground(defaultBackground)
					.addUpColor(sizes[0], names[0], styleFactory.getKeyColor(), buildPressedImageName(names[0], "normal"))
					.addUpColor(sizes[1], names[1], styleFactory.getKeyColor(), buildPressedImageName(names[1], "normal"));
		StyleSpec downBackground = hasBitmap("qwerty_input_down.9.png");
		SkinLayoutBuilder setDownBackground = addUpColor.setDownBackground(downBackground);
		SkinLayoutBuilder addDownColor = 
				setDownBackground.addDownColor(sizes[0], names[0], styleFactory.getKeyTextColor(), buildPressedImageName(names[0], "press"))
				.addDownColor(sizes[1], names[1], styleFactory.getKeyTextColor(), buildPressedImageName(names[1], "press"));
		ButtonStateSpec build = addDownColor.build();
		return resolve(build, style9);
	}

	/**
	 * No up background is set; only the pressed state gets the t9cand_down.9.png image.
	 */
	private Bitmask createT9CandStyle(int[] sizes, String name,
			String style9) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder states = 
				builder.addUpColor(sizes, name, styleFactory.getKeyBorderColor(), buildPressedImageName(name, "normal"))
				.setDownImage("t9cand_down.9.png", styleFactory.getBackgroundLayer())
				.addDownColor(sizes, name, styleFactory.getKeyDownColor(), buildPressedImageName(name, "press"));
		ButtonStateSpec build = states.build();
		return resolve(build, style9);
	}

	/** Inserts "_" + state before the file extension, e.g. a.png -> a_press.png. */
	private String buildPressedImageName(String name, String state) {
		// The name is split at the last dot, so a nine-patch name keeps its inner ".9":
		// digit_input_normal.9.png with "press" gives digit_input_normal.9_press.png. The name
		// must contain a dot; with none, lastIndexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		return name.substring(0, name.lastIndexOf(".")) + "_" + state
				+ name.substring(name.lastIndexOf("."));
	}

	/**
	 * Builds a filled rounded rectangle with a shadow and QSIndicator text at 74. Up and down use
	 * the same background object and the same text settings, so the two states look alike.
	 */
	private Bitmask createBalloonLongStyle(KeyBinding key) {
		// The fill is the candidate text color with its alpha forced to 255 through
		// SkinColorUtils.setAlpha. The text color comes from the toolbar config of the global
		// SkinManager.
		int backgroundColor = SkinColorUtils.setAlpha(styleFactory.getCandidateTextColor(), 255);
		int textColor = SkinManager.getInstance().getToolboardConfig().getTextColor();
		// The gradient points come in three groups. Each group opens with a point of value 2 at a
		// negative position (-1, -2, -3), followed by stops at 0 and 10000. Only the first group
		// carries backgroundColor; the other two carry 0. The shadow gets offset {0, 3}, 7 and the
		// literal int shown.
		StyleSpec background = new ShapeStyleBuilder("roundRect").setCornerRadius(6, 6)
				.setBrush("gradient", "solidbrush", "brush").addGradientPoint(2, -1)
				.addGradientPoint(backgroundColor, 0).addGradientPoint(backgroundColor, 10000)
				.addGradientPoint(2, -2).addGradientPoint(0, 0).addGradientPoint(0, 10000)
				.addGradientPoint(2, -3).addGradientPoint(0, 0).addGradientPoint(0, 10000)
				.setShadow(new int[]{0, 3}, 7, 1711276032).build();
		ButtonStateSpec build = new SkinLayoutBuilder().setUpBackground(background)
				.addUpItem("QSIndicator", 74, 0, textColor).setDownBackground(background)
				.addDownItem("QSIndicator", 74, 0, textColor).build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Builds a rounded rectangle with corner radius 12 and only a solid pen in getBalloonColor: no
	 * brush, no text and no down state.
	 */
	private Bitmask createBalloonShortStyle(KeyBinding key) {
		StyleSpec background = new ShapeStyleBuilder("roundRect").setCornerRadius(12, 12)
				.setPen("solid", 0, styleFactory.getBalloonColor()).build();
		ButtonStateSpec build = new SkinLayoutBuilder().setUpBackground(background).build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Same as createBalloonLongStyle, plus setColorHex with the text color passed through
	 * withAlpha at 0.3.
	 */
	private Bitmask createBalloonStyle(KeyBinding key) {
		int backgroundColor = SkinColorUtils.setAlpha(styleFactory.getCandidateTextColor(), 255);
		int textColor = SkinManager.getInstance().getToolboardConfig().getTextColor();
		int fillColor = SkinColorUtils.withAlpha(textColor, 0.3F);
		StyleSpec background = new ShapeStyleBuilder("roundRect").setCornerRadius(6, 6)
				.setBrush("gradient", "solidbrush", "brush").addGradientPoint(2, -1)
				.addGradientPoint(backgroundColor, 0).addGradientPoint(backgroundColor, 10000)
				.addGradientPoint(2, -2).addGradientPoint(0, 0).addGradientPoint(0, 10000)
				.addGradientPoint(2, -3).addGradientPoint(0, 0).addGradientPoint(0, 10000)
				.setShadow(new int[]{0, 3}, 7, 1711276032)
				.setColorHex(Integer.toHexString(fillColor)).build();
		ButtonStateSpec build = new SkinLayoutBuilder().setUpBackground(background)
				.addUpItem("QSIndicator", 74, 0, textColor).setDownBackground(background)
				.addDownItem("QSIndicator", 74, 0, textColor).build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Builds a path shape with one solid pen line from (0,0) to (0,0) in getDividerColor, used
	 * only as the up background. The top, left and right grid line builders below produce
	 * identical specs and differ only by the id passed to createStyle.
	 */
	private Bitmask createGridBottomLineStyle(KeyBinding key) {
		StyleSpec line = new ShapeStyleBuilder("path").setPen("solid", 0, styleFactory.getDividerColor())
				.addLine(0, 0, 0, 0).build();
		ButtonStateSpec build = new SkinLayoutBuilder().setUpBackground(line).build();
		return createStyle(build, key.getDefaultValue());
	}

	private Bitmask createGridTopLineStyle(KeyBinding key) {
		StyleSpec line = new ShapeStyleBuilder("path").setPen("solid", 0, styleFactory.getDividerColor())
				.addLine(0, 0, 0, 0).build();
		ButtonStateSpec build = new SkinLayoutBuilder().setUpBackground(line).build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Draws the line from (0,0) to (0,100) with a gradient brush that runs from
	 * getLineGradientColor at 0 to a withAlpha copy of it at 10000. The pen is set to
	 * getHandwriteDividerColor before the line and to color 0 after it, in that order.
	 */
	private Bitmask createVerticalHwTopLineStyle(KeyBinding key) {
		StyleSpec line = new ShapeStyleBuilder("path").setPen("solid", 0, styleFactory.getHandwriteDividerColor())
				.setBrush("gradient", "solidbrush", "brush").addGradientPoint(2, -2)
				.addGradientPoint(styleFactory.getLineGradientColor(), 0)
				.addGradientPoint(SkinColorUtils.withAlpha(styleFactory.getLineGradientColor(), 0.003921569F), 10000)
				.addLine(0, 0, 0, 100).setPen("solid", 0, 0).build();
		ButtonStateSpec build = new SkinLayoutBuilder().setUpBackground(line).build();
		return createStyle(build, key.getDefaultValue());
	}

	private Bitmask createGridLeftLineStyle(KeyBinding key) {
		StyleSpec line = new ShapeStyleBuilder("path").setPen("solid", 0, styleFactory.getDividerColor())
				.addLine(0, 0, 0, 0).build();
		ButtonStateSpec build = new SkinLayoutBuilder().setUpBackground(line).build();
		return createStyle(build, key.getDefaultValue());
	}

	private Bitmask createGridRightLineStyle(KeyBinding key) {
		StyleSpec line = new ShapeStyleBuilder("path").setPen("solid", 0, styleFactory.getDividerColor())
				.addLine(0, 0, 0, 0).build();
		ButtonStateSpec build = new SkinLayoutBuilder().setUpBackground(line).build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Mirrors the top line: the line runs from (0,100) to (100,100) and both gradient stops are 0.
	 */
	private Bitmask createVerticalHwBottomLineStyle(KeyBinding key) {
		StyleSpec line = new ShapeStyleBuilder("path").setPen("solid", 0, styleFactory.getHandwriteDividerColor())
				.setBrush("gradient", "solidbrush", "brush").addGradientPoint(2, -2)
				.addGradientPoint(0, 0).addGradientPoint(0, 10000)
				.addLine(0, 100, 100, 100).setPen("solid", 0, 0).build();
		ButtonStateSpec build = new SkinLayoutBuilder().setUpBackground(line).build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Builds one QSIndicator text item at textSize on the qwerty input backgrounds. The
	 * input_digit_number and input_qwerty ids use 36 and 41.
	 */
	private Bitmask createQwertyInputStyle(KeyBinding key, int textSize) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder setUpBackground = builder.setUpImage("qwerty_input_normal.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addUpItem = 
				setUpBackground.addUpItem("QSIndicator", textSize, 0, styleFactory.getKeyColor());
		SkinLayoutBuilder setDownBackground = addUpItem.setDownImage("qwerty_input_down.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addDownItem =
				setDownBackground.addDownItem("QSIndicator", textSize, 0, styleFactory.getKeyTextColor());
		ButtonStateSpec build = addDownItem.build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Fixes the text size at 34 for the function_qwerty id.
	 */
	private Bitmask createQwertyFunctionStyle(KeyBinding key, String fontName) {
		return createQwertyFunctionSizedStyle(key, fontName, 34);
	}

	/**
	 * Builds up and down text items in the given font on the qwerty function backgrounds, with
	 * getKeyBorderColor for up and getKeyDownColor for down, and no disable state. The
	 * function_123_qwerty and function_qwerty_split ids pass 35 and 32.
	 */
	private Bitmask createQwertyFunctionSizedStyle(KeyBinding key,
			String fontName, int textSize) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder setUpBackground = builder.setUpImage("qwerty_function_normal.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addUpItem = setUpBackground.addUpItem(fontName,
				textSize, 0, styleFactory.getKeyBorderColor());
		SkinLayoutBuilder setDownBackground = addUpItem
				.setDownImage("qwerty_function_down.9.png", styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addDownItem = setDownBackground.addDownItem(
				fontName, textSize, 0, styleFactory.getKeyDownColor());
		ButtonStateSpec build = addDownItem.build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * This is the digit function counterpart of createQwertyFunctionSizedStyle, used for
	 * hwquickface at 32. Unlike createFunctionSizedStyle it builds no disable state.
	 */
	private Bitmask createDigitFunctionSizedStyle(KeyBinding key,
			String fontName, int textSize) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder setUpBackground = builder.setUpImage("digit_function_normal.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addUpItem = setUpBackground.addUpItem(fontName,
				textSize, 0, styleFactory.getKeyBorderColor());
		SkinLayoutBuilder setDownBackground = addUpItem
				.setDownImage("digit_function_down.9.png", styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addDownItem = setDownBackground.addDownItem(
				fontName, textSize, 0, styleFactory.getKeyDownColor());
		ButtonStateSpec build = addDownItem.build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Both states use the pressed background qwerty_input_down.9.png and getKeyTextColor, so the
	 * key is drawn pressed even when it is up.
	 */
	private Bitmask createQwertyInputDownStyle(KeyBinding key, String fontName) {
		final int textSize = 34;
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder setUpBackground = builder.setUpImage("qwerty_input_down.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addUpItem = setUpBackground.addUpItem(fontName,
				textSize, 0, styleFactory.getKeyTextColor());
		SkinLayoutBuilder setDownBackground = addUpItem
				.setDownImage("qwerty_input_down.9.png", styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addDownItem = setDownBackground.addDownItem(
				fontName, textSize, 0, styleFactory.getKeyTextColor());
		ButtonStateSpec build = addDownItem.build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Gives each state two text items on the qwerty input backgrounds: QSIndicator at 43 and the
	 * given font at 20, in the key color when up and the key text color when down.
	 */
	private Bitmask createQwertyInputExtStyle(KeyBinding key, String fontName) {
		final int textSize = 43;
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder setUpBackground = builder.setUpImage("qwerty_input_normal.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addUpItem1 = setUpBackground.addUpItem(
				"QSIndicator", textSize, 0, styleFactory.getKeyColor());
		SkinLayoutBuilder addUpItem2 = addUpItem1.addUpItem(fontName,
				20, 0, styleFactory.getKeyColor());
		SkinLayoutBuilder setDownBackground = addUpItem2.setDownImage("qwerty_input_down.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addDownItem1 = 
				setDownBackground.addDownItem("QSIndicator", 
				textSize, 0, styleFactory.getKeyTextColor());
		SkinLayoutBuilder addDownItem2 = addDownItem1.addDownItem(fontName,
				20, 0, styleFactory.getKeyTextColor());
		ButtonStateSpec build = addDownItem2.build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Has the same two-item shape as createQwertyInputExtStyle, on the digit input backgrounds,
	 * with the main item at 45.
	 */
	private Bitmask createDigitInputExtStyle(KeyBinding key, String fontName) {
		final int textSize = 45;
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder setUpBackground = builder.setUpImage("digit_input_normal.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addUpItem1 = setUpBackground.addUpItem(
				"QSIndicator", textSize, 0, styleFactory.getKeyColor());
		SkinLayoutBuilder addUpItem2 = addUpItem1.addUpItem(fontName,
				20, 0, styleFactory.getKeyColor());
		SkinLayoutBuilder setDownBackground = addUpItem2.setDownImage("digit_input_down.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addDownItem1 = 
				setDownBackground.addDownItem("QSIndicator", 
				textSize, 0, styleFactory.getKeyTextColor());
		SkinLayoutBuilder addDownItem2 = addDownItem1.addDownItem(fontName,
				20, 0, styleFactory.getKeyTextColor());
		ButtonStateSpec build = addDownItem2.build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Builds two QSIndicator items, both at 45, on the qwerty function backgrounds.
	 */
	private Bitmask createDualFunctionQwertyStyle(KeyBinding key) {
		final int textSize = 45;
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder setUpBackground = builder.setUpImage("qwerty_function_normal.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addUpItem1 = setUpBackground.addUpItem(
				"QSIndicator", textSize, 0, styleFactory.getKeyBorderColor());
		SkinLayoutBuilder addUpItem2 = addUpItem1.addUpItem("QSIndicator",
				textSize, 0, styleFactory.getKeyBorderColor());
		SkinLayoutBuilder setDownBackground = addUpItem2
				.setDownImage("qwerty_function_down.9.png", styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addDownItem1 = setDownBackground.addDownItem(
				"QSIndicator", textSize, 0, styleFactory.getKeyDownColor());
		SkinLayoutBuilder addDownItem2 = addDownItem1.addDownItem("QSIndicator",
				textSize, 0, styleFactory.getKeyDownColor());
		ButtonStateSpec build = addDownItem2.build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Builds three QSIndicator items at 34, 24 and 24 in each of four states. Up and down use the
	 * qwerty function images; alt up and alt down use the qwerty return images. Here the up items
	 * are added before setUpImage, the reverse of the other builders.
	 */
	private Bitmask createMultiFunctionQwertyStyle(KeyBinding key) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder addUpItem1 = builder.addUpItem(
				"QSIndicator", 34, 0, styleFactory.getKeyBorderColor());
		SkinLayoutBuilder addUpItem2 = addUpItem1.addUpItem("QSIndicator",
				24, 0, styleFactory.getKeyBorderColor());
		SkinLayoutBuilder addUpItem3 = addUpItem2.addUpItem("QSIndicator",
				24, 0, styleFactory.getKeyBorderColor());
		SkinLayoutBuilder setUpBackground = addUpItem3.setUpImage("qwerty_function_normal.9.png",
				styleFactory.getBackgroundLayer());
		
		SkinLayoutBuilder setDownBackground = setUpBackground.setDownImage("qwerty_function_down.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addDownItem1 = setDownBackground.addDownItem(
				"QSIndicator", 34, 0, styleFactory.getKeyDownColor());
		SkinLayoutBuilder addDownItem2 = addDownItem1.addDownItem("QSIndicator",
				24, 0, styleFactory.getKeyDownColor());
		SkinLayoutBuilder addDownItem3 = addDownItem2.addDownItem("QSIndicator",
				24, 0, styleFactory.getKeyDownColor());
		
		SkinLayoutBuilder setAltUpBackground = addDownItem3.setAltUpImage("qwerty_return_normal.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addAltUpItem1 = setAltUpBackground.addAltUpItem(
				"QSIndicator", 34, 0, styleFactory.getKeyBorderColor());
		SkinLayoutBuilder addAltUpItem2 = addAltUpItem1.addAltUpItem("QSIndicator",
				24, 0, styleFactory.getKeyBorderColor());
		SkinLayoutBuilder addAltUpItem3 = addAltUpItem2.addAltUpItem("QSIndicator",
				24, 0, styleFactory.getKeyBorderColor());
		
		SkinLayoutBuilder setAltDownBackground = addAltUpItem3.setAltDownImage("qwerty_return_down.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addAltDownItem1 = setAltDownBackground.addAltDownItem(
				"QSIndicator", 34, 0, styleFactory.getKeyDownColor());
		SkinLayoutBuilder addAltDownItem2 = addAltDownItem1.addAltDownItem("QSIndicator",
				24, 0, styleFactory.getKeyDownColor());
		SkinLayoutBuilder addAltDownItem3 = addAltDownItem2.addAltDownItem("QSIndicator",
				24, 0, styleFactory.getKeyDownColor());
		ButtonStateSpec build = addAltDownItem3.build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Builds the two layouts by hand instead of with SkinLayoutBuilder. The layout names passed to
	 * buildSingleItemLayout, "up" and "down", are set on each layout.
	 */
	private Bitmask createDigitInputLayoutStyle(KeyBinding key,
			int textSize) {
		SkinLayout upLayout = buildSingleItemLayout("digit_input_normal.9.png", styleFactory.getKeyColor(),
				textSize, "up");
		SkinLayout downLayout = buildSingleItemLayout("digit_input_down.9.png", styleFactory.getKeyTextColor(),
				textSize, "down");
		ButtonStateSpec buttonState = new ButtonStateSpec();
		buttonState.putState(upLayout);
		buttonState.putState(downLayout);
		return createStyle(buttonState, key.getDefaultValue());
	}

	/**
	 * Same as createDigitInputLayoutStyle but with a chosen font; the stroke id uses size 60 with
	 * QSIndicator_ext.
	 */
	private Bitmask createDigitInputLabelStyle(KeyBinding key, int textSize,
			String fontName) {
		SkinLayout upLayout = buildSingleItemLabelLayout("digit_input_normal.9.png", styleFactory.getKeyColor(),
				textSize, "up", fontName);
		SkinLayout downLayout = buildSingleItemLabelLayout("digit_input_down.9.png", styleFactory.getKeyTextColor(),
				textSize, "down", fontName);
		ButtonStateSpec buttonState = new ButtonStateSpec();
		buttonState.putState(upLayout);
		buttonState.putState(downLayout);
		return createStyle(buttonState, key.getDefaultValue());
	}

	/**
	 * Builds a single "up" layout that holds one text style, the CJK font at 38 in
	 * getCandidateTextColor, with no background.
	 */
	private Bitmask createComposeFocusStyle(KeyBinding key) {
		final int textSize = 38;
		TextStyle textStyle = createTextStyle(styleFactory.getCandidateTextColor(), "微软雅黑", textSize, 0);
		SkinLayout upLayout = new SkinLayout("up");
		upLayout.addStyle(textStyle);
		ButtonStateSpec buttonState = new ButtonStateSpec();
		buttonState.putState(upLayout);
		return createStyle(buttonState, key.getDefaultValue());
	}

	/**
	 * Builds two QSIndicator items, sized from the array, on the digit function backgrounds;
	 * capslock passes {45, 45}.
	 */
	private Bitmask createDigitFunctionArrayStyle(KeyBinding key, int[] sizes) {
		SkinLayout upLayout = buildTwoItemLayout("digit_function_normal.9.png", styleFactory.getKeyBorderColor(), sizes,
				"up");
		SkinLayout downLayout = buildTwoItemLayout("digit_function_down.9.png", styleFactory.getKeyDownColor(), sizes,
				"down");
		ButtonStateSpec buttonState = new ButtonStateSpec();
		buttonState.putState(upLayout);
		buttonState.putState(downLayout);
		return createStyle(buttonState, key.getDefaultValue());
	}

	/**
	 * This is the digit input version of createDigitFunctionArrayStyle, with the key color when up
	 * and the key text color when down.
	 */
	private Bitmask createDigitInputArrayStyle(KeyBinding key, int[] sizes) {
		SkinLayout upLayout = buildTwoItemLayout("digit_input_normal.9.png", styleFactory.getKeyColor(), sizes,
				"up");
		SkinLayout downLayout = buildTwoItemLayout("digit_input_down.9.png", styleFactory.getKeyTextColor(), sizes,
				"down");
		ButtonStateSpec buttonState = new ButtonStateSpec();
		buttonState.putState(upLayout);
		buttonState.putState(downLayout);
		return createStyle(buttonState, key.getDefaultValue());
	}

	/**
	 * Builds a candidate grid cell with a large item at 41 and a small one at 22 in the CJK font,
	 * and only pressed backgrounds. Up and alt down use getCandidateColor, while down and alt up
	 * use getCandidateTextColor, so the alt pair swaps the colors of the normal pair.
	 */
	private Bitmask createGridStyle(KeyBinding key) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder addUpItem1 = builder.addUpItem("微软雅黑", 41, 0,
				styleFactory.getCandidateColor());
		SkinLayoutBuilder addUpItem2 = addUpItem1.addUpItem("微软雅黑", 22, 0,
				styleFactory.getCandidateColor());
		SkinLayoutBuilder setDownBackground = addUpItem2.setDownBackgroundImage("cand_input_down.9.png");
		SkinLayoutBuilder addDownItem1 = setDownBackground
				.addDownItem("微软雅黑", 41, 0, styleFactory.getCandidateTextColor());
		SkinLayoutBuilder addDownItem2 = addDownItem1
				.addDownItem("微软雅黑", 22, 0, styleFactory.getCandidateTextColor());
		SkinLayoutBuilder addAltUpItem1 = addDownItem2.addAltUpItem("微软雅黑", 41, 0,
				styleFactory.getCandidateTextColor());
		SkinLayoutBuilder addAltUpItem2 = addAltUpItem1.addAltUpItem("微软雅黑",
				22, 0, styleFactory.getCandidateTextColor());
		// The second cand_input_down.9.png is set through setDisableBackgroundImage, just before
		// the alt down items are added.
		SkinLayoutBuilder setDisableBackground = addAltUpItem2.setDisableBackgroundImage("cand_input_down.9.png");
		SkinLayoutBuilder addAltDownItem1 = setDisableBackground
				.addAltDownItem("微软雅黑", 41, 0, styleFactory.getCandidateColor());
		SkinLayoutBuilder addAltDownItem2 = addAltDownItem1
				.addAltDownItem("微软雅黑", 22, 0, styleFactory.getCandidateColor());
		ButtonStateSpec buildLayout = addAltDownItem2.build();
		return createStyle(buildLayout, key.getDefaultValue());
	}

	/**
	 * Has the same structure as createGridStyle, with sizes 44 and 25 and the color roles
	 * reversed: up and alt down use getCandidateTextColor, while down and alt up use
	 * getCandidateColor.
	 */
	private Bitmask createGridCandidateStyle(KeyBinding key) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder addUpItem1 = builder.addUpItem("微软雅黑", 44, 0,
				styleFactory.getCandidateTextColor());
		SkinLayoutBuilder addUpItem2 = addUpItem1.addUpItem("微软雅黑", 25, 0,
				styleFactory.getCandidateTextColor());
		SkinLayoutBuilder setDownBackground = addUpItem2.setDownBackgroundImage("cand_input_down.9.png");
		SkinLayoutBuilder addDownItem1 = setDownBackground
				.addDownItem("微软雅黑", 44, 0, styleFactory.getCandidateColor());
		SkinLayoutBuilder addDownItem2 = addDownItem1
				.addDownItem("微软雅黑", 25, 0, styleFactory.getCandidateColor());
		SkinLayoutBuilder addAltUpItem1 = addDownItem2.addAltUpItem("微软雅黑", 44, 0,
				styleFactory.getCandidateColor());
		SkinLayoutBuilder addAltUpItem2 = addAltUpItem1.addAltUpItem("微软雅黑", 25, 0,
				styleFactory.getCandidateColor());
		SkinLayoutBuilder setDisableBackground = addAltUpItem2.setDisableBackgroundImage("cand_input_down.9.png");
		SkinLayoutBuilder addAltDownItem1 = setDisableBackground
				.addAltDownItem("微软雅黑", 44, 0, styleFactory.getCandidateTextColor());
		SkinLayoutBuilder addAltDownItem2 = addAltDownItem1
				.addAltDownItem("微软雅黑", 25, 0, styleFactory.getCandidateTextColor());
		ButtonStateSpec buildLayout = addAltDownItem2.build();
		return createStyle(buildLayout, key.getDefaultValue());
	}

	/**
	 * Builds up and down layouts plus alt up and alt down by hand. The pressed look is a
	 * round-rect filled with getKeyFillColor passed through withAlpha at 0.2, not an image.
	 */
	private Bitmask createCandidateLabelStyle(KeyBinding key, String fontName,
			int textSize) {
		TextStyle textStyle1 = createTextStyle(styleFactory.getKeyBorderColor(),
				fontName, textSize, 0);
		List<TextStyleInfo> styleList1 = new ArrayList<TextStyleInfo>();
		styleList1.add(textStyle1);
		SkinLayout upLayout = new SkinLayout();
		upLayout.setName("up");
		upLayout.setStyles(styleList1);
		
		// One instance serves as the background of down, alt up and alt down, so changing it
		// alters all three layouts.
		StyleSpec pressedBackground = buildRoundRectShape(
				SkinColorUtils.withAlpha(styleFactory.getKeyFillColor(), .2F));
		
		TextStyle textStyle2 = createTextStyle(styleFactory.getKeyDownColor(),
				fontName, textSize, 0);
		List<TextStyleInfo> styleList2 = new ArrayList<TextStyleInfo>();
		styleList2.add(textStyle2);
		SkinLayout downLayout = new SkinLayout();
		downLayout.setName("down");
		downLayout.setStyles(styleList2);
		downLayout.setBackgroundStyle(pressedBackground);
		ButtonStateSpec buttonState = new ButtonStateSpec();
		buttonState.putState(downLayout);
		buttonState.putState(upLayout);
		
		TextStyle textStyle3 = createTextStyle(styleFactory.getKeyBorderColor(),
				fontName, textSize, 0);
		SkinLayout upAltLayout = new SkinLayout();
		upAltLayout.setName("up");
		upAltLayout.addStyle(textStyle3);
		upAltLayout.setBackgroundStyle(pressedBackground);
		TextStyle textStyle4 = createTextStyle(styleFactory.getKeyDownColor(),
				fontName, textSize, 0);
		SkinLayout downAltLayout = new SkinLayout();
		downAltLayout.setName("down");
		downAltLayout.addStyle(textStyle4);
		downAltLayout.setBackgroundStyle(pressedBackground);

		// The alt layouts are added through putAltState. The alt up layout carries the pressed
		// background too, so both alt states show it.
		buttonState.putAltState(downAltLayout);
		buttonState.putAltState(upAltLayout);
		return createStyle(buttonState, key.getDefaultValue());
	}

	/**
	 * Builds a round-rect spec with a solid gradient brush of three points: (2, "-1"), then the
	 * color at "0" and again at "1000". Positions are strings here, whereas ShapeStyleBuilder
	 * takes ints and ends its stops at 10000.
	 */
	private StyleSpec buildRoundRectShape(int color) {
		StyleSpec shape = new StyleSpec();
		shape.setName("roundRect");
		GradientBrushSpec brush = new GradientBrushSpec();
		brush.addPoint(2, "-1");
		brush.addPoint(color, "0");
		brush.addPoint(color, "1000");
		brush.setName("brush");
		brush.setStyle("solidbrush");
		brush.setType("gradient");
		shape.setBrushData(brush);
		return shape;
	}

	/**
	 * Has the same layout as createCandidateLabelStyle, but the pressed look is the
	 * t9cand_down.9.png image and alt up has no background.
	 */
	private Bitmask createCandidateInputStyle(KeyBinding key, String fontName,
			int textSize) {
		TextStyle textStyle1 = createTextStyle(styleFactory.getKeyBorderColor(),
				fontName, textSize, 0);
		List<TextStyleInfo> styleList1 = new ArrayList<TextStyleInfo>();
		styleList1.add(textStyle1);
		SkinLayout upLayout = new SkinLayout();
		upLayout.setName("up");
		upLayout.setStyles(styleList1);
		// hasBitmap is called again for the alt down layout below, so the two layouts get separate
		// StyleSpec instances instead of sharing one as in createCandidateLabelStyle.
		StyleSpec background1 = hasBitmap("t9cand_down.9.png");
		TextStyle textStyle2 = createTextStyle(styleFactory.getKeyDownColor(),
				fontName, textSize, 0);
		List<TextStyleInfo> styleList2 = new ArrayList<TextStyleInfo>();
		styleList2.add(textStyle2);
		SkinLayout downLayout = new SkinLayout();
		downLayout.setName("down");
		downLayout.setStyles(styleList2);
		downLayout.setBackgroundStyle(background1);
		ButtonStateSpec buttonState = new ButtonStateSpec();
		buttonState.putState(downLayout);
		buttonState.putState(upLayout);
		
		TextStyle textStyle3 = createTextStyle(styleFactory.getKeyBorderColor(),
				fontName, textSize, 0);
		SkinLayout upAltLayout = new SkinLayout();
		upAltLayout.setName("up");
		upAltLayout.addStyle(textStyle3);
		StyleSpec background3 = hasBitmap("t9cand_down.9.png");
		TextStyle textStyle4 = createTextStyle(styleFactory.getKeyDownColor(),
				fontName, textSize, 0);
		SkinLayout downAltLayout = new SkinLayout();
		downAltLayout.setName("down");
		downAltLayout.addStyle(textStyle4);
		downAltLayout.setBackgroundStyle(background3);

		buttonState.putAltState(downAltLayout);
		buttonState.putAltState(upAltLayout);
		return createStyle(buttonState, key.getDefaultValue());
	}

	/**
	 * Builds a single "up" layout: the CJK text at 38 in getCandidateColor over a round-rect brush
	 * laid out like the one from buildRoundRectShape.
	 */
	private Bitmask createComposeStyle(KeyBinding key) {
		StyleSpec upBg = new StyleSpec();
		upBg.setName("roundRect");
		GradientBrushSpec upBrush = new GradientBrushSpec();
		upBrush.addPoint(2, "-1");
		// The brush points carry the value from getBoardWidth at positions 0 and 1000.
		upBrush.addPoint(styleFactory.getBoardWidth(), "0");
		upBrush.addPoint(styleFactory.getBoardWidth(), "1000");
		upBrush.setName("brush");
		upBrush.setStyle("solidbrush");
		upBrush.setType("gradient");
		upBg.setBrushData(upBrush);

		TextStyle textUp = createTextStyle(styleFactory.getCandidateColor(),
				"微软雅黑", 38, 0);
		SkinLayout layoutUp = new SkinLayout();
		layoutUp.setName("up");
		layoutUp.setBackgroundStyle(upBg);
		List<TextStyleInfo> textUpList = new ArrayList<TextStyleInfo>();
		textUpList.add(textUp);
		layoutUp.setStyles(textUpList);
		
		
		ButtonStateSpec buttonState = new ButtonStateSpec();
		buttonState.putState(layoutUp);
		return createStyle(buttonState, key.getDefaultValue());
	}

	/**
	 * Builds three layouts named up, down and disable, each from buildThreeItemLayout with sizes
	 * 34, 24 and 24. The disable layout reuses the normal image with getPressedKeyColor.
	 */
	private Bitmask createCandFunctionStyle(KeyBinding key) {
		SkinLayout upLayout = buildThreeItemLayout("digit_function_normal.9.png", styleFactory.getKeyBorderColor(),
				new int[] { 34, 24, 24 }, "up");
		SkinLayout downLayout = buildThreeItemLayout("digit_function_down.9.png", styleFactory.getKeyDownColor(),
				new int[] { 34, 24, 24 }, "down");
		SkinLayout altDownLayout = buildThreeItemLayout("digit_function_normal.9.png", styleFactory.getPressedKeyColor(),
				new int[] { 34, 24, 24 }, "disable");
		ButtonStateSpec buttonState = new ButtonStateSpec();
		buttonState.putState(upLayout);
		buttonState.putState(downLayout);
		buttonState.putState(altDownLayout);
		return createStyle(buttonState, key.getDefaultValue());
	}

	/**
	 * Builds the same layouts as createCandFunctionStyle; the ids differ by caller.
	 */
	private Bitmask createMultiFunctionStyle(KeyBinding key) {
		SkinLayout upLayout = buildThreeItemLayout("digit_function_normal.9.png", styleFactory.getKeyBorderColor(),
				new int[] { 34, 24, 24 }, "up");
		SkinLayout downLayout = buildThreeItemLayout("digit_function_down.9.png", styleFactory.getKeyDownColor(),
				new int[] { 34, 24, 24 }, "down");
		SkinLayout altDownLayout = buildThreeItemLayout("digit_function_normal.9.png", styleFactory.getPressedKeyColor(),
				new int[] { 34, 24, 24 }, "disable");
		ButtonStateSpec buttonState = new ButtonStateSpec();
		buttonState.putState(upLayout);
		buttonState.putState(downLayout);
		buttonState.putState(altDownLayout);
		return createStyle(buttonState, key.getDefaultValue());
	}

	/**
	 * The three text styles are three items of one layout, not three states, and all share
	 * colorValue and the QSIndicator font. textSizes must have at least three entries, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private SkinLayout buildThreeItemLayout(String bgName, int colorValue,
			int[] textSizes, String layoutName) {
		StyleSpec style9 = hasBitmap(bgName);
		TextStyle textUp = createDefaultTextStyle(colorValue, textSizes[0], 0);
		TextStyle textDown = createDefaultTextStyle(colorValue, textSizes[1], 0);
		TextStyle textDisable = createDefaultTextStyle(colorValue, textSizes[2], 0);
		List<TextStyleInfo> textList = new ArrayList<TextStyleInfo>();
		textList.add(textUp);
		textList.add(textDown);
		textList.add(textDisable);
		SkinLayout layout = new SkinLayout();
		layout.setBackgroundStyle(style9);
		layout.setName(layoutName);
		layout.setStyles(textList);
		return layout;
	}

	/**
	 * Builds a panel with only an "up" layout whose background is the named image at layer -1,
	 * where the other builders use getBackgroundLayer.
	 */
	private Bitmask createPanelBackgroundStyle(KeyBinding key, String bgName) {
		StyleSpec background = buildBackgroundStyle(bgName, -1);
		background.setName("roundRect");
		SkinLayout layout = new SkinLayout();
		layout.setBackgroundStyle(background);
		layout.setName("up");
		ButtonStateSpec buttonState = new ButtonStateSpec();
		buttonState.putState(layout);
		return createStyle(buttonState, key.getDefaultValue());
	}

	/**
	 * Builds a button with no backgrounds: a QSIndicator item at 45 and the icon in each state,
	 * using getCandidateColor for up and getCandidateTextColor for down. The translate id passes
	 * {88, 88}; the others pass {60, 60}.
	 */
	private Bitmask createQwertyPairFunctionStyle(int[] sizes, String name,
			String style9) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder states = 
				builder.addUpItem("QSIndicator", 45, 0, styleFactory.getCandidateColor())
				.addUpColor(sizes, name, styleFactory.getCandidateColor(), buildPressedImageName(name, "normal"))
				.addDownItem("QSIndicator", 45, 0, styleFactory.getCandidateTextColor())
				.addDownColor(sizes, name, styleFactory.getCandidateTextColor(), buildPressedImageName(name, "press"));
		ButtonStateSpec build = states.build();
		return resolve(build, style9);
	}

	/**
	 * Fixes the font to QSIndicator, then createFunctionDefaultStyle fixes the size at 45.
	 */
	private Bitmask createFunctionSymbolStyle(KeyBinding key) {
		return createFunctionDefaultStyle(key, "QSIndicator");
	}

	private Bitmask createFunctionDefaultStyle(KeyBinding key, String fontName) {
		return createFunctionSizedStyle(key, fontName, 45);
	}

	/**
	 * Builds the same up, down and disable states as createFunctionSizedStyle;
	 * function_return_symbol reaches it with size 34.
	 */
	private Bitmask createFunctionPlainSizedStyle(KeyBinding key,
			String fontName, int textSize) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder setUpBackground = builder.setUpImage("digit_function_normal.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addUpItem = setUpBackground.addUpItem(fontName,
				textSize, 0, styleFactory.getKeyBorderColor());
		SkinLayoutBuilder setDownBackground = addUpItem
				.setDownImage("digit_function_down.9.png", styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addDownItem = setDownBackground.addDownItem(
				fontName, textSize, 0, styleFactory.getKeyDownColor());
		SkinLayoutBuilder setDisableBackground = addDownItem
				.setDisableImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addDisableItem = setDisableBackground.addDisableItem(
				fontName, textSize, 0, styleFactory.getPressedKeyColor());
		ButtonStateSpec build = addDisableItem.build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Builds up, down and disable text states on the digit function backgrounds; the disable state
	 * reuses the normal image with getPressedKeyColor. Several ids reach it, with sizes from 32 to
	 * 45.
	 */
	private Bitmask createFunctionSizedStyle(KeyBinding key,
			String fontName, int textSize) {
		SkinLayoutBuilder builder = new SkinLayoutBuilder();
		SkinLayoutBuilder setUpBackground = builder.setUpImage("digit_function_normal.9.png",
				styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addUpItem = setUpBackground.addUpItem(fontName,
				textSize, 0, styleFactory.getKeyBorderColor());
		SkinLayoutBuilder setDownBackground = addUpItem
				.setDownImage("digit_function_down.9.png", styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addDownItem = setDownBackground.addDownItem(
				fontName, textSize, 0, styleFactory.getKeyDownColor());
		SkinLayoutBuilder setDisableBackground = addDownItem
				.setDisableImage("digit_function_normal.9.png", styleFactory.getBackgroundLayer());
		SkinLayoutBuilder addDisableItem = setDisableBackground.addDisableItem(
				fontName, textSize, 0, styleFactory.getPressedKeyColor());
		ButtonStateSpec build = addDisableItem.build();
		return createStyle(build, key.getDefaultValue());
	}

	/**
	 * Puts one QSIndicator item in colorValue over the image from hasBitmap. layoutName is the
	 * name set on the layout; the callers pass "up" or "down".
	 */
	private SkinLayout buildSingleItemLayout(String bgName, int colorValue,
			int textSize, String layoutName) {
		StyleSpec background = hasBitmap(bgName);
		TextStyle text = createDefaultTextStyle(colorValue, textSize, 0);
		List<TextStyleInfo> textList = new ArrayList<TextStyleInfo>();
		textList.add(text);
		SkinLayout layout = new SkinLayout();
		layout.setBackgroundStyle(background);
		layout.setName(layoutName);
		layout.setStyles(textList);
		return layout;
	}

	/**
	 * Same as buildSingleItemLayout, but the caller chooses the font.
	 */
	private SkinLayout buildSingleItemLabelLayout(String bgName, int colorValue,
			int textSize, String layoutName, String fontName) {
		StyleSpec background = hasBitmap(bgName);
		TextStyle text = createLabelTextStyle(colorValue, textSize, 0, fontName);
		List<TextStyleInfo> textList = new ArrayList<TextStyleInfo>();
		textList.add(text);
		SkinLayout layout = new SkinLayout();
		layout.setBackgroundStyle(background);
		layout.setName(layoutName);
		layout.setStyles(textList);
		return layout;
	}

	/**
	 * Builds two QSIndicator items at 36 and 24 on the digit input backgrounds.
	 */
	private Bitmask createDualInputStyle(KeyBinding key) {
		SkinLayout upLayout = buildTwoItemLayout("digit_input_normal.9.png", styleFactory.getKeyColor(),
				new int[] { 36, 24 }, "up");
		SkinLayout downLayout = buildTwoItemLayout("digit_input_down.9.png", styleFactory.getKeyTextColor(),
				new int[] { 36, 24 }, "down");
		ButtonStateSpec buttonState = new ButtonStateSpec();
		buttonState.putState(upLayout);
		buttonState.putState(downLayout);
		return createStyle(buttonState, key.getDefaultValue());
	}

	/**
	 * Both text styles are items of one layout; textSizes needs at least two entries.
	 */
	private SkinLayout buildTwoItemLayout(String bgName, int colorValue,
			int[] textSizes, String layoutName) {
		StyleSpec style9 = hasBitmap(bgName);
		TextStyle textUp = createDefaultTextStyle(colorValue, textSizes[0], 0);
		TextStyle textDown = createDefaultTextStyle(colorValue, textSizes[1], 0);
		List<TextStyleInfo> textList = new ArrayList<TextStyleInfo>();
		textList.add(textUp);
		textList.add(textDown);
		SkinLayout layout = new SkinLayout();
		layout.setBackgroundStyle(style9);
		layout.setName(layoutName);
		layout.setStyles(textList);
		return layout;
	}

	/**
	 * Fixes the font to QSIndicator.
	 */
	private TextStyle createDefaultTextStyle(int colorValue, int textSize,
			int textWeight) {
		return createTextStyle(colorValue, "QSIndicator", textSize,
				textWeight);
	}

	/**
	 * Only reorders the arguments for createTextStyle.
	 */
	private TextStyle createLabelTextStyle(int colorValue, int textSize,
			int textWeight, String fontName) {
		return createTextStyle(colorValue, fontName, textSize, textWeight);
	}

	/**
	 * Every text style built here is non-italic. Size and weight are stored as decimal strings, so
	 * 34 becomes "34", and every caller in this class passes weight 0.
	 */
	private TextStyle createTextStyle(int colorValue, String fontName,
			int textSize, int textWeight) {
		TextStyle textStyle = new TextStyle();
		textStyle.setColor(colorValue);
		textStyle.setFontName(fontName);
		textStyle.setItalic("false");
		textStyle.setTextSize("" + textSize);
		textStyle.setTextWeight("" + textWeight);
		return textStyle;
	}

	/**
	 * Builds an image-backed round-rect spec for bgName at the given layer, with draw type
	 * "normal". The source rectangle values come from the current skin engine only for the two
	 * full keyboard backgrounds; every other image gets four "0" values.
	 */
	private StyleSpec buildBackgroundStyle(String bgName, int layerValue) {
		StyleSpec style9 = new StyleSpec();
		style9.setName("roundRect");
		ImageSpec image9 = new ImageSpec();
		image9.setLayer(layerValue);
		image9.setDrawType("normal");
		image9.setName(bgName);
		SkinInstaller installer = SkinManager.getInstance().getCurrentSkinEngine();
		// Portrait uses 720 as its third value and landscape uses 1280, with the engine's
		// candidate height and keyboard height as the second and fourth. For example, a candidate
		// height of 100 and a keyboard height of 500 give "0", "100", "720", "500".
		if ("background_portrait.png".equals(bgName)) {
			image9.setSourceRect("0", "" + installer.getCandidateHeight(),
					"720", "" + installer.getKeyboardHeight());
		} else if ("background_landscape.png".equals(bgName)) {
			image9.setSourceRect("0", "" + installer.getCandidateHeight(),
					"1280", "" + installer.getKeyboardHeight());
		} else {
			image9.setSourceRect("0", "0", "0", "0");
		}
		style9.setImageData(image9);
		return style9;
	}

	/**
	 * Returns an image spec at the configured background layer; the panel builder instead calls
	 * buildBackgroundStyle directly with layer -1.
	 */
	private StyleSpec hasBitmap(String bgName) {
		return buildBackgroundStyle(bgName, styleFactory.getBackgroundLayer());
	}

	/**
	 * Returns the live map, not a copy, so entries that applyDimension adds later are visible
	 * through an earlier result.
	 */
	@Override
	public Map<String, Bitmask> isBackgroundSkin() {
		return drawableStyles;
	}

	/**
	 * Registers the keyboards for a mode and height on demand. getSlotKeys must return at least
	 * two names, and each must exist in styleMap. The first call for a given pair registers both
	 * keyboards; a repeat call finds both names in loadedKeys and does nothing.
	 */
	@Override
	public void applyDimension(int mode, int height) {
		String[] applyMetrics = KeyboardLayoutIndex.getSlotKeys(mode, height);
		// Each slot is checked on its own, so if the two names are equal, the second check finds
		// the name already loaded. The name is recorded after registration, so a failure in
		// registerStyleMap leaves it unrecorded and the next call tries again.
		if (!loadedKeys.contains(applyMetrics[0])) {
			registerStyleMap(styleMap.get(applyMetrics[0]));
			loadedKeys.add(applyMetrics[0]);
		}
		if (!loadedKeys.contains(applyMetrics[1])) {
			registerStyleMap(styleMap.get(applyMetrics[1]));
			loadedKeys.add(applyMetrics[1]);
		}
	}
}

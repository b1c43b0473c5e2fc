/*
 * Loads key.ini into an IniEditor and parses every section into a SkinKeyInfo keyed by section
 * name. The apply methods choose one section for a key state and write its image name and layout
 * Rect into a SkinLayoutBuilder. Apart from applyRect, they try the shift name, then compose, then
 * fallback, leaving the builder untouched when none has an image. Sections in SPECIAL_KEYS take a
 * fixed path for the hover, selected and focus states. The color getters read color options from
 * the ToolBar and CandidateBar sections and from per-key sections.
 */
package com.tencent.qqpinyin.skin.ini.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.data.impl.SkinLayoutBuilder;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.IniEditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyIniConfig extends SkinValueParser {

	private IniEditor editor;
	private Context context;
	private List<String> keyNames;
	private Map<String, SkinKeyInfo> keyInfos = new HashMap<String, SkinKeyInfo>();

	/**
	 * For hover, selected and focus, these names skip the image lookup; only QQCustom_Key_Normal
	 * then gets an image, and the rest leave the builder unchanged.
	 */
	private static List<String> SPECIAL_KEYS;
	static {
		SPECIAL_KEYS = new ArrayList<String>();
		SPECIAL_KEYS.add("Grid_Symbol");
		SPECIAL_KEYS.add("Symbol_Tool_Bt");
		SPECIAL_KEYS.add("ComposingView");
		SPECIAL_KEYS.add("Grid_Cand2");
		SPECIAL_KEYS.add("QQCustom_Key_Normal");
		SPECIAL_KEYS.add("QQCustom_Panel_Normal");
		SPECIAL_KEYS.add("ToolBar");
	}

	public KeyIniConfig(Context context) throws IOException {
		this.context = context;
		loadIniFile(null);
		loadKeys();
	}

	public KeyIniConfig(Context context, String folder) throws IOException {
		this.context = context;
		loadIniFile(folder);
		loadKeys();
	}

	private void loadKeys() {
		// Every section is parsed, but parseKeyInfo returns null for a section with no image
		// option, so keyInfos can map a name to null; the lookups below check for that.
		keyNames = this.editor.sectionNames();
		for (String keyName : keyNames) {
			SkinKeyInfo keyInfo = parseKeyInfo(this.editor, keyName);
			keyInfos.put(keyName, keyInfo);
		}
	}

	private void loadIniFile(String folder) throws IOException {
        editor = new IniEditor(true);
		// A null or empty folder means the default skin folder under the app's data directory.
		if (TextUtils.isEmpty(folder)) {
			folder = FileUtils.getAppDataDir(context)
					+ context.getString(R.string.skin_file_folder);
		}
		String filePath = folder + File.separator + "key.ini";
		editor.load(filePath, "UTF-8");
	}

	public boolean hasSection(String name) {
		if(TextUtils.isEmpty(name)) {
		    return false;
        }
		return editor.hasSection(name);
	}

	public boolean hasValue(String section, String key) {
		return editor.hasOption(section, key);
	}

	public String getForeName(String keyName) {
		SkinKeyInfo keyInfo = keyInfos.get(keyName);
		return keyInfo == null ? null : keyInfo.foreName;
	}

	public boolean isTitleHidden(String keyName) {
		SkinKeyInfo keyInfo = keyInfos.get(keyName);
		return keyInfo == null ? false : "1".equals(keyInfo.titleHidden);
	}

	public boolean isSpecialKey(String keyName) {
		return SPECIAL_KEYS.contains(keyName);
	}

	/**
	 * True only when the section parsed and its image name is non-empty.
	 */
	private boolean hasImage(String keyName) {
		SkinKeyInfo keyInfo = keyInfos.get(keyName);
		return keyInfo != null && !TextUtils.isEmpty(keyInfo.keyName);
	}

	public SkinLayoutBuilder applyNormalRect(SkinLayoutBuilder config,
			String shift, String compose, String fallback) {
		// Example: shift has no image but compose does, so compose's image and rect are used; if
		// none of the three has one, config comes back unchanged.
		if (!hasImage(shift)) {
			if (hasImage(compose)) {
				shift = compose;
			} else if (hasImage(fallback)) {
				shift = fallback;
			} else {
				return config;
			}
		}
		SkinKeyInfo keyInfo = keyInfos.get(shift);
		if (keyInfo == null) {
			return config;
		}
		// Rect takes left and right from the horizontal triplet's elements 1 and 2, and top and
		// bottom from the vertical one.
		Rect rect = new Rect(keyInfo.horizontalLayout[1],
				keyInfo.verticalLayout[1], keyInfo.horizontalLayout[2],
				keyInfo.verticalLayout[2]);
		config.setUpBackground(keyInfo.keyName, rect);
		return config;
	}

	/**
	 * Same lookup as applyNormalRect, but the chosen image becomes the pressed background.
	 */
	public SkinLayoutBuilder applyPressedRect(SkinLayoutBuilder config,
			String shift, String compose, String fallback) {
		if (!hasImage(shift)) {
			if (hasImage(compose)) {
				shift = compose;
			} else if (hasImage(compose)) {
				return null;
			} else if (hasImage(fallback)) {
				shift = fallback;
			} else {
				return config;
			}
		}
		SkinKeyInfo keyInfo = keyInfos.get(shift);
		if (keyInfo == null) {
			return config;
		}
		Rect rect = new Rect(keyInfo.horizontalLayout[1],
				keyInfo.verticalLayout[1], keyInfo.horizontalLayout[2],
				keyInfo.verticalLayout[2]);
		config.setDownBackground(keyInfo.keyName, rect);
		return config;
	}

	/**
	 * Sets an overlay image for a single section name with no fallback, returning config unchanged
	 * when the name is not a section or has no image option.
	 */
	public SkinLayoutBuilder applyRect(SkinLayoutBuilder config, String key) {
		if (!keyNames.contains(key)) {
			return config;
		}
		SkinKeyInfo keyInfo = keyInfos.get(key);
		if (keyInfo == null) {
			return config;
		}
		Rect rect = new Rect(keyInfo.horizontalLayout[1],
				keyInfo.verticalLayout[1], keyInfo.horizontalLayout[2],
				keyInfo.verticalLayout[2]);
		config.setUpOverlay(keyInfo.keyName, rect);
		return config;
	}

	public SkinLayoutBuilder applyHoverRect(SkinLayoutBuilder config,
			String shift, String compose, String fallback) {

		// Special names never reach the image lookup, even when key.ini has an image for them.
		if (SPECIAL_KEYS.contains(shift)) {
			return applyCustomFunction(config, shift, compose);	
		}
		if (!hasImage(shift)) {
			if (hasImage(compose)) {
				shift = compose;
			} else if (hasImage(fallback)) {
				shift = fallback;
			} else {
				return config;
			}
		}

		SkinKeyInfo keyInfo = keyInfos.get(shift);
		if (keyInfo == null) {
			return config;
		}
		Rect rect = new Rect(keyInfo.horizontalLayout[1],
				keyInfo.verticalLayout[1], keyInfo.horizontalLayout[2],
				keyInfo.verticalLayout[2]);
		config.setDisabledBackground(keyInfo.keyName, rect);
		return config;
	}

	private SkinLayoutBuilder applyCustomFunction(
			SkinLayoutBuilder config, String shift, String compose) {
		if ("QQCustom_Key_Normal".equals(shift)) {
			// The image name and a Rect of 16 on every side are fixed here; compose is not used.
			Rect rect = new Rect(16, 16, 16, 16);
			config.setDisabledBackground("custom_function_normal.png", rect);
		}
		return config;
	}

	/**
	 * Same shift, compose, fallback order as the other states, writing to setAltUpBackground.
	 */
	public SkinLayoutBuilder applySelectedRect(
			SkinLayoutBuilder config, String shift, String compose,
			String fallback) {

		if (SPECIAL_KEYS.contains(shift)) {
			return applyCustomFunctionPressed(config, shift, compose);
		}

		if (!hasImage(shift)) {
			if (hasImage(compose)) {
				shift = compose;
			} else if (hasImage(fallback)) {
				shift = fallback;
			} else {
				return config;
			}
		}

		SkinKeyInfo keyInfo = keyInfos.get(shift);
		if (keyInfo == null) {
			return config;
		}
		Rect rect = new Rect(keyInfo.horizontalLayout[1],
				keyInfo.verticalLayout[1], keyInfo.horizontalLayout[2],
				keyInfo.verticalLayout[2]);
		config.setAltUpBackground(keyInfo.keyName, rect);
		return config;
	}

	private SkinLayoutBuilder applyCustomFunctionPressed(
			SkinLayoutBuilder config, String shift, String compose) {
		if ("QQCustom_Key_Normal".equals(shift)) {
			Rect rect = new Rect(16, 16, 16, 16);
			config.setAltUpBackground("custom_function_normal.png", rect);
		}
		return config;
	}

	/**
	 * Same order again, writing the chosen image to setAltDownBackground.
	 */
	public SkinLayoutBuilder applyFocusRect(
			SkinLayoutBuilder config, String shift, String compose,
			String fallback) {

		
		if (SPECIAL_KEYS.contains(shift)) {
			return applyCustomFunctionFocus(config, shift, compose);
		}

		if (!hasImage(shift)) {
			if (hasImage(compose)) {
				shift = compose;
			} else if (hasImage(fallback)) {
				shift = fallback;
			} else {
				return config;
			}
		}

		SkinKeyInfo keyInfo = keyInfos.get(shift);
		if (keyInfo == null) {
			return config;
		}
		Rect rect = new Rect(keyInfo.horizontalLayout[1],
				keyInfo.verticalLayout[1], keyInfo.horizontalLayout[2],
				keyInfo.verticalLayout[2]);
		config.setAltDownBackground(keyInfo.keyName, rect);
		return config;
	}

	private SkinLayoutBuilder applyCustomFunctionFocus(
			SkinLayoutBuilder config, String shift, String compose) {
		if ("QQCustom_Key_Normal".equals(shift)) {
			Rect rect = new Rect(16, 16, 16, 16);
			config.setAltDownBackground("custom_function_normal.png", rect);
		}
		return config;
	}

	public String getValue(String section, String key) {
		return editor.get(section, key);
	}

	public int getIconNormalColor() {
		// An empty or missing toolbar icon color falls back to the candidate bar text color, which
		// is 0 when that is empty too.
		String color = getValue("ToolBar", "iconnormal_color");
		if (TextUtils.isEmpty(color)) {
			return getTextColor();
		}
		return parseColor(color);
	}

	public int getIconHighlightColor() {
		String color = getValue("ToolBar", "iconhighlight_color");
		if (TextUtils.isEmpty(color)) {
			return getTextColor();
		}
		return parseColor(color);
	}

	public int getCandidateFirstColor() {
		String color = getValue("CandidateBar", "textfirst_color");
		// parseColor turns an empty or missing value into 0.
		return parseColor(color);
	}

	public int getTextColor() {
		String color = getValue("CandidateBar", "text_color");
		return parseColor(color);
	}

	/**
	 * The first of the three sections giving a non-empty color string wins; with none, the result
	 * is white as hex, "ffffffff".
	 */
	public String getColorOrDefault(String primary, String shift, String fallback) {
		if (!TextUtils.isEmpty(findColorString(primary))) {
			return findColorString(primary);
		}
		if (!TextUtils.isEmpty(findColorString(shift))) {
			return findColorString(shift);
		}
		if (!TextUtils.isEmpty(findColorString(fallback))) {
			return findColorString(fallback);
		}
		return Integer.toHexString(Color.WHITE);
	}

	/**
	 * Within a section the first option present wins, in the order superscript, iconnormal, text,
	 * title. A present but empty superscript_color stops the search here, and the caller moves on
	 * to the next section.
	 */
	private String findColorString(String s) {
		if (!hasSection(s)) {
			return null;
		}
		if (hasValue(s, "superscript_color")) {
			return getValue(s, "superscript_color");
		}
		if (hasValue(s, "iconnormal_color")) {
			return getValue(s, "iconnormal_color");
		}
		if (hasValue(s, "text_color")) {
			return getValue(s, "text_color");
		}
		if (hasValue(s, "title_color")) {
			return getValue(s, "title_color");
		}
		return null;
	}
}

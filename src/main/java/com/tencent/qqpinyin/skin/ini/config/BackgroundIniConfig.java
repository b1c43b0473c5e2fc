/*
 * Reads background.ini, either from the app's data skin folder or from a given folder, and pulls
 * values from its KeyboardBg section. The constructors pull the picture name, both layout
 * triplets, the text color and the style index. Each constructor must load the editor before
 * parseKeyboardBg runs, because parsing reads configEditor. applyBackgroundRect later turns the
 * stored layouts into a Rect and hands it to a SkinLayoutBuilder for the keyboard background.
 */
package com.tencent.qqpinyin.skin.ini.config;

import android.content.Context;
import android.graphics.Rect;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.data.impl.SkinLayoutBuilder;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackgroundIniConfig extends SkinValueParser {

	private IniEditor configEditor;
	private Context context;
	private String textColor;
	private int styleIndex;
	private String keyPicName;
	private int[] horizontalLayout;
	private int[] verticalLayout;
	private Map<String, SkinKeyInfo> keyInfos = new HashMap<String, SkinKeyInfo>();
	private Map<String, SkinKeyInfo> bgInfos = new HashMap<String, SkinKeyInfo>();

	/**
	 * The four section names isBackgroundKey accepts; applyBackgroundRect acts on only the two
	 * KeyboardBg ones.
	 */
	private static List<String> BG_NAMES;
	static {
		BG_NAMES = new ArrayList<String>();
		BG_NAMES.add("KeyboardBg");
		BG_NAMES.add("KeyboardBg_Land");
		BG_NAMES.add("Toolbar_Bg");
		BG_NAMES.add("Toolbar_Bg_Land");
	}

	public BackgroundIniConfig(Context context) throws IOException {
		this.context = context;
		loadDefaultIni();
		parseKeyboardBg();
	}

	public BackgroundIniConfig(Context context, String folderPath)
			throws IOException {
		this.context = context;
		openBackgroundIni(folderPath);
		parseKeyboardBg();
	}

	private void openBackgroundIni(String filePath) throws IOException {
		configEditor = new IniEditor(true);
		configEditor.load(filePath + File.separator
				+ "background.ini", "UTF-8");
	}

	private void parseKeyboardBg() {
		String key;
		// A key_name option wins over pic, so a section with both uses key_name.
		if (configEditor.hasOption("KeyboardBg", "key_name")) {
			key = "key_name";
		} else {
			key = "pic";
		}
		keyPicName = configEditor.get("KeyboardBg", key);
		String vLayout = configEditor.get("KeyboardBg", "layout_vertical");
		verticalLayout = SkinValueParser.parseLayout(vLayout);
		String hLayout = configEditor.get("KeyboardBg", "layout_horizontal");
		horizontalLayout = SkinValueParser.parseLayout(hLayout);
		textColor = configEditor.get("KeyboardBg", "text_color");
		styleIndex = getStyleIndex();
	}

	private void loadDefaultIni() throws IOException {
		configEditor = new IniEditor(true);
		String filePath = FileUtils.getAppDataDir(context)
				+ context.getString(R.string.skin_file_folder)
				+ File.separator + "background.ini";
		configEditor.load(filePath, "UTF-8");
	}

	public void applyBackgroundRect(SkinLayoutBuilder config,String keyName) {
		if ("KeyboardBg_Land".equals(keyName)
				|| "KeyboardBg".equals(keyName)) {
			// parseLayout returns three elements in both of its branches, so indexes 1 and 2 are
			// in range. For example, horizontal "0,10,20" and vertical "0,5,15" give left 10, top
			// 5, right 20, bottom 15.
			Rect keyBgRect = new Rect(horizontalLayout[1], verticalLayout[1],
					horizontalLayout[2], verticalLayout[2]);
			config.setUpBackground(keyPicName, keyBgRect);
		}
	}

	public String getTextColor() {
		return textColor;
	}

	/**
	 * Reads Style/name on each call rather than using the cached styleIndex, falling back to 1
	 * through parseIntOrDefault.
	 */
	public int getStyleIndex() {
		String value = configEditor.get("Style", "name");
		return UiUtils.parseIntOrDefault(value, 1);
	}

	public String getKeyPicName() {
		return keyPicName;
	}

	public boolean isBackgroundKey(String keyName) {
		return BG_NAMES.contains(keyName);
	}
}

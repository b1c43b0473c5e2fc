/*
 * Reads a skin INI file into a new SkinConfig. The file is loaded with IniEditor, then each
 * setting is fetched by key from the skin_custom section and passed as raw text to the matching
 * setter, which converts it to a number. Key names and setter names differ in places; for example,
 * upload_skin_type feeds setUploadType. The setters write independent fields, so their order does
 * not change the result.
 */
package com.tencent.qqpinyin.custom_skin;

import com.tencent.qqpinyin.util.IniEditor;

import java.io.File;
import java.io.IOException;

public class SkinConfigParser {
	/**
	 * Synchronized on the class, so concurrent callers parse one at a time. Each call returns its
	 * own new SkinConfig.
	 */
	public static synchronized SkinConfig parse(File configFile) throws IOException{
		SkinConfig skinConfig = new SkinConfig();
		IniEditor editor = new IniEditor();
		editor.load(configFile,true);
		skinConfig.setKeyNormalColor(editor.get("skin_custom", "key_normal_color"));
		skinConfig.setKeyPressColor(editor.get("skin_custom", "key_press_color"));
		skinConfig.setFuncNormalColor(editor.get("skin_custom", "func_normal_color"));
		skinConfig.setFuncPressColor(editor.get("skin_custom", "func_press_color"));
		skinConfig.setCandFontColor(editor.get("skin_custom", "cand_font_color"));
		skinConfig.setComposeBgColor(editor.get("skin_custom", "compose_bg_color"));
		skinConfig.setBalloonBgColor(editor.get("skin_custom", "balloon_bg_color"));
		skinConfig.setBalloonNormalColor(editor.get("skin_custom", "balloon_normal_color"));
		skinConfig.setBalloonFocusColor(editor.get("skin_custom", "balloon_focus_color"));
		skinConfig.setSkinMode(editor.get("skin_custom", "skin_mode"));
		skinConfig.setKeyboardBgColor(editor.get("skin_custom", "keyboard_bg_color"));
		skinConfig.setKeyBgColor(editor.get("skin_custom", "key_bg_color"));
		skinConfig.setFuncBgColor(editor.get("skin_custom", "func_bg_color"));
		skinConfig.setUploadColorBgType(editor.get("skin_custom", "upload_skin_color_bg_type"));
		skinConfig.setUploadColorBtType(editor.get("skin_custom", "upload_skin_color_bt_type"));
		skinConfig.setUploadShapeType(editor.get("skin_custom", "upload_skin_shape_type"));
		skinConfig.setUploadType(editor.get("skin_custom", "upload_skin_type"));
		skinConfig.setUploadStyleType(editor.get("skin_custom", "upload_skin_style_type"));
		skinConfig.setSkinType(editor.get("skin_custom", "skin_type"));
		skinConfig.setVersion(editor.get("skin_custom", "version"));
		skinConfig.setButtonAlpha(editor.get("skin_custom", "button_alpha"));
		// The four key-adjustment values are passed together in width, margin, space, arc order,
		// which matches the setter's parameter order.
		skinConfig.setKeyAdjustments(editor.get("skin_custom", "key_width"), editor.get("skin_custom", "key_margin"),
				editor.get("skin_custom", "key_space"), editor.get("skin_custom", "key_arc"));
		skinConfig.setCustomMode(editor.get("skin_custom", "custom_mode"));
		return skinConfig;
	}
	
}

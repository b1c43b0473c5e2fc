/*
 * Loads a custom skin's ini file and copies its skin_custom keys into a new CustomSkinIniParams.
 * Colour and type keys go to their setters only when the value is non-empty. Two integer keys are
 * decoded here, and the eight background keys are passed on as read. SkinColorCenter calls
 * getSkinIniParams and catches what it throws.
 */
package com.tencent.qqpinyin.custom_skin;

import android.text.TextUtils;

import com.tencent.qqpinyin.util.IniEditor;

import java.io.File;
import java.io.IOException;

/**
 * Reads the colours and types of a custom skin from its skin-config.ini, the same skin_custom
 * keys that SkinConfigParser reads. A key that is missing or empty leaves its value at 0.
 */
public class SkinIniHelper {
	private static final String SECTION = "skin_custom";

	public static CustomSkinIniParams getSkinIniParams(File file) throws IOException {
		IniEditor editor = new IniEditor();
		// A file that can't be read fails here with IOException, before any value is set.
		editor.load(file, true);
		CustomSkinIniParams params = new CustomSkinIniParams();
		String value;
		// Each line fetches the value into value and calls the setter only when it is non-empty.
		// Missing and empty keys are both skipped.
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "key_normal_color"))) params.setmKeyNormalColor(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "key_press_color"))) params.setmKeyPressColor(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "func_normal_color"))) params.setmFuncNormalColor(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "func_press_color"))) params.setmFuncPressColor(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "cand_font_color"))) params.setmCandFontColor(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "compose_bg_color"))) params.setmComposeBackgroundColor(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "balloon_bg_color"))) params.setmBalloonBackgroundColor(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "balloon_normal_color"))) params.setmBalloonFontNormalColor(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "balloon_focus_color"))) params.setmBalloonFontFocusColor(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "skin_mode"))) params.setmMode(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "keyboard_bg_color"))) params.setmBackgroundColor(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "key_bg_color"))) params.setmKeyBackgroundColor(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "func_bg_color"))) params.setFuncBackgroundColor(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "upload_skin_color_bg_type"))) params.setmUploadColorbgType(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "upload_skin_color_bt_type"))) params.setmUploadColorbtType(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "upload_skin_shape_type"))) params.setmUploadShapeType(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "upload_skin_type"))) params.setmUploadSkinType(value);
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "upload_skin_style_type"))) params.setmUploadStyleType(value);
		// Integer.decode accepts decimal, "0x" hex and leading-zero octal. Other text throws
		// NumberFormatException out of this method, which SkinColorCenter catches.
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "skin_type"))) params.setmSkinType(Integer.decode(value));
		if (!TextUtils.isEmpty(value = editor.get(SECTION, "button_alpha"))) params.setmSkinButtonAlpha(Integer.decode(value));
		// These background keys skip the emptiness check. Each setter gets the value exactly as
		// editor.get returns it, including missing or empty ones.
		params.setmPortNeedBg(editor.get(SECTION, "port_need_bg"));
		params.setmLandNeedBg(editor.get(SECTION, "land_need_bg"));
		params.setmPortHaveCusBg(editor.get(SECTION, "port_have_cus_bg"));
		params.setmLandHaveCusBg(editor.get(SECTION, "land_have_cus_bg"));
		params.setmDefPortBg(editor.get(SECTION, "def_port_bg"));
		params.setmDefLandBg(editor.get(SECTION, "def_land_bg"));
		params.setmPortBg(editor.get(SECTION, "port_bg"));
		params.setmLandBg(editor.get(SECTION, "land_bg"));
		return params;
	}
}

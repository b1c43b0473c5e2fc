/*
 * Writes a SkinSettings object into the "skin_custom" section of a skin-config.ini file, and reads
 * such a file back into a new SkinSettings. Both methods are static synchronized on this class, so
 * a save and a load in one process never run at the same time. Each INI key is written from one
 * getter and read back through the setter of the same property. When a key or a property changes,
 * the save and load lists must be changed together to keep these pairs matched. Saving also writes
 * a fresh skin_id and a fixed version. Loading reads the version back but ignores skin_id.
 */
package com.tencent.qqpinyin.custom_skin;

import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.IniEditor;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/*
 * 读写磁盘上的 skin-config.ini 样式配置文件
 */
public final class SkinConfigStore
{
	/**
	 * pathToConfigFile is a directory; the file name is appended after a "/".
	 */
	public static synchronized void saveSkinConfig(SkinSettings settings, String pathToConfigFile)
			throws IOException
	{
		File config = new File(pathToConfigFile + "/skin-config.ini");
		// createNewFile makes an empty file only when none exists. It throws IOException when the
		// parent directory is missing, before any settings are written.
		config.createNewFile();

		// The editor starts empty, so the section is added before any set call targets it.
		IniEditor editor = new IniEditor();
		editor.addSection("skin_custom");
		editor.set("skin_custom", "key_normal_color", settings.getToolbarHeight());
		editor.set("skin_custom", "key_press_color", settings.getBgAlpha());
		editor.set("skin_custom", "func_normal_color", settings.getIconSize());
		editor.set("skin_custom", "func_press_color", settings.getBorderWidth());
		editor.set("skin_custom", "preview_name", settings.getSkinName());
		editor.set("skin_custom", "skin_type", settings.getPressAlpha());
		editor.set("skin_custom", "skin_alpha", settings.getBaseColor());
		editor.set("skin_custom", "button_alpha", settings.getDelayMs());
		editor.set("skin_custom", "port_need_bg", settings.getBgImage());
		editor.set("skin_custom", "land_need_bg", settings.getFgImage());
		editor.set("skin_custom", "port_have_cus_bg", settings.getKeyImagePath());
		editor.set("skin_custom", "land_have_cus_bg", settings.getKeyPressImagePath());

		editor.set("skin_custom", "def_land_bg", settings.getCursorImagePath());
		editor.set("skin_custom", "def_port_bg", settings.getHintImagePath());
		editor.set("skin_custom", "port_bg", settings.getHintPressImagePath());
		editor.set("skin_custom", "land_bg", settings.getCursorColor());

		editor.set("skin_custom", "cand_font_color", settings.getCandidateColor());
		editor.set("skin_custom", "compose_bg_color", settings.getFontColor());

		// This value comes from the logoSize field directly instead of a getter; on load it goes
		// through setLogoSize from the same key.
		editor.set("skin_custom", "balloon_bg_color", settings.logoSize);
		editor.set("skin_custom", "balloon_normal_color", settings.getPanelWidth());
		editor.set("skin_custom", "balloon_focus_color", settings.getPanelHeight());

		editor.set("skin_custom", "skin_mode", settings.getShadowMode());

		editor.set("skin_custom", "keyboard_bg_color", settings.getToolbarColor());
		editor.set("skin_custom", "key_bg_color", settings.getTextColor());
		editor.set("skin_custom", "func_bg_color", settings.getHighlightColor());

		// A new random UUID is generated on every save, so saving identical settings twice gives
		// two different skin_id values.
		editor.set("skin_custom", "skin_id", UUID.randomUUID());
		// The version is always written as 2, whatever the settings hold; loadSkinConfig passes it
		// to setVersion.
		editor.set("skin_custom", "version", 2);

		editor.set("skin_custom", "upload_skin_type", settings.getKeyHeight());
		editor.set("skin_custom", "upload_skin_shape_type", settings.getKeyWidth());
		editor.set("skin_custom", "upload_skin_style_type", settings.getKeyMargin());
		editor.set("skin_custom", "upload_skin_color_bt_type", settings.getKeyRadius());
		editor.set("skin_custom", "upload_skin_color_bg_type", settings.getKeyGap());
		editor.save(config);
	}

	/**
	 * Builds a new SkinSettings from the section's values. Every other key is passed through as
	 * editor.get returns it. Only skin_alpha is converted here. The file's format is whatever
	 * saveSkinConfig wrote.
	 */
	public static synchronized SkinSettings loadSkinConfig(File config) throws IOException
	{
		SkinSettings settings = new SkinSettings();
		IniEditor editor = new IniEditor();
		editor.load(config);

		settings.setToolbarHeight(editor.get("skin_custom", "key_normal_color"));
		settings.setBgAlpha(editor.get("skin_custom", "key_press_color"));
		settings.setIconSize(editor.get("skin_custom", "func_normal_color"));
		settings.setBorderWidth(editor.get("skin_custom", "func_press_color"));

		settings.setCandidateColor(editor.get("skin_custom", "cand_font_color"));
		settings.setFontColor(editor.get("skin_custom", "compose_bg_color"));

		settings.setLogoSize(editor.get("skin_custom", "balloon_bg_color"));
		settings.setPanelWidth(editor.get("skin_custom", "balloon_normal_color"));
		settings.setPanelHeight(editor.get("skin_custom", "balloon_focus_color"));

		settings.setShadowMode(editor.get("skin_custom", "skin_mode"));

		settings.setToolbarColor(editor.get("skin_custom", "keyboard_bg_color"));
		settings.setTextColor(editor.get("skin_custom", "key_bg_color"));
		settings.setHighlightColor(editor.get("skin_custom", "func_bg_color"));

		// These keys are read in a different order than they are written. Only the key-to-property
		// pairing has to match saveSkinConfig.
		settings.setKeyGap(editor.get("skin_custom", "upload_skin_color_bg_type"));
		settings.setKeyRadius(editor.get("skin_custom", "upload_skin_color_bt_type"));
		settings.setKeyWidth(editor.get("skin_custom", "upload_skin_shape_type"));
		settings.setKeyHeight(editor.get("skin_custom", "upload_skin_type"));
		settings.setKeyMargin(editor.get("skin_custom", "upload_skin_style_type"));

		settings.setPressAlpha(editor.get("skin_custom", "skin_type"));

		settings.setVersion(editor.get("skin_custom", "version"));
		
		settings.setDelayMs(editor.get("skin_custom", "button_alpha"));

		settings.setSkinName(editor.get("skin_custom", "preview_name"));
		// skin_alpha was saved from getBaseColor. Here it is parsed to an int through
		// AppUtils.parseIntOrDefault, with 0 as the fallback argument.
		settings.setBaseColor(AppUtils.parseIntOrDefault(editor.get("skin_custom", "skin_alpha"), 0));
		settings.setBgImage(editor.get("skin_custom", "port_need_bg"));
		settings.setFgImage(editor.get("skin_custom", "land_need_bg"));
		settings.setKeyImagePath(editor.get("skin_custom", "port_have_cus_bg"));
		settings.setKeyPressImagePath(editor.get("skin_custom", "land_have_cus_bg"));
		settings.setCursorImagePath(editor.get("skin_custom", "def_land_bg"));
		settings.setHintImagePath(editor.get("skin_custom", "def_port_bg"));
		settings.setHintPressImagePath(editor.get("skin_custom", "port_bg"));
		settings.setCursorColor(editor.get("skin_custom", "land_bg"));
		return settings;
	}
}

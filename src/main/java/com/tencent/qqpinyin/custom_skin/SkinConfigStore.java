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
	 * Both methods lock the class, so a load never runs while a save is in progress in the same
	 * process. Each value is stored under a key in section "skin_custom", and loadSkinConfig must
	 * read the same key into the matching setter. Renaming a key on one side only silently drops
	 * that value.
	 */
	public static synchronized void saveSkinConfig(SkinSettings settings, String pathToConfigFile)
			throws IOException
	{
		// pathToConfigFile is a directory with no trailing slash, since one is added here: "dir"
		// becomes "dir/skin-config.ini".
		File config = new File(pathToConfigFile + "/skin-config.ini");
		// createNewFile returns false without error when the file already exists, and throws
		// IOException when the parent directory is missing.
		config.createNewFile();

		IniEditor editor = new IniEditor();
		editor.b("skin_custom");
		editor.a("skin_custom", "key_normal_color", settings.getToolbarHeight());
		editor.a("skin_custom", "key_press_color", settings.getBgAlpha());
		editor.a("skin_custom", "func_normal_color", settings.getIconSize());
		editor.a("skin_custom", "func_press_color", settings.getBorderWidth());
		editor.a("skin_custom", "preview_name", settings.getSkinName());
		editor.a("skin_custom", "skin_type", settings.getPressAlpha());
		editor.a("skin_custom", "skin_alpha", settings.getBaseColor());
		editor.a("skin_custom", "button_alpha", settings.getDelayMs());
		editor.a("skin_custom", "port_need_bg", settings.getBgImage());
		editor.a("skin_custom", "land_need_bg", settings.getFgImage());
		editor.a("skin_custom", "port_have_cus_bg", settings.getKeyImagePath());
		editor.a("skin_custom", "land_have_cus_bg", settings.getKeyPressImagePath());

		editor.a("skin_custom", "def_land_bg", settings.getCursorImagePath());
		editor.a("skin_custom", "def_port_bg", settings.getHintImagePath());
		editor.a("skin_custom", "port_bg", settings.getHintPressImagePath());
		editor.a("skin_custom", "land_bg", settings.getCursorColor());

		editor.a("skin_custom", "cand_font_color", settings.getCandidateColor());
		editor.a("skin_custom", "compose_bg_color", settings.getFontColor());

		editor.a("skin_custom", "balloon_bg_color", settings.logoSize);
		editor.a("skin_custom", "balloon_normal_color", settings.getPanelWidth());
		editor.a("skin_custom", "balloon_focus_color", settings.getPanelHeight());

		editor.a("skin_custom", "skin_mode", settings.getShadowMode());

		editor.a("skin_custom", "keyboard_bg_color", settings.getToolbarColor());
		editor.a("skin_custom", "key_bg_color", settings.getTextColor());
		editor.a("skin_custom", "func_bg_color", settings.getHighlightColor());

		// A new random id is written on every save, so saving the same settings twice gives two
		// different skin_id values.
		editor.a("skin_custom", "skin_id", UUID.randomUUID());
		// This fixed version number is read back by loadSkinConfig into SkinSettings.setVersion.
		editor.a("skin_custom", "version", 2);

		editor.a("skin_custom", "upload_skin_type", settings.getKeyHeight());
		editor.a("skin_custom", "upload_skin_shape_type", settings.getKeyWidth());
		editor.a("skin_custom", "upload_skin_style_type", settings.getKeyMargin());
		editor.a("skin_custom", "upload_skin_color_bt_type", settings.getKeyRadius());
		editor.a("skin_custom", "upload_skin_color_bg_type", settings.getKeyGap());
		editor.a(config);
	}

	public static synchronized SkinSettings loadSkinConfig(File config) throws IOException
	{
		SkinSettings settings = new SkinSettings();
		IniEditor editor = new IniEditor();
		editor.c(config);

		settings.setToolbarHeight(editor.a("skin_custom", "key_normal_color"));
		settings.setBgAlpha(editor.a("skin_custom", "key_press_color"));
		settings.setIconSize(editor.a("skin_custom", "func_normal_color"));
		settings.setBorderWidth(editor.a("skin_custom", "func_press_color"));

		settings.setCandidateColor(editor.a("skin_custom", "cand_font_color"));
		settings.setFontColor(editor.a("skin_custom", "compose_bg_color"));

		settings.setLogoSize(editor.a("skin_custom", "balloon_bg_color"));
		settings.setPanelWidth(editor.a("skin_custom", "balloon_normal_color"));
		settings.setPanelHeight(editor.a("skin_custom", "balloon_focus_color"));

		settings.setShadowMode(editor.a("skin_custom", "skin_mode"));

		settings.setToolbarColor(editor.a("skin_custom", "keyboard_bg_color"));
		settings.setTextColor(editor.a("skin_custom", "key_bg_color"));
		settings.setHighlightColor(editor.a("skin_custom", "func_bg_color"));

		settings.setKeyGap(editor.a("skin_custom", "upload_skin_color_bg_type"));
		settings.setKeyRadius(editor.a("skin_custom", "upload_skin_color_bt_type"));
		settings.setKeyWidth(editor.a("skin_custom", "upload_skin_shape_type"));
		settings.setKeyHeight(editor.a("skin_custom", "upload_skin_type"));
		settings.setKeyMargin(editor.a("skin_custom", "upload_skin_style_type"));

		settings.setPressAlpha(editor.a("skin_custom", "skin_type"));

		settings.setVersion(editor.a("skin_custom", "version"));
		
		settings.setDelayMs(editor.a("skin_custom", "button_alpha"));

		settings.setSkinName(editor.a("skin_custom", "preview_name"));
		settings.setBaseColor(AppUtils.parseIntOrDefault(editor.a("skin_custom", "skin_alpha"), 0));
		settings.setBgImage(editor.a("skin_custom", "port_need_bg"));
		settings.setFgImage(editor.a("skin_custom", "land_need_bg"));
		settings.setKeyImagePath(editor.a("skin_custom", "port_have_cus_bg"));
		settings.setKeyPressImagePath(editor.a("skin_custom", "land_have_cus_bg"));
		settings.setCursorImagePath(editor.a("skin_custom", "def_land_bg"));
		settings.setHintImagePath(editor.a("skin_custom", "def_port_bg"));
		settings.setHintPressImagePath(editor.a("skin_custom", "port_bg"));
		settings.setCursorColor(editor.a("skin_custom", "land_bg"));
		return settings;
	}
}

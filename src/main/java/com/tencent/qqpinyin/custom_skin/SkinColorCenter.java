package com.tencent.qqpinyin.custom_skin;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The colours of the current custom skin, read from its skin-config.ini, for the boards and
 * pop-ups that paint themselves to match it. getInstence gives null while the current skin is not
 * a custom skin, or when its ini can't be read.
 */
public class SkinColorCenter {
	/** skin_mode of a picture custom skin; the colorful kinds are 10 to 13. */
	private static final int MODE_PICTURE = 1;

	private static SkinColorCenter instance;

	private final File configFile;
	private final long lastModified;
	private final CustomSkinIniParams params;

	private SkinColorCenter(File configFile, CustomSkinIniParams params) {
		this.configFile = configFile;
		this.lastModified = configFile.lastModified();
		this.params = params;
	}

	/**
	 * The ini is read again when it changed since the last call (a new custom skin was saved).
	 */
	public static synchronized SkinColorCenter getInstence(Context context) {
		if (!SkinManager.isCustomSkin || context == null) {
			return null;
		}
		File file = new File(FileUtils.getAppDataDir(context)
				+ context.getString(R.string.skin_file_folder) + "/skin-config.ini");
		if (!file.exists()) {
			return null;
		}
		if (instance != null && instance.configFile.equals(file)
				&& instance.lastModified == file.lastModified()) {
			return instance;
		}
		try {
			instance = new SkinColorCenter(file, SkinIniHelper.getSkinIniParams(file));
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
			instance = null;
		}
		return instance;
	}

	public CustomSkinIniParams getParams() {
		return params;
	}

	public boolean isColorfulSkin() {
		return params.getmMode() != MODE_PICTURE;
	}

	/** A colorful skin whose keys are drawn (skin_mode 12 or 13, as the maker writes it). */
	public boolean isColorfulSkinborder() {
		return params.getmMode() == 12 || params.getmMode() == 13;
	}

	public int getKeyFontNormalColor() {
		return params.getmKeyNormalColor();
	}

	public int getKeyFontPressColor() {
		return params.getmKeyPressColor();
	}

	public int getFuncFontNormalColor() {
		return params.getmFuncNormalColor();
	}

	public int getColorfulKeyboardBackgroundColor() {
		return params.getmBackgroundColor();
	}
}

/*
 * Installs a phone skin through the shared install flow. Unpacking calls
 * SkinManager.scaleSkinImages on the directory, the config path is phoneSkin.ini inside the
 * resolution folder picked from the theme config, and the key alpha is read from the skin
 * directory.
 */
package com.tencent.qqpinyin.skin.install;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.ThemeSkinManager;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;

import java.io.File;
import java.io.IOException;

public class PhoneSkinInstaller extends SkinInstaller {

	private int skinType;

	public PhoneSkinInstaller(final int skinType) {
		this.skinType = skinType;
	}
	
	@Override
	public String install(final String zipFilePath, final String desFilePath,
			final SkinDetailBean detailBean) {
		return super.install(zipFilePath, desFilePath, detailBean);
	}
	
	@Override
	protected void unpack(final String desFilePath) {
		SkinManager.getInstance().scaleSkinImages(desFilePath);
	}
	
	@Override
	protected int getSkinType() {
		return skinType;
	}
	
	@Override
	protected String getConfigPath(final ThemeSkinManager.ThemeConfig config, final String desFilePath) {
		final String resolution = ThemeSkinManager.pickResolutionFolder(config);
		return desFilePath + File.separator + resolution + File.separator + "phoneSkin.ini";
	}
	
	@Override
	protected int getAlpha(final String dir) {
		try {
			// If the alpha cannot be read, the IOException is printed and the fully opaque 255 is
			// used instead.
			return SkinManager.getInstance().readButtonAlpha(dir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 255;
	}

}

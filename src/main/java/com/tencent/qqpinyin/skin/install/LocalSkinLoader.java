/*
 * Installs a skin from its unpacked folder, reading its config from phoneSkin.ini inside the
 * resolution subfolder chosen by ThemeSkinManager.pickResolutionFolder. The skin type is fixed at
 * construction, unpacking only copies the default transparent image into the folder, and the alpha
 * is always fully opaque.
 */
package com.tencent.qqpinyin.skin.install;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.ThemeSkinManager;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;

import java.io.File;
import java.io.IOException;

public class LocalSkinLoader extends SkinInstaller {

	private int type;

	public LocalSkinLoader(int type){
		this.type = type; 
	}

	@Override
	protected String getConfigPath(ThemeSkinManager.ThemeConfig config, String skinFolder) {
		String temp = ThemeSkinManager.pickResolutionFolder(config);
		return skinFolder + File.separator + temp + File.separator + "phoneSkin.ini";
	}

	@Override
	public String install(String skinZipPath, String skinFolder, SkinDetailBean skinDetailBean) {

		return super.install(skinZipPath, skinFolder, skinDetailBean);
	}

	@Override
	protected void unpack(String skinFolder) {
		// 拷贝默认透明背景
		try {
			SkinManager.getInstance().copyTransparentImage(skinFolder);
		} catch (IOException e) {
			// An IOException from the copy is only printed, so unpack returns normally even when
			// the image is missing.
			e.printStackTrace();
		}
	}

	@Override
	protected int getSkinType() {
		return type;
	}

	@Override
	protected int getAlpha(String skinFolder) {
		// A constant 255, the top of the 8-bit alpha range, so the skin folder is never read here.
		return 255;
	}
}

/*
 * Installs a DIY skin through the shared install flow, but with its own unpack step. That step
 * reads the sound, font and key-animation ids from common_config.ini, fetches DIY metadata for
 * them and installs those three parts. It then passes the directory to SkinPackageCleaner.clean.
 * The alpha is always 255.
 */
package com.tencent.qqpinyin.skin.install;

import android.content.Context;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.media.SkinCustomException;
import com.tencent.qqpinyin.settings.ThemeSkinManager;
import com.tencent.qqpinyin.skin.ini.config.CommonConfig;
import com.tencent.qqpinyin.skin.ini.SkinPackageCleaner;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData;

import java.io.File;
import java.io.IOException;

public class DiySkinInstaller extends ThemeSkinInstaller {

	private int diySkinType;

	private Context appContext;

	public DiySkinInstaller(final int skinType) {
		super(skinType);
		diySkinType = skinType;
		appContext = QQPYInputMethodApplication.getApplictionContext();
	}

	@Override
	protected void unpack(final String directory) throws IOException, SkinCustomException, Exception {
		final CommonConfig config = new CommonConfig(QQPYInputMethodApplication.getApplictionContext(), directory);
		final String soundId = config.getSoundType();
		final String fontId = config.getFontType();
		final String animId = config.getAnimationType();
		// Background and keyboard ids are sent as "-1", so the request asks only for the three
		// parts installed below. Each install helper leaves a part alone when the skin already
		// carries it.
		final SkinDIYData.SkinDIYItems items = fetchDiyItems("-1", "-1", fontId, soundId, animId);
		// 安装声音
		installSound(soundId, directory, items);
		// 安装字体
		installFont(fontId, directory, items);
		// 安装按键动画
		installAnimation(animId, directory, items);
		// 清理皮肤包
		SkinPackageCleaner.clean(directory);
	}

	@Override
	protected int getSkinType() {
		return diySkinType;
	}

	@Override
	protected String getConfigPath(final ThemeSkinManager.ThemeConfig config, final String directory) {
		return directory + File.separator + "common_config.ini";
	}

	@Override
	protected int getAlpha(final String directory) {
		return 255;
	}

}

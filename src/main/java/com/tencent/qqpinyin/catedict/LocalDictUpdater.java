/*
 * Imports category dictionaries through a DictManager built once from the first context, as the
 * DictUpdater that DictDownloadManager hands to each download task. Both methods are synchronized
 * on the singleton, so an import and applyDict never run at the same time.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;

import com.tencent.qqpinyin.settings.DictManager;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.SettingsManager;

/**
 * 词库本地更新类
 * 
 */
public final class LocalDictUpdater implements DictUpdater {
	private static LocalDictUpdater instance = null;
	private Context context = null;
	private DictManager settings;

	private LocalDictUpdater(Context context) {
		this.context = context;
		this.settings = new DictManager(this.context);
	}

	public static LocalDictUpdater getInstance(Context context) {
		if (instance == null) {
			instance = new LocalDictUpdater(context);
		} else {
			if (context != null) {
				instance.context = context;
			}
		}
		return instance;
	}

	@Override
	public final synchronized int update(String catName, String file) {
		// Returns importDictSync's code unchanged; only a result of 1 makes the legacy settings
		// reload their dictionary categories.
		int ret = this.settings.importDictSync(catName, file);
		if(ret == 1) {
			SettingsManager.getLegacyInstance().initDictCategories();
		}
		return ret;
	}
	
	/**
	 * 启用词库
	 * @param catInfo
	 */
	public final synchronized void applyDict(LexiconNode catInfo) {
		// Passes only the category name, to removeDict on the legacy settings instance.
		SettingsManager.getLegacyInstance().removeDict(
				catInfo.file.catName);
	}
}

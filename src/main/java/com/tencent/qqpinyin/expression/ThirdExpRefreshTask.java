/*
 * Runnable that fetches the recommended sticker index for ThirdExpManager's context, shared user
 * and last update time. It applies the result only when the list is non-empty and the status is
 * "0". In that case it stores the version, raises the new flag when the version changed, replaces
 * cachedExps, prunes and saves the list, and broadcasts a data-change intent.
 */
package com.tencent.qqpinyin.expression;

import android.content.Intent;

import com.tencent.qqpinyin.data.RecThirdData;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.thirdexp.ExpInfo;

import java.util.List;

final class ThirdExpRefreshTask implements Runnable {
	final ThirdExpManager manager;

	ThirdExpRefreshTask(ThirdExpManager expManager) {
		manager = expManager;
	}

	public final void run() {
		ConfigApiClient.getInstance();
		RecThirdData data = ConfigApiClient.fetchStickerIndex(manager.context, ThirdExpManager.currentUser,
				SettingsManager.getInstance().getRecommendThirdUpdateTime());
		if (data != null) {
			List<ExpInfo> expList = data.getLists();
			if (ListUtils.isNotEmpty(expList) && "0".equals(data.getStatus())) {
				SettingsManager.getInstance().markThirdRecommandUpdate();
				if (!SettingsManager.getInstance().getRecommendThirdNewTime().equalsIgnoreCase(data.getVer())) {
					SettingsManager.getInstance().setThirdRecommandNew(true);
				}
				SettingsManager.getInstance().setRecommendThirdNewTime(data.getVer());
				manager.cachedExps = expList;
				SettingsManager.getInstance().hasPendingWrites(16);
				// Pruning first keeps installed packs out of the file. pruneInstalledExps saves
				// only when it removed something, so the explicit save covers the case where
				// nothing was removed.
				manager.pruneInstalledExps();
				manager.saveRecommendedExps();
				SettingsManager.getInstance().setRecommendThirdUpdateTime(data.getVer());
				Intent refreshIntent = new Intent("com.tencent.qqpinyin.exp_data_change");
				manager.context.sendBroadcast(refreshIntent);
			}
		}
	}
}

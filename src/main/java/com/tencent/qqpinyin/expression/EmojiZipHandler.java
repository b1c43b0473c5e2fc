/*
 * Handles the downloaded recommended-emoji archive. postProcess deletes images in the target
 * directory when the downloaded file exists, keeping those named in the recent-emoji list.
 * onSuccess unzips the archive and parses the single .json file into word entries. It then
 * replaces the stored recommendations and records the version and the new flag. The zip is deleted
 * whatever the outcome. onFailure clears the title that EmojiDownloadCallback stored.
 */
package com.tencent.qqpinyin.expression;

import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.data.WordEntry;
import com.tencent.qqpinyin.expression.db.EmojiRecommendDao;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResultHandler;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.util.List;

final class EmojiZipHandler extends FileResultHandler {

	final EmojiManager manager;
	final String dirPath;
	final EmojiManager.EmojiDownloadData downloadData;

	EmojiZipHandler(EmojiManager manager, String dirPath,
			EmojiManager.EmojiDownloadData downloadData) {
		this.manager = manager;
		this.dirPath = dirPath;
		this.downloadData = downloadData;
	}

	@Override
	public final void onSuccess(Object t) {
		FileEntity file = (FileEntity) t;
		List<WordEntry> wordsList = null;
		// content holds the local path of the downloaded zip, which is also the path passed to
		// unzip and later deleted.
		String zipPath = file.content;
		try {
			ZipUtil.unzip(zipPath);
			File configJsonDir = new File(dirPath);

			if (configJsonDir.exists() && configJsonDir.isDirectory()) {
				File[] jsonFiles = configJsonDir
						.listFiles(new EmojiJsonFilter(this));

				// Exactly one .json file is required; with none or several, the stored
				// recommendations and the version stay as they were.
				if (jsonFiles != null && jsonFiles.length == 1) {
					File file1 = jsonFiles[0];
					String fileString = EmojiManager.readFileToString(file1);
					wordsList = EmojiManager.parseEmojiItems(fileString);
					// Old recommendations are cleared only when parsing produced items, so an
					// empty result keeps them.
					if (ListUtils.hasItems(wordsList)) {
						EmojiRecommendDao.getInstance(manager.context).clearRecommends();
					}
					boolean success = EmojiRecommendDao.getInstance(manager.context)
							.saveRecommends(wordsList);
					// A failed save writes version 0. The next block replaces that value whenever
					// the list has items.
					long newVersion = success ? downloadData.version : 0l;
					SettingsManager.getInstance().setUpdateRecommendEmojiVer(newVersion);
					SettingsManager.getInstance().setUpdateRecommendEmojiNew(success);
					SettingsManager.getInstance().hasPendingWrites(16);
				}
			}
			// When items were parsed, the downloaded version is recorded and the title is cleared,
			// whatever saveRecommends returned.
			if (ListUtils.hasItems(wordsList)) {
				SettingsManager.getInstance().setUpdateRecommendEmojiVer(downloadData.version);
				SettingsManager.getInstance().setUpdateRecommendEmojiNew(true);
				SettingsManager.getInstance().hasPendingWrites(16);
				SettingsManager.getInstance().setEmojiRecommendTitle("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The archive is removed whether unpacking succeeded or threw.
			if (FileUtils.existsNonEmpty(zipPath)) {
				FileUtils.deleteFile(zipPath);
			}
		}
	}

	@Override
	public final Object postProcess(Object t) throws AppException {
		FileEntity fileEntity = (FileEntity) t;
		if (fileEntity != null && !TextUtils.isEmpty(fileEntity.content)) {
			File file = new File(fileEntity.content);
			if (file.exists()) {
				List<String> recentEmojis = EmojiRecentsManager
						.getRecentEmojiPicNames(QQPYInputMethodApplication.getApplictionContext());
				// The true argument and the list of recent emoji names are passed so that images
				// still shown under recents are kept.
				com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteImagesIn(dirPath, true, recentEmojis);
			}
		}
		t = super.postProcess(t);
		return t;
	}

	@Override
	public final void onFailure(AppException e) {
		// A failed download leaves no title behind, even though EmojiDownloadCallback set one
		// before queuing the request.
		SettingsManager.getInstance().setEmojiRecommendTitle("");
	}
}

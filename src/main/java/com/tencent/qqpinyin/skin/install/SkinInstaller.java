/*
 * Installs a skin already extracted to a directory and records it in the skin database, returning
 * its id as a string or null on any failure. The base install method reads the theme config and
 * decides whether the skin is new, already present or an update. It then calls four subclass
 * hooks: unpack finishes the files, and getSkinType, getConfigPath and getAlpha fill the stored
 * record. Store detail, when given, overrides values read from the package.
 */
package com.tencent.qqpinyin.skin.install;

import android.text.TextUtils;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.media.SkinCustomException;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.ThemeSkinManager;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;

import java.io.File;
import java.io.IOException;

/**
 * 安装皮肤文件(安装目录、解压皮肤包、将皮肤信息写入数据库——保存皮肤基本信息、皮肤详情信息(仅针对网络皮肤))等
 */

public abstract class SkinInstaller {

	/**
	 * 安装网络下载的皮肤文件
	 * @param zipFilePath 下载到磁盘的文件绝对路径
	 * @param desFilePath 解压到磁盘的文件绝对路径
	 * @param detailBean 网络皮肤的详情信息
	 * @return 取决于对应皮肤的ID，如果安装失败，则返回null
	 */
	public String install(String zipFilePath, String desFilePath, SkinDetailBean detailBean) {
		// A VIP skin is installed as if no store detail was passed, so none of the detail-based
		// branches below apply to it; only the isVip flag reaches the record.
		boolean isVip = detailBean != null && detailBean.isVip;
		if (isVip) {
			detailBean = null;
		}
		SkinInfo info;
		try {
			// a 解析配置文件,获得该皮肤的唯一ID(云端)
			ThemeSkinManager.ThemeConfig config = ThemeSkinManager.readThemeConfig(desFilePath);
			// Long.decode also accepts hex ("0x1A" gives 26) and leading-zero octal. A non-numeric
			// id throws NumberFormatException, which the catch below turns into null.
			long id = Long.decode(config.skinId);
			if (id == -1) {
				return null;
			}
			// For an update, the store's id replaces the package id, so the existing record is
			// looked up and overwritten under the store id.
			if (detailBean != null 
					&& detailBean.isUpdate 
					&& detailBean.skinId > 0) {
				id = detailBean.skinId;
			}
			info = SkinManager.getInstance().getSkinById(id);
			/* 拷贝预览图片 */
			if (!SkinManager.getInstance().copyPreview(desFilePath, config)) {
				return null;
			}
			// b 换肤(不是安装),因为之前就存在，所以直接返回ID
			if (info != null) {
				// With no store detail, a record that has an empty sourceUrl and skin type 7 or 8
				// is only switched to: nothing is unpacked or rewritten.
				if (detailBean == null && TextUtils.isEmpty(info.sourceUrl) && (info.skinType == 7 || info.skinType == 8)) {
					return String.valueOf(info.skinId);
				}
				if (detailBean != null) {
					// The condition reduces to (updateTime <= 0 or already purchased) and not an
					// update. With updateTime 0 and isUpdate false, the skin is unpacked and the
					// stored id is returned without touching the record; with isUpdate true,
					// control falls through to the full rewrite.
					if (!(detailBean != null && detailBean.updateTime > 0 && !detailBean.isPurchased) && !detailBean.isUpdate) {
						/* 旧皮肤，并且没有更新标识，解压后直接返回 */
						unpack(desFilePath); // 解压
						return String.valueOf(info.skinId);
					}
				}
			} else {
				info = new SkinInfo();
			}
			// Unpacking comes before the record is filled, so every later check of desFilePath
			// (sound config, mask files, alpha) sees the finished files.
			unpack(desFilePath); // 解压,向下执行更新皮肤信息
			// c 皮肤类型
			info.skinType = getSkinType();
			info.skinPath = getConfigPath(config, desFilePath);
			// Takes the zip file name after the last separator: "/a/b/123.zip" gives "123.zip", so
			// qisPath becomes desFilePath + "/123.zip". With no separator, the whole path is
			// kept.
			String name = zipFilePath.substring(zipFilePath.lastIndexOf(File.separator) + 1, zipFilePath.length());
			info.skinId = id;
			info.lastUsed = id;
			if (detailBean != null && (!detailBean.isPurchased || detailBean.isUpdate)) {
				info.description = detailBean.description;
				info.tags = detailBean.tags;
				info.shareUrl = detailBean.shareUrl;
				info.updateTime = detailBean.updateTime;
				info.price = detailBean.price;
				info.thumbnailUrl = detailBean.thumbnailUrl;
				if (detailBean.relation != null) {
					info.customInfoId = detailBean.relation.skinId;
				}
				if (!TextUtils.isEmpty(detailBean.previewUrl)) {
					info.sourceUrl = detailBean.previewUrl;
				}
				info.category = detailBean.category;
			}
			if (detailBean != null) {
				if (detailBean.isUpdate || detailBean.isPurchased) {
					// An updated or purchased skin gets the current time only when no store
					// updateTime was copied above.
					if (info.updateTime == 0) {
						info.updateTime = System.currentTimeMillis();
					}
				}
			}
			info.isVip = isVip;
			info.isBuiltIn = false;
			info.source = 2;// 来源(本地，网络)
			info.qisPath = desFilePath + File.separator + name;
			info.previewPath = desFilePath + File.separator + "preview.png";
			info.isSelected = false;
			info.isDeleted = false;
			info.isShared = false;
			info.isRecommended = false;
			info.remark = "";
			info.soundName = "";
			info.fontName = "";
			info.animName = "";
			info.skinName = config.skinName;
			info.author = config.skinAuthor;
			// Sound counts as present if either the config flag is "1" or the directory has a
			// sound config.
			info.hasSound = "1".equals(config.isSound)
					|| SkinManager.getInstance().hasSoundConfig(desFilePath);
			info.customizable = "1".equals(config.isAnimation); // 是否可自定义
			File file = new File(zipFilePath);
			if (file.exists()) {
				info.fileSize = file.length();
			}
			if (detailBean != null && detailBean.skinId > 0) {
				if (!TextUtils.isEmpty(detailBean.skinName)) {
					info.skinName = detailBean.skinName;
				}
				if (detailBean.version > 0) {
					info.version = detailBean.version;
				}
				if (!TextUtils.isEmpty(detailBean.authorName)) {
					info.uploaderName = detailBean.authorName;
				}
				if (!TextUtils.isEmpty(detailBean.authorUid)) {
					info.uploaderId = detailBean.authorUid;
				}
				if (!TextUtils.isEmpty(detailBean.authorName)) {
					info.author = detailBean.authorName;
				}
				if (!TextUtils.isEmpty(detailBean.description)) {
					info.description = detailBean.description;
				}
				if (!TextUtils.isEmpty(detailBean.tags)) {
					info.tags = detailBean.tags;
				}
				if (!TextUtils.isEmpty(detailBean.shareUrl)) {
					info.shareUrl = detailBean.shareUrl;
				}
				if (!TextUtils.isEmpty(detailBean.thumbnailUrl)) {
					info.thumbnailUrl = detailBean.thumbnailUrl;
				}
				info.labels = detailBean.labels;
				info.price = detailBean.price;

				if (detailBean.isUpdate) { // 更新皮肤
					if (detailBean.hasMask && !TextUtils.isEmpty(detailBean.previewUrl) && !TextUtils.isEmpty(info.previewPath)) { // 更新预览图
						SkinManager.getInstance().saveImageToFile(detailBean.previewUrl, info.previewPath);
					}
					final User user = UserManager.getInstance().getCurrentUser();
					if (user == null || TextUtils.isEmpty(user.getUserId())) {
						info.fromOthers = true;
					} else {
						if (user.getUserId().equals(detailBean.authorUid)) {
							info.fromOthers = false;
						} else {
							info.fromOthers = true;
						}
					}
				}
			}
			File maskFile = new File(desFilePath + File.separator + "mask.png");
			File mask2File = new File(desFilePath + File.separator + "mask2.png");
			File maskResFile = new File(desFilePath + File.separator + "mask_result.png");
			// The mask flag starts from the package contents; for any store skin not yet
			// purchased, the store value then replaces it.
			info.hasMask = maskFile.exists()
					|| mask2File.exists()
					|| maskResFile.exists()
					|| "1".equals(config.isPhotograph);

			if (detailBean != null && !detailBean.isPurchased) {
				info.hasMask = detailBean.hasMask;
			}
			if (detailBean != null && detailBean.isPurchased) {
				info.uploaderName = detailBean.authorName;
				info.uploaderId = detailBean.authorUid;
			}
			// The maker's user id (a skin made in the DIY editor names the signed-in user) is kept
			// as skin_author_id, which the lists of the user's own skins select on.
			if (detailBean != null && !TextUtils.isEmpty(detailBean.authorId)) {
				info.versionName = detailBean.authorId;
			}
			info.alpha = getAlpha(desFilePath);
			// 保存皮肤信息到数据库
			SkinManager.getInstance().saveOrUpdateSkin(info);
			// 保存自定义皮肤信息到数据库
			if (detailBean != null && !detailBean.isPurchased) {
				// The relation record is saved only for unpurchased store skins, the same case in
				// which hasMask came from the store.
				SkinManager.getInstance().saveSkinDetail(detailBean.relation);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SkinCustomException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			// Every failure, including exceptions thrown by a subclass unpack, is printed and
			// mapped to null.
			e.printStackTrace();
			return null;
		}

		// Returns the decimal id, e.g. 1024 gives "1024"; this is the store id when the update
		// branch replaced it.
		return info.skinId + "";
	}

	/**
	 * Completes the extracted files in place. It may download, and any exception it throws aborts
	 * the install.
	 */
	protected abstract void unpack(String desFilePath) throws IOException, SkinCustomException, Exception;

	protected abstract int getSkinType();

	protected abstract String getConfigPath(ThemeSkinManager.ThemeConfig config, String desFilePath);

	protected abstract int getAlpha(String desFilePath);
}

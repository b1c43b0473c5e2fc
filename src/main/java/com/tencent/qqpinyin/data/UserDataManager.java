/*
 * Moves user dictionaries and personal settings between the app data directory, zip archives and
 * the input core. One shared instance holds a current type set with setType, and the type-based
 * path lookups and the export and apply routines switch on it, so setType must come first. Exports
 * write the core's data or the settings file into a temporary folder, which is zipped. Downloads
 * are unzipped, then either passed to the core or swapped in as the settings file, and the
 * temporary folder is removed. Static helpers create, copy and recursively delete the files for
 * these steps.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.FlagsEvent;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.ZipUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;

public final class UserDataManager {
	public static final int USERDATA_TYPE_BASE = 1;
	public static final int USERDATA_TYPE_EN = 2;
	public static final int USERDATA_TYPE_WEB = 3;
	public static final int USERDATA_TYPE_MAIL = 4;
	public static final int USERDATA_TYPE_SETTING = 5;

	private static final String USERTEXT_FILENAME_WEB = "userdict_web.zip";
	private static final String USERTEXT_FILENAME_EN = "userdict_en.zip";
	private static final String USERTEXT_FILENAME_MAIL = "userdict_mail.zip";
	private static final String USERTEXT_FILENAME_BASE = "uud_base.zip";
	private static final String USERTEXT_FILENAME_SETTING = "usersetting.zip";
	private static final String USERTEXT_DOWNLOAD_FILENAME_BASE = "download_uud_base.zip";
	private static final String USERTEXT_DOWNLOAD_FILENAME_EN = "download_userdict_en.zip";
	private static final String USERTEXT_DOWNLOAD_FILENAME_WEB = "download_userdict_web.zip";
	private static final String USERTEXT_DOWNLOAD_FILENAME_MAIL = "download_userdict_mail.zip";
	private static final String USERTEXT_DOWNLOAD_FILENAME_SETTING = "download_usersetting.zip";
	private static final String USERTEXT_COMBINED_FILENAME = "download_combined.zip";
	
	/**
	 * Created lazily by getInstance from the first Context passed; later calls ignore their
	 * argument and return the same object.
	 */
	public static UserDataManager instance = null;

	private String uudBasePath = null;//用户词库本地保存路径
	private String downloadBasePath = null;//下载下来的用户词库保存路径
	private String downloadEnPath = null;//英文词库
	private String downloadWebPath = null;//网络词库
	private String downloadMailPath = null;//邮件地址词库
	private String userSettingPath = null;//用户个人设置保存路径
	private String downloadSettingPath = null;//下载下来的用户个人设置保存路径
	private String combinedPath = null;//合并下载文件保存路径
	private SettingsManager settings = null;
	/**
	 * Holds one of the USERDATA_TYPE_ constants and starts as USERDATA_TYPE_BASE. Any other value
	 * makes getFileName, getLocalPath and getDownloadPath return empty strings and isUserDataType
	 * return false.
	 */
	private int type;//用户词库类型
	private Context context;

	/**
	 * 获取UserDataManager的单例
	 * 
	 * @return UserDataManager的单例对象
	 */
	public static UserDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new UserDataManager(context);
		}
		return instance;
	}

	/**
	 * UserDataManager的构造函数
	 */
	private UserDataManager(Context context) {
		this.context = context;
		type = USERDATA_TYPE_BASE;
		
		// Each path is the app data directory plus a fixed name, e.g. dataDir + "/uud_base.zip".
		// The unzip and export routines derive their work folders by cutting the name at ".zip".
		// The English, web and mail types have download paths but no local path.
		uudBasePath = context.getApplicationInfo().dataDir + "/" + USERTEXT_FILENAME_BASE;
		downloadBasePath = context.getApplicationInfo().dataDir + "/" + USERTEXT_DOWNLOAD_FILENAME_BASE;
		combinedPath = context.getApplicationInfo().dataDir + "/" + USERTEXT_COMBINED_FILENAME;
		downloadEnPath = context.getApplicationInfo().dataDir + "/" + USERTEXT_DOWNLOAD_FILENAME_EN;
		downloadWebPath = context.getApplicationInfo().dataDir + "/" + USERTEXT_DOWNLOAD_FILENAME_WEB;
		downloadMailPath = context.getApplicationInfo().dataDir + "/" + USERTEXT_DOWNLOAD_FILENAME_MAIL;
		userSettingPath = context.getApplicationInfo().dataDir + "/" + USERTEXT_FILENAME_SETTING;
		downloadSettingPath = context.getApplicationInfo().dataDir + "/" + USERTEXT_DOWNLOAD_FILENAME_SETTING;
		settings = SettingsManager.getLegacyInstance();
	}

	/**
	 * 设置用户词库类型
	 * @param localType，常量UserDataManager.USERDATA_TYPE_**
	 */
	public final void setType(int localType) {
		type = localType;
	}

	/**
	 * 获取用户数据文件名（不同的用户词库文件名不同）
	 * @return 用户词库文件名，"" 表示找不到匹配的词库类型
	 */
	public final String getFileName() {
		String name = "";
		switch (type) {
		case USERDATA_TYPE_BASE:
			name = USERTEXT_FILENAME_BASE;
			break;
		case USERDATA_TYPE_EN:
			name = USERTEXT_FILENAME_EN;
			break;
		case USERDATA_TYPE_WEB:
			name = USERTEXT_FILENAME_WEB;
			break;
		case USERDATA_TYPE_MAIL:
			name = USERTEXT_FILENAME_MAIL;
			break;
		case USERDATA_TYPE_SETTING:
			name = USERTEXT_FILENAME_SETTING;
			break;
		default:
			break;
		}
		return name;
	}
	
	public static String getBaseFileName() {
		return USERTEXT_FILENAME_BASE;
	}
	
	/**
	 * True for the English, web, mail and setting types; false for the base type and for any
	 * unknown value.
	 */
	public final boolean isUserDataType() {
		boolean bRet = false;
		switch (type) {
		case USERDATA_TYPE_BASE:
			bRet = false;
			break;
		case USERDATA_TYPE_EN:
			bRet = true;
			break;
		case USERDATA_TYPE_WEB:
			bRet = true;
			break;
		case USERDATA_TYPE_MAIL:
			bRet = true;
			break;
		case USERDATA_TYPE_SETTING:
			bRet = true;
			break;
		default:
			break;
		}
		return bRet;
	}

	/**
	 * 获取本地保存路径
	 * @return 本地保存路径，"" 表示找不到匹配的词库类型
	 */
	public final String getLocalPath() {
		// Only the base and setting types have a local file. English, web and mail fall through to
		// the empty string, which contains no ".zip" for the export routine to cut at.
		String path = "";
		switch (type) {
		case USERDATA_TYPE_BASE:
			path = uudBasePath;
			break;
		case USERDATA_TYPE_SETTING:
			path = userSettingPath;
			break;
		default:
			break;
		}
		return path;
	}

	/**
	 * 获取下载地址保存路径
	 * @return 下载地址保存路径，"" 表示找不到匹配的词库类型
	 */
	public final String getDownloadPath() {
		String path = "";
		switch (type) {
		case USERDATA_TYPE_BASE:
			path = downloadBasePath;
			break;
		case USERDATA_TYPE_EN:
			path = downloadEnPath;
			break;
		case USERDATA_TYPE_WEB:
			path = downloadWebPath;
			break;
		case USERDATA_TYPE_MAIL:
			path = downloadMailPath;
			break;
		case USERDATA_TYPE_SETTING:
			path = downloadSettingPath;
			break;
		default:
			break;
		}
		return path;
	}
	
	public final String getCombinedPath() {
		return combinedPath;
	}

	/**
	 * 获取用户词库下载文件本地保存路径
	 */
	public final String getBaseDownloadPath() {
		return downloadBasePath;
	}

	/**
	 * 从压缩文件中解压txt词库文件，并导入到核心数据库中
	 * @param zipPath 压缩文件路径
	 */
	public final void importTxtFromZip(String zipPath) {
		// lastIndexOf returns -1 when the path has no ".zip", and substring then throws outside
		// the try, so the argument must contain ".zip". For /x/a.zip the work folder is /x/a. It
		// is cleared first so that stale files from an earlier run are not picked up.
		String unzipFolder = zipPath.substring(0, zipPath.lastIndexOf(".zip"));
		deleteFileOrDir(unzipFolder);
		String downloadTxtPath = null;
		
		try {
			ZipUtil.unzip(zipPath, unzipFolder);
			
			File dir = new File(unzipFolder);
			File[] files = dir.listFiles();
			// Returning here skips both deletions at the end of the method.
			if (files == null) return;
			for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Takes whichever .txt regular file listFiles returns first; directories and other
                // files are ignored.
                if (!file.isDirectory() && file.getName().endsWith(".txt")) {//导入txt优先
                    downloadTxtPath = file.getPath();
                    break;
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (downloadTxtPath != null) {
			// Passes code 3 and the text path as bytes to the core, and stores the returned task
			// id on a new ImeSyncController.
			int taskId = IMProxy.GetInstance().callCoreFromDiffThread(3, downloadTxtPath.getBytes(),
					null, null, -1, false);
			new ImeSyncController(context).setTaskId(taskId);
		}
		
		// Unless the early return was taken, both the work folder and the source zip are removed,
		// whether or not a text file was found or the unzip failed.
		deleteFileOrDir(unzipFolder);
		deleteFileOrDir(zipPath);
	}

	/**
	 * 从压缩文件中导入用户词库数据
	 * @param zipPath 压缩文件路径
	 */
	public final void importUserDictZip(String zipPath) {
		String unzipFolder = zipPath.substring(0, zipPath.lastIndexOf(".zip"));
		deleteFileOrDir(unzipFolder);
		
		try {
			ZipUtil.unzip(zipPath, unzipFolder);

			File dir = new File(unzipFolder);
			File[] children = dir.listFiles();
			if (children == null) return;
			
			// Sends the whole folder path to the core with code 2, not a single file, and only
			// when the archive produced at least one entry. Unlike importTxtFromZip, this method
			// deletes only the folder and keeps the zip.
			if (children.length > 0) {
				int taskId = IMProxy.GetInstance().callCoreFromDiffThread(2, unzipFolder.getBytes(),
						null, null, -1, false);
				new ImeSyncController(context).setTaskId(taskId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		deleteFileOrDir(unzipFolder);
	}

	/**
	 * 处理下载到本地的用户数据文件
	 */
	public final void applyDownloadedFile() {
		if (type == USERDATA_TYPE_SETTING) {
			String downloadZipPath = getDownloadPath();
			String unzipFolder = downloadZipPath.substring(0, downloadZipPath.lastIndexOf(".zip"));
			deleteFileOrDir(unzipFolder);
			String downloadXmlPath = null;
			
			try {
				ZipUtil.unzip(downloadZipPath, unzipFolder);

				File dir = new File(unzipFolder);
				File[] files = dir.listFiles();
				if (files == null) return;
				for (int i = 0; i < files.length; i++) {
	                File file = files[i];
	                // Takes the first regular file listed as the settings file, whatever its
	                // extension.
	                if (!file.isDirectory()) {
	                    downloadXmlPath = file.getPath();
	                    break;
	                }
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (downloadXmlPath != null) {
				// Reads the skin id before the downloaded file replaces the settings file, then
				// hands it to setSkinIdIfChanged after the forced commit.
				long oldSkinId = settings.getSkinId();
				// The file-name resource is appended to dataDir with no separator added here.
				// exportUserData copies from the same concatenated path, so the two must stay in
				// step.
				new File(downloadXmlPath).renameTo(new File(context.getApplicationInfo().dataDir + context.getString(R.string.user_setting_file_name)));				
				settings.forceCommitConfig();//强制配置修改生效
				settings.setSkinIdIfChanged(oldSkinId);
				settings.setLastPersonalDataDownloadTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				
				// Read before setSoftVersionString stores the current version further down, so
				// every version check in this branch sees the earlier value.
				String oldVersion = settings.getSoftVersionString();
				String currentVersion = AppVersionUtil.getVersionName(context);
				
				/** 旧版本不高于5.2.0且当前版本不低于5.3.0时，调整云拼音设置 */ 
				if (UserDataManager.compareVersion(oldVersion) && UserDataManager.compareVersionHigh(currentVersion) 
						&& settings.getUseCloudPinyin() && !settings.getCloudPinyinWifiOnly()) {
					settings.setCloudPinyinAll(true);
				}
				
				/** 版本号大于1805时，修正工具栏的默认值 */
				if (AppVersionUtil.getVersionCode(context) > 1805) {
					int value = settings.getToolBarValue();
					long value2 = settings.getToolBarValueLong();
					// Replaces the long toolbar value with the int one only when the long still
					// equals 209 and the int differs; the extension value is then reset to 0.
					if (value != 209 && value2 == 209L) {
						settings.setToolBarValueLong(value);
						settings.setToolBarExtendValue(0L);
					}
				}
				
				deleteFileOrDir(unzipFolder);
				
				// Migrations run only for a three-part old version. For 5.9.3 or 4.x.y all three
				// blocks run; for 5.10.2 the last two run; for 5.11.0 only the last runs; for
				// 5.12.0 none run. A non-numeric part makes parseInt throw here, outside any try.
				String[] oldVersions = oldVersion.split("\\.");
				
				if (oldVersions.length == 3) {
					if ((Integer.parseInt(oldVersions[0]) == 5 && 
							Integer.parseInt(oldVersions[1]) < 10) || Integer.parseInt(oldVersions[0]) < 5) {
						settings.initFuzzyAndShuangpin();
					}
					if ((Integer.parseInt(oldVersions[0]) == 5 && 
							Integer.parseInt(oldVersions[1]) < 11) || Integer.parseInt(oldVersions[0]) < 5) {
						settings.initSmileSetting();
						settings.migrateOneHandSettings();
					}
					if ((Integer.parseInt(oldVersions[0]) == 5 && 
							Integer.parseInt(oldVersions[1]) < 12) || Integer.parseInt(oldVersions[0]) < 5) {
						settings.initSmileExpSearch();
					}
				}
				
				// 屏幕五码开启时，关闭五笔拼音混输
				if (settings.isWubiFiveCodeOnScreen()) {
					settings.setWubiPinyinMixed(false);
				}
				
				// Called after all the adjustments above, so it reads the final settings values.
				IMAdaptSogou.getInstance().loadConfigSettings();
	            
				settings.setSoftVersionString(AppVersionUtil.getVersionName(context));		
				
				settings.initDictCategories();
				
				// 通知设置已同步
				EventBus.getDefault().post(new FlagsEvent(true));
			}
		} else {
			String downloadZipPath = getDownloadPath();
			String unzipFolder = downloadZipPath.substring(0, downloadZipPath.lastIndexOf(".zip"));
			deleteFileOrDir(unzipFolder);
			String downloadTxtPath = null;
			
			try {
				ZipUtil.unzip(downloadZipPath, unzipFolder);
				
				File dir = new File(unzipFolder);
				File[] files = dir.listFiles();
				if (files == null) return;
				for (int i = 0; i < files.length; i++) {
	                File file = files[i];
	                if (!file.isDirectory() && file.getName().endsWith(".txt")) {
	                    downloadTxtPath = file.getPath();
	                    break;
	                }
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (downloadTxtPath != null) {
				// Only English, web and mail downloads are imported. Any other type returns here
				// without deleting the work folder.
				if (type == USERDATA_TYPE_EN) {
					settings.setSyncDictEn(true);
				} else if (type == USERDATA_TYPE_WEB) {
					settings.markSyncDictWeb();
				} else if (type == USERDATA_TYPE_MAIL) {
					settings.markSyncDictMail();
				} else {
					return;
				}

				String convertedTxtPath = unzipFolder + "/" + "downloadUUD.txt";
				// Converts the downloaded text into downloadUUD.txt inside the work folder. The
				// core gets code 3 with that path only if the conversion returns true; the folder
				// is deleted either way.
				if(IMProxy.GetInstance().QQUserDict2UUD(downloadTxtPath.getBytes(), convertedTxtPath.getBytes())) {
					IMProxy.GetInstance().callCoreFromDiffThread(3, convertedTxtPath.getBytes(),
							null, null, -1, false);
				}
				
				deleteFileOrDir(unzipFolder);
			}
		}
	}

	/**
	 * 导出用户数据
	 */
	public final void exportUserData() {
		if (type == USERDATA_TYPE_SETTING) {
			// Both calls go to SettingsManager.getInstance(), not to the legacy instance held in
			// settings, and run before the settings file is copied.
			SettingsManager.getInstance().initSmileShortcuts();
			SettingsManager.getInstance().saveOneHandSettings();
			String userDataPath = getLocalPath();
			
			try {
				File file = new File(userDataPath);
				// Ensures the target zip and its parent directories exist before the temporary
				// folder is zipped onto that path.
				if (!file.exists()) {
					File dirFile = file.getParentFile();
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					file.createNewFile();
				}

				String tempFolder = userDataPath.substring(0, userDataPath.lastIndexOf(".zip"));
				// For dataDir/usersetting.zip, the temporary folder is dataDir/usersetting and the
				// copy target is dataDir/usersetting/usersetting.xml.
				String xmlPath = tempFolder + "/" + userDataPath.substring(userDataPath.lastIndexOf("/") + 1).replace(".zip", ".xml");
				deleteFileOrDir(tempFolder);
				ensureFileExists(xmlPath);
				String settingPath = context.getApplicationInfo().dataDir + context.getString(R.string.user_setting_file_name);
				copyFile(new File(settingPath), new File(xmlPath), true);
				
				// Zips the temporary folder into the local path and then removes the folder,
				// leaving only the archive.
				ZipUtil.zipDirectory(tempFolder, userDataPath);
				deleteFileOrDir(tempFolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// In this branch only the base type has a local path; English, web and mail give an
			// empty string, and the exception that follows from it is absorbed by the catch.
			String userDataPath = getLocalPath();
			
			try {
				// 确保文件存在
				File file = new File(userDataPath);
				if (!file.exists()) {
					File dirFile = file.getParentFile();
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					file.createNewFile();
				}
			
				String tempFolder = userDataPath.substring(0, userDataPath.lastIndexOf(".zip"));
				// For dataDir/uud_base.zip this gives dataDir/uud_base/uud_base.txt, created empty
				// before the core is called.
				String txtPath = tempFolder + "/" + userDataPath.substring(userDataPath.lastIndexOf("/") + 1).replace(".zip", ".txt");
				deleteFileOrDir(tempFolder);
				ensureFileExists(txtPath);
				// Passes code 1 and the text path to the core; the folder is zipped as soon as
				// this call returns.
				IMProxy.GetInstance().callCoreFromDiffThread(1, txtPath.getBytes(), 
							null, null, -1, false);
				
				ZipUtil.zipDirectory(tempFolder, userDataPath);
				deleteFileOrDir(tempFolder);
			} catch  (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清空用户数据目录
	 */
	public final void clearLocalPath() {
		// Uses the current type's local path, so setType decides which archive is removed.
		deleteFileOrDir(getLocalPath());
	}

	/**
	 * 清空下载的用户数据文件
	 */
	public final void clearDownloadPath() {
		deleteFileOrDir(getDownloadPath());
	}

	/**
	 * 判断版本是否不高于5.2.0
	 */
	private static boolean compareVersion(String oldVersion) {
		// Returns true only for a version with exactly three parts that is at most 5.2.0. The
		// first part that differs decides the result, e.g. 5.1.9 gives true at its second part and
		// 5.3.0 gives false. 5.2.0 reaches the last part equal and gives true. Any other part
		// count, such as "6.0" or "", breaks out and gives false. A non-numeric part makes
		// parseInt throw.
		boolean ret = true;

		int highVersion[] = { 5, 2, 0 };
		String[] oldVersions = oldVersion.split("\\.");
		int oldVersionLength = oldVersions.length;
		
		for (int i = 0; i < oldVersionLength; i++) {
			if (oldVersionLength != highVersion.length) {
				break;
			}
			
			int oldValue = Integer.parseInt(oldVersions[i]);
			if (oldValue < highVersion[i]) {
				return ret;
			} else if (oldValue > highVersion[i]) {
				ret = false;
				return ret;
			} else if (i == highVersion.length - 1 && oldValue == highVersion[i]) {
				return ret;
			} 
		}
		
		ret = false;
		return ret;
	}
	
	/**
	 * 判断版本是否不低于5.3.0
	 */
	private static boolean compareVersionHigh(String currentVersion) {
		// Mirrors compareVersion: returns true only for a three-part version of at least 5.3.0.
		// For example, 5.4.1 gives true at its second part, 5.2.9 gives false, and 5.3.0 gives
		// true at its last part. Any other part count gives false.
		boolean ret = true;

		int lowVersion[] = { 5, 3, 0 };
		String[] currentVersions = currentVersion.split("\\.");
		int currentVersionLength = currentVersions.length;
		
		for (int i = 0; i < currentVersionLength; i++) {
			if (currentVersionLength != lowVersion.length) {
				break;
			}
			
			int currentValue = Integer.parseInt(currentVersions[i]);
			if (currentValue > lowVersion[i]) {
				return ret;
			} else if (currentValue < lowVersion[i]) {
				ret = false;
				return ret;
			} else if (i == lowVersion.length - 1 && currentValue == lowVersion[i]) {
				return ret;
			} 
		}
		
		ret = false;
		return ret;
	}
	
	/**
	 * 如果文件不存在，创建文件
	 * @param path 文件完整路径
	 */
	private static void ensureFileExists(String path) {
		// Creates missing parent directories and then an empty file. Failures are only printed, so
		// callers carry on even when the file could not be made.
		try {
			File file = new File(path);
			if (!file.exists()) {
				File dirFile = file.getParentFile();
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除本地文件、文件夹
	 * @param filePath 文件、文件夹完整路径
	 */
	public static void deleteFileOrDir(String filePath) {
		// Works on both files and directories. A directory is emptied first because File.delete
		// removes only empty ones. A path that does not exist leads only to a delete call that
		// does nothing.
		File file = new File(filePath);
		if (file.exists() && file.isDirectory()) {
			deleteDirContents(filePath);
			file.delete();
		} else {
			file.delete();
		}
	}
	
	/**
	 * 删除文件夹中的内容
	 * @param dirPath 目录完整路径
	 */
	private static void deleteDirContents(String dirPath) {
    	// Recurses depth-first so that each subdirectory is empty before its own delete. Delete
    	// results are ignored, so any entry that cannot be removed stays without notice.
    	File dirFile = new File(dirPath);
    	File[] fileLists = dirFile.listFiles();
    	if (fileLists == null) return;
    	for (int i = 0; i < fileLists.length; i++) {
    		File file = fileLists[i];
	        if (file.isDirectory()) {
	        	deleteDirContents(file.getPath());
	        	file.delete();
	        } else {
	            file.delete();
	        }
    	}
    	return;
    }
	
	/**
	 * 复制文件
	 * @param source 待复制的文件
	 * @param target 目标文件
	 * @param overwrite 是否覆盖原来的目标文件
	 */
	private static void copyFile(File source, File target, Boolean overwrite) {
        // Copies only when the source is a readable regular file; otherwise the method does
        // nothing. FileOutputStream replaces the target's contents whether overwrite is true or
        // false.
        if (source.exists() && source.isFile() && source.canRead()) {
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }

            if (target.exists() && overwrite) {
                target.delete();
            }

            try {
                FileInputStream in = new FileInputStream(source);
                FileOutputStream out = new FileOutputStream(target);

				byte[] buff = new byte[1024];
				int count = 0;
				in.available();

				// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
				while ((count = in.read(buff)) > 0) {
					out.write(buff, 0, count);
				}

                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

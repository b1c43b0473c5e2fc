/*
 * Gathers an app's runtime data into a scene folder on the SD card, zips it into one data file,
 * and restores from such a zip. On export, exportSceneData creates the scene folder and its four
 * subfolders, then exportSystemData, exportSDCardData, exportLogData and exportPhoneData each fill
 * one subfolder, after which the folder is zipped and its contents removed. On import, the zip is
 * copied to a timestamped name, unzipped under the project folder, its subfolders are passed to
 * QFile.copyFolder, and the scene folder is cleared. The only shared state is the Context, used to
 * resolve every path from string resources.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.log.CrashLogger;
import com.tencent.qqpinyin.util.PhoneUtil;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 场景收集数据的管理类
 */
public class SceneDataManager {
	
	private static final String SCENE_FOLDER_NAME = "/scene_data";		//场景文件路径
	private static final String SCENE_DATA_FILE_NAME = "/SceneData.dat";//场景文件
	private static final String SCENE_SUBFOLDER_DATA = "/data";			//场景“数据文件”子目录
	private static final String SCENE_SUBFOLDER_SDCARD = "/sdcard";		//场景“SD卡文件”子目录
	private static final String SCENE_SUBFOLDER_LOG = "/log";			//场景“日志文件”子目录
	private static final String SCENE_SUBFOLDER_PHONE = "/phone";		//场景“手机信息”子目录
	
	private static final String DATA_DATABASE = "/databases";			//数据文件子目录--数据库
	private static final String DATA_SHARED_PREFS = "/shared_prefs";	//数据文件子目录--SharedPreference
	private static final String DATA_SKIN = "/skin";					//数据文件子目录--皮肤
	
	private static final String LOG_JAVA = "/java";						//日志文件子目录--JAVA代码日志
	private static final String LOG_NATIVE = "/native";					//日志文件子目录--Native代码日志
	
	/**
	 * Copied by exact name from the SD card project data folder into the sdcard subfolder; a name
	 * with no matching file is skipped without error.
	 */
	private static final String[] INCLUDE_SDCARD_FILE_NAMES = new String[] {
		"expression.xml",	//场景“手机文件”子目录--用户自定义表情
		"modified.dat", 	//场景“手机文件”子目录--修改的特殊词
		"recommend.xml"};	//场景“手机文件”子目录--推荐词库
	
	/**
	 * 词库排除名单
	 * （名单必须按自然排序（升序）好，否则在判断文件是否放在排除名单中出错）
	 */
	private static final String[] EXCLUDE_DICT_NAMES = new String[] { "cn_dic_cat_chengyu.dic",
																	  "cn_dic_cat_usual.xmf",
																	  "cn_dic_rectify.dic",
																	  "cn_dic_spec.dic",
																	  "cn_dic_sys.xmf",
																	  "cn_dic_wubi_micro.dic",
																	  "en_dic_cat_mix.dic",
																	  "en_dic_cat_url.dic",
																	  "en_dic_sys.dic",
																	  "hand_writing.xmf"};
	
	/**
	 * Resolves every folder path from string resources and is handed to PhoneUtil and CrashLogger.
	 */
	private Context mContext = null;						//上下文
	
	public SceneDataManager(Context context) {
		mContext = context;
	}
	
	/**
     * 检测输入路径folderPath下是否存在输入路径的dirName子目录，如果不存在就创建
	 * @param folderPath	主路径
	 * @param dirName		子目录名称
	 */
	private void checkFolder(String folderPath, String dirName) {
		// Plain concatenation, so dirName must begin with a slash, as all the folder constants do.
		File file = new File(folderPath + dirName);
    	if (!file.exists()) {
    		// mkdirs also creates any missing parents, and its result is ignored, so a folder that
    		// cannot be created only surfaces later as failed copies.
    		file.mkdirs();
    	}
	}
	
	/**
     * 该函数用作复制指定的文件（根据文件名过滤器过滤）从源路径到目标路径
	 * @param destFolderPath	目标路径
	 * @param sourceFolderPath	源路径
	 * @param fn				文件名过滤器
	 * @param excludeNames		排除文件名集合
	 * @return					复制的文件数量
	 */
	private int copyFiles(String destFolderPath, String sourceFolderPath, FilenameFilter fn, String[] excludeNames) {
		// Only plain files directly inside the source are copied; subdirectories are skipped, so
		// each nested folder needs its own call. No caller uses the returned count.
		int count = 0;
		
		if (destFolderPath == null || sourceFolderPath == null) {
			return count; 
		}
		
		if (destFolderPath.endsWith("/") == false) {
			destFolderPath += "/";
		}
		
		File folder = new File(sourceFolderPath);
		// A null filter lists every entry; listFiles gives null when the source is missing or not
		// a directory, and the loop guard then returns 0.
		File[] files = folder.listFiles(fn);
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile()) {
				// The exclusion check uses binary search, so excludeNames must be sorted
				// ascending.
				if (excludeNames != null && true == isValueInArrays(excludeNames, files[i].getName())) {
					continue;
				}
				
				boolean isSuccess = QFile.copy(destFolderPath + files[i].getName(), 
											   files[i].getAbsolutePath());
				if (isSuccess) {
					count++;
				}
			}
		}
		
		return count;
	}
	
	/**
     * 该函数用作复制指定文件
     * @param destFolderPath	目标路径
     * @param sourceFolderPath	源路径
	 * @param fileNames			文件名称数组
     * @return					复制的文件数量
	 */
	private int copyFiles(String destFolderPath, String sourceFolderPath, String[] fileNames) {
		// Copies only the listed names; both paths get a trailing slash because names are appended
		// directly.
		int count = 0;
		
		if (destFolderPath == null || sourceFolderPath == null || fileNames == null) {
			return count;
		}
		
		if (destFolderPath.endsWith("/") == false) {
			destFolderPath += "/";
		}
		
		if (sourceFolderPath.endsWith("/") == false) {
			sourceFolderPath += "/";
		}
		
		File sourceFile = null;
		for (String fileName : fileNames) {
			sourceFile = new File(sourceFolderPath + fileName);
			// Names that are absent or are directories are skipped rather than counted as
			// failures.
			if (sourceFile.exists() && sourceFile.isFile()) {
				boolean isSuccess = QFile.copy(destFolderPath + fileName, 
											   sourceFile.getAbsolutePath());
				if (isSuccess) {
					count++;
				}
			}
		}
		
		return count;
	}
	
	/**
	 * 导出日志
	 * @param folderPath		场景文件根路径
	 */
	private void exportLogData(String folderPath) {
		String destFolderPath = folderPath + SCENE_SUBFOLDER_LOG;
		String sourceFolderPath = QSDCard.getPath() + mContext.getString(R.string.sdcard_project_log);
		
		checkFolder(destFolderPath, LOG_JAVA);
		checkFolder(destFolderPath, LOG_NATIVE);
		
		FilenameFilter fn = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".log");
			}
		};
		
		// Only files ending in .log are taken from the java and native log subfolders.
		copyFiles(destFolderPath + LOG_JAVA, sourceFolderPath + LOG_JAVA, fn, null);
		copyFiles(destFolderPath + LOG_NATIVE, sourceFolderPath + LOG_NATIVE, fn, null);
		// With no filter this copies every top-level file of the log folder; the java and native
		// subdirectories are skipped, so their logs are not copied twice.
		copyFiles(destFolderPath, sourceFolderPath, null, null); 
	}
	
	/**
	 * 导出手机信息
	 * @param sceneFolderPath		场景文件根路径
	 */
	private void exportPhoneData(String sceneFolderPath) {
		String destFileName = sceneFolderPath + SCENE_SUBFOLDER_PHONE + "/phone_info.txt";
		try {
			String info = getPhoneData();
			// An IOException is only printed, so the export goes on and can still report success
			// without phone_info.txt.
			new CrashLogger(mContext).saveLog(destFileName, info);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 导出SDCard文件
	 * @param strSceneFolder		场景文件根路径
	 */
	private void exportSDCardData(final String strSceneFolder) {
		 String destFolderPath = strSceneFolder + SCENE_SUBFOLDER_SDCARD;
		 // Reads from the same SD card data folder that later receives the zip.
		 String sourceFolderPath = QSDCard.getPath() + mContext.getString(R.string.sdcard_project_data);
		
		 copyFiles(destFolderPath, sourceFolderPath, INCLUDE_SDCARD_FILE_NAMES);
	}
	
	/**
	 * 导出系统运行数据
	 * @param folderPath		场景文件根路径
	 */
	private void exportSystemData(String folderPath) {
		String destFolderPath = folderPath + SCENE_SUBFOLDER_DATA;
		
		checkFolder(destFolderPath, DATA_DATABASE);
		checkFolder(destFolderPath, DATA_SHARED_PREFS);
		checkFolder(destFolderPath, DATA_SKIN);
		
		// This resource path is used as it stands, without the SD card prefix that the other
		// sources get.
		String projectDataFolderPath = mContext.getString(R.string.project_data_folder);
		// Top-level data files are copied except the sorted dictionary names in
		// EXCLUDE_DICT_NAMES.
		copyFiles(destFolderPath, projectDataFolderPath, null, EXCLUDE_DICT_NAMES);
		copyFiles(destFolderPath + DATA_DATABASE, projectDataFolderPath + DATA_DATABASE, null, null);
		copyFiles(destFolderPath + DATA_SHARED_PREFS, projectDataFolderPath + DATA_SHARED_PREFS, null, null); 
		copyFiles(destFolderPath + DATA_SKIN, projectDataFolderPath + DATA_SKIN, null, null); 
	}
	
	private String getPhoneData() {
		PhoneUtil phone = new PhoneUtil(mContext); 
				
		List<String> msgList = new ArrayList<String>();
		msgList.add(String.format("Total Memory : %s", phone.getTotalMemory()));
		msgList.add(String.format("Avail Memory : %s", phone.getAvailMemory()));
		int appMaxHeapSize = phone.getAppMaxHeapSize();
		// Heap sizes are in KB and also shown in MB, e.g. 65536 gives "65536KB(64.00MB)".
		msgList.add(String.format("App Max Heap Size : %dKB(%.2fMB)", appMaxHeapSize, appMaxHeapSize/1024f));
		int appTotalHeapSize = phone.getAppTotalHeapSize();
		msgList.add(String.format("App Total Heap Size : %dKB(%.2fMB)", 
				  appTotalHeapSize, appTotalHeapSize/1024f));
		int appFreeHeapSize = phone.getAppFreeHeapSize();
		msgList.add(String.format("App Free Heap Size : %dKB(%.2fMB)", 
				  appFreeHeapSize, appFreeHeapSize/1024f));
		msgList.add(String.format("SDK Version : %s", phone.getSdkVersion()));
		msgList.add(String.format("IMEI : %s", phone.getIMEI()));
		msgList.add(String.format("IMSI : %s", phone.getIMSI()));
		msgList.add("Screen Size : " + phone.getScreenSize());
		msgList.add("Density DPI : " + phone.getDensityDpi());

		// OS build lines are appended after the fixed fields in the order PhoneUtil returns them.
		msgList.addAll(phone.getOSBuildInfo());
		
		StringBuffer sb = new StringBuffer();
		for (String msg : msgList) {
			// Every line, the last included, ends with CRLF.
			sb.append(msg).append("\r\n");
		}
		
		return sb.toString();
	}
	
	
	/**
	 * 创建导出需要的所有文件夹
	 * @param folderPath			SDCard下项目工程文件夹路径
	 */
	private void initFolders(String folderPath) {
		
		// Scene folder first, then the data, sdcard, log and phone subfolders; sdcard and phone
		// are created only here, so this must run before the export steps.
		checkFolder(folderPath, SCENE_FOLDER_NAME);
		folderPath += (SCENE_FOLDER_NAME + "/");

		checkFolder(folderPath, SCENE_SUBFOLDER_DATA);
		checkFolder(folderPath, SCENE_SUBFOLDER_SDCARD);
		checkFolder(folderPath, SCENE_SUBFOLDER_LOG);
		checkFolder(folderPath, SCENE_SUBFOLDER_PHONE);
	}
	
	/**
	 * value是否数组arrays中的某个元素
	 * @param arrays		所有元素的数组集合（必须按自然排序（升序））
	 * @param value			元素名称
	 */
	private boolean isValueInArrays(String[] arrays, String value) {
		// The comparator gives plain natural String order; a result of zero or more means the
		// value was found, and on an unsorted array the answer cannot be relied on.
		return Arrays.binarySearch(arrays, value, new Comparator<String>(){
			@Override
			public int compare(String paramT1, String paramT2) {
				return paramT1.compareTo(paramT2);
			}
	    }) >= 0;
	}
	
	/**
	 * 将场景数据导出到SDCard上
	 */
	public boolean exportSceneData() {
		boolean isSuccess = false;
		// Without an SD card nothing is created and false is returned.
		if (QSDCard.exist()) {
			String projectFolderPath = QSDCard.getPath() + mContext.getString(R.string.folder_project);
			initFolders(projectFolderPath);
			
			String sceneFolderPath = (projectFolderPath + SCENE_FOLDER_NAME);
			
			// Each export step swallows its own failures, so only zipping and cleanup decide the
			// returned result.
			exportSystemData(sceneFolderPath);
			
			exportSDCardData(sceneFolderPath);
			
			exportLogData(sceneFolderPath);
			
			exportPhoneData(sceneFolderPath);
			
			try {
				String zipPath = QSDCard.getPath() + mContext.getString(R.string.sdcard_project_data) + SCENE_DATA_FILE_NAME;
				// The zip is written as SceneData.dat into the SD card project data folder, the
				// same path importSceneData() reads by default.
				ZipUtil.zipFolder(sceneFolderPath, zipPath);
				// Runs only after zipping succeeds; an exception in either call leaves isSuccess
				// false.
				QFile.removeAllFilesFromFolderForHuawei(sceneFolderPath, true);
				
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * 默认从SDCard上导入场景数据
	 */
	public boolean importSceneData() {
		// Reads the file that exportSceneData writes.
		String zipPath = QSDCard.getPath() + mContext.getString(R.string.sdcard_project_data) + SCENE_DATA_FILE_NAME;
		return importSceneData(zipPath);
	}
	
	/**
	 * 从SDCard上某个路径下导入场景数据
	 * @param zipPath	场景数据文件的文件路径
	 */
	public boolean importSceneData(String zipPath) {
		boolean isSuccess = false;
		
        File sourcefile = new File(zipPath);
        // A missing path or a directory returns false before any file is touched.
        if (!sourcefile.exists() || sourcefile.isDirectory()) {
        	return false;
        }
        
        String projectFolderPath = QSDCard.getPath() + mContext.getString(R.string.folder_project);
		String sceneFolderPath = (projectFolderPath + SCENE_FOLDER_NAME);
		
		// The zip is first copied to its own path plus "2", then renamed with the current
		// milliseconds appended, giving a work copy that the original is never unpacked from.
		String destfilename = zipPath + "2";
		File destFile = null;
		File temp = null;
        try {
        	QFile.copy(destfilename, zipPath);
        	temp = new File(destfilename);
        	long currentTime = System.currentTimeMillis();
        	destfilename += currentTime;
        	destFile = new File(destfilename);
        	
        	temp.renameTo(destFile);
        	// 解压复制出来的文件
        	ZipUtil.unZipToFolder(destFile.getAbsolutePath(), projectFolderPath);
        	
        	// The data subfolder and its three nested folders are handed to QFile.copyFolder with
        	// the project data folder, matching the layout exportSystemData built.
        	String destFolderPath = sceneFolderPath + SCENE_SUBFOLDER_DATA;
    		String projectDataFolderPath = mContext.getString(R.string.project_data_folder);
    		QFile.copyFolder(projectDataFolderPath, destFolderPath);
    		QFile.copyFolder(projectDataFolderPath + DATA_DATABASE, destFolderPath + DATA_DATABASE);
    		QFile.copyFolder(projectDataFolderPath + DATA_SHARED_PREFS, destFolderPath + DATA_SHARED_PREFS); 
    		QFile.copyFolder(projectDataFolderPath + DATA_SKIN, destFolderPath + DATA_SKIN); 
    		
    		String sdcardFolderPath = QSDCard.getPath() + mContext.getString(R.string.sdcard_project_data);
    		// The unzipped sdcard subfolder is paired with the SD card project data folder in the
    		// same way.
    		QFile.copyFolder(sdcardFolderPath, sceneFolderPath + SCENE_SUBFOLDER_SDCARD);
        	
    		// 再次清除目录文件
    		QFile.removeAllFilesFromFolderForHuawei(sceneFolderPath, true);
    		
    		isSuccess = true;
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	// The timestamped work copy is deleted whether or not the import succeeded.
        	if (destFile != null) {
        		destFile.delete();
        	}
        }
        
        return isSuccess;
	}
}

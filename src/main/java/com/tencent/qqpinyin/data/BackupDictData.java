/*
 * Packs the user's dictionaries and settings into zip files for upload, and unpacks downloaded or
 * local zips back into the user dictionary or the configuration file. One shared instance holds a
 * current dictionary type, which picks the file name, the zip paths and the import or export
 * branch, so callers set the type before calling the path, import, export or clean methods. An
 * import unzips into a folder named after the zip without ".zip" and takes one plain file from it.
 * It feeds that file through UserDict, applies the delete log when it has entries, removes
 * temporaries and flags ConfigSetting for a restart. An export writes one text or xml file into
 * such a folder and zips the folder to the upload path.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dict.UserDictDeleteLogManager;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.util.PlatformSpecClass;
import com.tencent.qqpinyin.util.QSDCard;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;

public class BackupDictData {
	/**
	 * Type codes 1 to 5 drive every switch below; any other value yields "" for names and paths.
	 */
	static public final int DICT_TYPE_CN = 1;
	static public final int DICT_TYPE_EN = 2;
	static public final int DICT_TYPE_WEB = 3;
	static public final int DICT_TYPE_MAIL = 4;
	static public final int DICT_TYPE_SETTING = 5;
	static public final String CN_DICT_FILE_NAME = "uud_base.zip";
	static public final String EN_DICT_FILE_NAME = "userdict_en.zip";
	static public final String WEB_DICT_FILE_NAME = "userdict_web.zip";
	static public final String MAIL_DICT_FILE_NAME = "userdict_mail.zip";
	static public final String SETTING_DICT_FILE_NAME = "usersetting.zip";
	
	/**
	 * Holds the first instance built; later getInstance calls return it and ignore their context.
	 */
	public static BackupDictData mInstance = null;
	private Context mContext;
	/**
	 * Starts as DICT_TYPE_CN in the constructor and selects the branch in every per-type method.
	 */
	private int mCurrentDictType;
	
	protected BackupDictData(Context context){
		mContext = context;
		
		mCurrentDictType = DICT_TYPE_CN;
		
		// Every path is this base directory plus "/" and a fixed name; downloads get a "download_"
		// prefix so they never share a file with uploads, e.g. CN upload "<base>/uud_base.zip"
		// against download "<base>/download_uud_base.zip".
		String str = mContext.getString(R.string.path_sdcard__qqpinyin);
		
		mCnDictUploadZipFilePath = str + "/uud_base.zip";
		mCnDictDownloadZipFilePath = str + "/download_uud_base.zip";
		mCnDictDownloadCombinedZipFilePath = str + "/download_combined.zip";
		
		mEnDictUploadZipFilePath = str + "/userdict_en.zip";
		mEnDictDownloadZipFilePath = str + "/download_userdict_en.zip";
		
		mWebDictUploadZipFilePath = str + "/userdict_web.zip";
		mWebDictDownloadZipFilePath = str + "/download_userdict_web.zip";
		
		mMailDictUploadZipFilePath = str + "/userdict_mail.zip";
		mMailDictDownloadZipFilePath = str + "/download_userdict_mail.zip";
		
		str = mContext.getString(R.string.path_sdcard__qqpinyin);
		
		mSettingDictUploadZipFilePath = str + "/usersetting.zip";
		mSettingDictDownloadZipFilePath = str + "/download_usersetting.zip";
		
		// Imports use this to set the restart and changed flags; the settings import also reloads
		// and rewrites it.
		mConfigSetting = ConfigSetting.getInstance(mContext);
	}
	
	public static BackupDictData getInstance(Context context){
		if(mInstance == null){
			mInstance = new BackupDictData(context);	
		}
		return mInstance;
	}
	
	public void setCurrentDictType(int dicttype){
		
		mCurrentDictType = dicttype;
	}
	
	public int getCurrentDictType(){
		
		return mCurrentDictType;
	}
	
	/**
	 * Maps a type code to its zip file name; an unknown code returns "".
	 */
	public String getDictName(int dicttype){
		String name = "";
		switch (dicttype) {
		case DICT_TYPE_CN:
			name = BackupDictData.CN_DICT_FILE_NAME;
			break;
		case DICT_TYPE_EN:
			name = BackupDictData.EN_DICT_FILE_NAME;
			break;
		case DICT_TYPE_MAIL:
			name = BackupDictData.MAIL_DICT_FILE_NAME;
			break;
		case DICT_TYPE_WEB:
			name = BackupDictData.WEB_DICT_FILE_NAME;
			break;
		case DICT_TYPE_SETTING:
			name = BackupDictData.SETTING_DICT_FILE_NAME;
			break;
		default:
			break;
		}
		
		return name;
	}
	 
	/**
	 * Same mapping as getDictName, applied to the current type.
	 */
	public String getCurrentDictName(){
		
		String name = "";
		switch (mCurrentDictType) {
		case DICT_TYPE_CN:
			name = BackupDictData.CN_DICT_FILE_NAME;
			break;
		case DICT_TYPE_EN:
			name = BackupDictData.EN_DICT_FILE_NAME;
			break;
		case DICT_TYPE_MAIL:
			name = BackupDictData.MAIL_DICT_FILE_NAME;
			break;
		case DICT_TYPE_WEB:
			name = BackupDictData.WEB_DICT_FILE_NAME;
			break;
		case DICT_TYPE_SETTING:
			name = BackupDictData.SETTING_DICT_FILE_NAME;
			break;
		default:
			break;
		}
		return name;
	}
	
	/**
	 * Returns true for EN, MAIL, WEB and SETTING; CN and unknown codes give false.
	 */
	public boolean getUseCommonHid(){
		
		boolean common = false;
		switch (mCurrentDictType) {
		case DICT_TYPE_CN:
			break;
		case DICT_TYPE_EN:
			common = true;
			break;
		case DICT_TYPE_MAIL:
			common = true;
			break;
		case DICT_TYPE_WEB:
			common = true;
			break;
		case DICT_TYPE_SETTING:
			common = true;
			break;
		default:
			break;
		}
		
		return common;
	}
	
	/**
	 * These null initializers run before the constructor body, so the constructor's assignments
	 * are not overwritten.
	 */
	private String mCnDictUploadZipFilePath = null;
	private String mCnDictDownloadZipFilePath = null;
	private String mCnDictDownloadCombinedZipFilePath = null;
	private String mEnDictUploadZipFilePath = null;
	private String mEnDictDownloadZipFilePath = null;
	private String mWebDictUploadZipFilePath = null;
	private String mWebDictDownloadZipFilePath = null;
	private String mMailDictUploadZipFilePath = null;
	private String mMailDictDownloadZipFilePath = null;
	private String mSettingDictUploadZipFilePath = null;
	private String mSettingDictDownloadZipFilePath = null;
	
	/**
	 * Has no default branch, so an unknown type returns ""; the import then throws in substring
	 * because lastIndexOf(".zip") gives -1.
	 */
	public String getDownloadDictZipFilePath(){
		String path = "";
		switch(mCurrentDictType){
		case DICT_TYPE_CN:
			path = mCnDictDownloadZipFilePath;
			break;
		case DICT_TYPE_EN:
			path = mEnDictDownloadZipFilePath;
			break;
		case DICT_TYPE_WEB:
			path = mWebDictDownloadZipFilePath;
			break;
		case DICT_TYPE_MAIL:
			path = mMailDictDownloadZipFilePath;
			break;
		case DICT_TYPE_SETTING:
			path = mSettingDictDownloadZipFilePath;
			break;
		}
		
		return path;
	}
	
	public String getUploadDictZipFilePath(){
		String path = "";
		switch(mCurrentDictType){
		case DICT_TYPE_CN:
			path = mCnDictUploadZipFilePath;
			break;
		case DICT_TYPE_EN:
			path = mEnDictUploadZipFilePath;
			break;
		case DICT_TYPE_WEB:
			path = mWebDictUploadZipFilePath;
			break;
		case DICT_TYPE_MAIL:
			path = mMailDictUploadZipFilePath;
			break;
		case DICT_TYPE_SETTING:
			path = mSettingDictUploadZipFilePath;
			break;
		}
		
		return path;
	}
	
	/**
	 * Returns the CN download zip path, the same value getDownloadDictZipFilePath gives for
	 * DICT_TYPE_CN.
	 */
	public String getLocalCnUserDictZipFilePath(){
		return mCnDictDownloadZipFilePath;
	}
	
	public String getCombinedCnUserDictZipFilePath(){
		return mCnDictDownloadCombinedZipFilePath;
	}
	
	/**
	 * The zip path must contain ".zip"; e.g. "<base>/download_combined.zip" unzips into
	 * "<base>/download_combined". The first .txt found is built into the dictionary at a resource
	 * path with code 5, and the entries of delete log 1 are then removed from it.
	 */
	public void importCombinedCnUserDictZipFile(String zippath){
		String unzippath = zippath.substring(0, zippath.lastIndexOf(".zip"));
		String txtpath = null;

		// Clears leftovers of an earlier run so the listing sees only this archive's entries.
		removeFileOrDirectory(unzippath);

		try{
			ZipUtil.unZipToFolder(zippath, unzippath);
			File[] files = new File(unzippath).listFiles();

			// listFiles gives null when the folder does not exist; this return happens before
			// cleanup and before the config flags are set.
			if (files == null){
				return;
			}

			// listFiles order is not specified, so with several .txt entries the one picked is not
			// fixed.
			for (int i = 0; i != files.length; ++i){
				File file = files[i];
				if(!file.isDirectory() && file.getName().endsWith(".txt")){
					txtpath = file.getPath();
					break;
				}
			}
		}catch (Exception e) {
			// An exception is only logged; txtpath stays null if it came before the loop, so the
			// build is skipped but cleanup and the flags still run.
			e.printStackTrace();
		}
		
		String dictpath = mContext.getString(2131165500);

		if(txtpath != null){
			buildDictFromUUDFile(dictpath, txtpath, 5);//将合并后的uud文件转换为dic文件
			UserDict userdict = new UserDict(mContext);
			UserDictDeleteLogManager deleteLogManager = UserDictDeleteLogManager.getIntance(mContext, 1);
			deleteLogManager.readFile();
			
			// The log is read but not cleared here; only importDownloadDictZipFile clears and
			// saves it.
			if(!deleteLogManager.isEmpty()){
				userdict.deleteDictItemFromLog(dictpath, true);
			}
		}
		
		removeFileOrDirectory(unzippath);
		
		mConfigSetting.setNeedRestart(true);
		mConfigSetting.setIsChanged(true);
	}
	
	/**
	 * SETTING goes to its own path. E.g. for EN, "<base>/download_userdict_en.zip" gives dicpath
	 * "<base>/download_userdict_en.dic", dicname "download_userdict_en.dic" and unzippath
	 * "<base>/download_userdict_en".
	 */
	public void importDownloadDictZipFile(){
		
		if(mCurrentDictType == DICT_TYPE_SETTING){
			importDownloadSettingZipFile();
			return;
		}
		
		String zippath = getDownloadDictZipFilePath();
		String dicpath = zippath.substring(0, zippath.lastIndexOf(".zip")) + ".dic";
		String dicname = dicpath.substring(dicpath.lastIndexOf('/')+1);
		String unzippath = zippath.substring(0, zippath.lastIndexOf(".zip"));
		String txtpath = null;

		//首先删除文件夹
		removeFileOrDirectory(unzippath);

		try {
			ZipUtil.unZipToFolder(zippath, unzippath);
			File[] files = new File(unzippath).listFiles();
			
			if (files == null){				
				return;
			}
			
			for (int i=0; i!=files.length; ++i){
				File file = files[i];
				if (!file.isDirectory() && file.getName().endsWith(".txt")){
					txtpath = file.getPath();
					break;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if (txtpath != null){

			// Codes passed to UserDict: CN 2, WEB 5, MAIL 4, otherwise (EN) 3. CN uses the CN size
			// and delete log 1, the rest use the EN size and delete log 2.
			int dicttype = 3;
			int userdictsize = 0;
			boolean isCN = false;
			String downdeletedpath = mContext.getString(R.string.path_sdcard__qqpinyin) + "/downdeletedtmp.txt";
			// Scratch text file on external storage; it receives the filtered words when the
			// delete log has entries.
			String downtxtpath = QSDCard.getPath() + "/tencent/QQInput/downdeletedtmp.txt";
			UserDictDeleteLogManager deleteLogManager = null;

			if(mCurrentDictType == DICT_TYPE_CN){
				dicttype = 2;
				userdictsize = UserDict.IMA_USERDATA_CN_SIZE;
				isCN = true;
				deleteLogManager = UserDictDeleteLogManager.getIntance(mContext, 1);
			}
			else {
				if(mCurrentDictType == DICT_TYPE_WEB)
					dicttype = 5;
				else if(mCurrentDictType == DICT_TYPE_MAIL)
					dicttype = 4;
				userdictsize = UserDict.IMA_USERDATA_EN_SIZE;
				isCN = false;
				deleteLogManager = UserDictDeleteLogManager.getIntance(mContext, 2);
			}
			UserDict userdict = new UserDict(mContext);
			deleteLogManager.readFile();
			
			// With logged deletions, the download is rebuilt as a scratch dictionary and the
			// logged words are removed. The log is then cleared and saved, and the survivors are
			// exported to downtxtpath, which replaces txtpath so the final import sees only the
			// filtered words.
			if(!deleteLogManager.isEmpty()){
				userdict.createEmptyUserDict(dicpath, userdictsize);//创建空数据
				userdict.importTxtToDict(txtpath, dicname, dicpath, isCN, dicttype);//首先将对应的txt的数据导入到dic文件中
				userdict.deleteDictItemFromLog(dicpath, isCN);//将对应log中的内容删除
				deleteLogManager.clear();//清空内容
				deleteLogManager.saveFile();//保存文件
				userdict.exportDictToTxt(downtxtpath, dicpath, isCN);//将删除后的dic数据导出到txt文件中
				txtpath = downtxtpath;
			}
			
			userdict.importUserDict(txtpath, isCN, dicttype);//将txt数据导入用户词库
			
			// Removes either the extracted text or the scratch export, whichever txtpath now
			// names.
			removeFileOrDirectory(txtpath);
			removeFileOrDirectory(unzippath);
			
			// Unlike importCombinedCnUserDictZipFile, the flags are set only when a text file was
			// found.
			mConfigSetting.setNeedRestart(true);
			mConfigSetting.setIsChanged(true);
		}
	}
	
	/**
	 * Any first plain file is taken, whatever its extension, and becomes the new config file.
	 */
	private void importDownloadSettingZipFile(){
		
		String zippath = getDownloadDictZipFilePath();
		String unzippath = zippath.substring(0, zippath.lastIndexOf(".zip"));
		String txtpath = null;

		//首先删除文件夹
		removeFileOrDirectory(unzippath);

		try {
			ZipUtil.unZipToFolder(zippath, unzippath);
			File[] files = new File(unzippath).listFiles();
			
			if (files == null){				
				return;
			}
			
			for (int i=0; i!=files.length; ++i){
				File file = files[i];
				if (!file.isDirectory()){
					txtpath = file.getPath();
					break;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if (txtpath != null){
			// Skin style, skin size and font scale are captured before the reload and written back
			// after it, so these local values survive the downloaded config.
			long skinstyle = mConfigSetting.getSkinStyle();
			int skinsize = mConfigSetting.getSkinSize();
			float fontsize = mConfigSetting.getCandidateFontScale();
			
			File dicfile = new File(txtpath);
			File desfile = new File(mContext.getString(R.string.path_qqpinyin_configini));
			
			// The renameTo result is not checked; if it returns false, the reload below reads the
			// existing config file.
			dicfile.renameTo(desfile);
			
			mConfigSetting.forceReloadConfig(1);
			mConfigSetting.writeSkinStyle(skinstyle);
			mConfigSetting.setLastPersonalDataDownloadTime(PlatformSpecClass.GetSystemTime());
			mConfigSetting.setCandidateFontScale(fontsize);
			mConfigSetting.setSkinSize(skinsize);
			mConfigSetting.setSoftVersionString(AppVersionUtil.getVersionName(mContext));
			mConfigSetting.setNeedRestart(true);
			mConfigSetting.setIsChanged(true);
			// Persists the reloaded config together with the values restored above.
			mConfigSetting.writeBack();
		}
	}

	/**
	 * A temporary dictionary on external storage is built from the zip's UUD text with code 1 and
	 * stripped of logged deletions. It is exported back to UUD text and imported into the saved
	 * user dictionary.
	 */
	public void importLocalCnUserDictZipFile(String zippath){
		String unzippath = zippath.substring(0, zippath.lastIndexOf(".zip"));
		String txtpath = null;

		removeFileOrDirectory(unzippath);

		try{
			ZipUtil.unZipToFolder(zippath, unzippath);
			File[] files = new File(unzippath).listFiles();

			if (files == null){
				return;
			}

			for (int i = 0; i != files.length; ++i){
				File file = files[i];
				if(!file.isDirectory() && file.getName().endsWith(".txt")){
					txtpath = file.getPath();
					break;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		String userdictCN = mContext.getString(R.string.path_sdcard__qqpinyin_save);
		String dictpath = QSDCard.getPath() + "/tencent/QQInput/userdict_cn_temp.dic";//外部存储的路径

		if(txtpath != null){
			buildDictFromUUDFile(dictpath, txtpath, 1);//将uud格式的文件转换为dic格式的文件
			UserDict userdict = new UserDict(mContext);
			UserDictDeleteLogManager deleteLogManager = UserDictDeleteLogManager.getIntance(mContext, 1);
			deleteLogManager.readFile();
			
			if(!deleteLogManager.isEmpty()){
				userdict.deleteDictItemFromLog(dictpath, true);
			}

			String tempPath = mContext.getString(R.string.path_sdcard__qqpinyin) + "/qqpy_localcn_uud_temp.txt";
			exportUserDictToUUD(dictpath, tempPath, 1);//将dic文件导出为uud格式的文件
			importDictFromUUDFile(userdictCN, tempPath, 1);//将uud文件中的内容导入到用户词库
			removeFileOrDirectory(dictpath);
			removeFileOrDirectory(tempPath);//删除txt文件(大量的词条)
		}
		
		removeFileOrDirectory(unzippath);
		// Unlike the other imports, this also deletes the source zip.
		removeFileOrDirectory(zippath);
		
		mConfigSetting.setNeedRestart(true);
		mConfigSetting.setIsChanged(true);
	}
	
	/**
	 * E.g. EN: upload "<base>/userdict_en.zip" gives dirpath "<base>/userdict_en" and txt
	 * "<base>/userdict_en/userdict_en.txt"; replace changes every ".zip" in the file name.
	 */
	public void exportUploadDictZipFile(){
		if(mCurrentDictType == DICT_TYPE_SETTING){
			exportUploadSettingZipFile();
			return;
		}
		
		String filepath = getUploadDictZipFilePath();
		String txtfilepath = null;
		String dirpath = null;
		int dicttype = 3;
		boolean isCN = false;
		
		try{
			if(mCurrentDictType == DICT_TYPE_CN){
				dicttype = 2;
				isCN = true;
			}
			else {
				if(mCurrentDictType == DICT_TYPE_WEB)
					dicttype = 5;
				else if(mCurrentDictType == DICT_TYPE_MAIL)
					dicttype = 4;
			}			
			
			File file = new File(filepath);

			// Creates parent directories and an empty zip placeholder before any content is
			// written.
			if (!file.exists()){
				File parent = file.getParentFile();

				if (!parent.exists()){
					parent.mkdirs();
				}

				file.createNewFile();
			}

			dirpath = filepath.substring(0, filepath.lastIndexOf(".zip"));
			txtfilepath = dirpath + "/" + filepath.substring(filepath.lastIndexOf("/")+1).replace(".zip", ".txt");

			removeFileOrDirectory(dirpath);//删除文件
			createNewFile(txtfilepath);

			// CN is exported in UUD form from the saved dictionary path with code 1; the other
			// types go through exportUserDict with the code chosen above.
			if(mCurrentDictType == DICT_TYPE_CN){
				exportUserDictToUUD(mContext.getString(R.string.path_sdcard__qqpinyin_save), txtfilepath, 1);//将dic数据转换为uud格式的文件
			}
			else {
				UserDict dict = new UserDict(mContext);
				dict.exportUserDict(txtfilepath, isCN, dicttype);
			}
			
			// The folder then holds only the text file, so the zip carries that single entry.
			ZipUtil.zipFolder(dirpath, filepath);
			removeFileOrDirectory(dirpath);//文件夹
		}catch(Exception e){
			e.printStackTrace();
			// Any failure removes the partial zip so no stale upload is left behind.
			removeFileOrDirectory(filepath);
		}
	}
	
	/**
	 * Copies the config file to "<base>/usersetting/usersetting.xml" and zips that folder; the
	 * folder stays until the next export's removeFileOrDirectory clears it.
	 */
	private void exportUploadSettingZipFile(){
		String filepath = getUploadDictZipFilePath();
		String txtfilepath = null;
		String dirpath = null;
		
		try{
			File file = new File(filepath);

			if (!file.exists()){
				File parent = file.getParentFile();

				if (!parent.exists()){
					parent.mkdirs();
				}

				file.createNewFile();
			}

			dirpath = filepath.substring(0, filepath.lastIndexOf(".zip"));
			txtfilepath = dirpath + "/" + filepath.substring(filepath.lastIndexOf("/")+1).replace(".zip", ".xml");

			removeFileOrDirectory(dirpath);
			createNewFile(txtfilepath);

			copyfile(mContext.getString(R.string.path_qqpinyin_configini), txtfilepath);
			ZipUtil.zipFolder(dirpath, filepath);
		}catch(Exception e){
			e.printStackTrace();
			removeFileOrDirectory(filepath);
		}
	}
	
	private ConfigSetting mConfigSetting = null;
	
	/**
	 * The name is everything after the last '/'; with no '/', lastIndexOf gives -1 and the whole
	 * path is used.
	 */
	private void importDictFromUUDFile(String dicpath, String uuupath, int dicttype){
		UserDict dict = new UserDict(mContext);
		String dicname = dicpath.substring(dicpath.lastIndexOf('/')+1);
		
		dict.importDictFromUUD(uuupath, dicname, dicpath, dicttype);
	}
	
	private void buildDictFromUUDFile(String dicpath, String uuupath, int dicttype){
		UserDict dict = new UserDict(mContext);
		String dicname = dicpath.substring(dicpath.lastIndexOf('/')+1);
		
		dict.buildDictFromUUD(uuupath, dicname, dicpath, dicttype);
	}
	
	private void exportUserDictToUUD(String dicpath, String uuupath, int dicttype){
		UserDict dict = new UserDict(mContext);
		
		dict.exportDictToUUD(uuupath, dicpath, dicttype);
	}
	
	/**
	 * Both clean methods act on the current type's path.
	 */
	public void cleanUploadDictZipFile(){
		removeFileOrDirectory(getUploadDictZipFilePath());
	}
	
	public void cleanDownloadDictZipFile(){
		removeFileOrDirectory(getDownloadDictZipFilePath());
	}
	
	/**
	 * Directories are emptied first because File.delete fails on a non-empty directory; a missing
	 * path just makes delete return false.
	 */
	public static void removeFileOrDirectory(String path){
		File file = new File(path);
		
		if(file.exists() && file.isDirectory()){
			clearFileDirectory(path);
			file.delete();
		}else{
			file.delete();
		}
	}
	
	/**
	 * Recurses depth-first and deletes the contents only, leaving the folder at path itself.
	 */
	public static void clearFileDirectory(String path){
		File file = new File(path);
		File[] files = file.listFiles();
		
		int i = 0;
		
		if(files == null){
			return;
		}
		
		while(i < files.length){
			if(files[i].isDirectory()){
				clearFileDirectory(files[i].getPath());
				files[i].delete();
			}else{
				files[i].delete();
			}
			
			i++;
		}
	}
	
	private void makeDirs(String path){
		File file = new File(path);
		
		file.mkdirs();
	}
	
	/**
     * 创建文件
     */
 	public static void createNewFile(String fPath)
    {
        // An existing file is left with its contents; a path with no parent makes getParentFile
        // null, and the resulting exception is caught and logged.
        String filePath = fPath;
        try
        {         
            File f = new File(filePath);
            if (!f.exists())
            {                          
                File f1 = f.getParentFile();
                if (!f1.exists()) 
                	f1.mkdirs();
                                                         
                f.createNewFile();
            }                                                                             
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
    /**
     * Always passes overwrite true.
     */
    public static void copyfile(String src, String des){
    	final File cSrc = new File(src);
    	final File cDes = new File(des);
    	final Boolean overwrite = true;
    	
    	copyfile(cSrc, cDes, overwrite);
    }
    
    /**
     * 复制文件
     */
 	public static void copyfile(File srcFile, File destFile,
            Boolean rewrite) {
        // An absent, non-regular or unreadable source returns silently and leaves the destination
        // unchanged.
        if (!srcFile.exists() || !srcFile.isFile() || !srcFile.canRead()) {
             return;
        }
        if (!destFile.getParentFile().exists()) {
             destFile.getParentFile().mkdirs();
        }
        try {
             // 删除文件
             if (destFile.exists() && rewrite) {
                  // rewrite only decides this delete; the FileOutputStream below truncates an
                  // existing file in either case.
                  destFile.delete();
             }
             // 读入原文件
             FileInputStream in = new FileInputStream(srcFile);
             FileOutputStream out = new FileOutputStream(destFile);
             byte[] buffer = new byte[1024];
             int byteRead = 0; 
             int length = 0; 
             length = in.available(); 
             byteRead = in.read(buffer); 
             // Copies in 1024-byte chunks until read returns -1; e.g. 2500 bytes go as 1024, 1024
             // and 452.
             while(byteRead > 0) { 
                  out.write(buffer,0,byteRead); 
                  byteRead = in.read(buffer); 
             }
            in.close();
            out.close();
        } catch (Exception e) {
             e.printStackTrace();
        }
   }
}

package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.dict.UserDictDeleteLogManager;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMDictItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.task.SaveUserDict;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.PlatformSpecClass;
import com.tencent.qqpinyin.util.QFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Instances share the static change counters below; a successful Chinese or English save resets
 * its counter to 0.
 */
public class UserDict
{
	public static int mZhUserDictChangedItem = 0;
	public static int mEnUserDictChangedItem = 0;
	public static final int mZhUserDictChangedMAX = 20;
	public static final int mEnUserDictChangedMAX = 20;	

	private Context mContext;
	private IMProxy mIMProxy;
	private int mConvNum;
	
	/**
	 * Sizes of new zero-filled user dictionaries: 256 * 1024 = 262144 bytes for Chinese, 32 * 1024
	 * = 32768 for English.
	 */
	public static int IMA_USERDATA_CN_SIZE	= 256 * 1024;	
	public static int IMA_USERDATA_EN_SIZE	= 32 * 1024;
		
	
	public UserDict(Context context)
	{
		mContext = context;
		mIMProxy = IMProxy.GetInstance();
		mConvNum = -1;
	}
	
	/**
	 * 创建用户词库文件
	 * 
	 * @return true 创建成功
	 *         false 创建失败
	 * @throws IOException
	 */
	public boolean createUserDict() throws IOException
	{
		boolean flag = true;
		
		String sPath = mContext.getResources().getString(2131165505);
		flag = createDictFile(sPath);
		
		String sEnPath = mContext.getResources().getString(2131165507);
		// With &&, the English file is not created if the Chinese one fails.
		flag = flag && createDictFile(sEnPath);
		
		return flag;
	}
	
	/**
	 * 创建空文件
	 * 
	 * @param sPath 文件路径
	 * @return true 创建成功
	 *         false 创建失败
	 * @throws IOException	
	 */	
	public boolean createDictFile(String sPath) throws IOException
	{
		File file = new File(sPath);
		// An existing file counts as success, whatever its content.
		if (file.exists())		
			return true;
		
		// Throws IOException if the parent directory is missing; returns false if the file
		// appeared meanwhile.
		return file.createNewFile();		
	}
		
	/**
	 * 构建词库
	 * 
	 * @param sFileName 源文件名
	 * @param sFilePath 源文件完全路径
	 * @param sDictPath 词库文件路径
	 * @param dwType 文件类型
	 * 1:表示中文用户词库 2:表示英文用户词库 其他:表示基本词库
	 * @return 转换号
	 */
	public int buildDictFromUUD(String sFileName, String sFilePath, String sDictPath, int dwType)
	{	
		// Any dwType other than 1 or 2 keeps this file type with the Chinese size.
		int dwFileType = android.R.style.Animation_Activity;
		int userDictSize = IMA_USERDATA_CN_SIZE;
		if (dwType == 1)
		{
			dwFileType = android.R.id.content;
			userDictSize = IMA_USERDATA_CN_SIZE;
		}
		else if (dwType == 2)
		{
			dwFileType = 33685505;
			userDictSize = IMA_USERDATA_EN_SIZE;
		}

		//为用户词库构建一个空的词库文件
		if(	!isDictFileExist(sDictPath))
			this.createEmptyUserDict(sDictPath, userDictSize) ;
		
		//构建词库
		mConvNum = -1;		
		// The engine is terminated before the dictionary file is rebuilt.
		mIMProxy.IMTerminate();
		// The engine merges the UUD file into its own user dictionary. Its path is the third
		// argument of the old call, sFileName, which is where BackupDictData passes it.
		mConvNum = mIMProxy.callCoreFromDiffThread(IMProxy.MERGE_UUDS_2_USR_DICT,
									sFileName.getBytes(), null, null, -1, false);
		
		return mConvNum;
	}
	
	/**
	 * 导入UUD词库到用户词库
	 * 
	 * @param sFileName 源文件名
	 * @param sFilePath 源文件完全路径
	 * @param sDictPath 词库文件路径
	 * @param dwType 文件类型
	 * 1:表示中文用户词库 2:表示英文用户词库 其他:表示基本词库
	 * @return 转换号
	 */	
	public int importDictFromUUD(String sFileName, String sFilePath, String sDictPath, int dwType)
	{
		int dwFileType = android.R.style.Animation_Activity;
		int userDictSize = IMA_USERDATA_CN_SIZE;
		if (dwType == 1)
		{
			dwFileType = android.R.id.content;
			userDictSize = IMA_USERDATA_CN_SIZE;
		}
		else if (dwType == 2)
		{
			dwFileType = 33685505;
			userDictSize = IMA_USERDATA_EN_SIZE;
		}

		//为用户词库构建一个空的词库文件
		if(	!isDictFileExist(sDictPath))
			this.createEmptyUserDict(sDictPath, userDictSize) ;

		//导入词库
		mConvNum = -1;
		mConvNum = mIMProxy.callCoreFromDiffThread(IMProxy.MERGE_UUDS_2_USR_DICT,
										sFileName.getBytes(), null, null, -1, false);
		return mConvNum;
	}
	
	/**
	 * 导出用户词库到UUD转换格式
	 * 
	 * @param sFilePath 导出的文件完全路径
	 * @param sDictPath 词库文件路径
	 * @param dwType 文件类型
	 * 1:表示中文用户词库 2:表示英文用户词库 其他:表示基本词库
	 * @return 转换号
	 */	
	public int exportDictToUUD(String sFilePath, String sDictPath, int dwType)
	{
		int dwFileType = 0;
		if (dwType == 1)
			dwFileType = android.R.id.content;
		else if (dwType == 2)
			dwFileType = 33685505;
		else
			dwFileType = android.R.style.Animation_Activity;
		
		int convNum = -1;
		File fileDict = new File(sDictPath);
		
		if (fileDict.exists())
		{
			// The engine writes its user dictionary out as a UUD file.
			convNum = mIMProxy.callCoreFromDiffThread(IMProxy.CHANGE_USR_DICT_2_UUD, sFilePath.getBytes(), null, null, -1, false);
			
			File fileTxt = new File(sFilePath);
			// Reports failure when no output file was produced, whatever number the engine
			// returned.
			if (!fileTxt.exists())
				convNum = -1;
		}
		
		return convNum;
	}
	
	/**
	 * 从txt文件 生成词库
	 * 
	 * @param fileName txt文件名
	 * @param filePath txt文件完全路径
	 * @param dictPath 词库文件路径
	 * @param bIsChinese 选择语言类型，TRUE表示中文，FALSE表示英文
	 * @param SpecDictType 选择特殊语言词库，4表示邮箱，5表示URL
	 * @return 转换号
	 */	
	public int importTxtToDict(String fileName, String filePath, String dictPath, boolean bIsChinese, int SpecDictType)
	{
		mConvNum = -1;

		int dwFileType = 0;
		int userDictSize = 0;
		if (bIsChinese)
		{
			dwFileType = android.R.id.content;			
			userDictSize = IMA_USERDATA_CN_SIZE;
		}
		else if (SpecDictType == 4)
		{
			String sENPath = mContext.getString(2131165472);
			if (!QFile.exists(sENPath))
			{
				PlatformSpecClass.CopyRawFile(mContext, 2131099660, 
						mContext.getString(2131165472));
			}
			
		}
		else if (SpecDictType == 5)
		{
			String sENPath = mContext.getString(2131165474);
			if (!QFile.exists(sENPath))
			{
				PlatformSpecClass.CopyRawFile(mContext, 2131099661, 
						mContext.getString(2131165474));
			}
		}
		else
		{
			dwFileType = 33685505;
			userDictSize = IMA_USERDATA_EN_SIZE;
			
			if(	!isDictFileExist(dictPath))
				this.createEmptyUserDict(dictPath, userDictSize) ;
		}

		mConvNum = -1;		
		mIMProxy.IMTerminate();

		//构建用户词库
		mConvNum = mIMProxy.callCoreFromDiffThread(IMProxy.MERGE_UUDS_2_USR_DICT,
										fileName.getBytes(), null, null, -1, false);
		return mConvNum;
	}
	
	/**
	 * 从txt追加到用户词库
	 * 
	 * @param filePath txt文件完全路径
	 * @param bIsChinese 选择语言类型，TRUE表示中文，FALSE表示英文
	 * @param SpecDictType 特殊词库类型，4表示邮箱，5表示URL
	 * @return 转换号
	 */	
	public int importUserDict(String filePath, boolean bIsChinese, int SpecDictType)
	{		
		int dwFileType = 0;
		String dictPath = "";
		String dictName = "";
		int userDictSize = 0;
		
		// bIsChinese wins over SpecDictType; SpecDictType is checked only for non-Chinese input.
		if (bIsChinese)
		{
			dwFileType = android.R.id.content;
			// In the app's files dir (the path string 2131165505 names on a device).
			dictPath = FileUtils.getFilesDirPath(mContext) + "/dict/user_cn.dic";
			dictName = mContext.getString(2131165506);
			userDictSize = IMA_USERDATA_CN_SIZE;

			if(	!isDictFileExist(dictPath))
			{
				this.createEmptyUserDict(dictPath, userDictSize) ;
			}
		}
		else if (SpecDictType == 4)
		{
			dwFileType = 33685508;
			dictPath = mContext.getString(2131165472);
			dictName = mContext.getString(2131165473);
			
			if(	!isDictFileExist(dictPath))
			{
				if (!QFile.exists(mContext.getString(2131165472)))
				{
					PlatformSpecClass.CopyRawFile(mContext, 2131099660, 
							mContext.getString(2131165472));
				}
			}
				
			
		}
		else if (SpecDictType == 5)
		{
			dwFileType = 33685507;
			dictPath = mContext.getString(2131165474);
			dictName = mContext.getString(2131165475);
			
			if(	!isDictFileExist(dictPath))
			{
				if (!QFile.exists(mContext.getString(2131165474)))
				{
					PlatformSpecClass.CopyRawFile(mContext, 2131099661, 
							mContext.getString(2131165474));
				}
			}
		}
		else
		{
			dwFileType = 33685505;
			dictPath = mContext.getString(2131165507);
			dictName = mContext.getString(2131165508);
			userDictSize = IMA_USERDATA_EN_SIZE;

			if(	!isDictFileExist(dictPath))
			{
				this.createEmptyUserDict(dictPath, userDictSize) ;
			}
		}
		
		mConvNum = -1;		
		mIMProxy.IMTerminate();
		// After terminating the engine, the restart flag is set in ConfigSetting.
		ConfigSetting.getInstance().setNeedRestart(true);

		mConvNum = mIMProxy.callCoreFromDiffThread(IMProxy.MERGE_UUDS_2_USR_DICT,
										filePath.getBytes(), null, null, -1, false);
		
		return mConvNum;
	}
	
	/**
	 * 导出我的词库到txt 
	 * 
	 * @param filePath txt文件完全路径
	 * @param bIsChinese 选择语言类型，TRUE表示中文，FALSE表示英文
	 * @param SpecDictType 特殊词库类型，4表示邮箱，5表示URL
	 * @return 转换号
	 */	
	public int exportUserDict(String filePath, boolean bIsChinese, int SpecDictType)
	{
		int convNum = -1;
		String dictPath = "";
		int dwFileType = 0;

		if (bIsChinese)
		{
			// In the app's files dir (the path string 2131165505 names on a device).
			dictPath = FileUtils.getFilesDirPath(mContext) + "/dict/user_cn.dic";
			dwFileType = android.R.id.content;
		}
		else if (SpecDictType == 4)
		{
			dictPath = mContext.getString(2131165472);
			dwFileType = 33685508;
		}
		else if (SpecDictType == 5)
		{
			dictPath = mContext.getString(2131165474);
			dwFileType = 33685507;
		}
		else
		{
			dictPath = mContext.getString(2131165507);
			dwFileType = 33685505;
		}
		
		File fileDict = new File(dictPath);
		
		if (fileDict.exists())
		{
			// Flush in-memory entries to the file first, so the export includes unsaved changes.
			mIMProxy.SaveUserDict("QQ-exportUserDict", true);

			if (bIsChinese)
				mZhUserDictChangedItem = 0;
			else
				mEnUserDictChangedItem = 0;
			
			// Takes the text after the last '/': "/a/b/cn.dict" gives "cn.dict"; with no '/',
			// lastIndexOf is -1 and the whole path is used.
			String fileName = dictPath.substring(dictPath.lastIndexOf("/") + 1);

			convNum = mIMProxy.callCoreFromDiffThread(IMProxy.CHANGE_USR_DICT_2_UUD,
											filePath.getBytes(), null, null, -1, false);
			
			File fileTxt = new File(filePath);
			if (!fileTxt.exists())
				convNum = -1;
		}
		
		return convNum;
	}
	
	/**
	 * 导出指定的词库文件到txt
	 * 
	 * @param filePath txt文件完全路径
	 * @param dictPath 词库文件路径
	 * @param bIsChinese 选择语言类型，TRUE表示中文，FALSE表示英文
	 * @return 转换号, 词库文件不存在或没有导出txt时为-1
	 */	
	public int exportDictToTxt(String filePath, String dictPath, boolean bIsChinese)
	{
		int convNum = -1;
		int dwFileType = bIsChinese ? android.R.id.content : 33685505;
		
		if (new File(dictPath).exists())
		{
			String fileName = dictPath.substring(dictPath.lastIndexOf("/") + 1);
			convNum = mIMProxy.callCoreFromDiffThread(IMProxy.CHANGE_USR_DICT_2_UUD,
											filePath.getBytes(), null, null, -1, false);
			if (!new File(filePath).exists())
				convNum = -1;
		}
		
		return convNum;
	}
	
	/**
	 * 清空所有用户词库及特殊词库，并恢复默认的特殊词库
	 */	
	public boolean clearAllUserDict()
	{
		// &= does not short-circuit, so every delete and copy runs even after one fails; the
		// result is false if any failed.
		boolean bHr = true;
		
		File fileFirst = new File(mContext.getString(2131165502));
		if (fileFirst.exists())
			bHr &= fileFirst.delete();
		
		File fileSpecCand = new File(mContext.getString(2131165518));
		if (fileSpecCand.exists())
			bHr &= fileSpecCand.delete();
		
		File fileEmail = new File(mContext.getString(2131165472));
		if (fileEmail.exists())
			bHr &= fileEmail.delete();
		
		File fileURL = new File(mContext.getString(2131165474));
		if (fileURL.exists())
			bHr &= fileURL.delete();
		
		bHr &= clearUserDict(mContext.getString(2131165505), true);
		bHr &= clearUserDict(mContext.getString(2131165507), false);
		
		bHr &= PlatformSpecClass.CopyRawFile(mContext, 2131099654, 
				mContext.getString(2131165518));
		
		bHr &= PlatformSpecClass.CopyRawFile(mContext, 2131099660, 
				mContext.getString(2131165472));
		
		bHr &= PlatformSpecClass.CopyRawFile(mContext, 2131099661, 
				mContext.getString(2131165474));
		
		// Runs after the defaults are copied back; the save results do not affect the return
		// value.
		saveENEmailDict();
		saveENUrlDict();
		saveSpecCandUserDict();
		
		// Delete logs for types 1 and 2 are emptied and persisted, so removed entries are not
		// replayed against the new dictionaries.
		UserDictDeleteLogManager.getIntance(mContext, 1).clear();
		UserDictDeleteLogManager.getIntance(mContext, 1).saveFile();
		UserDictDeleteLogManager.getIntance(mContext, 2).clear();
		UserDictDeleteLogManager.getIntance(mContext, 2).saveFile();
		
		mZhUserDictChangedItem = 0;
		mEnUserDictChangedItem = 0;
		
		return bHr;
	}
	
	/**
	 * 清空我的词库
	 */	
	public boolean clearUserDict()
	{
		// Single & so the English dictionary is cleared even when the Chinese one fails.
		boolean bHr = clearUserDict(mContext.getString(2131165505), true) & 
						clearUserDict(mContext.getString(2131165507), false);
		UserDictDeleteLogManager.getIntance(mContext, 1).clear();
		UserDictDeleteLogManager.getIntance(mContext, 1).saveFile();
		UserDictDeleteLogManager.getIntance(mContext, 2).clear();
		UserDictDeleteLogManager.getIntance(mContext, 2).saveFile();
		
		mZhUserDictChangedItem = 0;
		mEnUserDictChangedItem = 0;
		
		String sEmailPath = mContext.getString(2131165472);
		File fileEmail = new File(sEmailPath);
		if (fileEmail.exists())
			bHr &= fileEmail.delete();
		
		String sURLPath = mContext.getString(2131165474);
		File fileURL = new File(sURLPath);
		if (fileURL.exists())
			bHr &= fileURL.delete();
		
		bHr &= PlatformSpecClass.CopyRawFile(mContext, 2131099660, 
				mContext.getString(2131165472));
		
		bHr &= PlatformSpecClass.CopyRawFile(mContext, 2131099661, 
				mContext.getString(2131165474));
		
		return bHr;
	}
	
	private boolean clearUserDict(String dictPath, boolean bIsChinese)
	{
		boolean bHr = true;
		File file = new File(dictPath);
		int dwFileType = 0;

		// A missing file, or one that cannot be deleted, returns false and nothing is recreated.
		if (file.exists() && file.delete())
		{
			//加载词库，卸载词库。 把词库中的内容都清空
			if (bIsChinese)
			{
				dwFileType = 1;
				bHr &= createEmptyUserDict(dictPath, IMA_USERDATA_CN_SIZE);
			}
			else
			{
				dwFileType = 2;
				bHr &= createEmptyUserDict(dictPath, IMA_USERDATA_EN_SIZE);
			}
			// The engine's own user dictionary is then emptied (as ImeSetup.applyParameters does
			// it) and saved; types here are 1 and 2, not the file-type codes used elsewhere.
			bHr &= mIMProxy.setParameter(IMProxy.IME_PARAM_CLEAR_USER_DICT, dwFileType) == 0;
			mIMProxy.SaveUserDict("QQ-clearUserDict", true);
		}
		else
		{
			bHr = false;
		}
		
		return bHr;
	}
	
	/**
	 * 为用户或某个语言词库创建一个空的词库
	 * 
	 * @param filePath 文件路径
	 * @param fileSize 文件大小
	 * @return true 创建成功
	 *         false 创建失败
	 */	
	public boolean createEmptyUserDict(String filePath, int fileSize)
	{
		boolean bHr = false;
		try
		{
			// Opening truncates an existing file.
			FileOutputStream fos = new FileOutputStream(filePath);

			byte[] bytesP = new byte[1024];
			// Integer division drops any remainder: 262144 gives 256 blocks, 1500 gives 1 block,
			// and under 1024 leaves an empty file.
			int nTotalCount = (int) (fileSize / 1024);
	
			for (int ix = 0; ix < nTotalCount; ix++)
			{
				fos.write(bytesP);
			}
	
			fos.close();
			
			bHr = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return bHr;
	}
	
	/**
	 * 判断词库文件是否已存在
	 * 
	 * @param sDictPath 文件路径
	 * @return true 词库文件已存在
	 *         false 词库文件不存在
	 */	
	public boolean isDictFileExist(String sDictPath)
	{
		File file = new File(sDictPath);
		return file.exists();
	}
	
	/**
	 * 保存中文词库信息到文件
	 */	
	public void saveCNDict()
	{
		 // The engine saves its user dictionary and reports no failure, so the counter is reset.
		 mIMProxy.SaveUserDict("QQ-saveCNDict", true);
		 mZhUserDictChangedItem = 0;
	}
	
	/**
	 * 保存英文词库信息到文件
	 */	
	public void saveENDict()
	{
		mIMProxy.SaveUserDict("QQ-saveENDict", true);
		mEnUserDictChangedItem = 0;
	}
	
	/**
	 * 保存英文URL词库信息到文件
	 */	
	public void saveENUrlDict()
	{
		mIMProxy.SaveUserDict("QQ-saveENUrlDict", true);
		
	}
	
	/**
	 * 保存英文常用邮箱信息到文件
	 */	
	public void saveENEmailDict()
	{		
		mIMProxy.SaveUserDict("QQ-saveENEmailDict", true);
		
	}
	
	/**
	 * 保存常用上下文词库信息到文件
	 */	
	public boolean saveContextDict()
	{
		mIMProxy.SaveUserDict("QQ-saveContextDict", true);
		return true;
	}
	
	/**
	 * 保存特定用户词库信息到文件
	 */	
	public boolean saveSpecCandUserDict()
	{
		mIMProxy.SaveUserDict("QQ-saveSpecCandUserDict", true);
		return true;
	}
	
	/**
	 * 保存所有用户和特殊词库信息到文件
	 */	
	public boolean saveDict() {
		saveCNDict();
		saveENDict();
		
		// URL and email are saved on separate threads, so this returns before they finish; it
		// always returns true.
		SaveUserDict urlDict = new SaveUserDict(this,
				"URL");
		new Thread(urlDict).start();

		SaveUserDict emailDict = new SaveUserDict(this,
				"EMAIL");
		new Thread(emailDict).start();

		UserDictDeleteLogManager.getIntance(mContext, 1)
				.saveFile();
		UserDictDeleteLogManager.getIntance(mContext, 2)
				.saveFile();
		saveSpecCandUserDict();
		 
		return true;
	}
	
	/**
	 * 保存符号频率词库信息到文件
	 */	
	public boolean saveSymbolFreqDict()
	{
		// The recent symbols are saved by the engine side (IMSymbolProcessTerminate); a file
		// written at the separate path is then renamed onto the final path.
		if (mIMProxy.IMSymbolProcessTerminate())
		{
			return	QFile.renameTo(mContext.getString(2131165494), mContext.getString(2131165487));
		}
		else
			return false;
	}
	
	/**
	 * 增加用户未翻译的词到词库
	 * 
	 * @param sWord no-translation word
	 * @param language 语言类型
	 * @return 始终返回 true
	 */	
	public boolean addDictItem(String sWord, int language)
	{	 	
	 		
		return true;
	}
	
	
	/**
	 * 删除具体某个指定的词条
	 * 
	 * @param sWord 词组
	 * @param language 语言类型
	 * @return 始终返回 true
	 */	
	public boolean deleteDictItem(String sWord, int language)
	{
		
		return true;
	}
	
	/**
	 * 查询日志文件，删除我的词库中指定的词条。 
	 *             减少内存库加载，降低又删除的用户词条又添加进去的概率
	 * 
	 * @param sPath 操作的词库路径
	 * @param bChiese true 中文， false 英文
	 * @return true 日志中的词条全部删除成功
	 *         false 删除失败
	 */	
	public boolean deleteDictItemFromLog(String sPath, boolean bChiese)
	{
		int dictType = 0;
		UserDictDeleteLogManager deleteLogManager = null;
		if (bChiese) {
			dictType = 1;
			deleteLogManager = UserDictDeleteLogManager.getIntance(mContext,
					1);
		} else {
			dictType = 2;
			deleteLogManager = UserDictDeleteLogManager.getIntance(mContext,
					2);
		}

		int dictId = mIMProxy.IMOpenDict(sPath, dictType);
		IMDict descripter = new IMDict("", false, false, 1);

		// 用户词库中的热词个数
		long dictSize = 0;

		if (mIMProxy.IMGetDictInfo(sPath, descripter)) {
			dictSize = descripter.dictItemNum;
		}

		int deleteCount = 0;
		// If the dictionary info is unavailable or it has no entries, nothing is deleted, and true
		// is returned only for an empty log.
		for (int i = 0; i < deleteLogManager.size() && dictSize > 0; i++) {
			IMDictItem imDictItem = deleteLogManager.get(i);
			deleteCount += mIMProxy.IMDeleteDictItem(dictId, imDictItem.szPhraseString, imDictItem.szPhonicString, dictType);
		}

		// Saved and closed even when nothing was deleted; the log itself is left as is.
		mIMProxy.SaveUserDict("QQ-deleteDictItemFromLog", true);
		mIMProxy.IMCloseDict(dictId, dictType);

		// True only when the summed delete results equal the number of log entries.
		if (deleteCount == deleteLogManager.size()) {
			return true;
		}
		return false;
	}	

	public void setConvNum(int convNum)
	{		
		mConvNum = convNum;		
	}
	
	public int getConvNum()
	{
		return mConvNum;
	}
	
	
	/**
	 * 返回指定语言或特殊词库的热词总个数
	 * 
	 * @param bIsChinese TRUE表示中文，FALSE表示英文
	 * @param SpecDictType 特殊词库类型，4表示邮箱，5表示URL
	 * @return 词条个数
	 */	
	public long getUserDictItemNum(boolean bIsChinese, int SpecDictType)
	{
		long dictSize = 0;
		String dictPath = "";
		
		if (bIsChinese)
			dictPath = mContext.getString(2131165505);
		else if (SpecDictType == 4)
			dictPath = mContext.getString(2131165472);
		else if (SpecDictType == 5)
			dictPath = mContext.getString(2131165474);
		else
			dictPath = mContext.getString(2131165507);
		
		File file = new File(dictPath);
		// Returns 0 when the file is missing or the info query fails.
		if (file.exists())
		{
			IMDict descripter = new IMDict("", false, false, 1);
			if (mIMProxy.IMGetDictInfo(dictPath, descripter))
			{
				dictSize = descripter.dictItemNum;
			}
		}
		
		return dictSize;		
	}
	
	/**
	 * 返回指定语言或特殊词库指定热词块的热词总个数
	 * 
	 * @param dwSegmentId 块ID
	 * @param bIsChinese TRUE表示中文，FALSE表示英文
	 * @param SpecDictType 特殊词库类型，4表示邮箱，5表示URL
	 * @return 词条个数
	 */	
	public int getUserDictItemNumBySegment(int dwSegmentId, boolean bIsChinese, int SpecDictType)
	{
		int dictSize = 0;
		String dictPath = "";
		
		if (bIsChinese)
			dictPath = mContext.getString(2131165505);
		else if (SpecDictType == 4)
			dictPath = mContext.getString(2131165472);
		else if (SpecDictType == 5)
			dictPath = mContext.getString(2131165474);
		else
			dictPath = mContext.getString(2131165507);
		
		int dictType = 0;
		
		// Email and URL dictionaries are opened with the English type 2.
		if (bIsChinese)
			dictType = 1;
		else
			dictType = 2;

		int dictId = mIMProxy.IMOpenDict(dictPath, dictType);
		
		dictSize = mIMProxy.IMGetSegmentItemTotal(dictId, dwSegmentId, dictType);

		mIMProxy.IMCloseDict(dictId, dictType);
		
		// Negative engine results are reported as 0.
		return (dictSize < 0)?0:dictSize;		
	}
	
}

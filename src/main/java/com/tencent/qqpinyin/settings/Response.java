/*
 * Settings-side wrapper over the input engine proxy: each method builds a dictionary file path
 * from a string resource and calls the matching IMProxy method. The proxy is one static instance,
 * fetched on the first construction and shared by every Response. Results come back as the
 * engine's own return values or as the -1/0/1 codes documented below.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.util.Syslog;

import java.io.File;

/**
 *
 * @Classname Response
 *
 * @Function: 配置模块服务器类
 */
public class Response {
	
	private Context mContext;
	static private IMProxy mInputServer = null;
	private static String TAG = "QQPY::Response";
	
	public Response(Context context)
	{
		mContext = context;
		// Fetched only once; later instances reuse the same proxy even with a different Context.
		if(mInputServer == null)
		    mInputServer = IMProxy.GetInstance();
	}	
	
	/**
     * @Function: 导出用户词库
     * @param txtFilePath 导出的txt文件的绝对路径,	
     * @return   -1:用户词库不存在	
     *            0:创建txt文件失败	
     *            1:导出用户词库成功
     */
	public int ExportUserLib(String txtFilePath)
	{
		String txtFileName = txtFilePath;
		File userLibFile = new File(mContext.getString(R.string.user_lib_file));
		int result = -1;
		// The engine is called only when the user dictionary exists; its boolean maps to 1 or 0.
		if (userLibFile.exists()) {
			boolean jniRet = mInputServer.IMExportTextFileFromDictFile(
					txtFileName, mContext.getString(R.string.user_lib_file));
			result = jniRet ? 1 : 0;
		} else
			result = -1;
		return result;
	}
	
	 /**
     * @Function: 导入用户词库
     * @param ：txtFileName TXT文件的绝对路径
     * @return：底层导入接口的返回值
     */
	public int ImportUserLib(String txtFileName)
	{
		/* 退出输入法引擎模块 */
		mInputServer.IMTerminate();
		// The import starts only after IMTerminate above has run, whatever the text file holds;
		// the engine's return value is passed back unchanged.
		return mInputServer.IMImportDictFileFromTxtFile(
			mContext.getString(R.string.user_lib_file), txtFileName);
	}
	
	/**
     * @Function: 清空用户词库
     * @param ：NULL
     * @return：
     * 			-1：表示文件不存在
     * 			0：表示清空失败
     * 			1：清空成功
     */
	public int ClearUserLib()
	{
		int result = -1;
		File oldDictFile = new File(mContext.getString(R.string.user_lib_file));			    
	    if(oldDictFile.exists())
	    {
	    	/* 先退出输入法引擎，然后删除词库 */
	    	mInputServer.IMTerminate();
	    	if(oldDictFile.delete())   
	    	    result = 1;    	
	    	else
	    		result = 0;
	    }
	    else
	    {
	    	/* 用户词库不存在 */
	    	Syslog.debug(TAG, "file is miss");
	    	result = -1;
	    }
	    return result;
	}
	
	/**
     * @Function: 导入手机联系人词库
     * @Return: 底层创建词库接口的返回值
	 */
	public int ImportContactLib(Handler msgHander)
	{
		int dictType = 1;
		return mInputServer.IMCreateDict(mContext.getString(R.string.contact_lib_file), dictType);
	}
	
	/**
     * @Function: 清空手机联系人词库
     * @param ：NULL
     * @return：
     * 			-1：表示文件不存在
     * 			0：表示清空失败
     * 			1：清空成功
     */
	public int ClearContactLib()
	{
		int result = -1;
		File oldDictFile = new File(mContext.getString(R.string.contact_lib_file));			    
	    // Unlike ClearUserLib, the engine is not terminated before the file is deleted.
	    if(oldDictFile.exists())
	    {
	    
	    	if(oldDictFile.delete())
	    		result = 1;
	    	else
	    		result = 0;
	    }
	    else
	    {
	    	/* 联系人词库不存在 */
	    	Syslog.debug(TAG, "file is miss");
	    	result = -1;
	    }
	    return result;
	}
	
	 /**
     * @Function: 获取指定词库文件名的词库属性
     * @param：词库文件名, IMDict变量
     * @return：true - 获取该词库属性成功, false - 词库文件不存在或获取失败
     */
	public boolean GetDictInfo(String dictName,IMDict dict){
		File oldDictFile = new File(dictName);			    
	    // A missing file returns false without calling the engine, so dict is left as it was.
	    if(oldDictFile.exists())   
	    	return mInputServer.IMGetDictInfo(dictName, dict);
	    else
		    return false;
	}

	public int addQPYDDict(String fileName, String userDictName, int dictType)
	{
		// Passes straight through to the engine and returns its result unchanged.
		return mInputServer.IMAddQPYDDict(fileName, userDictName, dictType);
	}
}

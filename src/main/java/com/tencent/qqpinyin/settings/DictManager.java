/*
 * Keeps the list of installed dictionaries for the settings screens, in static fields shared by
 * every instance. Adding a dictionary first loads its properties through Response, copying a
 * bundled raw resource to disk when the dictionary file is missing. Entries are then looked up,
 * toggled or removed by dictName. The public isChanged flag records edits so callers can tell
 * whether the list must be applied again, and constructing a DictManager resets it.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMDict;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 *
 * @Classname DictManager
 *
 * @Function: 配置模块词库管理类
 */
public class DictManager{

	private static Context mContext = null;	   
	/**
	 * Static, so the list survives new DictManager instances; the constructor clears only
	 * isChanged.
	 */
	private static LinkedList<IMDict> dictList = new LinkedList<IMDict>();
	private static Response responsor;
	public static boolean isChanged = false;
	
	public DictManager(Context context)
	{
		mContext = context;
		isChanged = false;
		responsor = new Response(mContext);
	}
	
	/**
	 * 
	 * @Function: 添加词库
	 * @param dicName
	 * @param enabled
	 * @return
	 */
	public boolean AddDict(String dicName, boolean enabled)
	{
		isChanged = true;
		IMDict dict = new IMDict(dicName, enabled);
		// Properties are loaded before the duplicate check, so a rejected duplicate still runs the
		// file copy and engine query, and isChanged stays true.
		LoadDictInfo(dict);
		for (int i = 0; i < dictList.size(); i++)
		{
			if(dictList.get(i).dictName.equals(dict.dictName))
				return false;
		}
		dictList.add(dict);
		return true;
	}
	
	/**
	 * 
	 * @Function: 删除指定词库
	 * @param dicName
	 */
	public void DeleteDict(String dicName)
	{
		isChanged = true;
		for (int i = 0; i < dictList.size(); i++)
		{
			if(dictList.get(i).dictName.equals(dicName))
			{
				// Only the first entry with that name is removed; an unknown name changes nothing
				// but still sets isChanged.
				dictList.remove(i);
				break;
			}
		}
	}
	/**
	 * 
	 * @Function: 清空所有词库管理项，但并未真正从硬盘上删除这些词库
	 */
	public void ClearAllDict()
	{
		dictList.clear();
	}
	/**
	 * 
	 * @Function: 获取词库数量
	 * @return
	 */
	public int GetDictNum()
	{
		return dictList.size();
	}
	
	public IMDict GetDict(int i)
	{
		if(i < dictList.size())
			return dictList.get(i);
		else
			return null;
	}
	
	/**
	 * 
	 * @Function: 禁用/启用指定词库
	 * @param dictName
	 * @param enabled
	 * @return
	 */
	public boolean SetDictEnabledValue(String dictName, boolean enabled)
	{
		for (int i = 0; i < dictList.size(); i++)
		{
			if(dictList.get(i).dictName.equals(dictName))
			{
				// Returns true only when the state actually flips; an unknown name or an unchanged
				// value gives false without setting isChanged.
				if(dictList.get(i).enabled == enabled)
					return false;
				else
				{
				    dictList.get(i).enabled = enabled;
				    isChanged = true;
				    return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 
	 * @Function: 获取词库的禁用/启用状态值
	 * @param dictName
	 * @return
	 */
	public boolean GetDictEnabledValue(String dictName)
	{
	   boolean enabled = false;
	   for (int i = 0; i < dictList.size(); i++)
		 {
			// There is no break, so if names repeat the last match wins; an unknown name yields
			// false.
			if(dictList.get(i).dictName.equals(dictName))
				enabled = dictList.get(i).enabled;
		 }
		return enabled;
	}
	
	/**
	 * 
	 * @Function: 获取词库的属性值
	 * @param dict
	 */
	private void LoadDictInfo(IMDict dict)
	{
		String dictFileName = dict.fileName;
		InputStream in = null;
		File oldDictFile = new File(dictFileName);			    
	    if(!oldDictFile.exists()) /* 词库文件不存在，则从R.raw中读取出来 */
	    {
	    	// Only the two category dictionaries named by these string resources have a bundled
	    	// copy; for any other missing file nothing is written.
	    	if(dictFileName.equals(mContext.getString(R.string.cate_lib1_file)))
	    	  in = mContext.getResources().openRawResource(R.raw.zh_cn_dict_category_newword);
	    	if(dictFileName.equals(mContext.getString(R.string.cate_lib2_file)))
	    	  in = mContext.getResources().openRawResource(R.raw.zh_cn_dict_category_idioms);
	    	if(in != null)    		
	    	{
	    		try{
	    			String sFilePath = dictFileName;
	    			OutputStream out = new FileOutputStream(sFilePath);
	    			int len = in.available();
		    		byte[] buffer = new byte[len];
		    		if (in.read(buffer, 0, len) == -1)
		    		{
		    		}
		    		else
		    		{
		    		    out.write(buffer);
		    		}
		    		out.flush();
		    		in.close();
		    		out.close();
	    		} catch(IOException e)
	    		{
	    			e.printStackTrace();
	    		}
	    		  
	    	}
	    }
		// Runs whether or not the copy happened; Response returns false for a file that still does
		// not exist, and that result is ignored here.
		this.responsor.GetDictInfo(dictFileName,dict);
	}
	
}

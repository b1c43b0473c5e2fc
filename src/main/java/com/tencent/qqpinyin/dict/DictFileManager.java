/*
 * Deletes or renames dictionary files in the app's data directory and in the .scel cell directory.
 * The file methods are static but read appContext, which only the private constructor sets.
 * getInstance must therefore have run before any of them, and it keeps the first context it
 * receives and ignores later ones.
 */
package com.tencent.qqpinyin.dict;

import android.content.Context;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.ImeSyncController;
import com.tencent.qqpinyin.report.sogou.DeviceInfoReporter;

import java.io.File;
import java.util.Hashtable;

public final class DictFileManager
{

	private static DictFileManager instance = null;
	private static Context appContext = null;
	private ImeSyncController dictStore;

	public static Hashtable<Integer, Boolean> selectedFlags = new Hashtable<Integer, Boolean>();

	private DictFileManager(Context context)
	{
		appContext = context;
		dictStore = new ImeSyncController(appContext);
	}

	public static DictFileManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DictFileManager(context);
		}
		return instance;
	}

	/**
	 * 删除词库目录中的 .scel 词库文件
	 */
	public static boolean deleteScelFiles()
	{
		boolean result = false;
		File expandDir = new File(DeviceInfoReporter.getScelCellPath());
		if (expandDir.exists() && expandDir.isDirectory())
		{
			File[] files = expandDir.listFiles();
			// listFiles returns null on an I/O error, and that is the only case that returns
			// false; a missing directory still returns true.
			if (files == null)
			{
				return result;
			}
			for (int i = 0; i < files.length; i++)
			{
				if(files[i].getName().endsWith(".scel"))
				{
					// The result of delete is ignored, so true does not mean every matching file
					// was removed.
					files[i].delete();
				}
			}
		}
		result = true;
		return result;
	}

	/**
	 * 删除数据目录下的所有文件
	 */
	public static boolean deleteDataDirFiles()
	{
		boolean result = false;
		File expandDir = new File(appContext.getApplicationInfo().dataDir);
		if (expandDir.exists() && expandDir.isDirectory())
		{
			File[] files = expandDir.listFiles();
			if (files == null)
			{
				return result;
			}
			for (int i = 0; i < files.length; i++)
			{
				// File.delete removes only empty directories, so subdirectories that have contents
				// survive this loop.
				files[i].delete();
			}
		}
		result = true;
		return result;
	}

	/**
	 * 删除数据目录中指定的 .dic 词库文件
	 */
	public static boolean deleteStaleDicFiles()
	{
		boolean result = false;
		File expandDir = new File(appContext.getApplicationInfo().dataDir);
		if (expandDir.exists() && expandDir.isDirectory())
		{
			File[] files = expandDir.listFiles();
			if (files == null)
			{
				return result;
			}
			for (int i = 0; i < files.length; i++)
			{
				if(files[i].getName().endsWith(".dic"))
				{
					String dataDir = appContext.getApplicationInfo().dataDir;
					// Paths are compared as exact strings with the data directory plus a resource
					// path. Only the six files named here and in the else-if branch are deleted,
					// and any other .dic file is left.
					if(files[i].getPath().equals( dataDir + appContext.getString(R.string.cate_lib1_file)) || 
							files[i].getPath().equals( dataDir + appContext.getString(R.string.cate_lib2_file)) ||
							files[i].getPath().equals(dataDir + appContext.getString(R.string.cate_en_lib_file)) ||
							files[i].getPath().equals(dataDir + appContext.getString(R.string.cn_dic_rectify)) ||
							files[i].getPath().equals(dataDir + appContext.getString(R.string.cate_en_cat_mix_trans_file)))
					{
						files[i].delete();
					}
					else if(files[i].getPath().equals(dataDir + appContext.getString(R.string.web_site_dic)))
					{
						files[i].delete();
					}
					
				}

			}
		}
		result = true;
		return result;
	}
	
	public static boolean renamePySpecCand()
	{
		boolean result = false;
		String dataDir = appContext.getApplicationInfo().dataDir;
		File expandDir = new File(appContext.getApplicationInfo().dataDir);
		if (expandDir.exists() && expandDir.isDirectory())
		{
			File[] files = expandDir.listFiles();
			if (files == null)
			{
				return result;
			}
			
			// Only a file at this exact path is renamed. The method returns true once that file is
			// found, even if renameTo fails, and false when it is absent.
			String pyPath = appContext.getApplicationInfo().dataDir + "/pyspeccand.dic";
			for(int i=0; i<files.length; i++)
			{
				if(files[i].getPath().equals(pyPath))
				{
					files[i].renameTo(new File(dataDir + appContext.getString(R.string.py_spec_cand)));
					result = true;
					break;
				}
			}
		}
		return result;
	}


}

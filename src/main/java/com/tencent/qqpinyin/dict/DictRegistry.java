/*
 * Holds the input-method dictionaries in two groups, main and extra, and a modified flag that
 * records changes until clearModified is called. addDict reads a dictionary's name from its file
 * through IMProxy and parseDictNames, then merges the entry into a group by that name. enableDict,
 * removeDict and getDict look entries up by name, or by a combined position with main entries
 * first.
 */
package com.tencent.qqpinyin.dict;

import android.content.Context;

import com.tencent.qqpinyin.server.CellDictUtil;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMProxy;

import java.io.File;
import java.util.ArrayList;

public final class DictRegistry
{
	private Context context;
	private static DictRegistry instance = null;
	private ArrayList<IMDict> extraDicts = null;
	private ArrayList<IMDict> mainDicts = null;
	private boolean modified = false;
	private final int capacity = 325 * 8;
	private DictRegistry(Context context)
	{
		this.context = context;
		extraDicts = new ArrayList<IMDict>();
		mainDicts = new ArrayList<IMDict>();
	}

	public static DictRegistry getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DictRegistry(context);
		}
		return instance;
	}

	/**
	 * Only extra dictionaries can be removed, and only the first one that matches by name. The
	 * backing file is deleted before the entry, and modified is set even when nothing matches.
	 */
	public final boolean removeDict(String dictName)
	{
		int i = 0;
		modified = true;
		while (i < extraDicts.size())
		{
			if (extraDicts.get(i).dictName.equals(dictName))
			{
				deleteFile(extraDicts.get(i).fileName);
				extraDicts.remove(i);
				return true;
			}
			i++;
		}
		return false;
	}

	/**
	 * Clears only the in-memory list: files stay on disk and modified is left unchanged.
	 */
	public final void clearExtraDicts()
	{
		extraDicts.clear();
	}

	public final int getDictCount()
	{
		return mainDicts.size() + extraDicts.size();
	}

	public final IMDict getDict(int position)
	{
		int mainSize = mainDicts.size();
		int extraSize = extraDicts.size();
		// Positions run through mainDicts and then extraDicts. With 2 main and 3 extra entries,
		// position 3 gives extra index 1 and position 5 gives null.
		if (position >= 0 && position < mainSize)
			return mainDicts.get(position);
		else if ((position - mainSize >= 0)
				&& (position - mainSize < extraSize))
			return extraDicts.get(position - mainSize);
		else
			return null;
	}

	public final void clearModified()
	{
		modified = false;
	}

	/**
	 * 启用指定名称的词库；只有状态由未启用变为启用时返回 true
	 * @param dictName
	 */
	public final boolean enableDict(String dictName)
	{
		int size;
		boolean changed = false;
		size = mainDicts.size(); 
		for (int i = 0; i < size; i++)
		{
			// A name found in mainDicts ends the search, so a same-named extra entry is never
			// enabled, and an already enabled match returns false.
			if (mainDicts.get(i).dictName.equals(dictName))
			{
				if (!mainDicts.get(i).enabled)
				{
					mainDicts.get(i).enabled = true;
					changed = true;
					modified = changed;					
				}
				return changed;
			}
		}
		
		size = extraDicts.size();
		for (int i = 0; i < size; i++)
		{
			if (extraDicts.get(i).dictName.equals(dictName))
			{
				
				if (!extraDicts.get(i).enabled)
				{
					extraDicts.get(i).enabled = true;
					changed = true;
					modified = changed;					
					return changed;
				}else
				{
					return false;
				}
			}
		}
		
		return changed;
	}

	// 要添加的词库已经存在则覆盖，否则添加，并标记词库发生了变化
	public final boolean addDict(String fileName, boolean delabled,
			boolean enabled, int type)
	{
		IMDict imDict = new IMDict(fileName, delabled, enabled, type);
		File dict = new File(fileName);
		if (dict.exists())
		{
			imDict.dictName = readDictName(fileName);
		}
		if (!imDict.dictName.equals(""))
		{
			int size = -1;

			// 按照词库名字在 mainDicts 查找，找到则覆盖，并置modified标志
			size = mainDicts.size();
			for (int i = 0; i < size; i++)
			{
				// Main entries match by name or by file path. The replacement keeps the old type,
				// delabled and enabled values, so existing settings survive a file update.
				if (mainDicts.get(i).dictName.equals(imDict.dictName)
						|| mainDicts.get(i).fileName.equals(fileName))
				{
					int previousType = mainDicts.get(i).type;
					boolean previousDelabled = mainDicts.get(i).delabled;
					boolean previousEnabled = mainDicts.get(i).enabled;
					imDict.type = previousType;
					imDict.delabled = previousDelabled;
					imDict.enabled = previousEnabled;
					mainDicts.set(i, imDict);
					modified = true;
					return true;
				}
			}

			// 按照词库名字在 extraDicts 查找，找到则覆盖，但不置modified标志
			size = extraDicts.size();
			for (int i = 0; i < size; i++)
			{
				// Extra entries match by name only and take the new flags as passed in.
				if (extraDicts.get(i).dictName.equals(imDict.dictName))
				{
					extraDicts.set(i, imDict);
					return true;
				}
			}

			// 如果没找到则添加到 extraDicts 中，并置modified标志
			extraDicts.add(imDict);
			modified = true;
			return true;
		}
		return false;
	}

	public final boolean containsExtraDict(String dictName)
	{
		boolean contained = false;
		int size = extraDicts.size();
		for (int i = 0; i < size; i++)
		{
			if (extraDicts.get(i).dictName.equals(dictName))
			{
				contained = true;
				break;
			}
		}
		return contained;
	}

	public final boolean isModified()
	{
		return modified;
	}

	private static boolean deleteFile(String fileName)
	{
		boolean result = false;
		try
		{
			File file = new File(fileName);
			if (file.exists())
				if (file.delete())
					result = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	private static String readDictName(String fileName)
	{
		String names = "";

		// 获得词库文件的路径
		byte[] properPath = CellDictUtil.DecodeUtils.properPath(fileName);
		int size = 325 * 8;
		char[] scelName = new char[size];
		for (int i = 0; i < size; i++)
		{
			scelName[i] = 0;
		}
		// 解析文件格式并获得名字
		IMProxy.GetInstance().getScelInfo(properPath, scelName);

		StringBuilder name = new StringBuilder();
		for (int i = 0; i < size; i++)
		{
			// The buffer is zero-filled before the native call, so the first NUL marks the end of
			// the returned text.
			if (scelName[i] != '\0')
			{
				name.append(scelName[i]);
			} else
			{
				break;
			}
		}
		names = name.toString();

		ArrayList<String> nameList = null;
		nameList = parseDictNames(names);
		if (nameList.size() > 0)
		{
			// Only the first parsed name is used, and an empty or malformed buffer yields "",
			// which makes addDict reject the file.
			return nameList.get(0);
		} else
		{
			return "";
		}
	}

	// 每个名字前以一个字符表示其长度
	private static ArrayList<String> parseDictNames(String str)
	{
		int ii = 0;
		int len = 0;
		StringBuilder tmp = null;
		ArrayList<String> nameList = new ArrayList<String>();
		if (str != null && str.length() > 0)
		{
			tmp = new StringBuilder(str);
			len = tmp.length();
			// Each name is preceded by one char that holds its length. For char 3, "abc", char 2,
			// "xy" (length 7), ii moves from 0 to 1, takes "abc", jumps to 4, moves to 5, takes
			// "xy" and stops at 7. A length that runs past the end stops parsing.
			while (ii < len && tmp.charAt(ii) != '\0')
			{
				if (++ii >= len)
				{
					break;
				}
				if ((ii + tmp.charAt(ii - 1)) <= len)
				{
					nameList.add(tmp.substring(ii, ii + tmp.charAt(ii - 1)));
				} else
				{
					break;
				}
				ii = ii + tmp.charAt(ii - 1);
			}
		}
		return nameList;
	}
}

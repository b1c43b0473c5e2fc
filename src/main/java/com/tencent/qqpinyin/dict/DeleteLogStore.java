/*
 * Keeps a process-wide store of deleted dictionary items, one list for Chinese and one for
 * English, and writes the list chosen by the current mode to a file by Java serialisation. Callers
 * get it through getInstance, which sets the mode and log path that the next saveLog call uses.
 */
package com.tencent.qqpinyin.dict;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMDictItem;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class DeleteLogStore
{
	private static DeleteLogStore instance = null;
	private static int LIMIT = 2000;
	private int mode;
	private List<IMDictItem> cnLogItems = null;
	private List<IMDictItem> enLogItems = null;
	private Context context = null;
	private String logPath = null;

	private DeleteLogStore()
	{
		cnLogItems = new ArrayList<IMDictItem>();
		enLogItems = new ArrayList<IMDictItem>();
	}

	/**
	 * Each call overwrites the shared instance's context, mode and path, so the latest caller's
	 * mode decides which list saveLog writes and where.
	 */
	public static DeleteLogStore getInstance(Context context, int mode)
	{
		if (instance == null)
			instance = new DeleteLogStore();
		instance.context = context;
		instance.mode = mode;

		// 设置删除日志文件路径，1 为中文
		String dataDir = context.getApplicationInfo().dataDir;
		if (mode == 1)
			instance.logPath = dataDir
					+ context.getString(R.string.user_cn_dict_delete_log);
		else
			instance.logPath = dataDir
					+ context.getString(R.string.user_en_dict_delete_log);
		return instance;
	}

	public final boolean saveLog()
	{
		List<IMDictItem> items = null;
		if (mode == 1)
			items = cnLogItems;
		else
			items = enLogItems;
		boolean result = false;
		if (TextUtils.isEmpty(logPath))
			return result;
		ObjectOutputStream ostream = null;
		try
		{
			// FileOutputStream truncates an existing log, so each save replaces the earlier file
			// instead of appending to it.
			ostream = new ObjectOutputStream(new FileOutputStream(logPath));
			ostream.writeObject(items);
			ostream.flush();
			ostream.close();
			result = true;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}

}

/*
 * Keeps one shared instance holding Chinese and English lists of dictionary items, and writes the
 * list for the current dictionary type to a log file under the app data directory using Java
 * serialization. getInstance must run before save, because it sets the context, the type and the
 * path that save depends on. Each call overwrites these on the shared instance.
 */
package com.tencent.qqpinyin.dict;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMDictItem;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户词典删除日志记录
 */
public class DictDeleteLog {

	private static DictDeleteLog instance;

	private List<IMDictItem> cnDictItems = null;

	private List<IMDictItem> enDictItems = null;

	private Context context = null;

	// 保存log的文件路径
	private String logPath = null;

	private static int logLimit = 2000;

	private int dictType;

	private DictDeleteLog() {
		cnDictItems = new ArrayList<IMDictItem>();
		enDictItems = new ArrayList<IMDictItem>();
	}

	/**
	 * Type 1 selects the Chinese list and log file, and any other value selects the English ones.
	 * The path is rebuilt on every call, so the last caller's type wins.
	 */
	public static DictDeleteLog getInstance(Context context, int type) {
		if (instance == null) {
			instance = new DictDeleteLog();
		}

		instance.context = context;
		instance.dictType = type;
		String strPathRoot = FileUtils.getAppDataDir(context);
		// 保存中文日志
		if (type == 1) {
			instance.logPath = strPathRoot
					+ context.getString(R.string.user_cn_dict_delete_log);
		}
		// 保存英文日志文件
		else {
			instance.logPath = strPathRoot
					+ context.getString(R.string.user_en_dict_delete_log);
		}

		return instance;
	}

	/**
	 * Replaces the whole file with the selected list, not appending. Returns false when the path
	 * is empty or when opening or writing throws, and true once the stream is flushed and closed.
	 */
	public boolean save() {
		List<IMDictItem> items = dictType == 1 ? cnDictItems : enDictItems;
		// log的文件路径为空则直接返回失败
		if (TextUtils.isEmpty(logPath))
			return false;
		ObjectOutputStream oos = null;
		// 将词条序列化并写入到文件中
		try {
			oos = new ObjectOutputStream(new FileOutputStream(logPath));
			oos.writeObject(items);
			oos.flush();
			oos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}

/*
 * Searches the online category dictionary catalog for a word. run() sets the target and temporary
 * paths, getCateDictSearchFile fetches JSON through DictConfigClient, and run() then sends
 * mSearchMsg whatever happened. errno 0 writes Content to the temporary file, replaces the target
 * and reports its path with what 2001. errno 1 gives 2003, errno 2 gives 2004, and a null reply or
 * any exception gives 2002.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.util.QFile;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCateDictXMLTask extends BaseTask {
	private Message mSearchMsg = null;
	private String dictXmlPath = null;
	private String tempFilePath = null;
	/* 查询单词，全局 */
	public static String searchStr = null;

	/** 是否从网络获取 */
	public boolean isDownloadFromServer = false;

	public SearchCateDictXMLTask(Context context, Handler handler, String searchStr) {
		super(context, handler);
		// The query is static, so each new task replaces the query that any later run uses.
		SearchCateDictXMLTask.searchStr = searchStr;
		mSearchMsg = new Message();
	}

	/**
	 * 通过联网查询分类词库目录内容
	 */
	private void getCateDictSearchFile() {
		try {
			JSONObject jobj = DictConfigClient.getInstance(context.getApplicationContext())
					.fetchDictInfo(searchStr, handler, 0.8, 0.2);

			if (jobj != null) {
				int status = -1;
				String content = null;
				// A JSONException sets status to -1, which matches no branch below, so what keeps
				// its value (0 for a new Message); a non-numeric errno instead reaches the outer
				// catch and gives 2002.
				try {
					status = (jobj.getString("errno") != null ? Integer
							.parseInt(jobj.getString("errno")) : -1);
					content = jobj.getString("Content");
				} catch (JSONException e) {
					e.printStackTrace();
					content = null;
					status = -1;
				}
				if (status == 0) {
					// 先写入临时文件，再替换目标文件
					File outFile = new File(tempFilePath);
					File parentFile = outFile.getParentFile();
					if (parentFile != null && !parentFile.exists()) {
						parentFile.mkdirs();
					}
					// The content is written in full before the target is deleted, so a failed
					// write throws to the outer catch and leaves the old catalog file in place.
					// getBytes uses the platform's default charset.
					FileOutputStream outStream = new FileOutputStream(outFile);
					outStream.write(content.getBytes());
					outStream.flush();
					outStream.close();
					
					QFile.delete(dictXmlPath);
					QFile.renameTo(tempFilePath, dictXmlPath);
					
					// 下载XML成功
					Bundle data = new Bundle();
					data.putString("path", dictXmlPath);
					mSearchMsg.setData(data);
					mSearchMsg.what = 2001;
				}
				else if (status == 1) {
					// 请求失败
					mSearchMsg.what = 2003;
				}
				else if (status == 2) {
					// 查询不到内容
					mSearchMsg.what = 2004;
				}
			}
			else {
				// 联网失败
				mSearchMsg.what = 2002;
			}

		} catch (Exception e) {
			mSearchMsg.what = 2002;
		}
	}

	private void removeFile(String targetFilePath) {
		File outFile = new File(targetFilePath);
		if (outFile.exists() && !outFile.isDirectory()) {
			outFile.delete();
		}
	}

	@Override
	public void run() {
		String pathString = context.getString(R.string.DictDownloadPath_category);
		dictXmlPath = pathString + "/" + "search_network_cate_catalog.xml";
		// Both paths must be set before getCateDictSearchFile runs, because it reads them.
		tempFilePath = dictXmlPath + ".tmp";
		getCateDictSearchFile();
		
		handler.sendMessage(mSearchMsg);
	}
}

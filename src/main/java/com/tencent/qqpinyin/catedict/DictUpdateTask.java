/*
 * Downloads one dictionary to filePath, installs it into the lexicon, and deletes the file.
 * Progress goes to the Handler as messages whose what is a status code and whose data carries the
 * task and dict ids. Codes seen here: 3 cancelled, 1 downloading, 0 downloaded, 4 download failed,
 * 5 installed, 6 install failed.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.LexiconManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 词库更新任务类
 */
public final class DictUpdateTask implements Runnable {

	/**
	 * 下载文件路径
	 */
	protected String filePath = null;

	/**
	 * Context
	 */
	protected Context context = null;

	/**
	 * 任务id
	 */
	protected String taskId = null;
	
	/**
	 * Handler
	 */
	protected Handler handler = null;
	
	/**
	 * dictId
	 */
	protected String dictId = null;
	
	/**
	 * 取消标记
	 */
	protected boolean paused = false;
	
	/**
	 * 构造函数
	 * 
	 * @param filePath
	 *            下载文件路径
	 */
	public DictUpdateTask(String taskId, String dictId, Context context, Handler handler,
			 String filePath) {
		
		this.taskId = taskId;
		this.dictId = dictId;
		this.context = context;
		this.handler = handler;
		this.filePath = filePath;
		this.paused = false;

	}

	/**
	 * 下载更新并安装词库
	 */
	@Override
	public final void run() {
		
		// A task whose paused flag is already set clears the flag and reports 3 without
		// downloading.
		if(paused) {
			paused = false;
			this.sendStatus(3);
			return;
		}

		// 发送“下载”消息
		this.sendStatus(1);

		// 下载文件
		int ret = requestUpdate();
		// The download result (0, 3 or 4) is sent before installing, so a listener sees 0 followed
		// by 5 or 6 on success.
		this.sendStatus(ret);
		
		if (ret == 0) {
			this.sendStatus(installDict(filePath));
		} 
		
		// Runs on every path after the download starts, so a failed or cancelled download also has
		// its file removed.
		new File(filePath).delete();
	}

	/**
	 * 发送下载状态信息
	 * @param status 下载状态
	 */
	private void sendStatus(int status) {

		if (this.handler != null) {
			Message message = new Message();
			message.what = status;
			Bundle data = new Bundle();
			data.putString("taskid", this.taskId);
			data.putString("dictid", this.dictId);
			message.setData(data);
			this.handler.sendMessage(message);
		}
	}

	/**
	 * 请求更新
	 * 
	 * @return 请求结果
	 */
	private int requestUpdate() {
		DictConfigClient dictCatalogClient = 
			DictConfigClient.getInstance(context.getApplicationContext());
		
		JSONObject jobj = dictCatalogClient.downloadDict(dictId, -1, 1, filePath, null, 1.0, 0.0);
		
		// Starting at -1 makes a null response or a JSON error count as failure.
		int errCode = -1;
		// Checked first, so a cancelled download reports 3 whatever the response holds.
		if (dictCatalogClient.isCancelled()) {
			errCode = 3;
		} else {
			if(jobj != null) {
				String s;
				try {
					s = jobj.getString("errno");
					if(s!=null){
						errCode = Integer.parseInt(s);
					} else {
						errCode = -1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Any errno other than 0 becomes 4; for example "2" gives 4.
			if(errCode == 0){
				errCode = 0;
			} else {
				errCode = 4;
			}
		}
		return errCode;
	}
	
	/**
	 * 导入词库，导入后删除该文件
	 * @param destFile 目标文件
	 * @return 安装结果，5为成功，6为失败
	 */
	private int installDict(String destFile) {
		int result;
		// Serializes reload and delete with other code synchronized on this same class object.
		synchronized (SubCateDictFragment.class) {
			LexiconManager.getInstance();
			if(LexiconManager.reload(destFile, LexiconManager.getLexicon(dictId))){
				result = 5;
			}else{
				result = 6;
			}
			new File(destFile).delete();
		}
		return result;
	}
	
}

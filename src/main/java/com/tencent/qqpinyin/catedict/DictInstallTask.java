/*
 * Fetches a dictionary by id through DictConfigClient into a temporary file, then reloads it into
 * LexiconManager, posting status codes with the task and dictionary ids to a Handler. run() sends
 * 1, then the request result (0, 3 or 4), and on 0 the install result (5 or 6). The temporary file
 * is deleted at the end whatever the outcome. The cancelled flag is checked only before starting.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.LexiconNode;
import com.tencent.qqpinyin.settings.LexiconManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DictInstallTask implements Runnable {
	protected String filePath = null;
	protected String dictId = null;
	protected String taskId = null;
	
	protected Context context = null;
	protected Handler handler = null;
	
	protected boolean cancelled;

	public DictInstallTask(String taskId, String dictId, Context context, Handler handler, String filePath) {
		this.taskId = taskId;
		this.dictId = dictId;
		this.context = context;
		this.handler = handler;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		if (cancelled) {
			cancelled = false;
			sendStatus(3);
			return;
		}

		sendStatus(1);

		int ret = requestDict();
		sendStatus(ret);

		if (ret == 0) {
			ret = installDict(filePath);
			sendStatus(ret);
		}

		File tempFile = new File(filePath);
		tempFile.delete();
	}
	
	/**
	 * Each message carries both "taskid" and "dictid" so a listener can match it to an entry.
	 */
	protected void sendStatus(int status) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = status;
			Bundle data = new Bundle();
			data.putString("taskid", taskId);
			data.putString("dictid", dictId);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns 3 if the client reports cancellation, 0 when the JSON reply's "errno" parses to 0,
	 * and 4 otherwise, including a null reply or a missing "errno".
	 */
	protected int requestDict() {
		DictConfigClient client = DictConfigClient.getInstance(context.getApplicationContext());
		JSONObject json = client.downloadDict(dictId, -1, 1, filePath, null, 1.0, 0);

		if (client.isCancelled()) {
			return 3;
		}

		int ret = -1;
		if (json != null) {
			try {
				String value = json.getString("errno");
				if (value != null)
					ret = Integer.parseInt(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret == 0 ? 0 : 4;
	}
	
	private int installDict(String path){
		// Locks the SubCateDictFragment class object, so lexicon reloads wait for any other block
		// holding that lock.
		synchronized (SubCateDictFragment.class) {
			LexiconManager dictParser = LexiconManager.getInstance();
			LexiconNode nodeNew = dictParser.getLexicon(dictId);
			int result = 6;
			if (dictParser.reload(path, nodeNew)) {
				result = 5;
			}else{
				result = 6;
			}
			File tempFile = new File(path);
			tempFile.delete();
			return result;
		}
	}
	
	
}

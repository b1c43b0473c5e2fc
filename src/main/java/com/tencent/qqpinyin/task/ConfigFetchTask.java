/*
 * Asks DictConfigClient whether a dictionary config file has an update, and records the reply
 * fields in the inherited message. what ends as 1 only when a JSON reply exists, all four fields
 * parse and errno is 0; every other path sets 2.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetchTask extends BaseTask {

	private String version;
	private String fileId;
	
	public ConfigFetchTask(Context ctx, Handler handler, String fileId, String version) {
		super(ctx, handler);

		this.version = version;
		this.fileId = fileId;

	}
	
	@Override
	public void run() {
		finished = false;

		// The handler is handed to checkDictUpdate rather than used here, and the path dff.txt
		// under the app data directory is passed in as an argument.
		JSONObject json = DictConfigClient.getInstance(context.getApplicationContext()).checkDictUpdate(String.valueOf(fileId), String.valueOf(version), -1, FileUtils.getAppDataDir(context) + "/dff.txt", handler, 1.0, 0.0);
		
		if (json != null){
			message.what = 1;
			
			Bundle bd = new Bundle();
			try {
				// setData comes after all four reads, so a missing key throws before the partly
				// filled bundle is attached. A reply whose only problem is a nonzero errno still
				// carries its fields.
				bd.putInt("Flags", json.getInt("Flags"));
				bd.putInt("Version", json.getInt("Version"));
				bd.putString("ModifyTime", json.getString("ModifyTime"));
				bd.putString("Content", json.getString("Content"));
				
				message.setData(bd);
				
				int errNo = json.getInt("errno");
				if (errNo != 0) {
					message.what = 2; // failed
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				message.what = 2; // failed
			}
			
		}else{
			message.what = 2;  // failed
		}
		
		finished = true;

	}

}

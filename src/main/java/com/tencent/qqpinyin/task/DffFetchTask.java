/*
 * Asks DictConfigClient whether dff.txt needs an update for the given key and value. It copies
 * Flags, Version, ModifyTime and Content from the reply into a Bundle on message. what ends as 1
 * only when a reply arrives, all fields parse and errno is 0, and as 2 otherwise. run does not
 * send the message; it only sets it and flips finished.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.network.DictConfigClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class DffFetchTask extends MessageTask
{
	private String requestKey;
	
	private String requestValue;
	
	public DffFetchTask(Context context, Handler handler, String key, String value) {
		super(context, handler);
		this.requestValue = value;
		this.requestKey = key;
	}

	@Override
	public final void run() {
		this.finished = false;
		JSONObject o = null;
		DictConfigClient client = DictConfigClient.getInstance(this.context.getApplicationContext());
		// String.valueOf turns a null field into the text "null" rather than passing null on.
		String key = String.valueOf(this.requestKey);
		String value = String.valueOf(this.requestValue);
		String filename = this.context.getApplicationInfo().dataDir + "/dff.txt";
		o = client.checkDictUpdate(key, value, -1, filename, this.handler, 1.0, 0.0);
		if (o != null) {
			this.message.what = 1;
			Bundle bundle = new Bundle();
			try {
				bundle.putInt("Flags", o.getInt("Flags"));
		        bundle.putInt("Version", o.getInt("Version"));
		        bundle.putString("ModifyTime", o.getString("ModifyTime"));
		        bundle.putString("Content", o.getString("Content"));
		        // The bundle is attached before errno is checked, so a nonzero errno still leaves
		        // the copied fields on a message whose what is 2.
		        this.message.setData(bundle);
		        if (o.getInt("errno") != 0) {
		        	this.message.what = 2;
				}
			} catch (JSONException e) {
				this.message.what = 2;
				e.printStackTrace();
			}
		} else {
			this.message.what = 2;
		}
		this.finished = true;
	}
}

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
		DictConfigClient client = DictConfigClient.getInstance(this._context.getApplicationContext());
		String key = String.valueOf(this.requestKey);
		String value = String.valueOf(this.requestValue);
		String filename = this._context.getApplicationInfo().dataDir + "/dff.txt";
		o = client.queryDictUpdate(key, value, this._handler);
		if (o != null) {
			this._message.what = 1;
			Bundle bundle = new Bundle();
			try {
				bundle.putInt("Flags", o.getInt("Flags"));
		        bundle.putInt("Version", o.getInt("Version"));
		        bundle.putString("ModifyTime", o.getString("ModifyTime"));
		        bundle.putString("Content", o.getString("Content"));
		        this._message.setData(bundle);
		        if (o.getInt("errno") != 0) {
		        	this._message.what = 2;
				}
			} catch (JSONException e) {
				this._message.what = 2;
				e.printStackTrace();
			}
		} else {
			this._message.what = 2;
		}
		this.finished = true;
	}
}

/*
 * Requests an update of the given type from UpdateService and reports the outcome to the handler:
 * what 3 for a non-zero ErrCode, 1 when Flags is 0, and 2 with the reply JSON text under "result"
 * otherwise. Nothing is sent when offline or when the reply is null.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultFetchTask implements Runnable {
	private Handler handler;
	private Context context;
	private int requestType;

	public static int FLAG_ONE = 1;
	public static int FLAG_TWO = 2;

	public ResultFetchTask(Context c, Handler h, int requestType) {
		this.handler = h;
		this.context = c;
		this.requestType = requestType;
	}

	public void run() {
		UpdateService us = UpdateService.getInstance(context);
		if (!UpdateService.isConnected(context)) {
			return;
		}

		JSONObject jo = us.requestUpdate(this.requestType);
		if (jo != null) {
			int errCode = 0;
			int flags = 0;

			// Missing keys keep 0, and a JSONException keeps whatever was read before it, so a
			// reply with neither key counts as what = 1.
			try {
				if (jo.has("ErrCode")) {
					errCode = jo.getInt("ErrCode");
				}

				if (jo.has("Flags")) {
					flags = jo.getInt("Flags");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Message m = new Message();
			if (errCode != 0) {
				m.what = 3;
			} else {
				if (flags == 0) {
					m.what = 1;
					
				} else {
					m.what = 2;
					
					Bundle b = new Bundle();
					b.putString("result", jo.toString());
					m.setData(b);
				}
			}
			
			handler.sendMessage(m);
		}
	}

}

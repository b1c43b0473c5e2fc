/*
 * Fetches the in-app activity config over HTTP, turns the JSON reply into a Bundle and posts the
 * outcome as a Message to the handler given at construction. parseResponse sets the message code
 * and updates the stored event settings. Result 0 stores the new content, result 2 or -1 clears it
 * through resetAct, and any other code reuses the cached content. A connection failure and
 * loadOffline both feed in a synthetic {result:1}, which takes the cached-content branch.
 */
package com.tencent.qqpinyin.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.transport.ConnectionException;
import com.tencent.qqpinyin.network.transport.HttpTransport;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.toolboard.BoardManager;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActFetchTask extends MessageTask {
	
	public ActFetchTask(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void run() {
		ActUrlBuilder builder = new ActUrlBuilder(context);
		String url = builder.buildUrl();
		// A fresh Message is created on each run, and parseResponse writes its what and obj
		// fields, so the message must exist before parsing starts.
		message = new Message();
		// On this path what is set to -1, but no message is posted, because postMessage sits only
		// in the else branch.
		if (url == null) {
			message.what = -1;
		} else {
			HttpTransport http = new HttpTransport();
			String proxy[] = UpdateService.detectProxy();
			if (proxy != null) {
				http.configure(url, 
						proxy[0], Integer.parseInt(proxy[1]));
			} else {
				http.setUrl(url);
			}
			try {
				HttpEntity content = http.request("GET", 1, null, null);
				if (content != null) {
					Bundle tmp = new Bundle();
					byte[] data = EntityUtils.toByteArray(content);
					// new String(data) decodes the bytes with the platform default charset.
					String tmpStr = new String(data);
					// On success, the tmp Bundle becomes message.obj.
					parseResponse(tmp, tmpStr);
				} else {
					message.what = -7;
				}
			} catch (ConnectionException e1) {
				Bundle actContent = new Bundle();
				try {
					// A connection failure is turned into result 1, so the content cached from the
					// last successful fetch is posted instead of an error code.
					parseResponse(actContent, "{result:1}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				e1.printStackTrace();
				
			} catch (Exception e) {
				e.printStackTrace();
				// The code -7 also covers a JSONException thrown by parseResponse for a malformed
				// reply.
				message.what = -7;
			}
			postMessage(message);
		}
	}

	public void loadOffline() {
		Bundle actContent = new Bundle();
		try {
			ActUrlBuilder builder = new ActUrlBuilder(context);
			parseResponse(actContent, "{result:1}");
			postMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseResponse(Bundle tmp, String tmpStr)
			throws JSONException {
		JSONObject jsonAct = new JSONObject(tmpStr);
		Bundle actResult = null;
		// If the "result" key is missing, result stays -1 and is handled like 2.
		int result = -1;
		if (jsonAct.has("result")) {
			result = jsonAct.getInt("result");
		}
		switch (result) {
		case 2:
		case -1:
			// Code 0 with no obj means there is no activity to show, and the stored activity state
			// is cleared.
			message.what = 0;
			tmp.putParcelable("data_act", null);
			resetAct();
			return;
		case 0:
			actResult = ActUrlBuilder.parseAct(jsonAct);
			SettingsManager.getInstance().setEventContent(tmpStr);
			String actTitle = actResult.getString("ActTitle");
			String actId = actResult.getString("actId");
			SettingsManager.getInstance().setEventVer(actId);
			SettingsManager.getInstance().setEventHaveNew(true);
			SettingsManager.getInstance().setEventBoardName(actTitle);
			SettingsManager.getInstance().setVisibleActivity(true);
			SettingsManager.getInstance().hasPendingWrites(16);
			break;
		default : {
			// 其他结果使用缓存的活动内容
			jsonAct = new JSONObject(SettingsManager.getInstance().getEventContent());
			actResult = ActUrlBuilder.parseAct(jsonAct);
		}
		}
		// The code is -2 when parseAct found no "act" object; otherwise it is 0 with the Bundle as
		// obj.
		boolean status = (actResult != null) ? false : true;
		tmp.putParcelable("data_act", actResult);
		if (status) {
			message.what = -2;
		} else {
			message.what = 0;
			message.obj = tmp;
		}
	}
	
	public static void resetAct() {
		// Clears the new-activity flag, its visibility, the stored content and the click count, so
		// a later default-branch parse finds no cached content.
		SettingsManager.getInstance().setEventHaveNew(false);
		SettingsManager.getInstance().setVisibleActivity(false);
		SettingsManager.getInstance().setEventContent(null);
		SettingsManager.getInstance().setEventClickTimes(0);
		SettingsManager.getInstance().hasPendingWrites(16);
		BoardManager.removeCache(1);
	}
	
}

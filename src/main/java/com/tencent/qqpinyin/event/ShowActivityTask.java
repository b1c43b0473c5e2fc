/*
 * Fetches an activity configuration over HTTP, parses it, caches it in settings and reports the
 * outcome to the task's handler as a Message. run builds the URL with ActEventLoader, applies any
 * detected proxy, and passes the response text to parseResponse, which fills the inherited message
 * field. A connection failure, or a call to reportFallback, replays the stored configuration
 * through the same parser by feeding it a result of 1. In the dispatched message, what 0 carries
 * the parsed Bundle in obj, or no obj after a reset; -2 means nothing could be parsed, and -7
 * means an empty entity or another failure.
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
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.toolboard.ToolboardManager;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowActivityTask extends BaseTask {

	private void init() {
		
	}

	public ShowActivityTask(Context context, Handler handler) {
		super(context, handler);
		init();
	}

	@Override
	public void run() {
		ActEventLoader helper = new ActEventLoader(context);
		String url = helper.buildActUrl();
		// message is an inherited field that parseResponse writes, so it must exist before any
		// parsing.
		message = new Message();
		if (url == null) {
			message.what = -1;
		} else {
			HttpTransport client = new HttpTransport();
			String[] proxy = UpdateService.detectProxy();
			// When a proxy is reported, its first entry is used as the host and its second is
			// parsed as an int port.
			if (proxy != null) {
				client.configure(url, proxy[0], Integer.parseInt(proxy[1]));
			} else {
				client.setUrl(url);
			}

			try {
				HttpEntity entity = client.request("GET", 1, null, null);
				if (entity != null) {
					Bundle data = new Bundle();
					byte[] bytes = EntityUtils.toByteArray(entity);
					// The bytes are decoded with the platform default charset.
					String response = new String(bytes);
					parseResponse(helper, data, response);
				} else {
					message.what = -7;
				}
			} catch (ConnectionException e) {
				try {
					parseResponse(helper, new Bundle(), "{result:1}");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				message.what = -7;
			}
			dispatchMessage(message);
		}
	}

	/**
	 * Replays the stored configuration without network and dispatches the result; it relies on
	 * message already being created, as run does.
	 */
	public void reportFallback() {
		try {
			ActEventLoader helper = new ActEventLoader(context);
			parseResponse(helper, new Bundle(), "{result:1}");
			dispatchMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseResponse(ActEventLoader helper, Bundle data, String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		// A reply with no result field is treated as -1 and clears the activity.
		int result = -1;
		if (json.has("result")) {
			result = json.getInt("result");
		}
		if (result == 2 || result == -1) {
			message.what = 0;
			data.putParcelable("data_act", null);
			resetActivity();
		} else {
			Bundle bundle = null;
			// Any result other than 0, such as 1, reuses the cached configuration instead of the
			// reply.
			boolean noProxy = result != 0;
			if (noProxy) {
				// The stored configuration must be valid JSON here, or JSONException reaches the
				// caller.
				JSONObject config = new JSONObject(SettingsManager.getInstance().getActConfig());
				bundle = helper.parseAct(config);
			} else {
				// Only a result of 0 stores the raw reply, the activity id, the title and the
				// enabled and shown flags in settings.
				bundle = helper.parseAct(json);
				// 将配置缓存
				SettingsManager.getInstance().setActConfig(response);
				String title = bundle.getString("ActTitle");
				String act = bundle.getString("actId");
				SettingsManager.getInstance().setActId(act);
				SettingsManager.getInstance().setActEnabled(true);
				SettingsManager.getInstance().setActTitle(title);
				SettingsManager.getInstance().setActShown(true);
				SettingsManager.getInstance().hasPendingWrites(16);
			}
			// noProxy is reused here to mean the parser returned no bundle, which yields -2.
			noProxy = bundle == null;
			data.putParcelable("data_act", bundle);
			if (!noProxy) {
				message.what = 0;
				message.obj = data;
			} else {
				message.what = -2;
			}
		}
	}

	/**
	 * Clears the enabled, shown, stored-configuration and state settings and evicts a cached
	 * toolboard.
	 */
	public static void resetActivity() {
		SettingsManager.getInstance().setActEnabled(false);
		SettingsManager.getInstance().setActShown(false);
		SettingsManager.getInstance().setActConfig(null);
		SettingsManager.getInstance().setActState(0);
		SettingsManager.getInstance().hasPendingWrites(16);
		ToolboardManager.removeCachedBoard(1);
	}
}

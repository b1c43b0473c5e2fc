/*
 * Queries the dictionary catalog for "index_trim.xml". When the reply's errno is 0, it stores the
 * reply's Version in the legacy SettingsManager if that differs from the saved one, or if
 * cate_catalog.xml is missing from the app data directory. It then posts what 5 for a stored
 * change, 6 for no change and -5 for any failure, and keeps finished false until that message is
 * sent.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.SettingsManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class IndexFetchTask extends MessageTask {
	public IndexFetchTask(Context context, Handler handler) {
		super(context, handler);
	}

	public final void run() {
		this.finished = false;

		int errno = -1;
		boolean updated = false;
		try {
			DictConfigClient client = DictConfigClient
					.getInstance(this.context.getApplicationContext());
			JSONObject result = client.queryCatalog("index_trim.xml",
					this.handler, 0.2, 0.0);

			if (result != null)
				try {
					// A missing Version or errno throws JSONException, and a non-numeric errno
					// throws NumberFormatException, which the outer block catches; both end as
					// errno -1 and what -5.
					String ver = result.getString("Version");
					String s = result.getString("errno");
					if (s != null)
						errno = Integer.parseInt(s);
					if (errno == 0) {
						File file = new File(this.context.getApplicationInfo().dataDir
								+ "/" + "cate_catalog.xml");
						if (file.exists()) {
							String current = SettingsManager.getLegacyInstance().getDictIndexVersion();
							if (!ver.equals(current)) {
								SettingsManager.getLegacyInstance().setDictIndexVersion(ver.toString());
								updated = true;
							}
						} else {
							// Without the local catalog file, the version is stored and updated is
							// set even when it equals the saved one; for example, saved "3" and
							// reply "3" still give what 5.
							SettingsManager.getLegacyInstance().setDictIndexVersion(ver.toString());
							updated = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errno = -1;
				}
		} catch (Exception e) {
			e.printStackTrace();
			errno = -1;
		}

		this.message = new Message();
		if ((updated) && (errno == 0)) {
			this.message.what = 5;
		} else if (errno == 0) {
			this.message.what = 6;
		} else {
			this.message.what = -5;
		}
		// With no handler, the result stays only in this.message, readable through getMessage.
		if (this.handler != null) {
			this.handler.sendMessage(this.message);
		}
		this.finished = true;
	}
}

/*
 * Checks whether the index trim version reported by DictConfigClient changed: it queries the
 * catalog for index_trim.xml and compares the returned Version with the one in SettingsManager. It
 * stores the new value and marks a change when they differ or when cate_catalog.xml is missing,
 * then posts what 5 for a change, 6 for errno 0 without a change, and -5 otherwise.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexTrimTask extends BaseTask {

	public IndexTrimTask(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void run() {

		finished = false;
		int errno = -1;
		boolean changed = false;
		// A failed query, a missing key or a non-numeric errno ends in one of the catches with
		// errno still -1, so the result is -5.
		try {
			JSONObject trimInfo = DictConfigClient.getInstance(
					context.getApplicationContext()).queryCatalog(
					"index_trim.xml", handler, 0.2, 0.0);
			if (trimInfo != null) {
				try {
					String ver = trimInfo.getString("Version");
					String strErrno = trimInfo.getString("errno");
					if (strErrno != null) {
						int parsedErrno = Integer.parseInt(strErrno);
						if (parsedErrno == 0) {
							File file = new File(FileUtils.getAppDataDir(context)
									+ "/cate_catalog.xml");
							if (file.exists()) {
								if (!ver
										.equals(SettingsManager.getInstance()
												.getIndexTrimVersion())) {
									SettingsManager.getInstance()
											.setIndexTrimVersion(ver.toString());
									changed = true;
								}
							} else {
								SettingsManager.getInstance()
										.setIndexTrimVersion(ver.toString());
								changed = true;
							}
						}
						// errno is only taken over once the version handling above succeeded
						errno = parsedErrno;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Replaces the message built by the base constructor with a new one.
		message = new Message();

		// Example: errno 0, Version "12" and a stored "11" with the catalog file present give what
		// = 5.
		if (changed && errno == 0) {
			message.what = 5;
		} else if (errno == 0) {
			message.what = 6;
		} else {
			message.what = -5;
		}

		if (handler != null) {
			handler.sendMessage(message);
		}

		finished = true;
	}
}

/*
 * Downloads the category catalog into cate_catalog.xml.tmp in the app data directory and, when the
 * reply's errno is 0, replaces cate_catalog.xml with it. finished is false while run executes. The
 * outcome goes to the handler as message.what: 1 on success and a mapped error code otherwise.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryCatalogTask extends MessageTask
{
	public CategoryCatalogTask(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public final void run() {
		this.finished = false;
		try {
			String fileFullPath = this.context.getApplicationInfo().dataDir + "/cate_catalog.xml";	
			String newFileFullPath = this.context.getApplicationInfo().dataDir + "/cate_catalog.xml.tmp";
			JSONObject o = DictConfigClient.getInstance(this.context.getApplicationContext()).downloadDict("index_trim.xml", -1, 1, newFileFullPath, this.handler, 0.8, 0.2);
			if (o != null) {
				int errno = -1;
				try {
					String s = (String)o.getString("errno");
					if (s != null) {
						// A non-numeric errno throws NumberFormatException, which the inner
						// JSONException catch does not handle, so the outer catch reports 2.
						errno = Integer.parseInt(s);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (errno == 0) {
					// replace the catalog with the freshly downloaded temp file
					FileUtils.deleteFile(fileFullPath);
					FileUtils.renameFile(newFileFullPath, fileFullPath);
					this.message.what = 1;
				} else {
					// An errno of -100 becomes -3 and -3 becomes -2; any other nonzero value
					// becomes 2, including the default -1 kept when the errno string is missing.
					this.message.what = errno == -100 ? -3 : (errno == -3 ? -2 : 2);
				}
			} else {
				this.message.what = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.message.what = 2;
		}
		if (this.handler != null) {
			this.handler.sendMessage(this.message);
		}
		this.finished = true;
	}
}

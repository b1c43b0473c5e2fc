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
			String fileFullPath = this._context.getApplicationInfo().dataDir + "/cate_catalog.xml";	
			String newFileFullPath = this._context.getApplicationInfo().dataDir + "/cate_catalog.xml.tmp";
			JSONObject o = DictConfigClient.getInstance(this._context.getApplicationContext()).downloadDict("index_trim.xml", newFileFullPath, this._handler, 0.8, 0.2);
			if (o != null) {
				int errno = -1;
				try {
					String s = (String)o.getString("errno");
					if (s != null) {
						errno = Integer.parseInt(s);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (errno == 0) {
					// replace the catalog with the freshly downloaded temp file
					FileUtils.deleteFile(fileFullPath);
					FileUtils.renameFile(newFileFullPath, fileFullPath);
					this._message.what = 1;
				} else {
					this._message.what = errno == -100 ? -3 : (errno == -3 ? -2 : 2);
				}
			} else {
				this._message.what = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this._message.what = 2;
		}
		if (this._handler != null) {
			this._handler.sendMessage(this._message);
		}
		this.finished = true;
	}
}

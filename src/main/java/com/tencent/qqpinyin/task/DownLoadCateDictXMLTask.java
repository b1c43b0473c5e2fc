/*
 * Downloads the category dictionary catalog to a temporary file and, when the server reports errno
 * 0, replaces the catalog with it, then sends the result code to the handler. Codes: 1 success, -3
 * for errno -100, -2 for errno -3, and 2 for other errors, a null reply or any exception.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.util.QFile;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadCateDictXMLTask extends BaseTask {

	public DownLoadCateDictXMLTask(Context context, Handler handler)
	{
		super(context, handler);
	}

	@Override
	public void run()
	{
		// finished is false while running and becomes true once the result message has been sent.
		finished = false;
		try
		{
			int errCode = -1;
			String strPath = context.getString(R.string.cate_dict_path) + "/cate_catalog.xml";
			String strTempPath =  context.getString(R.string.cate_dict_path) + "/cate_catalog.xml.tmp";

			DictConfigClient manager = DictConfigClient.getInstance(context.getApplicationContext());

			// 从网上下载目录
			String jStr = "index_trim.xml";
			JSONObject retObj = manager.downloadDict(jStr, -1, 1, strTempPath, handler, 0.8, 0.2);

			if (retObj != null)
			{
				try
				{
					// A missing errno throws JSONException and leaves errCode at -1, reported as
					// 2; a non-numeric errno reaches the outer catch, also 2.
					String errcode = retObj.getString("errno");
					if (errcode != null)
					{
						errCode = Integer.parseInt(errcode);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (errCode == 0)
				{
					// if success, rename cate_catalog.xml.tmp to cate_catalog.xml
					QFile.delete(strPath);
					QFile.renameTo(strTempPath, strPath);
					message.what = 1;
				} else
				{
					if (errCode == -100)
					{
						message.what = -3;
					} else if (errCode == -3)
					{
						message.what = -2;
					} else
					{
						message.what = 2;
					}
				}
			} else
			{
				message.what = 2;
			}
		} catch (Exception e)
		{
			e.printStackTrace();

			message.what = 2;
		}

		if (handler != null)
		{
			handler.sendMessage(message);
		}
		finished = true;
	}

}

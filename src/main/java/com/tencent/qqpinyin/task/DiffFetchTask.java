/*
 * Fetches dictionary diff information through DictConfigClient.reportDownload, passing a path to
 * dff.txt under the app data directory, and turns the JSON reply into one message for the handler:
 * what holds the outcome, arg1 a state, and a Bundle the raw fields.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DiffFetchTask extends BaseTask {

	private String url, param;

	public DiffFetchTask(Context context, Handler handler, String url, String param) {
		super(context, handler);

		this.param = param;
		this.url = url;
	}

	@Override
	public void run() {
		finished = false;

		JSONObject jo = DictConfigClient.getInstance(context
				.getApplicationContext()).reportDownload(url,param,-1, FileUtils.getAppDataDir(context)+"/dff.txt",null,1.0,0.0);
		// Stays -1 when the reply is null or errno is absent, which ends in the what = 3 branch.
		int errno = -1;
		int diffSize = 0;
		int version = 0;
		String content = null;

		if(jo != null){
			try {
				String strErrno = jo.getString("errno");
				if (strErrno != null) {
					errno = Integer.parseInt(strErrno);
				}
				diffSize=jo.getInt("DiffSize");
				content=jo.getString("Content");
				version=Integer.parseInt(jo.getString("Version"));
				// An empty Content is turned into null so the state choice below treats it as
				// absent.
				if(content.equals("")){
					content=null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				message.what = 3;
			}


		}

		// errno 1 or 2 gives what = 1 with no arg1 or Bundle; for errno 0, DiffSize 0 and Content
		// "" the state is 1, while DiffSize 5 gives 2 whatever Content holds.
		if(errno == 1 || errno == 2){
			message.what = 1;
		}
		else if(errno == 0){
			message.what = 1;

			int state;
			//有差异
			if(diffSize>0){
				state=2;
			}
			//没差异但需要下载新词库
			else if(content!=null){
				state=4;
			}
			//没差异不需要下载词库
			else{
				state=1;
			}

			message.arg1 = state;

			Bundle bundle = new Bundle();
			bundle.putInt("DiffSize", diffSize);
			bundle.putString("Content", content);
			bundle.putInt("Version", version);
			message.setData(bundle);
		}
		else if(errno == -100) {
			message.what = -3;
	    }
		else{
			message.what = 3;
		}

		if (handler != null) {
			handler.sendMessage(message);
		}

		finished = true;
	}

}

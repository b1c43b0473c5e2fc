package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.network.NetUtil;

public class DownLoadFileTask extends BaseTask {
	
	private NetUtil  mNetUtil;
	private String	 mOutFileName;
	private String   mFileUrl;

	public DownLoadFileTask(Context ctx, Handler handler, String url,String outFileName)
	{
		super(ctx, handler);
		
		mFileUrl = url;
		mOutFileName = outFileName;
	}
	
	@Override
	public void run()
	{
		// Results: 1 means success, -3 passes through, anything else becomes 2. A result of 2 is
		// never sent. After a cancel nothing is sent and finished stays false.
		int what = 2;
				
		mNetUtil = NetUtil.getInstance(context);
		finished = false;
		
		int  downLoadResult = 0;
		downLoadResult = mNetUtil.downLoadFile(mFileUrl, mOutFileName, handler);
		
		if (!mNetUtil.isCancel() )
		{
			if (downLoadResult == 1)
				what = 1;// successed
			else if (downLoadResult == -3)
				what = -3;
			else 
				what = 2;// download failed
			
		    if (handler != null && what!= 2) {
			 handler.sendEmptyMessage(what);
		    }
			finished = true;
		}
		
	}

}

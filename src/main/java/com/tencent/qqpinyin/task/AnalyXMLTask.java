package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.settings.DictUpdateData;

public class AnalyXMLTask extends BaseTask
{
    private String mXMLFileName;

    public AnalyXMLTask(Context context, Handler handler, String xmlFileName)
    {
        super(context, handler);
        mXMLFileName = xmlFileName;
    }

    public void run()
    {
        setFlag(false);
        
        DictUpdateData mDictUpdateData = DictUpdateData.getInstance(mContext, mXMLFileName);
        if(mDictUpdateData==null) //解析错误
        {
        	mMsg.what = 2;
        } else {
        	mMsg.what = 1;
        }
        
    	if (mHandler != null) {
    		mHandler.sendMessage(mMsg);
    	}

        setFlag(true);
    }
}

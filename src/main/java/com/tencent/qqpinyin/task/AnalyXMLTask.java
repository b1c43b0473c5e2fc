/*
 * Loads category dictionary update data from the given XML file and tells the handler the result,
 * with what 1 when an instance comes back and 2 when it is null. The finished flag is false while
 * this runs and true after sending.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.dict.CateDictUpdateData;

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
        finished = false;
        
        CateDictUpdateData mDictUpdateData = CateDictUpdateData.getInstance(context, mXMLFileName);
        if(mDictUpdateData==null) //解析错误
        {
        	message.what = 2;
        } else {
        	message.what = 1;
        }
        
    	if (handler != null) {
    		handler.sendMessage(message);
    	}

        finished = true;
    }
}

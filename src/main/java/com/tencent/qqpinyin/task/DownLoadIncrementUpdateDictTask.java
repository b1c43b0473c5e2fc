package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadIncrementUpdateDictTask extends BaseTask {
    private String mVersion;
    private String mDictId;
    
    public DownLoadIncrementUpdateDictTask(Context context, Handler handler,  String dictId, String version)
    {
        super(context, handler);  
        mVersion = version;  
        mDictId = dictId;
    }
    
    @Override
    public void run() {
        mFlag = false;
        
        JSONObject jsobj = null;
        jsobj = DictConfigClient.getInstance(mContext.getApplicationContext()).checkDictUpdate(String.valueOf(mDictId),  String.valueOf(mVersion), -1, 
                mContext.getString(R.string.sys_dict_path) + "/dff.txt", mHandler, 1.0, 0);
        if(jsobj != null){
            mMsg.what = 1;
            final Bundle b = new Bundle();
            try {
                b.putInt("Flags", jsobj.getInt("Flags"));
                b.putInt("Version", jsobj.getInt("Version"));
                b.putString("ModifyTime", jsobj.getString("ModifyTime"));
                b.putString("Content", jsobj.getString("Content"));
                mMsg.setData(b);
                
                if(jsobj.getInt("errno") != 0){
                    mMsg.what = 2;
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
                mMsg.what = 2;
            }  
        }else {
            mMsg.what = 2;
        }
        mFlag = true;
    }
    
    
}

/*
 * Runs one incremental dictionary update check through DictConfigClient and turns the JSON reply
 * into the task's message. A reply that parses with errno 0 gives what 1 and a Bundle of Flags,
 * Version, ModifyTime and Content. A null reply, a missing or mistyped key, or a nonzero errno
 * gives what 2. The finished flag is cleared first and set last, so a caller polling it sees true
 * only after message is filled.
 */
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
        finished = false;
        
        JSONObject jsobj = null;
        // The target file is the sys_dict_path string resource with "/dff.txt" appended, and the
        // task's handler is handed on to the client.
        jsobj = DictConfigClient.getInstance(context.getApplicationContext()).checkDictUpdate(String.valueOf(mDictId),  String.valueOf(mVersion), -1, 
                context.getString(R.string.sys_dict_path) + "/dff.txt", handler, 1.0, 0);
        if(jsobj != null){
            message.what = 1;
            final Bundle b = new Bundle();
            try {
                b.putInt("Flags", jsobj.getInt("Flags"));
                b.putInt("Version", jsobj.getInt("Version"));
                b.putString("ModifyTime", jsobj.getString("ModifyTime"));
                b.putString("Content", jsobj.getString("Content"));
                // The Bundle is attached before errno is read, so a reply with a nonzero errno
                // still carries its parsed fields even though what ends as 2.
                message.setData(b);
                
                if(jsobj.getInt("errno") != 0){
                    message.what = 2;
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
                message.what = 2;
            }  
        }else {
            message.what = 2;
        }
        finished = true;
    }
    
    
}

/*
 * Asks the dictionary config service whether the category dictionary with the given id and version
 * has an update, then turns the JSON reply into a handler message. errno 1 or 2 gives what 1 with
 * no data, and errno 0 gives what 1 plus a flag in arg1 and a Bundle of DiffSize, Content and
 * Version. errno -100 gives what -3, and anything else, including no reply, gives what 3.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查分类词库更新
 */
public class CheckCateDictIncrementUpdateTask extends BaseTask{
    private String mVersion, mDictId;
    
    public CheckCateDictIncrementUpdateTask(Context context, Handler handler, String id, String version) {
        super(context, handler);
        mVersion = version;
        mDictId = id;
    }
    
    @Override
    public void run() {
        
        // 任务完成的状态标识
        finished = false;
        
        // Stays -1 when the reply is null, which leads to the what = 3 branch.
        int errNo = -1;// XML请求结果
        int DiffSize = 0;
        int version = 0;
        String Content = null;
        JSONObject cateDictUpdateInfo = DictConfigClient.getInstance(context
                .getApplicationContext()).reportDownload(
                        mDictId,
                        mVersion,
                        -1,
                        context.getString(R.string.cate_dict_app_root_path)
                                + "/dff.txt", null, 1, 0);
        if (cateDictUpdateInfo != null) {
            try {
                String tErrorStr = cateDictUpdateInfo.getString("errno");
                if (tErrorStr != null) {
                    errNo = Integer.parseInt(tErrorStr);
                } else {
                    errNo = -1;
                }

                DiffSize = cateDictUpdateInfo.getInt("DiffSize");
                Content = cateDictUpdateInfo.getString("Content");
                version = Integer.parseInt(cateDictUpdateInfo
                        .getString("Version"));
                // An empty Content becomes null, so it cannot select flag 4 below.
                if (Content.equals("")) {
                    Content = null;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                // The errno branches below always reassign what. A reply whose errno parsed to 0
                // but which lacks DiffSize still ends as what 1 with DiffSize 0.
                message.what = 3;
            }
        }
        
        if(errNo == 1 || errNo == 2) {
            // 资料和数据库一致性，但是词库有更新
            message.what = 1;
        } 
        else if (errNo == 0) {
            //词库没有更新，也没有被删除 
            message.what = 1;

            // A positive DiffSize wins over Content: DiffSize 10 with Content "x" gives flag 2,
            // DiffSize 0 with Content "x" gives 4, and neither gives 1.
            int flag = 1;
            if(DiffSize > 0) {
                flag = 2;
            } else if (Content != null) {
                flag = 4;
            }
            
            message.arg1 = flag;
            Bundle dictIdVersion = new Bundle();
            dictIdVersion.putInt("DiffSize", DiffSize);
            dictIdVersion.putString("Content", Content);
            dictIdVersion.putInt("Version", version);
            
            message.setData(dictIdVersion);
        } else if (errNo == -100){
            message.what = -3;
        } else {
            // 其他返回码均提示更新服务器异常
            message.what = 3;
        }
        
        
        if (handler != null) {
            handler.sendMessage(message);
        }

        finished = true;
    }
}

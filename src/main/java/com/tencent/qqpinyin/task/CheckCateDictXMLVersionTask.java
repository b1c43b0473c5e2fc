/*
 * Checks the category catalog version on the server to decide whether the local catalog needs
 * refreshing. It queries the catalog for index_trim.xml, and when errno is 0 it stores the server
 * version in ConfigSetting if the local cate_catalog.xml is absent or the stored version differs.
 * The handler gets what 5 for a change, 6 for no change and -5 for any failure.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.ConfigSetting;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查 分类网络
 */
public class CheckCateDictXMLVersionTask extends BaseTask{
	public CheckCateDictXMLVersionTask(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void run() {
		finished = false;
		boolean hasVersionChange = false; //是否有更新
		int errNo = -1;//反馈的结果，默认为失败
		try{
	        JSONObject cateDictIndexVersion = DictConfigClient.getInstance(context
	            .getApplicationContext()).queryCatalog(
	                    "index_trim.xml", handler, 0.2, 0);
			if (cateDictIndexVersion != null) {
			    try {
                    String nVersion = cateDictIndexVersion.getString("Version");
                    String tErrorStr = cateDictIndexVersion.getString("errno");
                    if(tErrorStr != null) {
                        errNo =  Integer.parseInt(tErrorStr);
                    }
                    
                    // The stored version is written before the handler is told, so the next check
                    // compares against it. For example, stored "3", server "4" and an existing
                    // file store "4" and report 5.
                    if(errNo == 0) {
                        File fileCheck = new File(context
                                .getString(R.string.cate_dict_app_root_path)
                                + "/cate_catalog.xml");
                        
                        // 如果本地没有分类xml数据 直接更新
                        if(fileCheck.exists()) {
                            if(!nVersion.equals(ConfigSetting.getInstance(context).getDictIndexVersion()))
                            {
                                ConfigSetting.getInstance(context).setDictIndexVersion(nVersion.toString());
                                hasVersionChange = true;
                            }
                        } else {
                            ConfigSetting.getInstance(context).setDictIndexVersion(nVersion.toString());
                            hasVersionChange = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errNo = -1;//异常时默认为错误
                }
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any exception, from the JSON or the network call, resets errNo to -1, so the message
			// below reports -5 even if errno had already parsed.
			errNo = -1;//网络异常时默认为错误
		}
		message = new Message();
		
		// 1、需要更新同时成功  2、不需要更新
		if(hasVersionChange && errNo==0)
			message.what = 5;
		else if(errNo==0)
		    message.what = 6;
		else
		    message.what = -5;
		
        if (handler != null) {
            handler.sendMessage(message);
        }

		finished = true;
	}
	
}

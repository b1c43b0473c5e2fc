/*
 * Requests update information from UpdateService for the given update type and reports it to the
 * handler. It sends what 3 when ErrCode is non-zero, 1 when Flags is 0, and otherwise 2 with the
 * whole reply as a JSON string under "result". No message is sent when there is no connection or
 * no reply.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateTask implements Runnable {
    public static int AUTO_CHECK = 1;
    public static int HAND_CHECK = 2;
	private Handler mHandler;
	private Context mContext;
	private int updateType;

	public CheckUpdateTask(Context context, Handler handler, int updateType) {
		mHandler = handler;
		mContext = context;
		this.updateType = updateType;
	}

	/**
	 * 发送检测包获取版本信息（Flags 0--不需要更新，其他--需要更新）
	 * 1、不更新
	 * 2、更新
	 * 3、检测失败
	 */
	@Override
	public void run() {
		UpdateService instance = UpdateService.getInstance(mContext);
		//判断网络是否可用
	    if(UpdateService.isConnected(mContext)) {
    		JSONObject jsonObj = instance.requestUpdate(updateType);
    		int errCode = 0;
    		int flags = 0;
    		if (jsonObj != null)
    		{
    			try {
					errCode = jsonObj.getInt("ErrCode");
					flags = jsonObj.getInt("Flags");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message message = new Message();
    			if(errCode!=0) {
    			    message.what = 3;
				} else if (flags == 0) {//不需要更新
					message.what = 1;
				} else {
				    message.what = 2;
					Bundle data = new Bundle();
					data.putString("result", jsonObj.toString());
					message.setData(data);
				}
				mHandler.sendMessage(message);
    	    }
    	}
		return;
	}
}

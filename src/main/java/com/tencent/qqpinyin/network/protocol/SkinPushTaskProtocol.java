/*
 * Turns a skin push message into a command Bundle, but only when the push task applies and the
 * pushed skin is not already known to SkinManager.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpinyin.settings.SkinManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 下载皮肤处理协议类
 *
 */
public class SkinPushTaskProtocol extends AbstractPushTaskProtocol {
    private final String TAG = "SkinPushTaskProtocol";
       
    final String skin_url = "http://mh.shuru.qq.com/skin/cgi-bin/skin?";
    
    /**
     * Keys read from the push message; only skinID and skinName are read by execute.
     */
    final String SKIN_PUSH_TASK_SKINTYPEID = "skinTypeID";
    final String SKIN_PUSH_TASK_SKINTYPENAME = "skinTypeName";
    final String SKIN_PUSH_TASK_SKINID = "skinID";
    final String SKIN_PUSH_TASK_SKINNAME = "skinName";

    SkinPushTaskProtocol (Context context,JSONObject jsonobj) {
        super(context,jsonobj);
    }
    
    @Override
    public Bundle execute() {
        Bundle bundle = null;
        if(needUpdate() && mTaskServerMsgJson != null) {
            try {
                String strUrlDetail = mTaskServerMsgJson.getString(SKIN_PUSH_TASK_SKINID);
                String skinName = mTaskServerMsgJson.getString(SKIN_PUSH_TASK_SKINNAME);
                if(SkinManager.getInstance(mContext).getSkinById(Long.valueOf(strUrlDetail)) == null) {// 皮肤里没有此款皮肤
                    bundle = new Bundle();
                    bundle.putString("skinname",skinName);
                    // The id is passed on as the original string, not the parsed long.
                    bundle.putString("skinid",strUrlDetail);
                    bundle.putInt("cmdCode", 2000);
                    bundle.putString("appverconfigkey", mTaskVersionKey);
                    bundle.putInt("ver", mTaskVersion);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }
}

/*
 * Turns a user-level push message into a command Bundle carrying its content text, with cmdCode
 * 2200.
 */
package com.tencent.qqpinyin.network.protocol;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public class UserLevelPushProtocol extends AbstractPushTaskProtocol {
    /**
     * Used both as the key read from the push JSON and as the key of the text in the returned
     * Bundle.
     */
    public static String USER_LEVEL_PUSH_MSG = "content";

    UserLevelPushProtocol(Context context,JSONObject jsonobj) {
        super(context,jsonobj);
    }
    
    @Override
    public Bundle execute() {
        Bundle bundle = null;
        if(needUpdate() && mTaskServerMsgJson != null) {
            try {
                Bundle result = new Bundle();
                result.putString(USER_LEVEL_PUSH_MSG, mTaskServerMsgJson.getString(USER_LEVEL_PUSH_MSG));
                result.putInt("cmdCode", 2200);
                result.putString("appverconfigkey", mTaskVersionKey);
                result.putInt("ver", mTaskVersion);
                bundle = result;
            } catch (Exception e) {
            }
        }
        return bundle;
    }
}

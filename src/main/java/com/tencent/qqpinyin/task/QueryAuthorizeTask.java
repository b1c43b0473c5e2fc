package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.network.ConfigApiClient;

import org.json.JSONObject;

/**
 * Asks whether the user allowed moving the earlier QQ input account's data. mAuthStatus is 0
 * while the user has not answered, 1 when allowed and 2 when refused. The handler gets what 0
 * when the reply arrived and 1 when the request failed.
 */
public class QueryAuthorizeTask extends BaseTask {

    public volatile int mAuthStatus = 0;

    public QueryAuthorizeTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void run() {
        JSONObject data = ConfigApiClient.getInstance().requestDataMove(context, "query_authorize", null);
        if (data != null) {
            mAuthStatus = data.optInt("authorize", 0);
        }
        finished = true;
        if (handler != null) {
            handler.sendEmptyMessage(data != null ? 0 : 1);
        }
    }
}

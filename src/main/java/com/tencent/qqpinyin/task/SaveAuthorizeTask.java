package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.network.ConfigApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stores the user's answer, mAuthorized, to moving the earlier QQ input account's data. mStatus
 * is 1 once the server stored it. The handler gets what 0 when the reply arrived and 1 when the
 * request failed.
 */
public class SaveAuthorizeTask extends BaseTask {

    public volatile boolean mAuthorized = true;
    public volatile int mStatus = 0;

    public SaveAuthorizeTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void run() {
        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue("authorize", mAuthorized ? 1 : 2));
        JSONObject data = ConfigApiClient.getInstance().requestDataMove(context, "save_authorize", params);
        if (data != null) {
            mStatus = 1;
        }
        finished = true;
        if (handler != null) {
            handler.sendEmptyMessage(data != null ? 0 : 1);
        }
    }
}

package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.network.ConfigApiClient;

import org.json.JSONObject;

/**
 * Moves the earlier account's data to this account. mStatus is 1 once the server reports it moved, 0 otherwise. The handler gets what 0 when the reply arrived, so mStatus can be read, and 1 when the
 * request failed.
 */
public class DataMoveTask extends BaseTask {

    public volatile int mStatus = 0;

    public DataMoveTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void run() {
        JSONObject data = ConfigApiClient.getInstance().requestDataMove(context, "transfer", null);
        if (data != null) {
            mStatus = data.optInt("moved") == 1 ? 1 : 0;
        }
        finished = true;
        if (handler != null) {
            handler.sendEmptyMessage(data != null ? 0 : 1);
        }
    }
}

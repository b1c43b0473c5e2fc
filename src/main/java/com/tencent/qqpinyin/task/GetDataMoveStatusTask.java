package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.network.ConfigApiClient;

import org.json.JSONObject;

/**
 * Asks whether the earlier account's data was already moved here. mStatus is 1 when it was, 0 when not. The handler gets what 0 when the reply arrived, so mStatus can be read, and 1 when the
 * request failed.
 */
public class GetDataMoveStatusTask extends BaseTask {

    public volatile int mStatus = 0;

    public GetDataMoveStatusTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void run() {
        JSONObject data = ConfigApiClient.getInstance().requestDataMove(context, "transfer_status", null);
        if (data != null) {
            mStatus = data.optInt("moved") == 1 ? 1 : 0;
        }
        finished = true;
        if (handler != null) {
            handler.sendEmptyMessage(data != null ? 0 : 1);
        }
    }
}

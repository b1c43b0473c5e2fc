package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.network.ConfigApiClient;

import org.json.JSONObject;

/**
 * Asks whether the earlier QQ input account has data to move. mStatus is 1 when it has, 2 when not. The handler gets what 0 when the reply arrived, so mStatus can be read, and 1 when the
 * request failed.
 */
public class GetExistQQTransferDataTask extends BaseTask {

    public volatile int mStatus = 2;

    public GetExistQQTransferDataTask(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Runs the query on the calling thread. Returns 0 when the reply arrived, 1 when it did not.
     */
    public int getExistTransferDataStatus() {
        JSONObject data = ConfigApiClient.getInstance().requestDataMove(context, "has_data", null);
        if (data == null) {
            return 1;
        }
        mStatus = data.optInt("exist") == 1 ? 1 : 2;
        return 0;
    }

    @Override
    public void run() {
        int result = getExistTransferDataStatus();
        finished = true;
        if (handler != null) {
            handler.sendEmptyMessage(result);
        }
    }
}

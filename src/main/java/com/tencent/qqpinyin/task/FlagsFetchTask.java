/*
 * Asks UpdateService for the reply to queryId and turns it into one Message on callback. The
 * Message has what 3 when ErrCode is nonzero, what 1 when Flags is zero, and otherwise what 2 with
 * the full JSON text under the bundle key "result". Nothing is sent when there is no connection or
 * the reply is null.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlagsFetchTask implements Runnable {
    private Context context;

    private Handler callback;

    private int queryId;

    /**
     * These match the what values 2 and 1 that run sets, though run uses literals rather than
     * these fields.
     */
    public static int RESULT_WITH_FLAGS = 2;

    public static int RESULT_NO_FLAGS = 1;

    public FlagsFetchTask(Context context, Handler callback, int id) {
        this.callback = callback;
        this.context = context;
        this.queryId = id;
    }

    public final void run() {
        UpdateService downloader = UpdateService.getInstance(this.context);
        int errCode = 0;
        int flags = 0;
        JSONObject result = null;
        if (UpdateService.isConnected(context)) {
            result = downloader.requestUpdate(this.queryId);
            if (result != null) {
                try {
                    // Absent keys keep their 0 default, so a reply with neither key is reported as
                    // what 1.
                    if (result.has("ErrCode"))
                        errCode = result.getInt("ErrCode");
                    if (result.has("Flags"))
                        flags = result.getInt("Flags");
                } catch (JSONException e) {
                    // If ErrCode is not an int, getInt throws before Flags is read, so both stay 0
                    // and the result is what 1.
                    e.printStackTrace();
                }
                Message message = new Message();
                if (errCode != 0) {
                    message.what = 3;
                } else if (flags == 0) {
                    message.what = 1;
                } else {
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result.toString());
                    message.setData(bundle);
                }
                callback.sendMessage(message);
            }
        }
    }
}

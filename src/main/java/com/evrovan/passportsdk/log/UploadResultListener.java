package com.evrovan.passportsdk.log;

import com.evrovan.passportsdk.IResponseUIListener;

import org.json.JSONObject;

/**
 * Hands the outcome of one log upload back to LogManager with the log's type.
 */
public class UploadResultListener implements IResponseUIListener {

    private final LogManager manager;
    private final int type;

    public UploadResultListener(LogManager manager, int type) {
        this.manager = manager;
        this.type = type;
    }

    @Override
    public void onSuccess(JSONObject result) {
        LogManager.notifyUploadSuccess(manager, type, result);
    }

    @Override
    public void onFail(int errCode, String errMsg) {
        LogManager.onUploadFailure(manager, type, errCode + ":" + errMsg);
    }
}

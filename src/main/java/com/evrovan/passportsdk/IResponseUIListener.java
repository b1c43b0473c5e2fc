package com.evrovan.passportsdk;

import org.json.JSONObject;

/**
 * Result of a passport call: the server's JSON answer on success, an error code and message on
 * failure.
 */
public interface IResponseUIListener {

    void onSuccess(JSONObject result);

    void onFail(int errCode, String errMsg);
}

/*
 * POSTs the app key and token lifetime to the authorisation host's /v1/token path, with app id and
 * uuid as request headers, and parses a 200 reply body as a CreateTokenResponse. fetch stores a
 * failure reason in mError and returns null, and execute picks the success or failure callback
 * from that result. Without a listener the request still runs but nothing is reported.
 */
package com.evrovan.speech.auth;

import android.content.Context;

import com.evrovan.speech.auth.v1.CreateTokenResponse;
import com.evrovan.speech.sogocommon.utils.SogoConstants;
import com.evrovan.speech.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the authorisation service for an access token valid for aliveTime seconds. The reply body is
 * a serialized CreateTokenResponse. execute runs the request on the calling thread, which must not
 * be the main thread, and reports to the listener.
 */
public class TokenFetchTask {
    private static final String TAG = "TokenFetchTask";

    private final long mAliveTime;
    private final String mAppKey;
    private final String mAppId;
    private final String mUuid;
    private final TokenFetchListener mListener;
    /**
     * Reason for the last failure: "http " plus the status, or an exception's message. execute
     * reads it only after a null response.
     */
    private String mError;

    public TokenFetchTask(Context context, long aliveTime, String appKey, String appId, String uuid,
                          TokenFetchListener listener) {
        mAliveTime = aliveTime;
        mAppKey = appKey;
        mAppId = appId;
        mUuid = uuid;
        mListener = listener;
    }

    public void execute(Void unused) {
        // Blocks the calling thread for the whole network round trip.
        CreateTokenResponse response = fetch();
        if (mListener == null) {
            return;
        }
        if (response != null) {
            mListener.onTokenFetchSucc(response);
        } else {
            mListener.onTokenFetchFailed(mError);
        }
    }

    private CreateTokenResponse fetch() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL("https://" + SogoConstants.URL_CONSTANT.URL_AUTHORITY + ":"
                    + SogoConstants.URL_CONSTANT.AUTHORITY_PORT + "/v1/token");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The connect and each read wait at most 5000 ms before throwing, which ends in the
            // catch below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // String.valueOf sends a null id as the text "null" instead of throwing.
            connection.setRequestProperty("appid", String.valueOf(mAppId));
            connection.setRequestProperty("uuid", String.valueOf(mUuid));
            // Example: appKey "a b" with aliveTime 3600 gives the body appkey=a+b&exp=3600.
            String body = "appkey=" + URLEncoder.encode(String.valueOf(mAppKey), "utf-8")
                    + "&exp=" + mAliveTime;
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("utf-8"));
            out.close();
            // Any status other than 200, other 2xx codes included, is a failure, and the body is
            // not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                mError = "http " + connection.getResponseCode();
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The whole body is gathered in 1 KB pieces first, because parseFrom takes the
            // complete byte array.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return CreateTokenResponse.parseFrom(bytes.toByteArray());
        } catch (Exception e) {
            LogUtil.e(TAG, "fetch token failed:" + e.getMessage());
            mError = String.valueOf(e.getMessage());
            return null;
        } finally {
            // Runs on every path, so the connection is released after success, HTTP failure or
            // exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface TokenFetchListener {
        void onTokenFetchSucc(CreateTokenResponse response);

        void onTokenFetchFailed(String errMsg);
    }
}

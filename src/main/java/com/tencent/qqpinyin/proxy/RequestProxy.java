/*
 * Sends one encrypted HTTP request and returns the response body as a plain string.
 * fetchWithMethod builds the parameter list and picks the encryption mode from the method name. It
 * opens the connection through HttpConnector and lets a RawStringParser callback turn the response
 * into text. An AppException becomes a JSON error string from toErrorJson instead of being thrown,
 * and an opened connection is disconnected in the finally block.
 */
package com.tencent.qqpinyin.proxy;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.EncryptedListRequest;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestProxy {
    /**
     * Passes "get", which does not match "post", so the default ENCRYPT_WALL mode is used.
     */
    public static String fetch(String url, String orgData) {
        return fetchWithMethod(url, orgData, "get");
    }
    /**
     *
     * @param url
     * @param orgData
     * @param requestMethod "post" or "get"
     * @return string data
     */
    public static String fetchWithMethod(String url, String orgData, String requestMethod) {
        List<KeyValue> params = new ArrayList<KeyValue>();
        KeyValue kv = null;
        // A null orgData sends the request with an empty parameter list instead of an "orgdata"
        // entry.
        if(orgData != null) {
            kv = new KeyValue("orgdata", orgData);
            params.add(kv);
        }

        Request.RequestMethod method = Request.RequestMethod.ENCRYPT_WALL;
        // The match is exact and case-sensitive: "POST" or any other value keeps ENCRYPT_WALL, and
        // only "post" moves the query parameter into the request body.
        if ("post".equals(requestMethod)) {
            method = Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY;
        }

        EncryptedListRequest request = new EncryptedListRequest(QQPYInputMethodApplication.getApplictionContext(), url, params, method);
        request.setCacheEnabled(false);
        request.setCacheName(url);
        // The anonymous RawStringParser subclass makes parseResponse yield the body text, which is
        // why the result can be cast to String below.
        request.setCallback(new RawStringParser() {});
        HttpURLConnection connection = null;
        try {
            connection = HttpConnector.openConnection(request.getRequest(), null);
            return (String) request.getRequest().callback.parseResponse(connection, request.getRequest());
        } catch (AppException e) {
            e.printStackTrace();
            // Callers get a JSON error string instead of an exception, so they must inspect the
            // returned text to tell failure from success.
            return toErrorJson(e);
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds an object such as type, responseMessage, statusCode 404 and code -1; code -1 is in
     * every error result, and a null responseMessage leaves that key out because JSONObject.put
     * removes keys given null.
     */
    private static String toErrorJson(AppException e) {
        String type = e.type + "";
        int statusCode = e.statusCode;
        String responseMessage = e.responseMessage;
        JSONObject res = new JSONObject();
        try {
            res.put("type", type);
            res.put("responseMessage", responseMessage);
            res.put("statusCode", statusCode);
            // The user-facing msg is added only when the privacy agreement check returns true;
            // otherwise the error carries codes alone.
            boolean isAgree = PrivacyStateUtils.checkAndReportAgreement(QQPYInputMethodApplication.getApplictionContext());
            if (isAgree) {
                res.put("msg", "网络异常，请重试");
            }
            res.put("code", -1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return res.toString();
    }
}

/*
 * Sends the home module's HTTP calls through the skinstore request classes and hands back the raw
 * response text. requestJson turns a JSON parameter string into key-value pairs and queues an
 * encrypted request on RequestManager, giving the response text to the caller's callback while it
 * is parsed. postForm and uploadFiles instead open the connection themselves and return the body
 * as a String on the calling thread. Both of those share buildErrorJson, so a failed request comes
 * back as a JSON string rather than as an exception.
 */
package com.tencent.qqpinyin.home.http;

import android.text.TextUtils;

import com.tencent.qqpinyin.common.view.JsonUtils;
import com.tencent.qqpinyin.common.api.StringCallback;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.EncryptedListRequest;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.IEntity;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeHttpClient {

    /**
     * Each top-level key of param becomes one KeyValue, so {"a":1,"b":"x"} yields two pairs, and
     * an empty or null param sends none. The request runs after it is added to RequestManager, so
     * this method returns before any response arrives.
     */
    public static void requestJson(final StringCallback callback, String url,String param) {
        List<KeyValue> keyValueList = new ArrayList<>();
        if(!TextUtils.isEmpty(param)) {
            Map<String, Object> paramsMap = JsonUtils.fromJsonMap(param);
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                KeyValue keyValue = new KeyValue(entry.getKey(), entry.getValue());
                keyValueList.add(keyValue);
            }
        }
        EncryptedListRequest<HomeHttpJsonResult> encryptedRequest = new EncryptedListRequest<HomeHttpJsonResult>(AppContextHolder.getInstance().getContext(), url, keyValueList);
        encryptedRequest.setCallback(new JsonDataParser() {

            @Override
            protected IEntity parseString(final String s) throws AppException {
                return parseJsonResult(s);
            }

            @Override
            protected IEntity parseDataEntity(String s) throws AppException {
                return parseJsonResult(s);
            }

            // Both parse hooks come here, so the callback receives the unparsed response string
            // first; the base parser then builds the entity that is cast to HomeHttpJsonResult.
            protected HomeHttpJsonResult parseJsonResult(String responseString) throws AppException {
                if(callback != null) {
                    callback.onResult(responseString);
                }
                return (HomeHttpJsonResult) super.parseDataEntity(responseString);
            }
        });
        RequestManager.getInstance().addRequest(encryptedRequest.getRequest());
    }

    /**
     * Returns only after the response has been parsed, giving the body text, or buildErrorJson's
     * output when an AppException is thrown. A non-null param is sent as the single pair
     * orgdata=param, and a null param sends no pairs.
     */
    public static String postForm(String url,String param,String method) {
        List<KeyValue> keyValueList = new ArrayList<>();
        if(param != null) {
            KeyValue keyValue = new KeyValue("orgdata", param);
            keyValueList.add(keyValue);
        }
        // Only the exact lower-case string "post" moves the parameters into the POST body; any
        // other method, including "POST" or null, keeps ENCRYPT_WALL, because equals is
        // case-sensitive.
        Request.RequestMethod m = Request.RequestMethod.ENCRYPT_WALL;
        if("post".equals(method)) {
            m = Request.RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY;
        }
        EncryptedListRequest<HomeHttpStringResult> encryptedRequest = new EncryptedListRequest<HomeHttpStringResult>(
                AppContextHolder.getInstance().getContext(), url, keyValueList, m);
        encryptedRequest.setCacheEnabled(false);
        encryptedRequest.setTag(url);
        // HomeHttpStringResult returns the response text unchanged, which is why the parsed result
        // below can be cast to String.
        encryptedRequest.setCallback(new HomeHttpStringResult() {
        });
        HttpURLConnection con = null;
        try {
            con = HttpConnector.openConnection(encryptedRequest.getRequest(), null);
            Object result = encryptedRequest.getRequest().callback.parseResponse(con, encryptedRequest.getRequest());
            return (String) result;
        } catch (AppException e) {
            e.printStackTrace();
            return buildErrorJson(e);
        } finally {
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Packs the exception into a JSON string with code -1, so callers can tell a failure from a
     * normal body. The type is stored in its string form through the concatenation, and statusCode
     * is stored as a number: a status of 500 gives "statusCode":500 alongside "code":-1. msg is
     * added only when PrivacyStateUtils.checkAndReportAgreement(null) returns true. If a
     * JSONException occurs, it is printed and whatever was put so far is returned.
     */
    private static String buildErrorJson(AppException e) {
        String type = "" + e.type;
        int statusCode = e.statusCode;
        String result = e.responseMessage;
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("responseMessage", result);
            json.put("statusCode", statusCode);
            if(PrivacyStateUtils.checkAndReportAgreement(null)) {
                json.put("msg", "网络异常，请重试");
            }
            json.put("code", -1);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Sends param as the raw POST body together with the listed files on the calling thread, with
     * retries turned off. Like postForm, it returns the body text or buildErrorJson's output.
     */
    public static String uploadFiles(String url,String param,List<String> files) {
        Request<HomeHttpStringResult>  request = new Request<HomeHttpStringResult>(AppContextHolder.getInstance().getContext(), Request.RequestMethod.POST, url);
        request.setRetryEnabled(false);
        request.setPostParams(false);
        request.setTag(url);
        request.postContent = param;
        request.setCallback(new HomeHttpStringResult() {
        });
        ArrayList<FileEntity> fileEntityList = new ArrayList<>();
        // Each entry is a JSON object string read for fileName, name, filePath and fileType, which
        // is stored as mimeType. A missing key becomes the text "null" through String.valueOf.
        for (String s : files) {
            Map<String, Object> map = JsonUtils.fromJsonMap(s);
            FileEntity param1 = new FileEntity();
            param1.fileName = String.valueOf(map.get("fileName"));
            param1.name = String.valueOf(map.get("name"));
            param1.filePath = String.valueOf(map.get("filePath"));
            param1.mimeType = String.valueOf(map.get("fileType"));
            fileEntityList.add(param1);
        }
        request.files = fileEntityList;
        HttpURLConnection con = null;
        try {
            con = HttpConnector.openConnection(request, null);
            Object result = request.callback.parseResponse(con, request);
            return (String) result;
        } catch (AppException e) {
            e.printStackTrace();
            return buildErrorJson(e);
        } finally {
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }
}

/*
 * Validates a JSON response body and hands back its text, throwing AppException when the body is
 * not valid JSON or reports a non-zero status.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser extends AbstractResponseHandler<String> {

    @Override
    protected String parseString(String str) throws AppException{
        return deleteQuietly(str);
    }

    protected String deleteQuietly(final String body) throws AppException {
        // An empty or null body returns this empty string without any status check, so callers
        // cannot tell it from a real payload by exception alone.
        String result = "";
        if (TextUtils.isEmpty(body)) {
            return result;
        }
        try {
            JSONObject jObj = new JSONObject(body);
            ResponseInfo info = new ResponseInfo();
            info.status = jObj.optInt("status");
            // A non-null "code" overrides "status": {"status":0,"code":5} ends with status 5 and
            // throws, while a missing or null "code" keeps the "status" value, which itself
            // defaults to 0.
            if (!jObj.isNull("code")) {
                info.status = jObj.optInt("code", -1);
            }
            info.msg = jObj.optString("msg", "");
            info.timestamp = jObj.optInt("timestamp");
            if (info.status != 0) {
                throw new AppException(info.status, info.msg);
            }
            result = jObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new AppException(AppException.ErrorType.JSON, e.getMessage());
        }

        return result;
    }
}

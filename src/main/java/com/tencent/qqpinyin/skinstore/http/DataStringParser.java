/*
 * Unwraps a JSON envelope and returns its "data" member as a string. It throws AppException when
 * the status is nonzero or the text is not JSON, and returns null for empty input.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataStringParser extends AbstractResponseHandler<String> {

    protected String parseDataString(String rawString) throws AppException {
        String dataString = null;
        if (!TextUtils.isEmpty(rawString)) {
            try {
                JSONObject json = new JSONObject(rawString);
                ResponseInfo info = new ResponseInfo();

                info.msg = json.optString("msg", "");
                info.status = json.optInt("status", -1);
                // A non-null "code" overrides "status", so {"status":0,"code":5,"msg":"x"} throws
                // AppException(5, "x").
                if (!json.isNull("code")) {
                    info.status = json.optInt("code", -1);
                }

                // optString gives "" when "data" is missing, and the JSON text when it holds an
                // object or array.
                dataString = json.optString("data");
                if (info.status != 0) {
                    throw new AppException(info.status, info.msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                throw new AppException(AppException.ErrorType.JSON, e.getMessage());
            }
        }

        return dataString;
    }

    @Override
    protected String parseString(String rawString) throws AppException {
        return parseDataString(rawString);
    }

}

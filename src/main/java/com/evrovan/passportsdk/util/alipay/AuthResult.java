/*
 * Parses the map the Alipay SDK returns after sign-in. The constructor copies resultStatus, result
 * and memo, then splits result on '&' and each pair at its first '=', keeping only the result
 * code, auth code and user id. A null map leaves every field null, and an empty result leaves the
 * three parsed fields null. Getters return what was found or null.
 */
package com.evrovan.passportsdk.util.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The answer of the Alipay sign-in SDK: its resultStatus, result and memo, and from the result
 * string ("k=v&k=v") the result code, auth code and user id.
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;
    private String userId;

    /**
     * removeBrackets strips the quotes and braces the SDK may put around each value.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Example: result_code="200"&auth_code="xyz" with removeBrackets gives resultCode 200 and
        // authCode xyz; without it the quotes stay in the values.
        for (String pair : result.split("&")) {
            // The split is at the first '=', so a value may itself contain '='; a pair without '='
            // is skipped.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                value = strip(value);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            } else if ("user_id".equals(key) || "alipay_open_id".equals(key)) {
                userId = value;
            }
        }
    }

    private static String strip(String value) {
        // Removes at most one leading and one trailing character, each on its own, e.g. {abc}
        // becomes abc and "abc becomes abc.
        if (value.startsWith("\"") || value.startsWith("{")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"") || value.endsWith("}")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // Shows only the raw fields; the parsed code, auth code and user id are not included.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}

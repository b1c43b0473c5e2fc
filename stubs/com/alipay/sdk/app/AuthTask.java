// Stand-in for the Alipay SDK's sign-in task. The Alipay app is never installed here, so each
// sign-in ends as when the user cancels: the result carries the cancel status and no auth code.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    /** resultStatus of a sign-in the user backed out of; only "9000" means success. */
    public static final String STATUS_USER_CANCEL = "6001";

    public AuthTask(Activity activity) {
    }

    /** Blocks until the sign-in ends; returns its resultStatus, result and memo. */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", STATUS_USER_CANCEL);
        result.put("result", "");
        result.put("memo", "cancelled");
        return result;
    }
}

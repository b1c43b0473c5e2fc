/*
 * Signs a user in with Weibo, then exchanges the Weibo token for a passport session. login keeps
 * the callbacks in static fields and starts SogouAssistActivity, which reads mAuthListener, so the
 * fields must be set before that activity starts. When Weibo answers, the assist activity is
 * closed and the token is signed and posted to the Weibo address. A passport answer is stored as
 * the session, the sgid and the user info before the caller's listener is told.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.activity.SogouAssistActivity;
import com.evrovan.passportsdk.http.HttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo sign-in. SogouAssistActivity runs the Weibo SDK's authorization and answers
 * mAuthListener; the Weibo token is then exchanged for a passport session. The fields are static
 * because the activity reads them rather than receiving them.
 */
public class WeiboLoginManager {

    public static AuthInfo mAuthInfo;
    public static SsoHandler mSsoHandler;
    public static WeiboAuthListener mAuthListener;
    public static IResponseUIListener mIResponseUIListener;

    /**
     * The outcome goes to listener: the passport session answer, or a failure; backing out of
     * Weibo fails with ERR_CODE_LOGIN_CANCEL.
     */
    public static void login(final Activity activity, String appKey, String redirectUrl,
            final String clientId, final String clientSecret, final IResponseUIListener listener) {
        // The application context outlives the calling activity, which may be finished by the time
        // the HTTP callbacks run.
        final Context context = activity.getApplicationContext();
        // Each call overwrites the static listeners, so when logins overlap only the latest one
        // gets an answer.
        mIResponseUIListener = listener;
        mAuthListener = new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // The assist activity is closed before the outcome is handled, so it does not stay
                // above the caller's screen.
                SogouAssistActivity.finishInstance();
                loginSogouPassport(context, clientId, clientSecret, values, listener);
            }

            @Override
            public void onCancel() {
                SogouAssistActivity.finishInstance();
                listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
            }
        };
        Intent intent = new Intent(activity, SogouAssistActivity.class);
        intent.putExtra("appId", appKey);
        intent.putExtra("redirectUrl", redirectUrl);
        activity.startActivity(intent);
    }

    private static void loginSogouPassport(final Context context, String clientId, String clientSecret,
            Bundle values, final IResponseUIListener listener) {
        HttpRequest request = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_AUTH_WEIBO, 11, 0,
                new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The session is replaced, not merged, and it is saved before the sgid is
                        // read. A failing read therefore still leaves the session stored while the
                        // caller gets onFail with -8.
                        LoginSessionManager.getInstance(context).saveUserInfo(result, false);
                        try {
                            // The sgid is optional; when the answer has none, the stored sgid is
                            // left as it was.
                            if (result.has("sgid")) {
                                PreferenceUtil.setSgid(context, result.getString("sgid"));
                            }
                        } catch (JSONException e) {
                            listener.onFail(-8, e.toString());
                            return;
                        }
                        PreferenceUtil.setUserinfo(context, result.toString(), LoginManagerFactory.ProviderType.WEIBO.toString());
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        listener.onFail(errCode, errMsg);
                    }
                });
        // A LinkedHashMap keeps the order in which the parameters are put, and that order is the
        // one the signature is computed over.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", values.getString("access_token"));
        params.put("client_id", clientId);
        params.put("expires_in", values.getString("expires_in"));
        params.put("instance_id", MobileUtil.getInstanceId(context));
        // Weibo's "uid" is sent as "openid".
        params.put("openid", values.getString("uid"));
        // The code is computed over the five parameters above together with clientSecret, before
        // "code" itself is added.
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
        request.setParams(params);
        request.execute();
    }
}

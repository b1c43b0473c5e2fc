/*
 * Runs an Alipay-based login in stages. login() requests storage and phone-state permissions,
 * requestAlipaySign() sends locally built auth content to the passport server for a signature, and
 * authAlipay() hands the signed string to the Alipay AuthTask on a worker thread. A successful
 * authorization code is then exchanged with the passport server for a session, which is saved to
 * preferences. The fields listener and isThirdParty are set by login() and read by every later
 * stage, so a second login() before the first finishes sends the first flow's callbacks to the new
 * listener.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.evrovan.passportsdk.http.PassportRequest;
import com.evrovan.passportsdk.i.Action0;
import com.evrovan.passportsdk.permission.AndPermissionUtils;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.passportsdk.util.ResourceUtil;
import com.evrovan.passportsdk.util.alipay.AuthInfoUtil;
import com.evrovan.passportsdk.util.alipay.AuthResult;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ALIPAYLoginManager extends BaseLoginManager implements IOtherSettingManager{
    /**
     * Process-wide object created by getInstance. The constructor stays public, so an object built
     * directly is a separate instance.
     */
    public static ALIPAYLoginManager instance = null;
    private String appId = null;
    private String pid = null;
    private IResponseUIListener listener;
    private boolean isThirdParty = false;

    public ALIPAYLoginManager(Context context, String clientId, String serverUrl, String appId, String pid){
        super(clientId, serverUrl, context);
        this.appId = appId;
        this.pid = pid;
    }

    /**
     * Double-checked creation: only the first call's context, clientId, serverUrl, appId and pid
     * are used, and later calls return that same object and ignore their arguments.
     */
    public static ALIPAYLoginManager getInstance(Context context, String clientId, String serverUrl, String appId, String pid){

        if(instance == null){
            synchronized (ALIPAYLoginManager.class) {
                if(instance == null){
                    instance = new ALIPAYLoginManager(context, clientId, serverUrl, appId, pid);
                }
            }
        }
        return instance;
    }

    @Override
    public void login(final Activity activity, String scope, IResponseUIListener listener, boolean isThirdParty){
        // These are stored on the instance because the sign and auth callbacks below read the
        // fields; isThirdParty is later sent as isthird 1 or 0.
        this.listener = listener;
        this.isThirdParty = isThirdParty;

        // Request code 1. The first Action0 continues with requestAlipaySign; the second reports
        // ERR_CODE_LOGIN_NOT_AUTH_APP with a localized refusal message.
        AndPermissionUtils.requestPermission(activity, 1, null, new Action0() {
            @Override
            public void call() {
                Logger.d("ALIPAYLoginManager", "start ssOAuthCode oAuthInfo,appId=" + appId + ",pid=" + pid);
                requestAlipaySign(activity);
            }
        }, new Action0() {
            @Override
            public void call() {
                if(ALIPAYLoginManager.this.listener != null){
                    ALIPAYLoginManager.this.listener.onFail(PassportConstant.ERR_CODE_LOGIN_NOT_AUTH_APP, ResourceUtil.getString(context, "passport_error_permission_refused", "申请登录所需权限被拒绝"));
                }
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
    }

    /**
     * Runs AuthTask.authV2 on a new thread, so the results and failures reported from it reach the
     * listener on that worker thread rather than the caller's. On success it passes the auth code
     * and user id on to the passport exchange.
     */
    private void authAlipay(final Activity activity, final String authInfo) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(activity);
                Map<String, String> resultMap = authTask.authV2(authInfo, true);
                // A null result map from the SDK is reported as code -11 with the
                // passport_error_return_empty text.
                if(resultMap == null){
                    if(listener != null){
                        listener.onFail(-11,
                                ResourceUtil.getString(context, "passport_error_return_empty", "返回信息为空"));
                    }
                    return;
                }
                AuthResult authResult = new AuthResult(resultMap, true);
                String resultStatus = authResult.getResultStatus();
                Logger.d("ALIPAYLoginManager","authResult=" + authResult);

                // 判断resultStatus 为“9000”且result_code
                // 为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000")
                        && TextUtils.equals(authResult.getResultCode(), "200")) {
                    final String code = authResult.getAuthCode();
                    String uid = authResult.getUserId();
                    loginSogouPassport(code,uid,isThirdParty);
                } else {
                    // Both values must match, so status 9000 with result code 100 still lands
                    // here: -11, with the status appended to the failure text.
                    if(listener != null){
                        // 失败情况
                        listener.onFail(-11,
                                ResourceUtil.getString(context, "passport_error_login_fail", "登录失败") + resultStatus);
                    }
                }
            }
        };
        // 登陆鉴权需要 异步调用
        Thread loginThread = new Thread(authRunnable);
        loginThread.start();
    }


    private void requestAlipaySign(final Activity activity){
        // The same params map feeds both the sign content sent to the server and the final auth
        // string built after signing, so the two come from identical values.
        final Map<String, String> params = AuthInfoUtil.buildAuthInfoMap(pid, appId, clientId, true);
        String code = AuthInfoUtil.buildSignContent(params);
        Logger.d("ALIPAYLoginManager", "[getAlipaySign] code=" + code);

        // This local listener shadows the listener field, which is why the outer callback is
        // reached through ALIPAYLoginManager.this.listener.
        IResponseUIListener listener = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Logger.d("ALIPAYLoginManager", "[getAlipaySign.onSuccess] "+" result=" + result.toString());

                    // getString throws JSONException when sign is absent, and the catch below
                    // turns that into code -8; an empty sign is reported as -11 instead.
                    String sign = result.getString("sign");
                    if(TextUtils.isEmpty(sign)){
                        if(ALIPAYLoginManager.this.listener != null){
                            ALIPAYLoginManager.this.listener.onFail(
                                    -11,
                                    ResourceUtil.getString(context, "passport_error_login_fail", "登录失败"));
                        }
                        return;
                    }

                    // The signature is URL-encoded as UTF-8 before being appended as the last
                    // parameter of the auth string handed to authAlipay.
                    String sign_ret = URLEncoder.encode(sign,"UTF-8");
                    String authInfo = AuthInfoUtil.buildAuthParam(params) + "&sign=" + sign_ret;
                    authAlipay(activity, authInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("ALIPAYLoginManager",e);
                    if(ALIPAYLoginManager.this.listener != null){
                        ALIPAYLoginManager.this.listener.onFail(-8, e.toString());
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Server or transport errors from the sign request are forwarded with their
                // original code and message.
                Logger.i("ALIPAYLoginManager", "[getAlipaySign.onFail] errCode=" + errCode + ",errMsg=" + errMsg);
                if(ALIPAYLoginManager.this.listener != null){
                    ALIPAYLoginManager.this.listener.onFail(errCode, errMsg);
                }
            }
        };

        // Sign request; whether it is encrypted follows the global Configs.isEncrypt() flag set by
        // Configs.Builder.init.
        PassportRequest request = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_AUTH_ALIPAY_SIGN, 11, 0, Configs.isEncrypt(), listener);
        MobileUtil.getInstanceId(context);
        HashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("clientId", clientId);// client_id
        map.put("appKey", appId);
        // src carries the sign content built from params, which the server signs; provider is the
        // fixed value 24.
        map.put("provider", "24");
        map.put("src", code);
        request.setParams(map);
        request.execute();

    }


    /**
     * Exchanges the Alipay authorization code for a passport session. userId is only logged, while
     * code is sent as tcode.
     */
    private void loginSogouPassport(String code, String userId, boolean isThirdParty) {
        Logger.d("ALIPAYLoginManager", "[loginSogouPassport] code=" + code + "userId" +userId);
        IResponseUIListener l = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Logger.d("ALIPAYLoginManager", "[loginSogouPassport.onSuccess] [login sg passport] result=" + result.toString());
                    // The session is saved, then the sgid (when present) and the raw JSON are
                    // stored, and only then is onSuccess called, so the caller sees state that is
                    // already persisted.
                    LoginSessionManager.getInstance(context).saveUserInfo(result, false);
                    if(result.has("sgid")){
                        PreferenceUtil.setSgid(context, result.getString("sgid"));
                    }
                    String userInfo = result.toString();
                    // The full response JSON is stored as user info, tagged with the ALIPAY
                    // provider type name.
                    PreferenceUtil.setUserinfo(context, userInfo, LoginManagerFactory.ProviderType.ALIPAY.toString());
                    if(listener != null){
                        listener.onSuccess(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(listener != null){
                        // Reached when getString fails on sgid; reported as -8 with the exception
                        // text.
                        listener.onFail(-8, e.toString());
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i("ALIPAYLoginManager", "[loginSogouPassport.onFail] [login sg passport] errCode=" + errCode + ",errMsg=" + errMsg);
                if(listener != null){
                    listener.onFail(errCode, errMsg);
                }
            }
        };
        PassportRequest request = new PassportRequest(context, PassportInternalConstant.PASSPORT_URL_AUTH_ALIPAY, 11, 0, Configs.isEncrypt(), l);
        String instanceId = MobileUtil.getInstanceId(context);
        HashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("type", "wap");
        map.put("client_id", clientId);// client_id
        // Computed before tcode and the later entries are added, so it covers only type and
        // client_id together with clientSecret; moving this line changes the value sent.
        map.put("code", CommonUtil.getParamsMD5(map, clientSecret));
        map.put("tcode", code);
        map.put("client_id", clientId);
        map.put("instance_id", instanceId);
        // isthird is 1 for a third-party login and 0 otherwise; third_appid sends the appId given
        // at construction.
        map.put("isthird",isThirdParty?"1":"0");
        map.put("third_appid", appId);
        request.setParams(map);
        request.execute();
    }

    /**
     * @function 是否支持sso登录
     */
    @Override
    public boolean isSupportSSOLogin(Activity activity) {
        // SSO login is never offered for this provider, whatever the activity.
        return false;
    }

    /**
     * @function 是否已安装支付宝
     */
    @Override
    public boolean isInstalled(Activity activity) {
        // Checks for the Alipay app by its package name.
        return CommonUtil.isInstalledApp(activity, "com.eg.android.AlipayGphone");
    }

    @Override
    public void destroy() {

    }
}

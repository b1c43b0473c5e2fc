/*
 * Runs a QQ login through the Tencent SDK and turns its result into a passport session. login()
 * stores the caller's listener, wraps it with getQQListener into the SDK listener that
 * staticGetQQListener hands out, and starts QQAssistActivity. When the SDK completes, that
 * listener strips openid, access_token and expires_in from the response, primes mTencent with them
 * and calls loginSogouPassport. That method posts the values, signed with the client secret, to
 * the passport auth URL and on success stores the session, sgid, user info and login type "1" in
 * preferences. The singleton and the static mTencent, mListener and mQQListener are shared
 * process-wide, and destroy() clears all of them.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.QQAssistActivity;
import com.evrovan.passportsdk.http.HttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginManager extends BaseLoginManager implements IOtherSettingManager {
    
    public static final int REQUEST_CODE = 60000;
    
    /**
     * Process-wide singleton, created lazily by getInstance and cleared by destroy.
     */
    private static QQLoginManager instance;

    private Context context;
    
    /**
     * Set by login and cleared by destroy; being static, it outlives any one instance.
     */
    public static IResponseUIListener mListener;
    
    /**
     * Replaced each time a new instance is constructed, so it always uses the mobileAppId of the
     * newest instance; destroy sets it to null.
     */
    public static com.tencent.tauth.Tencent mTencent;
    /**
     * Listener built by the latest login call; staticGetQQListener prefers it over the default
     * listener.
     */
    public static com.tencent.tauth.IUiListener mQQListener;
    
    private String mobileAppId;

    private String clientId;

    private String clientSecret;
    
    private String instanceId;
    
    /**
     * Recorded by login; while false, getUserInfo skips the SDK session check and answers from
     * cached user info alone.
     */
    private boolean ssoSupported;
    
    protected QQLoginManager(Context context, String mobileAppId, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        // Keeps the application context rather than the passed one, so the singleton does not hold
        // on to an Activity.
        this.context = context.getApplicationContext();
        this.instanceId = MobileUtil.getInstanceId(this.context);
        this.mobileAppId = mobileAppId;

        Logger.i("QQLoginManager", String.format("[QQLoginManager] mContext=%s, mClientId=%s, mobileAppId=%s, mInstanceId=%s",
                this.context, this.clientId, mobileAppId, instanceId));

        ConfigUtils.checkArgs("[QQLoginManager] mobileAppId", mobileAppId);
        
        mTencent = com.tencent.tauth.Tencent.createInstance(mobileAppId, this.context);
    }

    /**
     * Lazy singleton: once an instance exists, the arguments are ignored, so a later call with a
     * different clientId still returns the first instance.
     */
    public static synchronized ILoginManager getInstance(Context context, String mobileAppId, String clientId, String clientSecret) {
        if (instance == null) {
            instance = new QQLoginManager(context, mobileAppId, clientId, clientSecret);
        }
        return instance;
    }

    /**
     * Reads back the keys written by saveInstanceState; returns null if any of the three is
     * missing or empty, otherwise delegates, so an existing instance still wins.
     */
    public static ILoginManager getInstance(Context context, Bundle bundle) {

        String mobileAppId =  bundle.getString("mobileAppId");
        String clientId = bundle.getString("clientId");
        String clientSecret = bundle.getString("clientSecret");
        if (!TextUtils.isEmpty(mobileAppId) && !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)) {
            return getInstance(context, mobileAppId, clientId, clientSecret);
        }

        return null;
    }
    
    /**
     * Does nothing when no instance exists, in which case a later restore from this bundle yields
     * null.
     */
    public static void saveInstanceState(Bundle state) {
        if (instance != null) {
            state.putString("mobileAppId", instance.mobileAppId);
            state.putString("clientId", instance.clientId);
            state.putString("clientSecret", instance.clientSecret);
        }
    }
    
    public static LoginManagerFactory.ProviderType getProviderType() {
        return LoginManagerFactory.ProviderType.QQ;
    }

    /**
     * Maps the assist activity's result to listener calls: nothing is called when parseResult
     * gives null; with ERR_CODE_OK the text must parse as JSON or ERR_CODE_QQ_INFO_NULL is
     * reported; any other resultCode is passed on with the text as message.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
        String result = QQAssistActivity.parseResult(resultCode, data);
        if (result != null) {
            if (resultCode == PassportConstant.ERR_CODE_OK) {
                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(result);
                } catch (Exception e) {
                    listener.onFail(PassportConstant.ERR_CODE_QQ_INFO_NULL, "QQ返回信息为空");
                    return;
                }
                listener.onSuccess(resultJson);
            } else {
                listener.onFail(resultCode, result);
            }
        }
    }

    /**
     * Falls back to a default listener built from the singleton, or null when neither a login
     * listener nor an instance exists.
     */
    public static com.tencent.tauth.IUiListener staticGetQQListener() {
        return mQQListener != null ? mQQListener : instance != null ? instance.getDefaultQQListener() : null;
    }

    /**
     * Success is delivered as ERR_CODE_OK with the JSON text, the same shape onActivityResultData
     * parses back into a JSONObject.
     */
    public static IResponseUIListener getDefaultListener() {
        IResponseUIListener listener = new IResponseUIListener() {
            @Override
            public final void onSuccess(JSONObject obj) {
                QQAssistActivity.deliverResult(PassportConstant.ERR_CODE_OK, obj.toString());
            }

            @Override
            public final void onFail(int code, String errorMsg) {
                QQAssistActivity.deliverResult(code, errorMsg);
            }
        };
        return listener;
    }

    /**
     * Keeps the assist activity open and does not request the third-party user, sending results
     * through getDefaultListener.
     */
    public com.tencent.tauth.IUiListener getDefaultQQListener() {
        com.tencent.tauth.IUiListener listener = getQQListener(false, true, getDefaultListener());
        return listener;
    }
    
    /**
     * Each of the three callbacks first finishes QQAssistActivity unless keepAssistActivity is
     * set, then reports to listener if it is not null.
     */
    public com.tencent.tauth.IUiListener getQQListener(final boolean getThirdUser, final boolean keepAssistActivity, final IResponseUIListener listener) {
        com.tencent.tauth.IUiListener qqListener = new com.tencent.tauth.IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (!keepAssistActivity) {
                    QQAssistActivity.finishInstance();
                }
                
                if (listener == null) {
                    Logger.i("QQLoginManager", "[getQQListener.onComplete] listener is null");
                    return;
                }
                
                try {
                    if (response != null) {
                        JSONObject jsonResponse = (JSONObject) response;
                        Logger.i("QQLoginManager", "[getQQListener.onComplete] result=" + jsonResponse.toString());
                        
                        // The copy goes through the string form so that removing fields below
                        // leaves jsonResponse intact; e.g. {openid, access_token, expires_in, x}
                        // leaves {x}, whose fields loginSogouPassport sends as extra parameters.
                        JSONObject crispJsonResponse = new JSONObject(jsonResponse.toString());
                        String openId = null;
                        String accessToken = null;
                        String expiresIn = null;
                        
                        if (jsonResponse.has("openid")) {
                            openId = jsonResponse.getString("openid");
                            // The openid is stored before the passport login runs, so
                            // getThirdPartOpenId returns it even if that login fails.
                            PreferenceUtil.setThirdPartOpenId(context, openId);
                            crispJsonResponse.remove("openid");
                        }
                        if (jsonResponse.has("access_token")) {
                            accessToken = jsonResponse.getString("access_token");
                            crispJsonResponse.remove("access_token");
                        }
                        if (jsonResponse.has("expires_in")) {
                            
                            expiresIn = jsonResponse.getString("expires_in");
                            crispJsonResponse.remove("expires_in");
                        }
                        
                        // The SDK session is primed only when all three values are present;
                        // loginSogouPassport is called either way, with null for any missing
                        // value.
                        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(accessToken) && mTencent != null) {
                            mTencent.setAccessToken(accessToken, expiresIn);
                            mTencent.setOpenId(openId);
                        }
                        
                        loginSogouPassport(openId, accessToken, expiresIn, getThirdUser, crispJsonResponse, listener);
                    } else {
                        Logger.i("QQLoginManager", "[getQQListener.onComplete] [qq info is null]");
                        listener.onFail(PassportConstant.ERR_CODE_QQ_INFO_NULL, "QQ返回信息为空");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    listener.onFail(-8, e.toString());
                }
                catch (Exception e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    listener.onFail(-11, e.toString());
                }
            }

            @Override
            public void onError(com.tencent.tauth.UiError error) {
                if (!keepAssistActivity) {
                    QQAssistActivity.finishInstance();
                }
                Logger.e("QQLoginManager", "[getQQListener.onError] errorCode=" + error.errorCode + ", errMsg=" + error.errorMessage);
                if (listener != null) {
                    listener.onFail(error.errorCode, error.errorMessage);
                }
            }

            @Override
            public void onCancel() {
                if (!keepAssistActivity) {
                    QQAssistActivity.finishInstance();
                }
                Logger.i("QQLoginManager", "[getQQListener.onCancel] [login cancel]");
                if (listener != null) {
                    listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
                }
            }
        };
        return qqListener;
    }

    /**
     * 搜狗passport 登录
     */
    private void loginSogouPassport(String openId, String accessToken, String expiresIn, boolean isthird, JSONObject extraInfo, final IResponseUIListener listener) {
        // Signs the token fields, sends them with the remaining response fields to the passport
        // auth endpoint and stores the session on success.
        Logger.i("QQLoginManager", "[loginSogouPassport] openId=" + openId);

        // On success the session is saved, then the sgid if present, then user info tagged with
        // the QQ provider, and login type "1", which login checks next time to log the SDK out
        // first.
        HttpRequest httpRequest = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_AUTH_QQ, 11, 0, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Logger.i("QQLoginManager", "[loginSogouPassport.onSuccess] [login sg passport] result=" + result.toString());

                    LoginSessionManager.getInstance(context).saveUserInfo(result, false);

                    if (result.has("sgid")) {
                        String sgid = result.getString("sgid");
                        PreferenceUtil.setSgid(context, sgid);
                    }

                    String userInfo = result.toString();
                    PreferenceUtil.setUserinfo(context, userInfo, LoginManagerFactory.ProviderType.QQ.toString());
                    PreferenceUtil.setLoginType(context, "1");

                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    listener.onFail(-8, e.toString());
                }
            }

            @Override
            public void onFail(int statusCode, String errMsg) {
                Logger.i("QQLoginManager", "[loginSogouPassport.onFail] [login sg passport] errCode=" + statusCode + ",errMsg=" + errMsg);
                listener.onFail(statusCode, errMsg);
            }
        });

        // Only the six entries put before getParamsMD5 are covered by code; third_appid and the
        // extra fields are added after it.
        LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();
        String instanceId = this.instanceId;

        maps.put("access_token", accessToken);
        maps.put("client_id", clientId);
        maps.put("expires_in", expiresIn);
        maps.put("instance_id", instanceId);
        maps.put("isthird", (isthird == true) ? "1" : "0");
        maps.put("openid", openId);
        String code = CommonUtil.getParamsMD5(maps, clientSecret);
        maps.put("code", code);
        maps.put("third_appid", mobileAppId);

        // Extra fields go in as plain parameters; a value that fails getString is put as null, and
        // a key matching an existing one, such as "code", overwrites that entry.
        Iterator<String> keys = extraInfo.keys();
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            String value = null;
            try {
                value = extraInfo.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                SogouPlus.onException(e);
            }
            maps.put(key, value);
        }

        httpRequest.setParams(maps);
        httpRequest.execute();
    }

    @Override
    public void login(Activity activity, String scope, IResponseUIListener listener, boolean getThirdUser) {
        boolean keepAssistActivity = false;

        Logger.i("QQLoginManager","##login## [login] [call] activity="+activity.getLocalClassName() +",name="+ scope +",getThirdUser="+getThirdUser);

        // Type "1" is written only by a successful passport login in this class, so a previous SDK
        // session is ended before a new one starts.
        if ("1".equals(PreferenceUtil.getLoginType(context))) {
            // 再次使用QQ登录需要注销上次登录信息
            mTencent.logout();
        }

        // Both statics are set before the activity starts, so staticGetQQListener returns this
        // call's listener rather than the default one.
        mListener = listener;

        ssoSupported = isSupportSSOLogin(activity);

        mQQListener = getQQListener(getThirdUser, keepAssistActivity, listener);

        QQAssistActivity.start(activity);
    }

    /**
     * Returns false when mTencent is null, for example after destroy; otherwise it asks the SDK.
     */
    @Override
    public boolean isSupportSSOLogin(Activity activity) {
        boolean isSupport = false;
        if (mTencent != null) {
            isSupport = com.tencent.tauth.Tencent.isSupportSSOLogin(activity);
        }

        Logger.i("QQLoginManager", "[isSupportSSOLogin] [call] isSupport=" + isSupport);

        return isSupport;
    }

    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(context);
        Logger.i("QQLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
        return openId;
    }

    @Override
    public void getUserInfo(IResponseUIListener listener) {
        
        // When SSO was available at login, a valid SDK session is required; otherwise only the
        // cached user info is checked.
        if (ssoSupported && (mTencent == null || !mTencent.isSessionValid())) {
            Logger.i("QQLoginManager","[getUserInfo] [call] [user not login]");
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NOT_LOGIN, "请先登录");
            return;
        }
        
        String userInfo = PreferenceUtil.getUserinfo(context);
        Logger.i("QQLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);

        // An empty or missing value reports ERR_CODE_USERINFO_NO_CONTENT, and text that is not
        // valid JSON reports ERR_CODE_RESULT_FORMAT.
        if (userInfo != null && !TextUtils.isEmpty(userInfo)) {
            try {
                listener.onSuccess(new JSONObject(userInfo));
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }
        } else {
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
        }
    }
    
    @Override
    public void destroy() {
        // Nulls the context, so a later logout on this object returns early; clearing the statics
        // makes the next getInstance build a fresh instance and SDK handle.
        Logger.i("QQLoginManager", "[destroy] [call] mContext="+context+", mTencent="+mTencent+", mInstance="+instance);

        this.context = null;
        
        if (mTencent != null) {
            mTencent = null;
        }
        instance = null;
        mQQListener = null;
        mListener = null;
    }

    @Override
    public boolean isInstalled(Activity activity) {
        // Uses the same SDK check as isSupportSSOLogin.
        boolean isI = false;
        if (mTencent != null) {
            isI = com.tencent.tauth.Tencent.isSupportSSOLogin(activity);
        }
        Logger.i("QQLoginManager", "[isInstalled] [call] isInstalled=" + isI);
        return isI;
    }

    @Override
    public void logout() {
        
        // After destroy, context is null and nothing is cleared or sent.
        if (context == null) {
            Logger.i("QQLoginManager","##logout## [logout] [call] [fail, because context is null]");
            return;
        }
        
        // The sgid must be read before removeSgid below, since it is signed into the logout
        // request.
        String sgid = PreferenceUtil.getSgid(context);
        
        Logger.i("QQLoginManager","##logout## [logout] [call] sgid=" + sgid + ",clientId=" + clientId);
        
        // No listener is given, so the server's answer is ignored and local state is cleared
        // whatever the outcome.
        HttpRequest httpRequest = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT,
                11, 0, null);
        
        LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();
        String instanceId = this.instanceId;
        
        maps.put("client_id", clientId);
        maps.put("instance_id", instanceId);
        maps.put("sgid", sgid);
        
        String code = CommonUtil.getParamsMD5(maps, clientSecret);
        maps.put("code", code);
        
        httpRequest.setParams(maps);
        
        LoginSessionManager.getInstance(context).clearUserInfo();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
        
        httpRequest.execute();
        
        mTencent.logout();
        
        // Removed last; with no login type stored, the next login skips the SDK logout.
        PreferenceUtil.removeLoginType(context);
    }
}

/*
 * Drives login through a passport SDK and stores the result in ConfigSetting. getInstance hands
 * out a single shared instance and rebinds it to the current Activity. login checks the network
 * first. If a stored User already has an sgid, it opens UserCenterActivity. Otherwise it builds
 * the factory and a login manager and starts the SDK login, whose success listener saves a User
 * built from the JSON reply and notifies the registered callback. getInstance clears the callback,
 * so setPassportLoginCallback must follow each getInstance call and come before login.
 */
package com.tencent.qqpinyin.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.ILoginManager;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.QQLoginManager;
import com.evrovan.passportsdk.entity.UserEntity;
import com.tencent.qqpinyin.activity.UserCenterActivity;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.ConfigSetting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 通行证SDK登陆
 * 
 */
public class PassportLoginUtil {
    public static int LOGIN_SUCCESS = 0;
    public static int LOGIN_FAIL    = 1;
    
    /**
     * This shared instance keeps a reference to whichever Activity was last passed to getInstance.
     */
    private static PassportLoginUtil mInstance = null;
    Activity mActivity = null;
    IPassportLoginCallback mPassportCallback = null;

    private LoginManagerFactory mLoginFactory;
    /**
     * This field is set by doLogin and cleared by logout, and the success listener casts it to
     * QQLoginManager.
     */
    ILoginManager mQQLoginManager;

    private PassportLoginUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * The first call creates the instance. Later calls swap in the new activity and drop any
     * previous callback.
     */
    public static PassportLoginUtil getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new PassportLoginUtil(activity);
        }
        else {
            mInstance.mActivity = activity;
            // 由于是单例模式 所以每次获取的实例都必须是最新的callback对象
            mInstance.mPassportCallback = null;
        }
        return mInstance;
    }

    /**
     * 是否已经登录
     */
    public static boolean isLogin() {
        // A user counts as logged in only if a stored User exists and its sgid is non-empty. login
        // applies the same test.
        User user = ConfigSetting.getInstance().getUser();
        if (user != null && !TextUtils.isEmpty(user.getSgid())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始化通行证SDK
     */
    public void initPassportSdk() {
        // This must run before doLogin, which reads mLoginFactory, so login calls it right before
        // each doLogin.
        mLoginFactory = LoginManagerFactory.getInstance(mActivity);
    }

    public void login() {
        boolean isNetAvailable = DictConfigClient.isNetworkAvailable(mActivity);
        // With no network, the method shows a short toast centered on screen and returns without
        // touching the SDK.
        if (!isNetAvailable) {
            Toast toast = Toast.makeText(mActivity, mActivity.getString(2131166282), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        User user = ConfigSetting.getInstance().getUser();
        if (user != null && !TextUtils.isEmpty(user.getSgid())) {
            // If a user is already logged in, the current activity is finished and the user center
            // is opened instead of starting a new login.
            mActivity.finish();
            // 已经登录
            Intent intent = new Intent(mActivity, UserCenterActivity.class);
            mActivity.startActivity(intent);
        } else {
            initPassportSdk();
            doLogin();
        }
    }

    private void doLogin() {
        // The value is parsed from "1", so the last argument passed to login below is always true.
        Integer isQQ = Integer.valueOf("1");

        // The entity carries the app ids and client credentials that the factory needs to build a
        // manager for the QQ provider.
        UserEntity userEntity = new UserEntity();
        // 设置QQ Mobile AppId
    	userEntity.setQqMobileAppId("YOUR_QQ_MOBILE_APP_ID");
    	// 设置QQ WAP AppId
    	userEntity.setQqWapAppId("YOUR_QQ_WAP_APP_ID");
    	// 设置clientId
    	userEntity.setClientId("YOUR_CLIENT_ID");
    	// 设置clientSecret
    	userEntity.setClientSecret("YOUR_CLIENT_SECRET");
    	
        mQQLoginManager = mLoginFactory.createLoginManager(mActivity, userEntity,
                LoginManagerFactory.ProviderType.QQ);

        mQQLoginManager.getSgid();

        mQQLoginManager.login(mActivity, null, new IResponseUIListener() {
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // getString throws JSONException when "sgid" is absent. That exception is
                    // caught below, so in that case nothing is saved and the callback is not
                    // notified.
                    String sgid = jsonObject.getString("sgid");
                    User user = new User();
                    user.setSgid(sgid);
                    // The optional fields use opt* methods, so missing keys become empty strings,
                    // and gender defaults to 2.
                    user.setName(jsonObject.optString("uniqname"));
                    user.setPortraitUrl(jsonObject.optString("large_avatar"));
                    user.setPortraitFilePath("");
                    user.setUserId(jsonObject.optString("userid"));
                    user.setGender(jsonObject.optInt("gender", 2));
                    // 1 - wap, 2 - app
                    user.setLoginType(((QQLoginManager)mQQLoginManager).isSupportSSOLogin(mActivity) ? 2
                            : 1);
                    ConfigSetting.getInstance().setUser(user);
                    // The user is stored before the callback runs, so the success handler runs
                    // after the new sgid is in ConfigSetting.
                    ConfigSetting.getInstance().writeBack();
                    
                    if (mPassportCallback != null) {
                        mPassportCallback.handleLoginSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFail(int nErrCode, String sErrInfo) {
                if (mPassportCallback != null) {
                    // Only the numeric error code is passed on, and sErrInfo is not forwarded.
                    mPassportCallback.handleLoginError(nErrCode);
                }
            }

        }, (isQQ.intValue() > 0) ? true : false);
    }

    /**
     * 退出登录
     */
    public void logout() {
        // The null check makes logout do nothing before any login, and nulling the field makes a
        // second call do nothing too. The User stored in ConfigSetting is left as it is.
        if (mQQLoginManager != null) {
            mQQLoginManager.logout();
            mQQLoginManager = null;
        }
    }
    
    public void setPassportLoginCallback(IPassportLoginCallback callback) {
        // Call this after every getInstance, because getInstance resets the callback to null.
        mPassportCallback = callback;
    }
}

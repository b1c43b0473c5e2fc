package com.tencent.qqpinyin.account.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.LoginSessionManager;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.QQLoginManager;
import com.evrovan.passportsdk.UnionLoginUiController;
import com.evrovan.passportsdk.WeiboLoginManager;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Runs the passport SDK's sign-ins for the login screens; every outcome goes to the one listener
 * given at construction. Login types: 2 QQ, 3 phone, 4 WeChat, 5 Weibo.
 */
public class LoginUiHelper {

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final String QQ_MOBILE_APP_ID = "YOUR_QQ_MOBILE_APP_ID";
    private static final String QQ_WAP_APP_ID = "YOUR_QQ_WAP_APP_ID";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    private final Context context;
    private final IResponseUIListener listener;
    private UnionLoginUiController unionLoginUi;

    public LoginUiHelper(Context context, IResponseUIListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Shows the SDK's unified sign-in screen, which reports to listener.
     */
    public static UnionLoginUiController createLoginUi(Context context, IResponseUIListener listener) {
        UnionLoginUiController loginUi = new UnionLoginUiController(context, listener);
        loginUi.showLoginUi();
        return loginUi;
    }

    /**
     * Shows the unified sign-in screen for this helper's listener and keeps it, so clear can close
     * it.
     */
    public UnionLoginUiController getUnionLoginUi() {
        unionLoginUi = createLoginUi(context, listener);
        return unionLoginUi;
    }

    public void login(int loginType, Activity activity) {
        switch (loginType) {
            case 2:
                UserEntity entity = new UserEntity();
                entity.setQqMobileAppId(QQ_MOBILE_APP_ID);
                entity.setQqWapAppId(QQ_WAP_APP_ID);
                entity.setClientId(CLIENT_ID);
                entity.setClientSecret(CLIENT_SECRET);
                LoginManagerFactory.getInstance(activity)
                        .createLoginManager(activity, entity, LoginManagerFactory.ProviderType.QQ)
                        .login(activity, null, listener, true);
                break;
            case 4:
                loginWeChat();
                break;
            case 5:
                WeiboLoginManager.login(activity, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, CLIENT_ID, CLIENT_SECRET, listener);
                break;
            default:
                // Phone sign-in and any other type go through the unified screen.
                getUnionLoginUi();
                break;
        }
    }

    /**
     * WeChat answers the app's WeChat entry activity; only a missing WeChat is reported here.
     */
    private void loginWeChat() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            listener.onFail(PassportConstant.ERR_CODE_NOT_INSTALL, "weixin not install");
            return;
        }
        api.registerApp(WECHAT_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = MobileUtil.getInstanceId(context);
        api.sendReq(req);
    }

    /**
     * Signs in with the SMS code sent to phoneNumber.
     */
    public void loginByPhone(String phoneNumber, String smsCode, String checkCode, String timestamp) {
        PassportLoginManager.getInstance(context, CLIENT_ID, CLIENT_SECRET)
                .loginBySmsCode(phoneNumber, smsCode, null, MobileUtil.getInstanceId(context), listener);
    }

    /**
     * Hands a QQ sign-in result that came back to the login screen on to the QQ sign-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == QQLoginManager.REQUEST_CODE) {
            QQLoginManager.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    /**
     * After a logout: closes the unified screen and forgets the passport session and the QQ one.
     */
    public void clear() {
        if (unionLoginUi != null) {
            unionLoginUi.hideLoginUi();
            unionLoginUi = null;
        }
        LoginSessionManager.getInstance(context).clearUserInfo();
        PreferenceUtil.removeSgid(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeThirdPartOpenId(context);
        if (QQLoginManager.mTencent != null) {
            QQLoginManager.mTencent.logout();
        }
    }
}

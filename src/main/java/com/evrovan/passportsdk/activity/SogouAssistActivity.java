/*
 * Runs Weibo single sign-on for the passport SDK. onCreate reads appId and redirectUrl from the
 * intent extras and builds a comma-separated scope list. It creates a fresh AuthInfo and
 * SsoHandler, then starts authorization with the listener stored in WeiboLoginManager. The Weibo
 * result comes back through onActivityResult, which forwards it to that handler. With no extras,
 * it reports a failure to WeiboLoginManager's UI listener and finishes.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.WeiboLoginManager;
import com.evrovan.passportsdk.log.LogManager;

public class SogouAssistActivity extends Activity {
    /**
     * Set to the newest instance in onCreate and never cleared, so finishInstance can close it
     * from outside this class.
     */
    private static SogouAssistActivity instance = null;
    private static final String TAG = SogouAssistActivity.class.getSimpleName();
    /**
     * Start as WeiboLoginManager's shared objects and are replaced in onCreate only when extras
     * are present.
     */
    private AuthInfo authInfo = WeiboLoginManager.mAuthInfo;
    private SsoHandler ssoHandler = WeiboLoginManager.mSsoHandler;
    
    /**
     * 关闭Sogou辅助
     * **/
    public static void finishInstance() {
        if (null != instance) {
            instance.finish();
        }
    }

    /**
     * @see {@link Activity#onCreate}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        Bundle bundle = null;
        if (null != getIntent()) {
            bundle = getIntent().getExtras();
        }

        if (null != bundle) {
            String appId = bundle.getString("appId");
            String redirectUrl = bundle.getString("redirectUrl");

            // A null or empty appId falls back to this literal key, so AuthInfo never gets an
            // empty key.
            appId = TextUtils.isEmpty(appId) ? "YOUR_WEIBO_APP_KEY" : appId;

            // Joins to "allemail,direct_messages_read,…,invitation_write"; only the last scope has
            // no trailing comma.
            StringBuilder builder = new StringBuilder();
            builder.append("allemail").append(",");
            // 直接消息
            builder.append("direct_messages_read").append(",");
            builder.append("direct_messages_write").append(",");
            // 用户分组管理
            builder.append("friendships_groups_read").append(",");
            builder.append("friendships_groups_write").append(",");
            // 给我的微博
            builder.append("statuses_to_me_read").append(",");
            // 关注官方微博
            builder.append("follow_app_official_microblog").append(",");
            // 关系邀请
            builder.append("invitation_write");

            // redirectUrl is passed unchanged, so a missing extra reaches AuthInfo as null.
            authInfo = new AuthInfo(this, appId, redirectUrl,
                    builder.toString());
            ssoHandler = new SsoHandler(this, authInfo);
            
            // Without a registered auth listener, authorization never starts and the activity
            // stays open.
            if(null != WeiboLoginManager.mAuthListener) {
                ssoHandler.authorize(WeiboLoginManager.mAuthListener);
            }
        } else{
            // 微博帮助类初始化失败 
            if (null != WeiboLoginManager.mIResponseUIListener) {
                WeiboLoginManager.mIResponseUIListener.onFail(
                        PassportConstant.ERR_CODE_WEIBO_ASSIT_ERR,
                        "微博帮助类初始化失败");
            }
            // Finishes only after the failure is reported, because there is nothing to authorize.
            finish();
        }
        
    }

    /**
     * @see {@link Activity#onActivityResult}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogManager.getInstance(this).addProduct(TAG, "onActivityResult.start");
        // ssoHandler is the one built in onCreate, or WeiboLoginManager's if onCreate never
        // replaced it.
        if (null != ssoHandler) {
            LogManager.getInstance(this).addProduct(TAG, "onActivityResult.authorizeCallBack");
            // Lets the SDK complete the SSO flow and deliver the result to the listener passed to
            // authorize.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}

/*
 * Hosts a Weibo share through WeiboShareManager's static singleton. On a fresh start it sends the
 * share request, either to the Weibo client or as a web request. The client's reply arrives
 * through onNewIntent, or from the original intent after recreation. onResponse passes errCode and
 * errMsg to the manager's callback and closes the activity. The awaitingResponse flag in onResume
 * reports code 1 if the user returns before any reply arrives.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.evrovan.passportsdk.share.manager.WeiboShareManager;

/**
 * 微博分享帮助Activity
 *
 */
public class SogouWBAssistActivity extends Activity implements IWeiboHandler.Response {

    private static SogouWBAssistActivity instance = null;
    private boolean awaitingResponse   = false;
    
    /**
     * Only onResponse and onResume call this, each after calling the manager's callback.
     */
    private static void finishInstance() {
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
        
        if (null != WeiboShareManager.sWeiboShareManager) {
            if (WeiboShareManager.sWeiboShareManager.isSupportClientShare()) {
                // A null saved state means a fresh start, so the request is sent exactly once.
                if (null == savedInstanceState) {
                    WeiboShareManager.sWeiboShareManager.sendAppRequest(this);
                }
                // A recreated activity must not resend; instead it reads the reply already carried
                // by its intent.
                if (null != savedInstanceState) {
                    WeiboShareManager.mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
                }
            } else {
                // 不支持微博客户端
                WeiboShareManager.sWeiboShareManager.sendWapRequest(this);
            }
        } else {
            // Without a manager there is no request to send or callback to notify.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        if (null != WeiboShareManager.mWeiboShareAPI) {
            WeiboShareManager.mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Clearing the flag stops onResume from also reporting code 1 after a real reply.
        awaitingResponse = false;
        if (null != WeiboShareManager.sWeiboShareManager) {
            WeiboShareManager.sWeiboShareManager.callback(baseResp.errCode, baseResp.errMsg);
            finishInstance();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // 再次回到前台且未收到响应时，回调结果码1并关闭
        if (awaitingResponse) {
            if (null != WeiboShareManager.sWeiboShareManager) {
                WeiboShareManager.sWeiboShareManager.callback(
                        1,
                        null);
                finishInstance();
            }
        } else {
            // The first resume follows the request sent in onCreate and only arms the flag. For
            // example: onCreate sends, onResume sets true, the user leaves and returns with no
            // reply, and the next onResume reports 1 and finishes.
            awaitingResponse = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
